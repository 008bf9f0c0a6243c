/*
 * Its JSON uses the shared Message mapper, and the class-level NON_DEFAULT rule drops every field
 * still at a new instance's value. An unsampled context therefore writes no sampled key, and an
 * empty ext map is left out. When parsed back, omitted keys return as defaults and unknown keys
 * are ignored.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.deps.com.fasterxml.jackson.annotation.JsonInclude;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 跟踪上下文：traceId、当前跟踪的id（下一个跟踪的parentId）、服务名、是否采样和扩展字段。
 * 字符串形式为JSON，可跨线程、跨进程传递后用fromString恢复。
 */
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class TraceContext {

    private String traceId;
    private String id;
    private String serviceName;
    private boolean sampled;
    /**
     * Has no setter; entries are added through the live map that getExt returns.
     */
    private Map<String, String> ext = new HashMap<String, String>();

    public static TraceContext fromString(String traceContext) throws IOException {
        // Malformed JSON raises an IOException.
        return Message.JSON.readValue(traceContext, TraceContext.class);
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public boolean isSampled() {
        return sampled;
    }

    public void setSampled(boolean sampled) {
        this.sampled = sampled;
    }

    public Map<String, String> getExt() {
        return ext;
    }

    @Override
    public String toString() {
        return Message.toJson(this);
    }
}
