/*
 * Counts a transporter's messages per time window. Transport threads may bump the atomic counters
 * concurrently, and each getAndReset method reads and zeroes its counter in one step, so no
 * increment falls between the read and the reset. Its type "Monitor" maps to "default" in
 * TypeMapper, so it goes to msgTopic.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.common.datetime.SysDate;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 传输器自监控：一个时间窗口内收到、发往Kafka、写入文件和丢弃的消息数
 */
public class Monitoring extends Message {

    private final String transporterType;
    private final AtomicLong totalMsgNum;
    private final AtomicLong kafkaMsgNum;
    private final AtomicLong fileMsgNum;
    private final AtomicLong discardMsgNum;
    private long startTime;

    public Monitoring(String transporterType) {
        this(transporterType, 0, 0, 0, 0);
    }

    /**
     * A report of one window's counts.
     */
    public Monitoring(String transporterType, long totalMsgNum, long kafkaMsgNum, long fileMsgNum, long discardMsgNum) {
        super("Monitor");
        this.transporterType = transporterType;
        this.totalMsgNum = new AtomicLong(totalMsgNum);
        this.kafkaMsgNum = new AtomicLong(kafkaMsgNum);
        this.fileMsgNum = new AtomicLong(fileMsgNum);
        this.discardMsgNum = new AtomicLong(discardMsgNum);
    }

    public static boolean enabled() {
        // Reads the configuration on every call, so a change to selfMonitorEnabled applies from
        // the next call.
        return Log4xManager.config().isSelfMonitorEnabled();
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void resetStartTime() {
        // Uses SysDate, so the window start includes any NTP correction.
        startTime = SysDate.currentTime();
    }

    public void incrementTotalMsgNum() {
        totalMsgNum.incrementAndGet();
    }

    public void incrementKafkaMsgNum() {
        kafkaMsgNum.incrementAndGet();
    }

    public void incrementFileMsgNum() {
        fileMsgNum.incrementAndGet();
    }

    public void incrementDiscardMsgNum() {
        discardMsgNum.incrementAndGet();
    }

    /**
     * Reads without resetting, unlike getAndResetDiscardMsgNum.
     */
    public long getDiscardMsgNum() {
        return discardMsgNum.get();
    }

    /**
     * The four resets are separate steps, so a message counted between two of them is reported in
     * the next window.
     */
    public long getAndResetTotalMsgNum() {
        return totalMsgNum.getAndSet(0);
    }

    public long getAndResetKafkaMsgNum() {
        return kafkaMsgNum.getAndSet(0);
    }

    public long getAndResetFileMsgNum() {
        return fileMsgNum.getAndSet(0);
    }

    public long getAndResetDiscardMsgNum() {
        return discardMsgNum.getAndSet(0);
    }
}
