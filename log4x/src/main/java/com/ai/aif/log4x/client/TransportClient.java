/*
 * Buffers messages from application threads in an LMAX Disruptor ring buffer and routes them to
 * console, file or Kafka producers chosen by configuration. load counts each message, lets
 * doMonitoring send a periodic counter report through the same buffer, and then tries a publish
 * that does not wait. When the buffer is full, handleBufferFull either writes the message to file
 * at once or discards and counts it, depending on the message type. unload dispatches by the
 * configured producer type. A static shutdown hook drains every client's buffer before releasing
 * all producers.
 */
package com.ai.aif.log4x.client;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.common.datetime.SysDate;
import com.ai.aif.log4x.common.thread.Log4xThreadFactory;
import com.ai.aif.log4x.config.TypeMapper;
import com.ai.aif.log4x.logging.tinylog.Logger;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.format.Monitoring;
import com.ai.aif.log4x.message.producer.AbstractProducer;
import com.ai.aif.log4x.message.producer.impl.ConsoleProducer;
import com.ai.aif.log4x.message.producer.impl.FileProducer;
import com.ai.aif.log4x.message.producer.impl.KafkaClientProducer;
import com.ai.aif.log4x.message.producer.impl.KafkaProducer;
import com.ai.aif.log4x.message.producer.impl.rolling.RollingFileProducer;
import com.ai.aif.log4x.message.transport.impl.disruptor.RingBufferMessageEvent;
import com.ai.aif.log4x.message.transport.impl.disruptor.RingBufferMessageEventHandler;
import com.ai.aif.log4x.util.FileUtils;
import com.ai.aif.log4x.util.Strings;
import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.InsufficientCapacityException;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class TransportClient implements TransportAPI{

    /**
     * Volatile so that the double-checked creation in doMonitoring publishes a fully set-up
     * instance; it holds the running counters of the current window.
     */
    private volatile Monitoring monitoring;
    private Disruptor<RingBufferMessageEvent> disruptor;
    /**
     * Start of the current reporting window, in the same milliseconds as SysDate.currentTime().
     */
    private long preTime = SysDate.currentTime();
    /**
     * Time of the last buffer-full log line, used to limit how often discards are logged.
     */
    private long preLogTime = SysDate.currentTime();
    /**
     * One interval governs both the report window and how often discard logging may fire.
     */
    private long timeInterval = Log4xManager.config().getMonitorLogIntervalMs();
    private String transporterType;

    /**
     * Every client's disruptor is registered here for the shutdown hook; the copy-on-write list
     * lets the hook iterate while other threads are still adding.
     */
    private static final List<Disruptor<RingBufferMessageEvent>> DISRUPTORS =
            new CopyOnWriteArrayList<Disruptor<RingBufferMessageEvent>>();

    static {
        // At JVM exit every buffer drains into its producer, then every producer is flushed and closed.
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                for (Disruptor<RingBufferMessageEvent> disruptor : DISRUPTORS) {
                    try {
                        // Waits at most 10 seconds for this buffer's backlog; on timeout the
                        // exception is logged and the loop still moves on to the next buffer.
                        disruptor.shutdown(10, TimeUnit.SECONDS);
                    } catch (Exception e) {
                        Logger.error(e, "Unable to drain the message buffer");
                    }
                }
                AbstractProducer.resetProducer();
            }
        }, "Log4xShutdown"));
    }

    public TransportClient(String transportType){
        this.transporterType = transportType;
        startDisruptor();
    }

    /**
     * The buffer size comes from configuration, and the Disruptor requires it to be a power of
     * two. MULTI is needed because any application thread may call load. The consumer thread is a
     * daemon and does not hold the JVM open, so the shutdown hook does the draining.
     */
    private void startDisruptor(){
        disruptor = new Disruptor<RingBufferMessageEvent>(
                RingBufferMessageEvent.EVENT_FACTORY,
                Log4xManager.config().getLocalBufferSize(),
                Log4xThreadFactory.createDaemonThreadFactory("MessageTransporterDisruptor"),
                ProducerType.MULTI,
                new BlockingWaitStrategy());

        disruptor.handleEventsWith(new RingBufferMessageEventHandler(this));
        disruptor.start();
        // Registration here is what lets the shutdown hook drain this client's backlog.
        DISRUPTORS.add(disruptor);
    }

    @Override
    public void load(Message message) {

        // doMonitoring itself loads the report message, so skipping the check for Monitor-typed
        // messages keeps that report from entering it again.
        if(!message.sameType("Monitor")){
            doMonitoring();
        }
        // Every loaded message is counted, including reports and messages that are later
        // discarded.
        monitoring.incrementTotalMsgNum();

        // A false result means the ring buffer had no free slot; the calling thread is never
        // blocked here.
        if(!tryLoad(message)){
            handleBufferFull(message);
        }

    }

    @Override
    public void unload(Message message) {
        // The setting is read on every call and matched ignoring case; a value other than kafka,
        // file or console drops the message with no output.
        String producerType = Log4xManager.config().getProducerType();
        if(Strings.equalsIgnoreCase("kafka", producerType)){
            unloadOnKafka(message);
        }else if(Strings.equalsIgnoreCase("file", producerType)){
            unloadOnFile(message);
        }else if(Strings.equalsIgnoreCase("console", producerType)){
            unloadOnConsole(message);
        }
    }

    public void unloadOnConsole(Message message) {
        ConsoleProducer consoleProducer = ConsoleProducer.getConsoleProducer();
        consoleProducer.produce(message);
    }

    /**
     * The counter is bumped only once monitoring exists. The producer is cached per type name:
     * type name trace gives the producer name filetrace and the directory dataDir plus separator
     * plus trace.
     */
    public void unloadOnFile(Message message) {
        if(monitoring != null){
            monitoring.incrementFileMsgNum();
        }

        String msgType = message.getMsgType();
        // The rolling policy picks a rolling producer that also takes the configured file name
        // pattern.
        if(Log4xManager.config().isRollingPolicy()){
            RollingFileProducer fileProducer = RollingFileProducer.getFileProducer(
                    "file" + TypeMapper.getName(msgType),
                    Log4xManager.config().getDataDir() + FileUtils.SEPARATOR + TypeMapper.getName(msgType),
                    true, true,
                    Log4xManager.config().isBufferedIO(),
                    Log4xManager.config().getBufferSize(),
                    Log4xManager.config().getFileNamePattern());
            fileProducer.produce(message);
        }else{
            FileProducer fileProducer = FileProducer.getFileProducer(
                    "file" + TypeMapper.getName(msgType),
                    Log4xManager.config().getDataDir() + FileUtils.SEPARATOR + TypeMapper.getName(msgType),
                    true, true,
                    Log4xManager.config().isBufferedIO(),
                    Log4xManager.config().getBufferSize());
            fileProducer.produce(message);
        }


    }

    public void unloadOnKafka(Message message) {
        if(monitoring != null){
            monitoring.incrementKafkaMsgNum();
        }
        AbstractProducer producer;
        // The Scala API is chosen only on an exact, case-sensitive match of Scala; any other value
        // uses the client API. Both cache the producer under kafka plus the topic, with settings
        // from getKafkaConfig.
        if("Scala".equals(Log4xManager.config().getProducerApi())){
            producer = KafkaProducer.getKafkaProducer(
                    "kafka" + TypeMapper.getTopic(message.getMsgType()),
                    TypeMapper.getTopic(message.getMsgType()),
                    getKafkaConfig(TypeMapper.getName(message.getMsgType())));
        }
        else{
            producer = KafkaClientProducer.getKafkaProducer(
                    "kafka" + TypeMapper.getTopic(message.getMsgType()),
                    TypeMapper.getTopic(message.getMsgType()),
                    getKafkaConfig(TypeMapper.getName(message.getMsgType())));
        }
        producer.produce(message);
    }

    public void doMonitoring(){

        // Created once, on first use, and that moment starts the first window.
        if(monitoring == null){
            synchronized (this) {
                if(monitoring == null){
                    // The start time is set before the instance is stored in the volatile field,
                    // so no thread sees a monitoring instance without one.
                    Monitoring created = new Monitoring(transporterType);
                    created.resetStartTime();
                    monitoring = created;
                }
            }
        }

        // Strict comparison: with an interval of 60000 and a window opened at time 0, a call at
        // exactly 60000 does not report, and the first call after it does.
        if(Monitoring.enabled() && (SysDate.currentTime()-preTime>timeInterval)){

            // Each counter is read and zeroed, so the report covers only this window.
            long totalMsgNum = monitoring.getAndResetTotalMsgNum();
            long kafkaMsgNum = monitoring.getAndResetKafkaMsgNum();
            long fileMsgNum = monitoring.getAndResetFileMsgNum();
            long discardMsgNum = monitoring.getAndResetDiscardMsgNum();

            Monitoring mon = new Monitoring(transporterType,
                    totalMsgNum,kafkaMsgNum,fileMsgNum,discardMsgNum);
            // The report carries the window's start time; the live instance then opens a new
            // window.
            mon.setStartTime(monitoring.getStartTime());

            // The report goes through the same buffer as any message. Its own count therefore
            // lands in the next window, and it may itself be discarded when the buffer is full.
            load(mon);

            monitoring.resetStartTime();
            preTime = SysDate.currentTime();
        }
    }

    private boolean tryLoad(Message message){
        RingBuffer<RingBufferMessageEvent> ringBuffer = disruptor.getRingBuffer();
        try {
            // tryNext claims a slot without waiting and throws InsufficientCapacityException when
            // none is free. A claimed slot must be published, or consumers stall at that sequence.
            long sequence = ringBuffer.tryNext();
            RingBufferMessageEvent messageEvent = ringBuffer.get(sequence);
            messageEvent.setMessage(message);
            ringBuffer.publish(sequence);
            return true;
        }catch (InsufficientCapacityException e){
            return false;
        }
    }

    private void handleBufferFull(Message message){

        // The policy is chosen by type name: file writes the message on the caller's thread, and
        // any other policy value discards it. A type name other than trace, log, metric or default
        // matches no branch, so the message is neither written nor counted.
        if(Strings.equals("trace", TypeMapper.getName(message.getMsgType()))){
            if (Strings.equals(Log4xManager.config().getBufferFullPolicyOfTrace(), "file")) {
                unloadOnFile(message);
            } else {
                discardMessage(message);
            }
        }
        else if(Strings.equals("log", TypeMapper.getName(message.getMsgType()))){
            if (Strings.equals(Log4xManager.config().getBufferFullPolicyOfLog(), "file")) {
                unloadOnFile(message);
            } else {
                discardMessage(message);
            }
        }
        else if(Strings.equals("metric", TypeMapper.getName(message.getMsgType()))){
            if (Strings.equals(Log4xManager.config().getBufferFullPolicyOfMetric(), "file")) {
                unloadOnFile(message);
            } else {
                discardMessage(message);
            }
        }
        else if(Strings.equals("default", TypeMapper.getName(message.getMsgType()))){
            if (Strings.equals(Log4xManager.config().getDefaultBufferFullPolicy(), "file")) {
                unloadOnFile(message);
            } else {
                discardMessage(message);
            }
        }
    }

    private void discardMessage(Message message){
        monitoring.incrementDiscardMsgNum();
        long discardMsgNum = monitoring.getDiscardMsgNum();
        // The count is not reset here, so the log line shows discards gathered since the last
        // report; it prints at most once per interval.
        if(discardMsgNum>0 && (SysDate.currentTime()-preLogTime>timeInterval)){
            Logger.error("LocalBuffer is full, discard {} messages.", discardMsgNum);
            preLogTime = SysDate.currentTime();
        }
    }

    private Properties getKafkaConfig(String kafkaKey){
        // Looks up broker settings by type name and falls back to the default entry; the result is
        // null when neither entry exists.
        Properties props = Log4xManager.config().getMessageBrokerMap().get(kafkaKey);
        if(props != null){
            return props;
        }else{
            return Log4xManager.config().getMessageBrokerMap().get("default");
        }
    }

}
