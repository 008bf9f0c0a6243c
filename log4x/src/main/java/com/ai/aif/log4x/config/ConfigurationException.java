/*
 * Unchecked and carrying only a message, so callers need not declare it.
 */
package com.ai.aif.log4x.config;

/**
 * 配置文件无法读取或解析
 */
public class ConfigurationException extends RuntimeException {

	public ConfigurationException(String message) {
		super(message);
	}
}
