/*
 * YAML configuration that reuses JsonConfiguration's tree loading. reload parses the source stream
 * into a JsonNode with a Jackson ObjectMapper over a YAMLFactory and hands the tree to
 * loadConfiguration. If that leaves no message broker entries, it switches the producer type to
 * file.
 */
package com.ai.aif.log4x.config.yaml;

import com.ai.aif.log4x.config.ConfigurationSource;
import com.ai.aif.log4x.config.json.JsonConfiguration;
import com.ai.aif.log4x.deps.com.fasterxml.jackson.databind.JsonNode;
import com.ai.aif.log4x.deps.com.fasterxml.jackson.databind.ObjectMapper;
import com.ai.aif.log4x.deps.com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.ai.aif.log4x.logging.tinylog.Logger;

/**
 * YAML格式配置文件解析器
 *
 */
public class YamlConfiguration extends JsonConfiguration {
	
	public YamlConfiguration(ConfigurationSource source){
		// Any load error is logged with its exception, so the constructor never throws.
		try{
			reload(source);
		}catch(Exception e){
			Logger.error(e, "读取YML配置文件失败, 使用默认环境配置");
		}
	}

	/**
	 * 重新加载配置资源
	 * @throws Exception 
	 */
	@Override
	public void reload(ConfigurationSource source) throws Exception {
		ObjectMapper objMapper = new ObjectMapper(new YAMLFactory());
		JsonNode rootNode = objMapper.readTree(source.getInputStream());
		loadConfiguration(rootNode);
		// An empty messageBrokerMap after loading means no Kafka settings were present, so log
		// output falls back to the file producer.
		if(messageBrokerMap.size() < 1){
			Logger.error("未找到Kafka配置信息，使用[{}]类型输出日志数据", "file");
			setProducerType("file");
		}
	}
}
