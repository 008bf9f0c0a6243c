/*
 * Launcher for a Spring Boot style jar that carries a log4x-facade jar, which in turn holds
 * further jars. getNestedArchives selects outer entries whose name contains log4x-facade and ends
 * in .jar. It opens each one and adds a JarFileArchive for every .jar entry inside it. The
 * returned list therefore holds only those inner jars, not the facade jar itself.
 */
package com.ai.aif.log4x.launcher;

import com.ai.aif.log4x.extend.archive.Archive;
import com.ai.aif.log4x.extend.archive.JarFileArchive;
import com.ai.aif.log4x.extend.jar.JarFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;

/**
 * Spring-Boot-Jar
 *
 * <p>
 *     加载log4x-facade JAR内嵌套的JAR
 * </p>
 */
public class SpringBootLauncher extends ArchiveLauncher {

    public SpringBootLauncher(Archive archive, JarFile jarFile) {
        super(archive, jarFile);
    }

    @Override
    protected List<Archive> getNestedArchives() throws IOException {
        List<Archive> nestedArchives = new ArrayList<>();
        for (Archive.Entry entry : archive) {
        	// Both tests must pass: lib/log4x-facade-core.jar qualifies, while
        	// log4x-facade/readme.txt fails the .jar check. Keep these tests in step with
        	// isNestedArchive.
        	if (!entry.getName().contains("log4x-facade")) {
        		continue;
	        }
            if(!entry.getName().endsWith(".jar")) {
                continue;
            }
            nestedArchives.addAll(getNestedArchive(entry));
        }
        return Collections.unmodifiableList(nestedArchives);
    }

    @Override
    protected boolean isNestedArchive(Archive.Entry entry) {
        return entry.getName().contains("log4x-facade") && entry.getName().endsWith(".jar");
    }

    private List<Archive> getNestedArchive(Archive.Entry entry) {
        List<Archive> archives = new ArrayList<>();
        // getNestedArchives has already filtered on this name, so this holds there; a non-facade
        // entry would simply give an empty list.
        if(entry.getName().contains("log4x-facade")) {
            // With no outer jar (an exploded directory) the facade jar is a file in the archive.
            try {
                // With an outer jar, the facade is opened as a nested entry of it; with none, the
                // archive URL is treated as a directory and the entry name as a file inside it.
                JarFile jarFile = this.jarFile == null
                        ? new JarFile(new File(new File(archive.getUrl().toURI()), entry.getName()))
                        : this.jarFile.getNestedJarFile(this.jarFile.getJarEntry(entry.getName()));
                Enumeration<JarEntry> jarEntryEnumeration = jarFile.entries();
                while (jarEntryEnumeration.hasMoreElements()) {
                    JarEntry nestedEntry = jarEntryEnumeration.nextElement();
                    if(!nestedEntry.getName().endsWith(".jar")) {
                        continue;
                    }
                    // Inner jars are opened through the facade JarFile, so each one sits one
                    // nesting level below the facade.
                    archives.add(new JarFileArchive(jarFile.getNestedJarFile(nestedEntry)));
                }
                return archives;
            } catch (Exception ex) {
                throw new IllegalStateException("Failed to get nested archive for entry " + entry.getName(), ex);
            }
        }
        return archives;
    }
}
