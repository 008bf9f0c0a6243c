package com.ai.aif.log4x.mbean;

import com.ai.aif.log4x.message.format.TransformInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TransformMonitor implements TransformMonitorMBean {

	/**
	 * Shared by all instances and keyed by class name, so a later insert for the same class
	 * replaces the earlier record. Concurrent, as classes are transformed on several threads while
	 * JMX reads it.
	 */
	private static Map<String, TransformInfo> transformInfoMap = new ConcurrentHashMap<String, TransformInfo>();

	@Override
	public Map<String, TransformInfo> fetchAgentTransformInfo() {
		// Returns the backing map itself, not a copy.
		return transformInfoMap;
	}

	@Override
	public int getTransformClassSize() {
		return transformInfoMap.size();
	}

	@Override
	public Map<String, TransformInfo> fetchErrorAgentTransformInfo() {
		Map<String, TransformInfo> eMap = new HashMap<String, TransformInfo>();
		for (Map.Entry<String, TransformInfo> entry : transformInfoMap.entrySet()) {
			if (!entry.getValue().isSuccess()) {
				eMap.put(entry.getKey(), entry.getValue());
			}
		}
		return eMap;
	}

	@Override
	public Map<String, TransformInfo> fetchDefaultAgentTransformInfo() {
		Map<String, TransformInfo> eMap = new HashMap<String, TransformInfo>();
		for (Map.Entry<String, TransformInfo> entry : transformInfoMap.entrySet()) {
			// The adapter class must be non-null. With no dot, lastIndexOf gives -1, so the whole
			// name is compared, ignoring case.
			String defaultClz = entry.getValue().getAdapterClass();
			if ("BaseJavassistAdapter".equalsIgnoreCase(defaultClz.substring(defaultClz.lastIndexOf(".") + 1))) {
				eMap.put(entry.getKey(), entry.getValue());
			}
		}
		return eMap;
	}

	public static void insertTransformInfo(TransformInfo info) {
		transformInfoMap.put(info.getClassName(), info);
	}
}
