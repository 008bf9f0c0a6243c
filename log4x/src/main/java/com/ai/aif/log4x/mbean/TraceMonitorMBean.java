/*
 * Declares the interface that a JMX server inspects to expose TraceMonitor's attributes and
 * operations to management consoles. Getter and setter pairs become attributes, getters without a
 * setter are read-only, and the methods that take parameters are invoked as operations.
 */
package com.ai.aif.log4x.mbean;

import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Management interface of TraceMonitor, tied to that class by the JMX standard MBean naming rule.
 * No-argument get and is methods become readable attributes, and a matching set method makes them
 * writable.
 */
public interface TraceMonitorMBean {

	/**
	 * An is-prefixed method counts as an attribute getter only because it returns primitive
	 * boolean; the same name returning Boolean would become an operation.
	 */
	boolean isTraceEnabled();

	boolean isLogEnabled();

	boolean isMetricEnabled();

	String getDebugLevel();

	boolean isSelfMonitorEnabled();

	int getMonitorLogIntervalMs();

	int getLocalBufferSize();

	float getSampleRatio();

	String getProbeType();

	String getProducerType();

	String getMsgTopic();

	String getTraceTopic();

	String getLogTopic();

	String getMetricTopic();

	int getMessageBatchSize();

	/**
	 * Map and List results reach remote clients as serialized objects, so their contents must be
	 * serializable for remote reads to succeed.
	 */
	Map<String, Properties> getMessageBrokerMap();

	String getDataDir();

	boolean isBufferedIO();

	int getBufferSize();

	boolean isRollingPolicy();

	int getMaxHistory();

	String getFileNamePattern();

	boolean isTimeSyncEnabled();

	String getNtpServer();

	String getSysCode();

	String getDefaultBufferFullPolicy();

	String getBufferFullPolicyOfTrace();

	String getBufferFullPolicyOfLog();

	String getBufferFullPolicyOfMetric();

	boolean isTraceMaskEnabled();

	boolean isLogMaskEnabled();

	int getTimeInterval();

	boolean isThreadGatheringEnabled();

	boolean isDataSourceGatheringEnabled();

	boolean isSqlParamCollectEnabled();

	Map<String, String> getThreadGatheringCategory();

	List<String> getFilters();

	/**
	 * Has a parameter, so JMX treats it as an operation, like the add and remove methods below.
	 */
	List<String> getServices(String group);

	/**
	 * Each setter shares its name and type with a getter above; if the types differed, the
	 * standard MBean would be rejected as non-compliant when it is registered.
	 */
	void setTraceEnabled(boolean traceEnabled);

	void setLogEnabled(boolean logEnabled);

	void setMetricEnabled(boolean metricEnabled);

	void setMessageBatchSize(int messageBatchSize);

	void setDebugLevel(String debugLevel);

	void setSampleRatio(float sampleRatio);

	void setProducerType(String producerType);

	void setMsgTopic(String msgTopic);

	void setTraceTopic(String traceTopic);

	void setLogTopic(String logTopic);

	void setMetricTopic(String metricTopic);

	void setDefaultBufferFullPolicy(String defaultBufferFullPolicy);

	void setBufferFullPolicyOfTrace(String bufferFullPolicyOfTrace);

	void setBufferFullPolicyOfLog(String bufferFullPolicyOfLog);

	void setBufferFullPolicyOfMetric(String bufferFullPolicyOfMetric);

	void setTraceMaskEnabled(boolean traceMaskEnabled);

	void setLogMaskEnabled(boolean logMaskEnabled);

	/**
	 * These methods do not follow the getter or setter form, so JMX lists them as operations.
	 */
	void addFilter(String filter);

	void removeFilter(String filter);

	void addServices(String group, List<String> serviceList);

	void addService(String group, String service);

	void removeServices(String group);

	void removeService(String group, String service);

}
