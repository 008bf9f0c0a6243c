/*
 * Gives the platform's file name separator as a string.
 */
package com.ai.aif.log4x.util;

import java.io.File;

public final class FileUtils {

    public static final String SEPARATOR = File.separator;

    private FileUtils() {
    }
}
