package com.ai.aif.log4x.logging.tinylog.writers;

import com.ai.aif.log4x.logging.tinylog.Configuration;
import com.ai.aif.log4x.logging.tinylog.LogEntry;

import java.util.Set;

/**
 * Base interface for all writers, which need configuration from a properties file or the system environment.
 * 
 */
public interface Writer {

	/**
	 * Get all required values
	 * 
	 * @return Set of required log entry values for this writer
	 */
	Set<LogEntryValue> getRequiredLogEntryValues();

	/**
	 * Initialize configuration of a writer
	 * 
	 * @param configuration
	 *            Current configuration
	 */
	void init(Configuration configuration) throws Exception;

	/**
	 * Write a log entry
	 * 
	 * @param logEntry
	 *            log entry
	 */
	void write(LogEntry logEntry) throws Exception;

	/**
	 * Flush all written log entries
	 */
	void flush() throws Exception;

	/**
	 * Close all open resources of a writer
	 */
	public void close() throws Exception;

}
