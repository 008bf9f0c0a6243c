/*
 * Each instance owns a fresh, empty context, so getTraceContextString returns JSON with no keys
 * set, because TraceContext omits default values.
 */
package com.ai.aif.log4x.message.format;

/**
 * 未开始跟踪时的空跟踪对象：上下文为空，输出为"{}"（仅Kafka生产者经AbstractProducer.produce丢弃它，文件和控制台生产者照常写出）
 */
public class NullTrace extends Trace {

    private final TraceContext traceContext = new TraceContext();

    public TraceContext getTraceContext() {
        return traceContext;
    }

    public String getTraceContextString() {
        return traceContext.toString();
    }

    @Override
    public String toString() {
        // Ignores every inherited field, msgType included.
        return "{}";
    }
}
