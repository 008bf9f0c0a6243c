/*
 * Plain data holder for one trace record. Every field is set by callers through setters and
 * written out by Message's field-based JSON, which skips nulls but always writes the long times.
 * Ids tie records together: traceId is shared, and per TraceContext the current id becomes the
 * next record's parentId.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.deps.com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * 一次跟踪，字段见AuditTrace的JSON示例；sqlParams为采集的SQL参数，$ext为扩展字段
 */
public class Trace extends Message {

    private String id;
    private String parentId;
    private String traceId;
    /**
     * Written even when unset, as 0, because primitives are never null.
     */
    private long startTime;
    private long endTime;
    private String appId;
    private String tenantId;
    private String partitionId;
    private String serviceName;
    private String bizCode;
    private String opCode;
    private String region;
    private String frmLIP;
    private String frmRIP;
    /**
     * Stored by reference, not copied; an empty list is still written because only null is
     * skipped.
     */
    private List<String> sqlParams;
    /**
     * Serialised under the key "$ext" instead of "ext".
     */
    @JsonProperty("$ext")
    private Map<String, String> ext;

    public Trace() {
        // msgType starts as "Trace", which TypeMapper routes to the trace topic.
        super("Trace");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getPartitionId() {
        return partitionId;
    }

    public void setPartitionId(String partitionId) {
        this.partitionId = partitionId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getBizCode() {
        return bizCode;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    public String getOpCode() {
        return opCode;
    }

    public void setOpCode(String opCode) {
        this.opCode = opCode;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getFrmLIP() {
        return frmLIP;
    }

    public void setFrmLIP(String frmLIP) {
        this.frmLIP = frmLIP;
    }

    public String getFrmRIP() {
        return frmRIP;
    }

    public void setFrmRIP(String frmRIP) {
        this.frmRIP = frmRIP;
    }

    public List<String> getSqlParams() {
        // Returns the live list, not a copy.
        return sqlParams;
    }

    public void setSqlParams(List<String> sqlParams) {
        this.sqlParams = sqlParams;
    }

    public Map<String, String> getExt() {
        return ext;
    }

    public void setExt(Map<String, String> ext) {
        // Also kept by reference, so later edits to the caller's map change this record.
        this.ext = ext;
    }
}
