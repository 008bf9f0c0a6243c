/*
 * Holds every log4x setting as a plain field with accessors. DefaultConfiguration fills the
 * fields, and subclasses such as JsonConfiguration overwrite them from a file. Most setters only
 * store a value, but setDebugLevel also switches log4x's own logger. The filter and service
 * helpers edit the shared collections in place. LogManager, MetricManager's ticks and TypeMapper
 * fetch the current instance on each use, so they see a changed value at their next check.
 */
package com.ai.aif.log4x.config;

import com.ai.aif.log4x.logging.tinylog.Configurator;
import com.ai.aif.log4x.logging.tinylog.Level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * log4x配置：log4x.yml的每个配置项对应一个同名属性，默认值见DefaultConfiguration
 */
public abstract class Configuration {

	/**
	 * Fields are protected so DefaultConfiguration can assign them directly without going through
	 * setters.
	 */
	protected boolean traceEnabled;
	/**
	 * LogManager checks this on every sendLog, so setLogEnabled takes effect from the next log.
	 */
	protected boolean logEnabled;
	/**
	 * MetricManager checks this on every tick, so enabling it later starts sampling without
	 * rescheduling.
	 */
	protected boolean metricEnabled;
	protected String debugLevel;
	protected boolean selfMonitorEnabled;
	protected int monitorLogIntervalMs;
	protected int localBufferSize;
	protected float sampleRatio;
	protected String probeType;
	protected String producerType;
	protected String producerApi;
	protected boolean partitioningByKey;
	/**
	 * Topic for message types that TypeMapper maps to "default", such as "Monitor".
	 */
	protected String msgTopic;
	protected String traceTopic;
	protected String logTopic;
	protected String metricTopic;
	protected int messageBatchSize;
	protected Map<String, Properties> messageBrokerMap;
	protected String dataDir;
	protected boolean bufferedIO;
	protected int bufferSize;
	protected boolean rollingPolicy;
	protected int maxHistory;
	protected String fileNamePattern;
	protected boolean timeSyncEnabled;
	protected String ntpServer;
	protected String sysCode;
	protected String defaultBufferFullPolicy;
	protected String bufferFullPolicyOfTrace;
	protected String bufferFullPolicyOfLog;
	protected String bufferFullPolicyOfMetric;
	protected boolean traceMaskEnabled;
	protected boolean logMaskEnabled;
	/**
	 * Seconds between metric samples; MetricManager reads it only once, when working() schedules
	 * the task.
	 */
	protected int timeInterval;
	protected boolean threadGatheringEnabled;
	/**
	 * Maps a category name to a thread-name prefix; MetricManager counts the live threads whose
	 * names start with that prefix.
	 */
	protected Map<String, String> threadGatheringCategory;
	protected boolean dataSourceGatheringEnabled;
	protected boolean sqlParamCollectEnabled;
	protected List<String> filters;
	/**
	 * Service names per group; addService keeps each group's list free of duplicates.
	 */
	protected Map<String, List<String>> services;
	protected boolean useSecurityAuth;
	protected String securityFileDir;
	protected String krbConfFile;
	protected String userKeytabFile;
	protected String userPrincipal;

	public boolean isTraceEnabled() {
		return traceEnabled;
	}

	public void setTraceEnabled(boolean traceEnabled) {
		this.traceEnabled = traceEnabled;
	}

	public boolean isLogEnabled() {
		return logEnabled;
	}

	public void setLogEnabled(boolean logEnabled) {
		this.logEnabled = logEnabled;
	}

	public boolean isMetricEnabled() {
		return metricEnabled;
	}

	public void setMetricEnabled(boolean metricEnabled) {
		this.metricEnabled = metricEnabled;
	}

	public String getDebugLevel() {
		return debugLevel;
	}

	public boolean isSelfMonitorEnabled() {
		return selfMonitorEnabled;
	}

	public int getMonitorLogIntervalMs() {
		return monitorLogIntervalMs;
	}

	public int getLocalBufferSize() {
		return localBufferSize;
	}

	public float getSampleRatio() {
		return sampleRatio;
	}

	public void setSampleRatio(float sampleRatio) {
		this.sampleRatio = sampleRatio;
	}

	public String getProbeType() {
		return probeType;
	}

	public String getProducerType() {
		return producerType;
	}

	public void setProducerType(String producerType) {
		this.producerType = producerType;
	}

	public String getProducerApi() {
		return producerApi;
	}

	public boolean isPartitioningByKey() {
		return partitioningByKey;
	}

	public String getMsgTopic() {
		return msgTopic;
	}

	public void setMsgTopic(String msgTopic) {
		this.msgTopic = msgTopic;
	}

	public String getTraceTopic() {
		return traceTopic;
	}

	public void setTraceTopic(String traceTopic) {
		this.traceTopic = traceTopic;
	}

	public String getLogTopic() {
		return logTopic;
	}

	public void setLogTopic(String logTopic) {
		this.logTopic = logTopic;
	}

	public String getMetricTopic() {
		return metricTopic;
	}

	public void setMetricTopic(String metricTopic) {
		this.metricTopic = metricTopic;
	}

