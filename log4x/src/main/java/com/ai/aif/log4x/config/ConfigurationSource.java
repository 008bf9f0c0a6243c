/*
 * Wraps an open configuration input stream for the parsers; it neither reads nor closes the
 * stream.
 */
package com.ai.aif.log4x.config;

import java.io.InputStream;

/**
 * 配置资源：配置文件的输入流
 */
public class ConfigurationSource {

	private final InputStream inputStream;

	public ConfigurationSource(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public InputStream getInputStream() {
		return inputStream;
	}
}
