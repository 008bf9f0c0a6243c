/*
 * Corrects the local clock by an offset learned from an NTP server: tickTock queries once on the
 * calling thread and then every minute on a daemon thread, each successful sync overwrites the
 * shared volatile offset, and currentTime adds that offset to System.currentTimeMillis.
 */
package com.ai.aif.log4x.common.datetime;

import com.ai.aif.log4x.common.thread.Log4xThreadFactory;
import com.ai.aif.log4x.logging.tinylog.Logger;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.net.InetAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 系统时间：本机时间加上与NTP服务器的时差
 */
public final class SysDate {

    /**
     * Milliseconds to add to the local clock; 0 until a query succeeds.
     */
    private static volatile long offset = 0;

    private SysDate() {
    }

    /**
     * With a local time of 1000 and an offset of 250 this returns 1250.
     */
    public static long currentTime() {
        return System.currentTimeMillis() + offset;
    }

    /**
     * Queries the NTP server (port 123) at once, then every minute on a daemon thread. A failed
     * query keeps the last offset.
     */
    public static void tickTock(final String ntpServer, final int timeoutMs) {
        sync(ntpServer, timeoutMs);
        Executors.newSingleThreadScheduledExecutor(Log4xThreadFactory.createDaemonThreadFactory("Log4xTimeSync"))
                .scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        sync(ntpServer, timeoutMs);
                    }
                }, 1, 1, TimeUnit.MINUTES);
    }

    private static void sync(String ntpServer, int timeoutMs) {
        NTPUDPClient client = new NTPUDPClient();
        client.setDefaultTimeout(timeoutMs);
        try {
            client.open();
            TimeInfo info = client.getTime(InetAddress.getByName(ntpServer));
            info.computeDetails();
            if (info.getOffset() != null) {
                offset = info.getOffset();
            }
        } catch (Exception e) {
            // Catching everything here keeps the periodic task alive, because a scheduled task
            // that throws is not run again.
            Logger.error("Time synchronization with {} failed: {}", ntpServer, e);
        } finally {
            client.close();
        }
    }
}
