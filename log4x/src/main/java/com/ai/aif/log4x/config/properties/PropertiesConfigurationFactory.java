/*
 * Factory that builds a PropertiesConfiguration from the classpath resource log4x.properties. The
 * constructor looks up the resource through Loader and records whether it was found.
 * createConfiguration opens the resource, wraps it in a new configuration, logs it and stores it
 * in the inherited config field; reconfigure repeats that step. A null source raises
 * ConfigurationException instead of returning null.
 */
package com.ai.aif.log4x.config.properties;

import com.ai.aif.log4x.config.Configuration;
import com.ai.aif.log4x.config.ConfigurationException;
import com.ai.aif.log4x.config.ConfigurationFactory;
import com.ai.aif.log4x.config.ConfigurationSource;
import com.ai.aif.log4x.logging.tinylog.Logger;
import com.ai.aif.log4x.util.Loader;

import java.net.URL;

public class PropertiesConfigurationFactory extends ConfigurationFactory {
	
	private static final String configFile = "log4x.properties";
	
	private boolean active = false;
	
	public PropertiesConfigurationFactory(){
		URL url = Loader.getResource(configFile, null);
		if(null != url){
			active = true;
		}
	}
	 
	
	@Override
	protected Configuration createConfiguration() {
		ConfigurationSource source = getInputFromResource(configFile, null);
		if (null != source){
			config = new PropertiesConfiguration(source);
			Logger.info(config);
	        return config;
	    }
	    throw new ConfigurationException("Error occurred when parsing configuration file " + configFile);
	}

	@Override
	protected Configuration createConfiguration(ConfigurationSource source) {
		if (null != source){
			config = new PropertiesConfiguration(source);
			Logger.info(config);
	        return config;
	    }
	    throw new ConfigurationException("Error occurred when parsing Properties configuration file " + configFile);
	}

	@Override
	protected void correctConfiguration(String profile) {

	}

	@Override
	public void reconfigure() {
		// The returned value is dropped here; the new configuration survives only through the
		// config field that createConfiguration assigns.
		createConfiguration();
	}

	@Override
	protected boolean isActive() {
		return false;
	}

	@Override
	public String getConfigFile() {
		return configFile;
	}

}
