package com.ai.aif.log4x.deps.org.yaml.snakeyaml.util;

/**
 * Helper for accessing functionality beyond the core library which may or may
 * not be present.
 */
public class PlatformFeatureDetector {
    private Boolean isRunningOnAndroid = null;

    public boolean isRunningOnAndroid() {
        // Lazily cached: null means not yet checked, and later calls reuse the stored result.
        if (isRunningOnAndroid == null) {
            isRunningOnAndroid = System.getProperty("java.runtime.name").startsWith("Android Runtime");
        }
        return isRunningOnAndroid;
    }
}
