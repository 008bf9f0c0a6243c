/*
 * Base for message sinks, keeping one producer per name in a static registry guarded by a single
 * lock. getProducer returns the registered instance or builds one through a ProducerFactory.
 * release removes a producer and calls the subclass hook releaseSub, and resetProducer releases
 * all of them. produce masks the message, stamps its send time, serializes it and passes UTF-8
 * bytes to the subclass send. Traces are keyed by trace id when partitioning by key is on.
 */
package com.ai.aif.log4x.message.producer;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.common.datetime.SysDate;
import com.ai.aif.log4x.logging.tinylog.Logger;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.util.Charsets;
import com.ai.aif.log4x.util.DataMask;
import com.ai.aif.log4x.util.Strings;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AbstractProducer implements IProducer{

	/**
	 * A plain HashMap; lookups and changes in getProducer, hasProducer and release go through
	 * LOCK.
	 */
	private static final Map<String, AbstractProducer> MAP = new HashMap<String, AbstractProducer>();
    protected static final Lock LOCK = new ReentrantLock();

    private final String name;
    private transient Charset charset;
    private final String charsetName;
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    protected AbstractProducer(final String name){
        this.name = name;
        this.charset = Charsets.UTF_8;
        this.charsetName = charset.name();
        Logger.debug("Starting {} {}", getClass().getSimpleName(), name);
    }

    /**
     * The factory runs while LOCK is held, so concurrent callers asking for one name get a single
     * instance. A null from the factory throws IllegalStateException and nothing is registered.
     */
    protected static <P extends AbstractProducer, D> P getProducer(final String name,
                                                                   final ProducerFactory<P, D> factory, final D data) {
        LOCK.lock();
        try {
            P producer = (P) MAP.get(name);
            if (producer == null) {
                producer = factory.createProducer(name, data);
                if (producer == null) {
                    throw new IllegalStateException("ProducerFactory [" + factory + "] unable to create producer for ["
                            + name + "] with data [" + data + "]");
                }
                MAP.put(name, producer);
            }
            return producer;
        } finally {
            LOCK.unlock();
        }
    }

    public static boolean hasProducer(final String name) {
        LOCK.lock();
        try {
            return MAP.containsKey(name);
        } finally {
            LOCK.unlock();
        }
    }

    public static void resetProducer() {
        // release() removes the producer from MAP, so iterate over a copy, taken under LOCK
        LOCK.lock();
        try {
            // Each release takes LOCK again, which ReentrantLock allows for the thread already
            // holding it.
            for (final AbstractProducer producer : new ArrayList<AbstractProducer>(MAP.values())) {
                producer.release();
            }
        } finally {
            LOCK.unlock();
        }
    }

    protected abstract void send(final byte[] data);
    protected abstract void send(final byte[] key, final byte[] data);

    @Override
    public void produce(final Message message) {

        //masking
        DataMask.dataMasking(message);
        // add the message send time
        message.setSendTime(SysDate.currentTime());

        // Serialized after masking and stamping, so the text reflects both as far as toString
        // includes them.
        final String data = message.toString();

        // A message that serializes to an empty JSON object is dropped without being sent.
        if(Strings.equals(data, "{}")){
        	return;
        }

        if (message instanceof Trace) {
            
            if(Log4xManager.config().isPartitioningByKey()){
                // The trace id becomes the record key, so all records of one trace share a key.
                String recKey = ((Trace) message).getTraceId();
                Logger.debug("Sending the trace [by key]: {}", data);
                send(getBytes(recKey), getBytes(data));
            }else{
                Logger.debug("Sending the trace: {}", data);
                send(getBytes(data));
            }
        }
        else if (message.sameType("jsonlog")) {
            // Splices sendTime in by dropping the final brace: {"a":1} with send time 123 becomes
            // {"a":1,"sendTime":"123"}.
            String jsonLog = data.substring(0, data.length() - 1);
            jsonLog = jsonLog + ",\"sendTime\":\"" + message.getSendTime() +"\"}";
            Logger.trace("Sending the log: {}", jsonLog);
            send(getBytes(jsonLog));
        }
        else{
        	Logger.trace("Sending the message: {}", data);
        	send(getBytes(data));
        }
    }

    /**
     * 释放子类资源
     */
    protected void releaseSub(){}

    /**
     * 获取生产者数量
     */
    public int getCount() {
        return MAP.size();
    }

    /**
     * 释放生产者资源，并在全局生产者集合中移除当前生产者
     */
    public void release() {
        LOCK.lock();
        try {
            // Removed before releaseSub runs, so a later getProducer with this name builds a fresh
            // producer.
            MAP.remove(name);
            Logger.debug("Shutting down {} {}", getClass().getSimpleName(), getName());
            releaseSub();
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * 获取生产者Name
     */
    public String getName() {
        return name;
    }

    protected byte[] getBytes(final String s) {
        try {
            return s.getBytes(this.charsetName);
        } catch (UnsupportedEncodingException ex) {
            // The Charset overload cannot throw, so it serves as the fallback when the lookup by
            // name fails.
            return s.getBytes(this.charset);
        }
    }


}
