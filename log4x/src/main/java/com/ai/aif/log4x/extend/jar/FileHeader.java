/*
 * Read access to a ZIP entry header's name, offset, sizes and compression method.
 */
package com.ai.aif.log4x.extend.jar;

/**
 * ZIP的文件头信息，JDK中未公开
 */
interface FileHeader {

	boolean hasName(CharSequence name, char suffix);

	long getLocalHeaderOffset();

	long getCompressedSize();

	long getSize();

	int getMethod();
}
