/*
 * Carries one log entry. LogManager fills traceId and parentId from the thread's trace context,
 * and thread from the calling thread, before handing it on. Message serialises the fields and
 * leaves out any that are still null.
 */
package com.ai.aif.log4x.message.format;

/**
 * 日志片段：内容，以及写入时所在的跟踪和线程
 */
public class Log extends Message {

    protected String content;
    private String traceId;
    private String parentId;
    private String thread;

    public Log() {
        super("Log");
    }

    public Log(String content) {
        // Goes through the no-arg constructor so msgType starts as "Log".
        this();
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getThread() {
        return thread;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }
}
