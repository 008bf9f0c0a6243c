/*
 * Management interface implemented by TransformMonitor, so JMX clients can read the transform
 * records it keeps, filtered or counted.
 */
package com.ai.aif.log4x.mbean;

import com.ai.aif.log4x.message.format.TransformInfo;

import java.util.Map;

public interface TransformMonitorMBean {

	Map<String, TransformInfo> fetchAgentTransformInfo();
	
	int getTransformClassSize();
	
	/**
	 * Returns a new map holding only the records whose transform did not succeed.
	 */
	Map<String, TransformInfo> fetchErrorAgentTransformInfo();

	Map<String, TransformInfo> fetchDefaultAgentTransformInfo();

}
