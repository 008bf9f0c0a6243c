/*
 * Lets a JMX client read and change the running log4x settings by forwarding each call to one
 * Configuration object, obtained from Log4xManager when the class is first initialized. Getters
 * return Configuration's values directly, setters write into it, and the filter and service
 * methods edit its lists, so every TraceMonitor instance reads and changes that same object. No
 * other state is kept here, and the calls need no particular order.
 */
package com.ai.aif.log4x.mbean;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.config.Configuration;

import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Standard JMX MBean exposing the log4x configuration. Every attribute and operation hands
 * straight off to one Configuration instance, with no validation or caching of its own.
 */
public class TraceMonitor implements TraceMonitorMBean {

	/**
	 * Fetched once when the class is initialized and shared by every instance. If
	 * Log4xManager.config() later returns a different object, this monitor keeps reading and
	 * changing the first one.
	 */
	private static Configuration config = Log4xManager.config();

	/**
	 * isTraceEnabled pairs with setTraceEnabled, so JMX exposes a read-write boolean attribute
	 * named TraceEnabled; LogEnabled and MetricEnabled below work the same way.
	 */
	@Override
	public boolean isTraceEnabled() {
		// If Log4xManager.config() returned null during class initialization, this call and every
		// other one throws NullPointerException, because config is assigned only at its
		// declaration.
		return config.isTraceEnabled();
	}

	@Override
	public boolean isLogEnabled() {
		return config.isLogEnabled();
	}

	@Override
	public boolean isMetricEnabled() {
		return config.isMetricEnabled();
	}

	@Override
	public String getDebugLevel() {
		return config.getDebugLevel();
	}

	/**
	 * There is no setSelfMonitorEnabled, so SelfMonitorEnabled is a read-only attribute, as are
	 * MonitorLogIntervalMs, LocalBufferSize, ProbeType, DataDir and the other getters without a
	 * matching setter.
	 */
	@Override
	public boolean isSelfMonitorEnabled() {
		return config.isSelfMonitorEnabled();
	}

	@Override
	public int getMonitorLogIntervalMs() {
		return config.getMonitorLogIntervalMs();
	}

	@Override
	public int getLocalBufferSize() {
		return config.getLocalBufferSize();
	}

	/**
	 * getSampleRatio and setSampleRatio both use float, and JMX treats SampleRatio as one writable
	 * attribute only because the two types match.
	 */
	@Override
	public float getSampleRatio() {
		return config.getSampleRatio();
	}

	@Override
	public String getProbeType() {
		return config.getProbeType();
	}

	@Override
	public String getProducerType() {
		return config.getProducerType();
	}

	@Override
	public String getMsgTopic() {
		return config.getMsgTopic();
	}

	@Override
	public String getTraceTopic() {
		return config.getTraceTopic();
	}

	@Override
	public String getLogTopic() {
		return config.getLogTopic();
	}

	@Override
	public String getMetricTopic() {
		return config.getMetricTopic();
	}

	@Override
	public int getMessageBatchSize() {
		return config.getMessageBatchSize();
	}

	/**
	 * Whatever map Configuration returns is passed through unchanged to the JMX client.
	 */
	@Override
	public Map<String, Properties> getMessageBrokerMap() {
		return config.getMessageBrokerMap();
	}

	@Override
	public String getDataDir() {
		return config.getDataDir();
	}

	@Override
	public boolean isBufferedIO() {
		return config.isBufferedIO();
	}

	@Override
	public int getBufferSize() {
		return config.getBufferSize();
	}

	@Override
	public boolean isRollingPolicy() {
		return config.isRollingPolicy();
	}

	@Override
	public int getMaxHistory() {
		return config.getMaxHistory();
	}

	@Override
	public String getFileNamePattern() {
		return config.getFileNamePattern();
	}

	/**
	 * With no setters here for time sync or the NTP server, neither can be switched on or
	 * repointed through this MBean.
	 */
	@Override
	public boolean isTimeSyncEnabled() {
		return config.isTimeSyncEnabled();
	}

	@Override
	public String getNtpServer() {
		return config.getNtpServer();
	}

	@Override
	public String getSysCode() {
		return config.getSysCode();
	}

	@Override
	public String getDefaultBufferFullPolicy() {
		return config.getDefaultBufferFullPolicy();
	}

	@Override
	public String getBufferFullPolicyOfTrace() {
		return config.getBufferFullPolicyOfTrace();
	}

	@Override
	public String getBufferFullPolicyOfLog() {
		return config.getBufferFullPolicyOfLog();
	}

	@Override
	public String getBufferFullPolicyOfMetric() {
		return config.getBufferFullPolicyOfMetric();
	}

	@Override
	public boolean isTraceMaskEnabled() {
		return config.isTraceMaskEnabled();
	}

	@Override
	public boolean isLogMaskEnabled() {
		return config.isLogMaskEnabled();
	}

