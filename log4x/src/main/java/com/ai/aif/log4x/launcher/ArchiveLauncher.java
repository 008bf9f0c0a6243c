/*
 * Base launcher that holds an outer Archive with its JarFile and builds the class path from nested
 * archives. Subclasses decide which entries count as nested and how to open them.
 * getClassPathArchives takes their list, logs each archive's URL path and returns it.
 */
package com.ai.aif.log4x.launcher;

import com.ai.aif.log4x.extend.archive.Archive;
import com.ai.aif.log4x.extend.jar.JarFile;
import com.ai.aif.log4x.logging.tinylog.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 在新的classloader中启动应用程序
 */
public abstract class ArchiveLauncher extends Launcher {
	
	protected final Archive archive;
	
	protected final JarFile jarFile;

	public ArchiveLauncher(Archive archive, JarFile jarFile) {
		try {
			this.archive = archive;
			this.jarFile = jarFile;
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * 获取嵌套的归档列表
	 * @return a list of archives
	 * @throws IOException if the lib jars cannot be opened
	 */
	protected abstract List<Archive> getNestedArchives() throws IOException;

	protected abstract boolean isNestedArchive(Archive.Entry entry);

	@Override
	protected List<Archive> getClassPathArchives() throws Exception {
		// The copy gives callers a list they can change, because ContainerLauncher and
		// SpringBootLauncher both return unmodifiable lists.
		List<Archive> archives = new ArrayList<>(getNestedArchives());
		for(Archive archive : archives){
			Logger.info("archive: " + archive.getUrl().getPath());
		}
		return archives;
	}

	/**
	 * 获取归档对象
	 * @return the archive
	 */
	public Archive getArchive() {
		return this.archive;
	}

}
