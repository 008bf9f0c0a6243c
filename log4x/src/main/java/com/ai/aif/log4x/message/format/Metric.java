/*
 * Immutable snapshot of JVM figures built by MetricManager; it has no getters, so it is read only
 * through its JSON form, where a null threadCategory is left out.
 */
package com.ai.aif.log4x.message.format;

import java.util.Map;

/**
 * JVM指标：堆内存、活动线程数，以及按线程名前缀分类的活动线程数
 */
public class Metric extends Message {

    private long heapUsed;
    private long heapMax;
    private int threadCount;
    private Map<String, Integer> threadCategory;

    public Metric(long heapUsed, long heapMax, int threadCount, Map<String, Integer> threadCategory) {
        super("Metric");
        this.heapUsed = heapUsed;
        this.heapMax = heapMax;
        this.threadCount = threadCount;
        this.threadCategory = threadCategory;
    }
}
