/*
 * Callbacks for reading a ZIP central directory: start with its end record, then each file header
 * with its offset, then end.
 */
package com.ai.aif.log4x.extend.jar;

import com.ai.aif.log4x.extend.data.RandomAccessData;

interface CentralDirectoryVisitor {

	void visitStart(CentralDirectoryEndRecord endRecord, RandomAccessData centralDirectoryData);

	void visitFileHeader(CentralDirectoryFileHeader fileHeader, int dataOffset);

	void visitEnd();
}
