/*
 * Picks one configuration factory for the process and caches the configuration it builds.
 * getInstance chooses between the YAML and properties factories by which one finds its file.
 * getConfiguration then asks that factory to parse its file, or falls back to DefaultConfiguration
 * when the factory found none.
 */
package com.ai.aif.log4x.config;

import com.ai.aif.log4x.config.properties.PropertiesConfigurationFactory;
import com.ai.aif.log4x.config.yaml.YamlConfigurationFactory;
import com.ai.aif.log4x.logging.tinylog.Logger;
import com.ai.aif.log4x.util.Loader;

import java.io.IOException;
import java.net.URL;

/**
 * 配置工厂：选出第一个找到配置文件的工厂，配置只创建一次并共享
 */
public abstract class ConfigurationFactory {

	private static volatile ConfigurationFactory factory;

	protected Configuration config;

	public static ConfigurationFactory getInstance() {
		// Double-checked locking; the field is volatile so another thread never sees a half-built
		// factory.
		if (factory == null) {
			synchronized (ConfigurationFactory.class) {
				if (factory == null) {
					ConfigurationFactory yaml = new YamlConfigurationFactory();
					ConfigurationFactory properties = new PropertiesConfigurationFactory();
					// With neither file on the classpath the inactive YAML factory gives the defaults.
					factory = !yaml.isActive() && properties.isActive() ? properties : yaml;
				}
			}
		}
		return factory;
	}

	public synchronized Configuration getConfiguration() {
		// Built once per factory; later calls return the same instance even if the file changes.
		if (config == null) {
			config = isActive() ? createConfiguration() : new DefaultConfiguration();
		}
		return config;
	}

	protected abstract Configuration createConfiguration();

	protected abstract Configuration createConfiguration(ConfigurationSource source);

	protected void correctConfiguration(String profile) {
	}

	public void reconfigure() {
		createConfiguration();
	}

	protected abstract boolean isActive();

	public abstract String getConfigFile();

	protected ConfigurationSource getInputFromResource(String name, ClassLoader loader) {
		// Returns null both when the resource is absent and when it cannot be opened; the opened
		// stream is not closed here.
		URL url = Loader.getResource(name, loader);
		if (url == null) {
			return null;
		}
		try {
			return new ConfigurationSource(url.openStream());
		} catch (IOException e) {
			Logger.error(e, "Unable to open {}", url);
			return null;
		}
	}
}
