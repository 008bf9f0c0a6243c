/*
 * Loads settings from JSON on top of the built-in defaults. reload parses the stream into a tree,
 * and loadConfiguration binds that tree onto this object in place, so keys the JSON omits keep
 * their current values.
 */
package com.ai.aif.log4x.config.json;

import com.ai.aif.log4x.config.ConfigurationSource;
import com.ai.aif.log4x.config.DefaultConfiguration;
import com.ai.aif.log4x.deps.com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.ai.aif.log4x.deps.com.fasterxml.jackson.annotation.PropertyAccessor;
import com.ai.aif.log4x.deps.com.fasterxml.jackson.databind.DeserializationFeature;
import com.ai.aif.log4x.deps.com.fasterxml.jackson.databind.JsonNode;
import com.ai.aif.log4x.deps.com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON格式配置文件解析器：配置项名即Configuration的属性名
 */
public class JsonConfiguration extends DefaultConfiguration {

	public JsonConfiguration() {
	}

	/**
	 * 重新加载配置资源
	 */
	public void reload(ConfigurationSource source) throws Exception {
		loadConfiguration(new ObjectMapper().readTree(source.getInputStream()));
	}

	/**
	 * Binds each key of the tree onto the property of the same name; unknown keys are ignored. A
	 * tree that fails to bind leaves every value as it was.
	 */
	protected void loadConfiguration(JsonNode rootNode) throws Exception {
		ObjectMapper mapper = new ObjectMapper()
				.setVisibility(PropertyAccessor.FIELD, Visibility.ANY)
				.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// Takes a snapshot of every current value first, so a failed bind can be undone.
		JsonNode before = mapper.valueToTree(this);
		try {
			mapper.readerForUpdating(this).readValue(rootNode);
		} catch (Exception e) {
			// Re-binding the snapshot restores the fields the partial bind had already changed,
			// and then the error is rethrown.
			mapper.readerForUpdating(this).readValue(before);
			throw e;
		}
	}
}