	public int getMessageBatchSize() {
		return messageBatchSize;
	}

	public void setMessageBatchSize(int messageBatchSize) {
		this.messageBatchSize = messageBatchSize;
	}

	public Map<String, Properties> getMessageBrokerMap() {
		return messageBrokerMap;
	}

	public String getDataDir() {
		return dataDir;
	}

	public boolean isBufferedIO() {
		return bufferedIO;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public boolean isRollingPolicy() {
		return rollingPolicy;
	}

	public int getMaxHistory() {
		return maxHistory;
	}

	public String getFileNamePattern() {
		return fileNamePattern;
	}

	public boolean isTimeSyncEnabled() {
		return timeSyncEnabled;
	}

	public String getNtpServer() {
		return ntpServer;
	}

	public String getSysCode() {
		return sysCode;
	}

	public String getDefaultBufferFullPolicy() {
		return defaultBufferFullPolicy;
	}

	public void setDefaultBufferFullPolicy(String defaultBufferFullPolicy) {
		this.defaultBufferFullPolicy = defaultBufferFullPolicy;
	}

	public String getBufferFullPolicyOfTrace() {
		return bufferFullPolicyOfTrace;
	}

	public void setBufferFullPolicyOfTrace(String bufferFullPolicyOfTrace) {
		this.bufferFullPolicyOfTrace = bufferFullPolicyOfTrace;
	}

	public String getBufferFullPolicyOfLog() {
		return bufferFullPolicyOfLog;
	}

	public void setBufferFullPolicyOfLog(String bufferFullPolicyOfLog) {
		this.bufferFullPolicyOfLog = bufferFullPolicyOfLog;
	}

	public String getBufferFullPolicyOfMetric() {
		return bufferFullPolicyOfMetric;
	}

	public void setBufferFullPolicyOfMetric(String bufferFullPolicyOfMetric) {
		this.bufferFullPolicyOfMetric = bufferFullPolicyOfMetric;
	}

	public boolean isTraceMaskEnabled() {
		return traceMaskEnabled;
	}

	public void setTraceMaskEnabled(boolean traceMaskEnabled) {
		this.traceMaskEnabled = traceMaskEnabled;
	}

	public boolean isLogMaskEnabled() {
		return logMaskEnabled;
	}

	public void setLogMaskEnabled(boolean logMaskEnabled) {
		this.logMaskEnabled = logMaskEnabled;
	}

	public int getTimeInterval() {
		return timeInterval;
	}

	public boolean isThreadGatheringEnabled() {
		return threadGatheringEnabled;
	}

	public Map<String, String> getThreadGatheringCategory() {
		return threadGatheringCategory;
	}

	public boolean isDataSourceGatheringEnabled() {
		return dataSourceGatheringEnabled;
	}

	public boolean isSqlParamCollectEnabled() {
		return sqlParamCollectEnabled;
	}

	public List<String> getFilters() {
		return filters;
	}

	public boolean useSecurityAuth() {
		return useSecurityAuth;
	}

	public String securityFileDir() {
		return securityFileDir;
	}

	public String krbConfFile() {
		return krbConfFile;
	}

	public String userKeytabFile() {
		return userKeytabFile;
	}

	public String userPrincipal() {
		return userPrincipal;
	}

	/**
	 * Also sets the level of log4x's own logging, e.g. DEBUG, INFO, WARNING, ERROR or OFF.
	 */
	public void setDebugLevel(String debugLevel) {
		// The level is parsed and activated before the field is stored, so an unknown name throws
		// from Level.valueOf and leaves the old value in place. A null argument also throws before
		// anything changes, and " warning " is trimmed and upper-cased to WARNING.
		Configurator.currentConfig().level(Level.valueOf(debugLevel.trim().toUpperCase())).activate();
		this.debugLevel = debugLevel;
	}

	public void addFilter(String filter) {
		// Keeps the list free of duplicates, so removeFilter, which removes only the first match,
		// clears a filter completely.
		if (!filters.contains(filter)) {
			filters.add(filter);
		}
	}

	public void removeFilter(String filter) {
		filters.remove(filter);
	}

	/**
	 * Returns the live list, so changes the caller makes show up in the configuration; returns
	 * null for an unknown group.
	 */
	public List<String> getServices(String group) {
		return services.get(group);
	}

	public void addServices(String group, List<String> serviceList) {
		// Each element goes through addService, so [a, a, b] added to an empty group stores [a,
		// b]; an empty list creates no group.
		for (String service : serviceList) {
			addService(group, service);
		}
	}

	public void addService(String group, String service) {
		List<String> list = services.get(group);
		// The list is created on first use, so getServices returns null until a service has been
		// added to the group.
		if (list == null) {
			list = new ArrayList<String>();
			services.put(group, list);
		}
		if (!list.contains(service)) {
			list.add(service);
		}
	}

	public void removeServices(String group) {
		services.remove(group);
	}

	public void removeService(String group, String service) {
		List<String> list = services.get(group);
		// An unknown group is a no-op rather than an error.
		if (list != null) {
			list.remove(service);
		}
	}
}
