/*
 * Keeps per-thread tracing state: a stack of started traces, a trace context carrying the trace
 * id, the current parent id, service name and ext params, and the SQL params collected for the
 * trace being finished. startTrace stamps a trace with ids taken from the context, or starts a new
 * context and picks sampling once for it, then pushes the trace. finishTrace stamps the end,
 * copies SQL and ext params in, sends the trace through the "trace" TransportClient when sampled,
 * pops it and points the context back at the enclosing trace. Starts and finishes must pair up on
 * one thread, innermost first. All state lives in ThreadLocals, so a context reaches another
 * thread only through getTraceContextString and resetTraceContext.
 */
package com.ai.aif.log4x.message.manager;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.client.TransportClient;
import com.ai.aif.log4x.common.datetime.SysDate;
import com.ai.aif.log4x.config.Configuration;
import com.ai.aif.log4x.logging.tinylog.Logger;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.format.NullTrace;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.message.format.TraceContext;
import com.ai.aif.log4x.util.Strings;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * 跟踪管理：每个线程已开始的跟踪（嵌套时为栈，最内层的为当前跟踪）、跟踪上下文和SQL参数，结束的跟踪交给"trace"传输器
 */
public class TraceManager {

    /**
     * Stands in the stack for a start that traced nothing (filtered or tracing off), so that its
     * finishTrace(boolean) leaves the enclosing trace alone.
     */
    private static final Trace UNTRACED = new NullTrace();
    /**
     * The innermost trace sits at the head: push and peek work on the first element, and
     * getCurrentTrace iterates from it.
     */
    private static final ThreadLocal<Deque<Trace>> STARTED_TRACES = ThreadLocal.withInitial(ArrayDeque::new);
    private static final ThreadLocal<TraceContext> TRACE_CONTEXT = new ThreadLocal<TraceContext>();
    /**
     * One lazily made NullTrace per thread, handed out in place of a missing trace or context.
     */
    private static final ThreadLocal<NullTrace> NULL_TRACE = new ThreadLocal<NullTrace>();
    /**
     * TreeMap keeps the params sorted by index, so values() yields them in parameter order
     * whatever order they were added in.
     */
    private static final ThreadLocal<TreeMap<Integer, String>> SQL_PARAMS = new ThreadLocal<TreeMap<Integer, String>>();

    /**
     * One client shared by all threads; finishTrace, logTrace and sendMessage all load into it.
     */
    private final TransportClient transportClient = new TransportClient("trace");

    /**
     * Service-name prefixes that are not traced, read from the configuration.
     */
    private volatile List<String> filters;

    public TraceManager() {
        // Takes a snapshot of the configured filters; later configuration changes reach isFiltered
        // only after resetFilters runs again.
        resetFilters();
    }

    public void resetFilters() {
        // Copied into a new list and swapped in whole through the volatile field, so isFiltered on
        // other threads sees either the old list or the new one.
        filters = new ArrayList<String>(Log4xManager.config().getFilters());
    }

    /**
     * The context of the calling thread, or null.
     */
    static TraceContext context() {
        return TRACE_CONTEXT.get();
    }

