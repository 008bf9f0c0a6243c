/*
 * Helpers for tests: one reloads the shared configuration from inline YAML, the other polls a file
 * until it holds enough lines, which lets tests wait for output written on other threads.
 */
package com.ai.aif.log4x;

import com.ai.aif.log4x.config.ConfigurationSource;
import com.ai.aif.log4x.config.yaml.YamlConfiguration;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Applies YAML settings to the shared configuration, as the test log4x.yml is read.
     */
    public static void configure(String yaml) throws Exception {
        ((YamlConfiguration) Log4xManager.config()).reload(
                new ConfigurationSource(new ByteArrayInputStream(yaml.getBytes(StandardCharsets.UTF_8))));
    }

    /**
     * The file's lines once it holds at least n of them, waiting up to 10 seconds.
     */
    public static List<String> awaitLines(File file, int n) throws Exception {
        List<String> lines = Collections.emptyList();
        // Re-reads every 50 ms; the sleep sits in the loop's update part, so the first read
        // happens at once.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            // A file not created yet keeps the previous result, starting from the empty list.
            lines = file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : lines;
            if (lines.size() >= n) {
                break;
            }
        }
        // On timeout returns what was last read, possibly fewer than n lines, so callers check the
        // contents.
        return lines;
    }
}
