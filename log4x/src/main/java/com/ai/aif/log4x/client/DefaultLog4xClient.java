/*
 * Answers every client call without tracing anything: void methods are empty, and getters return
 * an empty string, null, or data from a NullTrace kept per thread. Log4xClient.getInstance builds
 * this class, so code using that deprecated accessor gets these inert answers.
 */
package com.ai.aif.log4x.client;

import com.ai.aif.log4x.Log4xClient;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.format.NullTrace;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.message.format.TraceContext;

public class DefaultLog4xClient extends Log4xClient {
  /**
   * Static, so all instances share it, but each thread sees its own NullTrace, created on first
   * use by getNullTrace.
   */
  private static volatile ThreadLocal<NullTrace> nullTraceThreadLocal = new ThreadLocal<>();

  @Override
  public void startTrace(Trace trace) {
  }

  @Override
  @Deprecated
  public void continueTrace(Trace trace, String nextDomain) {
  }

  @Override
  @Deprecated
  public void flushTrace(boolean isShareContext) {

  }

  @Override
  public void finishTrace(boolean isShareContext) {
  }

  @Override
  public <T extends Trace> void finishTrace(T trace, boolean isShareContext) {
  }

  @Override
  public void logTrace(Trace trace) {
  }

  @Override
  public String getTraceId() {
    return "";
  }

  @Override
  public Trace getTrace() {
    return getNullTrace();
  }

  /**
   * Unlike getTrace(), this returns null rather than a NullTrace, so callers must check the result
   * before using it.
   */
  @Override
  public <T extends Trace> T getTrace(Class<T> tClass) {
    return null;
  }

  /**
   * Null here, matching the abstract method's note that no empty object is created when no trace
   * has started.
   */
  @Override
  public Trace getCurrentTrace() {
    return null;
  }

  @Override
  @Deprecated
  public void _saveTrace(Trace trace) {

  }

  @Override
  public void writeLog(Log log) {

  }

  @Override
  public void sendMessage(Message message) {

  }

  @Override
  @Deprecated
  public void _saveTraceContext(String traceContext) {

  }

  @Override
  public TraceContext getTC() {
    return getNullTrace().getTraceContext();
  }

  @Override
  public String getTraceContext() {
    return getNullTrace().getTraceContextString();
  }

  @Override
  @Deprecated
  public void removeAllThreadLocal() {

  }

  @Override
  public void clearAllThreadLocal() {

  }

  @Override
  public void resetConfig() {

  }

  @Override
  public void setContextServiceName(String domain) {

  }

  @Override
  public void addSqlParam(int index, String value) {

  }

  @Override
  public void fillSqlParam(Trace trace) {

  }

  @Override
  public void clearSqlParam() {

  }

  @Override
  public void setExtParam(String key, String value) {

  }

  @Override
  public String getExtParam(String key) {
    return null;
  }

  @Override
  public void resetTraceContext(String traceContext) {

  }

  @Override
  public void resetTraceContext(TraceContext traceContext) {

  }

  @Override
  public String getTraceContextString() {
    return getNullTrace().getTraceContextString();
  }

  /**
   * Fills the thread-local on a thread's first call without a lock, since each thread only touches
   * its own slot. For example, two getTrace calls on one thread return the same NullTrace, while
   * another thread gets a different one.
   */
  private static NullTrace getNullTrace() {
    NullTrace nullTrace = nullTraceThreadLocal.get();
    if (nullTrace == null) {
      nullTrace = new NullTrace();
      nullTraceThreadLocal.set(nullTrace);
    }
    return nullTrace;
  }

}
