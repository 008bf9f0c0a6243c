package com.ai.aif.log4x.logging.tinylog.writers;

/**
 * All properties of a {@link LogEntry}.
 * 
 */
public enum LogEntryValue {

	/**
	 * Writers name the values they need through getRequiredLogEntryValues.
	 */
	DATE, PROCESS_ID, THREAD, CONTEXT, CLASS, METHOD, FILE, LINE, LEVEL, MESSAGE, EXCEPTION, RENDERED_LOG_ENTRY

}
