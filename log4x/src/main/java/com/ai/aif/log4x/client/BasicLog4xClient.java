/*
 * Forwards each client call to a TraceManager built in the constructor, except writeLog, which
 * goes to a LogManager's sendLog. The deprecated continueTrace, flushTrace, _saveTrace and
 * _saveTraceContext are empty, so calling them has no effect. Several public names fold onto one
 * manager call: getTraceContext and getTraceContextString both return the context string, and
 * removeAllThreadLocal and clearAllThreadLocal both call clear.
 */
package com.ai.aif.log4x.client;

import com.ai.aif.log4x.Log4xClient;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.message.format.TraceContext;
import com.ai.aif.log4x.message.manager.LogManager;
import com.ai.aif.log4x.message.manager.TraceManager;

public class BasicLog4xClient extends Log4xClient {

  /**
   * Created once in the constructor and never replaced, so every trace, SQL parameter and ext
   * parameter call on this client reaches the same manager.
   */
  private TraceManager traceManager;
  private LogManager logManager;


  public BasicLog4xClient() {
    traceManager = new TraceManager();
    logManager = new LogManager();
  }

  @Override
  public void startTrace(Trace trace) {
    traceManager.startTrace(trace);
  }

  @Override
  @Deprecated
  public void continueTrace(Trace trace, String nextDomain) {

  }

  /**
   * Empty, so a caller still using flushTrace gets no flush; finishTrace is the call that reaches
   * the manager.
   */
  @Override
  @Deprecated
  public void flushTrace(boolean isShareContext) {
  }

  @Override
  public void finishTrace(boolean isShareContext) {
    traceManager.finishTrace(isShareContext);
  }

  @Override
  public <T extends Trace> void finishTrace(T trace, boolean isShareContext) {
    traceManager.finishTrace(trace, isShareContext);
  }

  @Override
  public void logTrace(Trace trace) {
    traceManager.logTrace(trace);
  }

  @Override
  public String getTraceId() {
    return traceManager.getTraceId();
  }

  @Override
  public Trace getTrace() {
    return traceManager.getTrace();
  }

  @Override
  public <T extends Trace> T getTrace(Class<T> tClass) {
    return traceManager.getTrace(tClass);
  }

  @Override
  public Trace getCurrentTrace() {
    return traceManager.getCurrentTrace();
  }

  @Override
  @Deprecated
  public void _saveTrace(Trace trace) {
  }

  @Override
  public void writeLog(Log log) {
    logManager.sendLog(log);
  }

  @Override
  public void sendMessage(Message message) {
    traceManager.sendMessage(message);
  }

  @Override
  @Deprecated
  public void _saveTraceContext(String traceContext) {
  }

  @Override
  public TraceContext getTC() {
    return traceManager.getTraceContext();
  }

  @Override
  public String getTraceContextString() {
    return traceManager.getTraceContextString();
  }

  /**
   * Gives the same result as getTraceContextString; the TraceContext object itself comes from
   * getTC.
   */
  @Override
  public String getTraceContext() {
    return traceManager.getTraceContextString();
  }

  @Override
  public void resetTraceContext(String traceContext) {
    traceManager.resetTraceContext(traceContext);
  }

  @Override
  public void resetTraceContext(TraceContext traceContext) {
    traceManager.resetTraceContext(traceContext);
  }

  @Override
  @Deprecated
  public void removeAllThreadLocal() {
    traceManager.clear();
  }

  @Override
  public void clearAllThreadLocal() {
    traceManager.clear();
  }

  /**
   * The index counts from 1. Values added here are passed to a Trace by fillSqlParam and dropped
   * by clearSqlParam, both on the same manager.
   */
  @Override
  public void addSqlParam(int i, String value) {
    traceManager.addSqlParam(i, value);
  }

  @Override
  public void fillSqlParam(Trace trace) {
    traceManager.fillSqlParam(trace);
  }

  @Override
  public void clearSqlParam() {
    traceManager.clearSqlParam();
  }

  @Override
  public void setExtParam(String key, String value) {
    traceManager.setExtParam(key, value);
  }

  @Override
  public String getExtParam(String key) {
    return traceManager.getExtParam(key);
  }

  /**
   * Restoring the default configuration here means only resetting the manager's filters.
   */
  @Override
  public void resetConfig() {
    traceManager.resetFilters();
  }

  @Override
  public void setContextServiceName(String domain) {
    traceManager.setContextServiceName(domain);
  }

}
