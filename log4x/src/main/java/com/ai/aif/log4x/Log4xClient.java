package com.ai.aif.log4x;

import com.ai.aif.log4x.client.DefaultLog4xClient;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.message.format.TraceContext;
import com.ai.aif.log4x.message.manager.MetricManager;

/**
 * Base client API. BasicLog4xClient forwards each call to the trace and log managers.
 * DefaultLog4xClient ignores writes and returns empty or null values.
 */
public abstract class Log4xClient {

  private static volatile Log4xClient log4xClient;

  /**
   * Always returns the no-op DefaultLog4xClient, never the working client that
   * Log4xManager.client() builds.
   */
  @Deprecated
  public static Log4xClient getInstance() {
    // Double-checked locking. The field is volatile, so other threads see the instance fully
    // built.
    if (log4xClient == null) {
      synchronized (Log4xClient.class) {
        if (log4xClient == null) {
          log4xClient = new DefaultLog4xClient();
        }
      }
    }
    return log4xClient;
  }

  /**
   * 开始一个跟踪对象
   *
   * @param trace
   */
  public abstract void startTrace(Trace trace);

  /**
   * 延续一个跟踪链路
   *
   * @param trace
   * @param nextDomainName
   */
  @Deprecated
  public abstract void continueTrace(Trace trace, String nextDomainName);

  /**
   * 结束一次跟踪，将跟踪写入文件或管道
   *
   * @param isShareConext
   */
  @Deprecated
  public abstract void flushTrace(boolean isShareConext);


  /**
   * 结束一个Trace，只用于AOP
   *
   * @param isShareContext
   */
  public abstract void finishTrace(boolean isShareContext);

  /**
   * 结束一个扩展Trace，只用户开发人员通过API获取Trace后再结束
   *
   * @param trace
   * @param isShareContext
   * @param <T>
   */
  public abstract <T extends Trace> void finishTrace(T trace, boolean isShareContext);

  /**
   * 在trace过程中触发的，仅写入文件或管道
   *
   * @param trace
   */
  public abstract void logTrace(Trace trace);

  /**
   * 获取当前的跟踪ID
   *
   * @return
   */
  public abstract String getTraceId();

  /**
   * 获取当前ThreadLocal中存储的默认跟踪对象，若未通过trace开始，则获取空对象，若获取对象为空，仍是NullTrace
   *
   * @return
   */
  public abstract Trace getTrace();

  /**
   * May return null. DefaultLog4xClient always does, so callers must check.
   */
  public abstract <T extends Trace> T getTrace(Class<T> tClass);

  /**
   * 获取当前的跟踪对象，仅在当前ThreadLocal环境获取，不会创建空对象，若未开始跟踪，则为空
   *
   * @return
   */
  public abstract Trace getCurrentTrace();

  /**
   * 保存跟踪对象
   *
   * @param trace
   */
  @Deprecated
  public abstract void _saveTrace(Trace trace);

  /**
   * 写入log日志片段
   *
   * @param log
   */
  public abstract void writeLog(Log log);

  /**
   * 直接发送消息
   *
   * @param message
   */
  public abstract void sendMessage(Message message);

  /**
   * 保存跟踪上下文字符串，已弃用
   *
   * @param trace
   */
  @Deprecated
  public abstract void _saveTraceContext(String trace);

  /**
   * 获取当前的跟踪上下文对象
   *
   * @return
   */
  public abstract TraceContext getTC();

  /**
   * 获取当前的跟踪上下文
   *
   * @return
   */
  public abstract String getTraceContextString();

  /**
   * 获取当前的跟踪上下文
   */
  public abstract String getTraceContext();

  /**
   * 移除所有保存在ThreadLocale中的对象，应被弃用
   */
  @Deprecated
  public abstract void removeAllThreadLocal();

  /**
   * 清除保存在ThreadLocale中的对象
   */
  public abstract void clearAllThreadLocal();

  /**
   * 恢复默认配置文件的设置
   */
  public abstract void resetConfig();

  /**
   * 修改当前跟踪中的上下文服务名称
   *
   * @param domain
   */
  public abstract void setContextServiceName(String domain);

  /**
   * 添加SQL参数
   *
   * @param index from 1
   * @param value
   */
  public abstract void addSqlParam(int index, String value);

  /**
   * 将参数值填入Trace
   *
   * @param trace
   */
  public abstract void fillSqlParam(Trace trace);

  /**
   * 清除SQL参数
   */
  public abstract void clearSqlParam();

  /**
   * 设置扩展字段$ext
   *
   * @param key
   * @param value
   */
  public abstract void setExtParam(String key, String value);

  /**
   * 获取扩展字段$ext
   *
   * @param key
   * @return
   */
  public abstract String getExtParam(String key);

  /**
   * 手动恢复替换上下文TC
   *
   * @param traceContext
   */
  public abstract void resetTraceContext(String traceContext);

  /**
   * 手动恢复替换上下文TC
   *
   * @param traceContext
   */
  public abstract void resetTraceContext(TraceContext traceContext);

  /**
   * Package-private so that only Log4xManager can start metrics. Every call builds a new
   * MetricManager.
   */
  void metricWorking() {
    MetricManager metricManager = new MetricManager();
    metricManager.working();
  }
}
