package com.ai.aif.log4x;

import com.ai.aif.log4x.extend.archive.Archive;
import com.ai.aif.log4x.extend.archive.ExplodedArchive;
import com.ai.aif.log4x.extend.archive.JarFileArchive;
import com.ai.aif.log4x.extend.jar.JarFile;
import com.ai.aif.log4x.launcher.ContainerLauncher;
import com.ai.aif.log4x.launcher.SpringBootLauncher;
import com.ai.aif.log4x.logging.tinylog.Logger;

import java.io.File;
import java.net.URI;
import java.security.CodeSource;
import java.security.ProtectionDomain;

public class Log4xFacadeClassLoaderAdapter {

  private static boolean classLoaderSwitch = true;

  private static Archive archive;

  private static JarFile jarFile;

  private static boolean jarLauncher = false;

  private static volatile Log4xFacadeClassLoaderAdapter log4xFacadeClassLoaderAdapter;

  private static ClassLoader classLoader = null;

  private Log4xFacadeClassLoaderAdapter() {
  }

  static {
    // Runs once when the class loads. Any failure is only logged, which leaves archive and jarFile
    // null for the launchers.
    try {
      //先判断是否war包、或spirng-boot jar包
      ProtectionDomain domain = Log4xFacadeClassLoaderAdapter.class.getProtectionDomain();
      CodeSource codeSource = domain.getCodeSource();
      // A null code source gives a null location, so the next line throws. The catch below handles
      // that.
      URI location = (codeSource != null) ? codeSource.getLocation().toURI() : null;
      String path = location.getSchemeSpecificPart();
      if (path == null) throw new IllegalStateException("Unable to determine code source archive");

      // Inside a Spring Boot jar the location points into BOOT-INF. It is cut back to the outer
      // jar, e.g. "file:/app/x.jar!/BOOT-INF/classes!/" becomes "/app/x.jar".
      if (path.contains("BOOT-INF")) {
        jarLauncher = true;
        path = path.replace("file:", "").trim();
        // Cuts at the first ".jar" in the path. An exploded directory, with no jar in its path, is
        // cut back to the folder holding BOOT-INF, e.g. "/app/BOOT-INF/classes/" becomes "/app/".
        int jar = path.indexOf(".jar");
        path = jar < 0 ? path.substring(0, path.indexOf("BOOT-INF")) : path.substring(0, jar) + ".jar";
      }
      File root = new File(path);
      if (!root.exists()) throw new IllegalStateException("Unable to determine code source archive from " + root);
      // An exploded directory has no outer jar: SpringBootLauncher opens its jars as files.
      boolean exploded = jarLauncher && root.isDirectory();
      archive = exploded ? new ExplodedArchive(root) : new JarFileArchive(root);
      jarFile = exploded ? null : new JarFile(root);
    } catch (Exception e) {
      Logger.error(e);
    }
  }

  public static Log4xFacadeClassLoaderAdapter getInstance() throws Exception {
    if (log4xFacadeClassLoaderAdapter == null) {
      synchronized (Log4xFacadeClassLoaderAdapter.class) {
        if (log4xFacadeClassLoaderAdapter == null) {
          // With the switch off, this class's own loader is used. Otherwise a launcher builds a
          // loader over the archive.
          if (!classLoaderSwitch)
            classLoader = Log4xFacadeClassLoaderAdapter.class.getClassLoader();
          else {
            if (jarLauncher) {
              classLoader = new SpringBootLauncher(archive, jarFile).getClassLoader();
            } else {
              classLoader = new ContainerLauncher(archive, jarFile).getClassLoader();
            }
          }
          // Published only once its loader is set; a launcher that throws leaves it null, so the
          // next call tries again.
          log4xFacadeClassLoaderAdapter = new Log4xFacadeClassLoaderAdapter();
        }
      }
    }
    return log4xFacadeClassLoaderAdapter;
  }

  /**
   * Returns the loader set in getInstance. It stays null until getInstance has completed.
   */
  public ClassLoader loadLauncher() {
    return classLoader;
  }
}