    public void startTrace(Trace trace) {
        Configuration config = Log4xManager.config();
        // Disabled or filtered starts still push a marker, so the matching finishTrace has
        // something to pop and the enclosing trace stays current.
        if (!config.isTraceEnabled() || isFiltered(trace.getServiceName())) {
            STARTED_TRACES.get().push(UNTRACED);
            return;
        }
        trace.setStartTime(SysDate.currentTime());
        trace.setId(newId());
        TraceContext context = TRACE_CONTEXT.get();
        // A context that already has a trace id makes this trace a child of the context's current
        // id, e.g. a context restored from another thread or left by a shared finish.
        if (context != null && context.getTraceId() != null) {
            trace.setTraceId(context.getTraceId());
            trace.setParentId(context.getId());
        } else {
            // A context made earlier by setExtParam has no trace id yet; it is kept, so its ext
            // params travel with the new trace.
            if (context == null) {
                context = new TraceContext();
                TRACE_CONTEXT.set(context);
            }
            context.setTraceId(newId());
            // Sampling is decided once per trace id and inherited by every child. nextFloat() lies
            // in [0, 1), so a ratio of 0 never samples, 1 always does, and 0.25 samples about a
            // quarter of new traces.
            context.setSampled(ThreadLocalRandom.current().nextFloat() < config.getSampleRatio());
            trace.setTraceId(context.getTraceId());
            // A root trace is its own parent: parentId equals id, while traceId is a separate new
            // id.
            trace.setParentId(trace.getId());
        }
        // The context's id now names this trace, so traces started inside it take it as parent.
        context.setId(trace.getId());
        // Only the first trace on a context sets its service name; nested and continued traces
        // keep the root's.
        if (context.getServiceName() == null) {
            context.setServiceName(trace.getServiceName());
        }
        STARTED_TRACES.get().push(trace);
    }

    public void finishTrace(boolean isShareContext) {
        // Finishes the innermost entry; when that is the marker of an untraced start, the marker
        // is popped and the enclosing trace stays current.
        finishTrace(STARTED_TRACES.get().peek(), isShareContext);
    }

    /**
     * Sends a started trace when its context is sampled; the context stays on the thread only when
     * isShareContext. The enclosing started trace, if any, becomes current again.
     */
    public void finishTrace(Trace trace, boolean isShareContext) {
        TraceContext context = TRACE_CONTEXT.get();
        // Without a context, e.g. after clear or a blank resetTraceContext, the trace is neither
        // stamped nor sent, but it is still popped below.
        if (trace != null && trace.getId() != null && context != null) {
            trace.setEndTime(SysDate.currentTime());
            fillSqlParam(trace);
            if (!context.getExt().isEmpty()) {
                // Copied so ext params set later on the shared context don't change a trace
                // already handed to the transport.
                trace.setExt(new HashMap<String, String>(context.getExt()));
            }
            if (context.isSampled()) {
                transportClient.load(trace);
            }
        }
        // Runs on every finish, traced or not, so params added before a nested finish don't carry
        // over to the enclosing trace.
        clearSqlParam();
        // remove rather than pop: finishTrace(trace, ...) may name a trace that isn't at the head,
        // and only its first occurrence goes; a null or unknown trace leaves the stack as it was.
        STARTED_TRACES.get().remove(trace);
        Trace enclosing = getCurrentTrace();
        // Restores the enclosing trace's id as the parent for its next child; with no enclosing
        // trace the context keeps the finished trace's id, so a shared context makes the next
        // trace on this thread its child.
        if (context != null && enclosing != null) {
            context.setId(enclosing.getId());
        }
        // Without sharing, the next startTrace on this thread begins a new trace id.
        if (!isShareContext) {
            TRACE_CONTEXT.remove();
        }
    }

    public void logTrace(Trace trace) {
        transportClient.load(trace);
    }

    public void sendMessage(Message message) {
        transportClient.load(message);
    }

    public String getTraceId() {
        TraceContext context = TRACE_CONTEXT.get();
        // An empty string, never null, when no trace id is known.
        return context != null && context.getTraceId() != null ? context.getTraceId() : "";
    }

    public Trace getTrace() {
        Trace trace = getCurrentTrace();
        return trace != null ? trace : getNullTrace();
    }

    /**
     * Makes a fresh instance through the no-arg constructor; it is not started or pushed. Returns
     * null, after logging, when the class can't be instantiated.
     */
    public <T extends Trace> T getTrace(Class<T> tClass) {
        try {
            return tClass.newInstance();
        } catch (Exception e) {
            Logger.error(e, "Unable to create a trace of {}", tClass);
            return null;
        }
    }

