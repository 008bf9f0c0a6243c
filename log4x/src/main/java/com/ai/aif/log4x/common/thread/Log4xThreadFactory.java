/*
 * Builds thread factories for log4x's background executors, such as the time sync and metric
 * schedulers; every thread is a daemon and is numbered per factory.
 */
package com.ai.aif.log4x.common.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * log4x后台线程工厂
 */
public final class Log4xThreadFactory {

    private Log4xThreadFactory() {
    }

    /**
     * Daemon threads named after the given name, e.g. "Log4xMetric-1", so they never keep the JVM
     * alive.
     */
    public static ThreadFactory createDaemonThreadFactory(final String name) {
        // Each factory has its own counter starting at 1, so two factories with the same name both
        // yield "name-1".
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
