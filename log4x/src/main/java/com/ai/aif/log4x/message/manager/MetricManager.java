/*
 * Samples JVM heap and thread counts on a daemon schedule and sends each Metric through the
 * "metric" transport client. working sets up the timer, and each tick checks metricEnabled before
 * gather builds the snapshot.
 */
package com.ai.aif.log4x.message.manager;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.client.TransportClient;
import com.ai.aif.log4x.common.thread.Log4xThreadFactory;
import com.ai.aif.log4x.config.Configuration;
import com.ai.aif.log4x.message.format.Metric;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 指标采集：每timeInterval秒把JVM指标交给"metric"传输器
 */
public class MetricManager {

    private final TransportClient transportClient = new TransportClient("metric");

    public void working() {
        // Read once, so a later change to timeInterval does not alter the period; a value of 0 or
        // less makes scheduleAtFixedRate throw IllegalArgumentException.
        int interval = Log4xManager.config().getTimeInterval();
        Executors.newSingleThreadScheduledExecutor(Log4xThreadFactory.createDaemonThreadFactory("Log4xMetric"))
                .scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on every tick, so metrics can be switched on or off without
                        // rescheduling; the run must not throw, because an exception stops all
                        // later runs.
                        if (Log4xManager.config().isMetricEnabled()) {
                            transportClient.load(gather(Log4xManager.config()));
                        }
                    }
                }, 0, interval, TimeUnit.SECONDS);
    }

    private static Metric gather(Configuration config) {
        MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        int threadCount = ManagementFactory.getThreadMXBean().getThreadCount();
        // Stays null when thread gathering is off, and the field is then left out of the JSON.
        Map<String, Integer> category = null;
        if (config.isThreadGatheringEnabled()) {
            category = new HashMap<String, Integer>();
            Set<Thread> threads = Thread.getAllStackTraces().keySet();
            for (Map.Entry<String, String> entry : config.getThreadGatheringCategory().entrySet()) {
                int count = 0;
                for (Thread thread : threads) {
                    // A thread matching several prefixes counts in each category; for example,
                    // {"http": "http-nio-"} with threads http-nio-1 and http-nio-2 gives {"http":
                    // 2}.
                    if (thread.getName().startsWith(entry.getValue())) {
                        count++;
                    }
                }
                category.put(entry.getKey(), count);
            }
        }
        return new Metric(heap.getUsed(), heap.getMax(), threadCount, category);
    }
}
