/*
 * Maps a message type to a channel name and, through the current configuration, to its topic.
 * Matching ignores case, and anything unrecognised, null included, falls to "default" and
 * msgTopic.
 */
package com.ai.aif.log4x.config;

import com.ai.aif.log4x.Log4xManager;

/**
 * 消息类型到输出类型名（trace、log、metric、default）和Kafka主题的映射
 */
public class TypeMapper {

	public static String getName(String msgType) {
		if ("Trace".equalsIgnoreCase(msgType) || "Audit".equalsIgnoreCase(msgType)) {
			return "trace";
		}
		if ("Log".equalsIgnoreCase(msgType) || "Docc".equalsIgnoreCase(msgType) || "jsonlog".equalsIgnoreCase(msgType)) {
			return "log";
		}
		if ("Metric".equalsIgnoreCase(msgType)) {
			return "metric";
		}
		return "default";
	}

	public static String getTopic(String msgType) {
		Configuration config = Log4xManager.config();
		// For example, "AUDIT" maps to "trace" and returns the configured trace topic.
		String name = getName(msgType);
		if ("trace".equals(name)) {
			return config.getTraceTopic();
		}
		if ("log".equals(name)) {
			return config.getLogTopic();
		}
		if ("metric".equals(name)) {
			return config.getMetricTopic();
		}
		return config.getMsgTopic();
	}
}
