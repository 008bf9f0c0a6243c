/*
 * Factory for YAML configuration found on the classpath. The constructor probes log4x.yml and then
 * log4x.yaml, keeps the first name that resolves and marks the factory active, which isActive
 * reports. createConfiguration opens that resource and delegates to the source overload. That
 * overload builds a YamlConfiguration into the inherited config field, or throws
 * ConfigurationException when the source is null.
 */
package com.ai.aif.log4x.config.yaml;

import com.ai.aif.log4x.config.Configuration;
import com.ai.aif.log4x.config.ConfigurationException;
import com.ai.aif.log4x.config.ConfigurationFactory;
import com.ai.aif.log4x.config.ConfigurationSource;
import com.ai.aif.log4x.util.Loader;

import java.net.URL;

/**
 * 默认log4x.y[a]ml配置文件解析器工厂
 *
 * 可定义日志输出类型
 *
 */
public class YamlConfigurationFactory extends ConfigurationFactory {
	
	private String configFile;
	
	private static final String[] configFiles = {"log4x.yml", "log4x.yaml"};
	
	private boolean active = false;

	public YamlConfigurationFactory(){
		for(String cf : configFiles) {
			URL url = Loader.getResource(cf, null);
			if(null != url){
				active = true;
				configFile = cf;
				// The break fixes precedence: if both files exist, log4x.yml is used and
				// log4x.yaml is ignored.
				break;
			}
		}
	}
	 
	
	@Override
	protected Configuration createConfiguration() {
		ConfigurationSource source = getInputFromResource(configFile, null);
		return createConfiguration(source);
	}

	@Override
	protected Configuration createConfiguration(ConfigurationSource source) {
		if (null != source) {
			config = new YamlConfiguration(source);
			return config;
		}
		throw new ConfigurationException("Error occurred when parsing Y[a]ml configuration file " + configFile);
	}

	@Override
	protected boolean isActive() {
		return active;
	}

	@Override
	public String getConfigFile() {
		return configFile;
	}

}
