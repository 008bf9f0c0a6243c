/*
 * Reads facts about the running process, such as the server name used in output file names.
 */
package com.ai.aif.log4x.util;

/**
 * 运行环境信息
 */
public final class RuntimeUtils {

    private RuntimeUtils() {
    }

    /**
     * The system property log4x.server.name, else "DEFAULT".
     */
    public static String getCurrServerName() {
        // Read on every call, so a later change of the property changes later file names.
        return System.getProperty("log4x.server.name", "DEFAULT");
    }
}
