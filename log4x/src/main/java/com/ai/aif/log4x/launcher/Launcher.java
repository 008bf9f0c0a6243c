/*
 * Builds the class loader for launched code. A subclass lists the class-path archives, and
 * getClassLoader turns them into URLs in that order. The resulting loader's parent is the loader
 * of the concrete launcher class.
 */
package com.ai.aif.log4x.launcher;

import com.ai.aif.log4x.extend.LaunchedURLClassLoader;
import com.ai.aif.log4x.extend.archive.Archive;
import com.ai.aif.log4x.extend.jar.JarFile;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 启动器基类：在嵌套归档之上建立类加载器
 */
public abstract class Launcher {

	/**
	 * 获取类路径上的归档
	 */
	protected abstract List<Archive> getClassPathArchives() throws Exception;

	/**
	 * A loader over the class path archives, its parent the launcher's own class loader.
	 */
	public ClassLoader getClassLoader() throws Exception {
		// Lets URLs such as jar:file:/x.jar!/lib/a.jar!/ be opened.
		JarFile.registerUrlProtocolHandler();
		List<URL> urls = new ArrayList<URL>();
		for (Archive archive : getClassPathArchives()) {
			urls.add(archive.getUrl());
		}
		return new LaunchedURLClassLoader(urls.toArray(new URL[0]), getClass().getClassLoader());
	}
}
