/*
 * Holds process-wide log4x setup. On class load, the static initializer reads the configuration,
 * calls metricWorking on the shared client when metrics are on, starts NTP time sync through
 * SysDate when that is on, and registers two monitoring MBeans on the platform server. client()
 * lazily creates one shared BasicLog4xClient with double-checked locking, and the flag queries
 * delegate to the current configuration.
 */
package com.ai.aif.log4x;

import com.ai.aif.log4x.client.BasicLog4xClient;
import com.ai.aif.log4x.common.datetime.SysDate;
import com.ai.aif.log4x.config.Configuration;
import com.ai.aif.log4x.config.ConfigurationFactory;
import com.ai.aif.log4x.logging.tinylog.Logger;
import com.ai.aif.log4x.mbean.TraceMonitor;
import com.ai.aif.log4x.mbean.TransformMonitor;
import com.ai.aif.log4x.util.Strings;

import java.lang.management.ManagementFactory;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public class Log4xManager {

  public static final String VERSION = "3.0";

  /**
   * Volatile so that the double-checked lock in client() never hands another thread a reference to
   * a client that is only partly constructed.
   */
  private static volatile Log4xClient CLIENT;

  static {
    Configuration config = config();
    initBackgroundTask(config);
    registerMBeans();
  }

  public static Configuration config() {
    return ConfigurationFactory.getInstance().getConfiguration();
  }

  private static void initBackgroundTask(Configuration config) {
    if (config.isMetricEnabled()) {
      // Creates the shared BasicLog4xClient early when metrics are enabled.
      client().metricWorking();
    }

    if (config.isTimeSyncEnabled()) {
      int timeout = 1000;
      // A blank server skips time sync and only logs a warning.
      if (Strings.isNotBlank(config.getNtpServer())) {
        SysDate.tickTock(config.getNtpServer(), timeout);
      } else {
        Logger.warn("NTP server is not recognized, time synchronization won't activate");
      }
    }
  }

  private static void registerMBeans() {
    // Any failure here, such as an object name that is already registered, is only logged, so
    // class initialization still completes.
    try {
      MBeanServer server = ManagementFactory.getPlatformMBeanServer();
      server.registerMBean(new TraceMonitor(), new ObjectName("com.ai.aif.log4x:type=TraceMonitor"));
      server.registerMBean(new TransformMonitor(), new ObjectName("com.ai.aif.log4x:type=TransformMonitor"));
    } catch (Exception e) {
      Logger.error(e, "Unable to register the log4x MBeans");
    }
  }

  public static Log4xClient client() {
    if (CLIENT == null) {
      // Locks the same monitor as Log4xClient.getInstance.
      synchronized (Log4xClient.class) {
        if (CLIENT == null) {
          CLIENT = new BasicLog4xClient();
        }
      }
    }
    return CLIENT;
  }

  /**
   * 是否启用跟踪功能
   *
   * @return 布尔值
   */
  public static boolean isTraceEnabled() {
    // Reads the configuration on every call instead of caching the value.
    return config().isTraceEnabled();
  }

  /**
   * 是否启用日志功能
   *
   * @return 布尔值
   */
  public static boolean isLogEnabled() {
    return config().isLogEnabled();
  }

  /**
   * 是否启用监控
   *
   * @return 布尔值
   */
  public static boolean isMetricEnabled() {
    return config().isMetricEnabled();
  }

  /**
   * Reads from SysDate, the same class the static initializer hands the NTP server to when time
   * sync is enabled.
   */
  public static long currentTime() {
    return SysDate.currentTime();
  }
}
