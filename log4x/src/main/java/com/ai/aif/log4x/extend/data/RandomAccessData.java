package com.ai.aif.log4x.extend.data;

import java.io.IOException;
import java.io.InputStream;

/**
 * 随机访问数据
 */
public interface RandomAccessData {

	/**
	 * Returns an input stream to read the data.
	 * @return the input stream
	 * @throws IOException on error
	 */
	InputStream getInputStream() throws IOException;

	/**
	 * 获取子节点 从offsetInBytes到offsetInBytes+lengthInBytes字节远点
	 * @param offsetInBytes 子节点开始位置
	 * @param lengthInBytes 子节点长度
	 * @return 子节点描述符
	 */
	RandomAccessData getSubsection(long offsetInBytes, long lengthInBytes);

	/**
	 * 以字节读取内容
	 * @return the byte content
	 * @throws IOException on error
	 */
	byte[] read() throws IOException;


	/**
	 * Returns a portion of the content as a byte array.
	 * @param offset the offset of the content
	 * @param length the length to return
	 * @return the byte content
	 * @throws IOException on error
	 */
	byte[] read(long offset, long length) throws IOException;

	/**
	 * Return the size in bytes of the content.
	 * @return the size
	 */
	long getSize();

}