    /**
     * The innermost started trace of the thread, or null.
     */
    public Trace getCurrentTrace() {
        // Skips the markers of untraced starts, so an untraced inner start still reports the
        // enclosing trace.
        for (Trace trace : STARTED_TRACES.get()) {
            if (trace != UNTRACED) {
                return trace;
            }
        }
        return null;
    }

    public TraceContext getTraceContext() {
        TraceContext context = TRACE_CONTEXT.get();
        // Falls back to the NullTrace's context without putting it on the thread.
        return context != null ? context : getNullTrace().getTraceContext();
    }

    public String getTraceContextString() {
        return getTraceContext().toString();
    }

    /**
     * Restores a context taken with getTraceContextString; a blank string drops the thread's
     * context.
     */
    public void resetTraceContext(String traceContext) {
        // On a parse failure the error is logged and the thread's current context is left
        // unchanged.
        if (Strings.isBlank(traceContext)) {
            TRACE_CONTEXT.remove();
            return;
        }
        try {
            TRACE_CONTEXT.set(TraceContext.fromString(traceContext));
        } catch (Exception e) {
            Logger.error("Invalid trace context {}: {}", traceContext, e);
        }
    }

    public void resetTraceContext(TraceContext traceContext) {
        // Passing null drops the context, since ThreadLocal.get() then returns null.
        TRACE_CONTEXT.set(traceContext);
    }

    public void setContextServiceName(String serviceName) {
        TraceContext context = TRACE_CONTEXT.get();
        // Does nothing when the thread has no context, unlike setExtParam, which creates one.
        if (context != null) {
            context.setServiceName(serviceName);
        }
    }

    public void setExtParam(String key, String value) {
        TraceContext context = TRACE_CONTEXT.get();
        // Creating the context here lets ext params be set before startTrace; they are copied into
        // every trace finished while the context lasts.
        if (context == null) {
            context = new TraceContext();
            TRACE_CONTEXT.set(context);
        }
        context.getExt().put(key, value);
    }

    public String getExtParam(String key) {
        TraceContext context = TRACE_CONTEXT.get();
        return context != null ? context.getExt().get(key) : null;
    }

    public void clear() {
        // Removes all four thread-locals; the stack comes back empty on next use through
        // withInitial.
        STARTED_TRACES.remove();
        TRACE_CONTEXT.remove();
        NULL_TRACE.remove();
        SQL_PARAMS.remove();
    }

    /**
     * index from 1; collected only when sqlParamCollectEnabled.
     */
    public void addSqlParam(int index, String value) {
        // Read on each call, so changing the setting takes effect at once.
        if (!Log4xManager.config().isSqlParamCollectEnabled()) {
            return;
        }
        TreeMap<Integer, String> params = SQL_PARAMS.get();
        if (params == null) {
            params = new TreeMap<Integer, String>();
            SQL_PARAMS.set(params);
        }
        // A repeated index overwrites its earlier value.
        params.put(index, value);
    }

    public void fillSqlParam(Trace trace) {
        TreeMap<Integer, String> params = SQL_PARAMS.get();
        if (params != null && !params.isEmpty()) {
            // Indexes are dropped: params at 1 and 3 become a two-element list.
            trace.setSqlParams(new ArrayList<String>(params.values()));
        }
    }

    public void clearSqlParam() {
        SQL_PARAMS.remove();
    }

    private boolean isFiltered(String serviceName) {
        for (String filter : filters) {
            // Prefix match: filter "skip" also filters "skipped". A null service name is never
            // filtered.
            if (serviceName != null && serviceName.startsWith(filter)) {
                return true;
            }
        }
        return false;
    }

    private NullTrace getNullTrace() {
        NullTrace nullTrace = NULL_TRACE.get();
        if (nullTrace == null) {
            nullTrace = new NullTrace();
            NULL_TRACE.set(nullTrace);
        }
        return nullTrace;
    }

    private static String newId() {
        // A random UUID without hyphens: 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