	@Override
	public int getTimeInterval() {
		return config.getTimeInterval();
	}

	@Override
	public boolean isThreadGatheringEnabled() {
		return config.isThreadGatheringEnabled();
	}

	@Override
	public boolean isDataSourceGatheringEnabled() {
		return config.isDataSourceGatheringEnabled();
	}

	@Override
	public boolean isSqlParamCollectEnabled() {
		return config.isSqlParamCollectEnabled();
	}

	/**
	 * There is no setter, so ThreadGatheringCategory is read-only over JMX; the map is handed out
	 * exactly as Configuration supplies it.
	 */
	@Override
	public Map<String, String> getThreadGatheringCategory() {
		return config.getThreadGatheringCategory();
	}

	@Override
	public List<String> getFilters() {
		return config.getFilters();
	}

	/**
	 * Takes a parameter, so JMX exposes it as an operation rather than an attribute.
	 */
	@Override
	public List<String> getServices(String group) {
		return config.getServices(group);
	}

	/**
	 * Setters change the configuration object in place. Whether running code sees the new value
	 * depends on how it reads Configuration, not on this class.
	 */
	@Override
	public void setTraceEnabled(boolean traceEnabled) {
		// Other TraceMonitor instances see this change only because they share the static config
		// reference.
		config.setTraceEnabled(traceEnabled);
	}

	@Override
	public void setLogEnabled(boolean logEnabled) {
		config.setLogEnabled(logEnabled);
	}

	@Override
	public void setMetricEnabled(boolean metricEnabled) {
		config.setMetricEnabled(metricEnabled);
	}

	@Override
	public void setMessageBatchSize(int messageBatchSize) {
		// No range check is made here, so a zero or negative batch size reaches Configuration as
		// given.
		config.setMessageBatchSize(messageBatchSize);
	}

	@Override
	public void setDebugLevel(String debugLevel) {
		// A null or unrecognised level string is forwarded unchanged, and how it is interpreted is
		// decided in Configuration.
		config.setDebugLevel(debugLevel);
	}

	@Override
	public void setSampleRatio(float sampleRatio) {
		// Any float is passed on without checking, including values outside 0 to 1 and NaN.
		config.setSampleRatio(sampleRatio);
	}

	@Override
	public void setProducerType(String producerType) {
		config.setProducerType(producerType);
	}

	@Override
	public void setMsgTopic(String msgTopic) {
		config.setMsgTopic(msgTopic);
	}

	@Override
	public void setTraceTopic(String traceTopic) {
		config.setTraceTopic(traceTopic);
	}

	@Override
	public void setLogTopic(String logTopic) {
		config.setLogTopic(logTopic);
	}

	@Override
	public void setMetricTopic(String metricTopic) {
		config.setMetricTopic(metricTopic);
	}

	@Override
	public void setDefaultBufferFullPolicy(String defaultBufferFullPolicy) {
		// The default policy and the trace, log and metric policies are separate attributes, and
		// this call does not touch the three per-type values.
		config.setDefaultBufferFullPolicy(defaultBufferFullPolicy);
	}

	@Override
	public void setBufferFullPolicyOfTrace(String bufferFullPolicyOfTrace) {
		config.setBufferFullPolicyOfTrace(bufferFullPolicyOfTrace);
	}

	@Override
	public void setBufferFullPolicyOfLog(String bufferFullPolicyOfLog) {
		config.setBufferFullPolicyOfLog(bufferFullPolicyOfLog);
	}

	@Override
	public void setBufferFullPolicyOfMetric(String bufferFullPolicyOfMetric) {
		config.setBufferFullPolicyOfMetric(bufferFullPolicyOfMetric);
	}

	@Override
	public void setTraceMaskEnabled(boolean traceMaskEnabled) {
		config.setTraceMaskEnabled(traceMaskEnabled);
	}

	@Override
	public void setLogMaskEnabled(boolean logMaskEnabled) {
		config.setLogMaskEnabled(logMaskEnabled);
	}

	/**
	 * Filters and service groups are edited in Configuration. Duplicates, unknown groups and null
	 * arguments are handled there, not here.
	 */
	@Override
	public void addFilter(String filter) {
		config.addFilter(filter);
	}

	@Override
	public void removeFilter(String filter) {
		config.removeFilter(filter);
	}

	@Override
	public void addServices(String group, List<String> serviceList) {
		// Both arguments are forwarded as given, so a remote JMX client must send a serializable
		// List for this operation to run.
		config.addServices(group, serviceList);
	}

	@Override
	public void addService(String group, String service) {
		config.addService(group, service);
	}

	@Override
	public void removeServices(String group) {
		// Drops a whole group in one call, while removeService below takes a single entry out of a
		// group.
		config.removeServices(group);
	}

	@Override
	public void removeService(String group, String service) {
		config.removeService(group, service);
	}

}
