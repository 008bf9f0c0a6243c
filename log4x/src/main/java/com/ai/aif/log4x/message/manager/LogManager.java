/*
 * Adds the calling thread's trace ids and name to a Log, then hands it to the "log" transport
 * client; nothing is sent while logging is disabled.
 */
package com.ai.aif.log4x.message.manager;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.client.TransportClient;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.TraceContext;

/**
 * 日志管理：日志带上线程的跟踪上下文，交给"log"传输器
 */
public class LogManager {

    private final TransportClient transportClient = new TransportClient("log");

    public void sendLog(Log log) {
        if (!Log4xManager.config().isLogEnabled()) {
            return;
        }
        TraceContext context = TraceManager.context();
        // Without a context, the ids stay as the caller left them.
        if (context != null) {
            log.setTraceId(context.getTraceId());
            log.setParentId(context.getId());
        }
        // Must run on the logging thread, since the name comes from the current thread.
        log.setThread(Thread.currentThread().getName());
        transportClient.load(log);
    }
}
