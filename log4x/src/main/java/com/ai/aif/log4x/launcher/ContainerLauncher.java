/*
 * Launcher for a standalone jar that keeps its dependencies under lib/. getNestedArchives walks
 * every entry of the outer archive. For each name starting with lib/, it looks up the matching
 * JarEntry in the outer JarFile, opens it as a nested JarFile and wraps it in a JarFileArchive. A
 * failure on any one entry stops the whole scan with an IllegalStateException naming that entry.
 */
package com.ai.aif.log4x.launcher;

import com.ai.aif.log4x.extend.archive.Archive;
import com.ai.aif.log4x.extend.archive.JarFileArchive;
import com.ai.aif.log4x.extend.jar.JarFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;

/**
 * 独立JAR
 * <p>
 *     加载lib/目录下的嵌套JAR
 * </p>
 */
public class ContainerLauncher extends ArchiveLauncher{

	private static final String LIB_PREFIX = "lib/";

	public ContainerLauncher(Archive archive, JarFile jarFile) {
		super(archive, jarFile);
	}

	@Override
	protected boolean isNestedArchive(Archive.Entry entry) {
		return entry.getName().startsWith(LIB_PREFIX);
	}

	@Override
	protected List<Archive> getNestedArchives() throws IOException {
		List<Archive> nestedArchives = new ArrayList<>();
		for (Archive.Entry entry : archive) {
			// This prefix test repeats the rule in isNestedArchive, so the two must change
			// together.
			if (!entry.getName().startsWith(LIB_PREFIX)) {
				continue;
			}
			nestedArchives.addAll(getNestedArchive(entry));
        }
		// An archive with no lib/ entries yields an empty, unmodifiable list.
		return Collections.unmodifiableList(nestedArchives);
	}

	private List<Archive> getNestedArchive(Archive.Entry entry) {
		List<Archive> archives = new ArrayList<>();
		JarEntry jarEntry = this.jarFile.getJarEntry(entry.getName());
		try{
			JarFile jarFile = this.jarFile.getNestedJarFile(jarEntry);
			archives.add(new JarFileArchive(jarFile));
			return archives;
		}catch (Exception ex){
			throw new IllegalStateException("Failed to get nested archive for entry " + entry.getName(), ex);
		}
	}

}
