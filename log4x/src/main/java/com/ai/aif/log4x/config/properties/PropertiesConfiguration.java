/*
 * Configuration type based on DefaultConfiguration that the properties factory builds from a
 * ConfigurationSource.
 */
package com.ai.aif.log4x.config.properties;

import com.ai.aif.log4x.config.ConfigurationSource;
import com.ai.aif.log4x.config.DefaultConfiguration;

/**
 * Properties配置文件解析器
 *
 */
public class PropertiesConfiguration extends DefaultConfiguration {
	public PropertiesConfiguration(ConfigurationSource source){
		
	}
}
