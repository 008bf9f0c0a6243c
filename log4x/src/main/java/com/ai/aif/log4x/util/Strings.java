/*
 * Small null-tolerant string helpers for blank checks, equality and UTF-8 encoding.
 */
package com.ai.aif.log4x.util;

/**
 * 字符串工具
 */
public final class Strings {

    public static final String LINE_SEPARATOR = System.lineSeparator();

    private Strings() {
    }

    public static boolean isBlank(String s) {
        // trim strips characters up to U+0020, so a string of tabs or newlines alone counts as
        // blank.
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    /**
     * Null-safe: two nulls are equal.
     */
    public static boolean equals(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    public static boolean equalsIgnoreCase(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equalsIgnoreCase(s2);
    }

    public static byte[] toUTF8Bytes(String s) {
        // Not null-safe: a null string throws NullPointerException.
        return s.getBytes(Charsets.UTF_8);
    }
}
