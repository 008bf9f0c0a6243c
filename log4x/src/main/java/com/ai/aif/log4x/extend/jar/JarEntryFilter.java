/*
 * Maps a jar entry name to another AsciiBytes name.
 */
package com.ai.aif.log4x.extend.jar;

/**
 * 内部jar条目名称过滤器
 */
interface JarEntryFilter {

	AsciiBytes apply(AsciiBytes name);
}
