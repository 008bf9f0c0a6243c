package com.ai.aif.log4x.logging.tinylog.runtime;

/**
 * Base class for a dialect for the Java runtime.
 * 
 */
public interface RuntimeDialect {

	/**
	 * Get ID of current process.
	 * 
	 * @return ID of current process
	 */
	String getProcessId();

	/**
	 * Get qualified name of a class in current stack trace.
	 * 
	 * @param depth
	 *            Depth of required class in stack trace (The current depth is <code>0</code> (zero), <code>1</code> (one) for caller and so
	 *            no)
	 * @return Qualified name
	 */
	String getClassName(int depth);

	/**
	 * Get stack trace element of a specific item in current stack trace.
	 * 
	 * @param depth
	 *            Depth of item in stack trace (The current depth is <code>0</code> (zero), <code>1</code> (one) for caller and so no)
	 * @return Stack trace element
	 */
	StackTraceElement getStackTraceElement(int depth);

}
