/*
 * Sets the built-in value of every setting in its constructor. Subclasses that parse a file start
 * from these values, so any key the file omits keeps its default. Collections are created empty
 * and mutable so the filter and service helpers can edit them.
 */
package com.ai.aif.log4x.config;

import com.ai.aif.log4x.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 默认配置：无配置文件时使用，文件中未出现的配置项也取这些值
 */
public class DefaultConfiguration extends Configuration {

	public DefaultConfiguration() {
		traceEnabled = true;
		logEnabled = true;
		metricEnabled = false;
		debugLevel = "INFO";
		selfMonitorEnabled = false;
		// Ten minutes in milliseconds.
		monitorLogIntervalMs = 600000;
		// The Disruptor needs a power of two.
		localBufferSize = 4096;
		sampleRatio = 1;
		producerType = "file";
		msgTopic = "log4x_msg";
		traceTopic = "log4x_trace";
		logTopic = "log4x_log";
		metricTopic = "log4x_metric";
		messageBatchSize = 200;
		messageBrokerMap = new HashMap<String, Properties>();
		// For example, a working directory of /app with separator / gives /app/logs.
		dataDir = System.getProperty("user.dir") + FileUtils.SEPARATOR + "logs";
		bufferedIO = true;
		bufferSize = 8192;
		rollingPolicy = false;
		maxHistory = 7;
		fileNamePattern = "yyyy-MM-dd";
		timeSyncEnabled = false;
		defaultBufferFullPolicy = "discard";
		bufferFullPolicyOfTrace = "discard";
		bufferFullPolicyOfLog = "discard";
		bufferFullPolicyOfMetric = "discard";
		traceMaskEnabled = false;
		logMaskEnabled = false;
		// Seconds, so metrics are sampled once a minute by default.
		timeInterval = 60;
		threadGatheringEnabled = false;
		threadGatheringCategory = new HashMap<String, String>();
		dataSourceGatheringEnabled = false;
		sqlParamCollectEnabled = false;
		filters = new ArrayList<String>();
		services = new HashMap<String, List<String>>();
		useSecurityAuth = false;
		// ntpServer, sysCode, probeType, producerApi, securityFileDir and userPrincipal get no
		// default here and stay null.
		krbConfFile = "krb5.conf";
		userKeytabFile = "user.keytab";
	}
}
