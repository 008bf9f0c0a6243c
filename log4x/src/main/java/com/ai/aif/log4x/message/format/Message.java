/*
 * Base of every output message: it holds the message type and send time and turns subclasses into
 * JSON through one shared mapper that sees only fields. Because of that, getters such as
 * NullTrace's getTraceContextString never become JSON keys. Subclasses pass their type to the
 * constructor, and toString returns the JSON form.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.deps.com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.ai.aif.log4x.deps.com.fasterxml.jackson.annotation.JsonInclude;
import com.ai.aif.log4x.deps.com.fasterxml.jackson.annotation.PropertyAccessor;
import com.ai.aif.log4x.deps.com.fasterxml.jackson.core.JsonProcessingException;
import com.ai.aif.log4x.deps.com.fasterxml.jackson.databind.DeserializationFeature;
import com.ai.aif.log4x.deps.com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 所有输出消息的基类，以JSON字符串输出（空字段不输出）
 */
public abstract class Message {

    /**
     * Reads and writes the fields by their names; null fields are left out.
     */
    static final ObjectMapper JSON = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, Visibility.ANY)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private String msgType;

    /**
     * A primitive, so it is always written, as 0 when never set.
     */
    private long sendTime;

    protected Message(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * Case-insensitive and false when msgType is null; sameType("log") on a Log is true.
     */
    public boolean sameType(String type) {
        return msgType != null && msgType.equalsIgnoreCase(type);
    }

    @Override
    public String toString() {
        return toJson(this);
    }

    static String toJson(Object value) {
        try {
            return JSON.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            // A failed write surfaces as an unchecked exception, so toString needs no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }
}
