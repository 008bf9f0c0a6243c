/*
 * Runs TTT in a child JVM and checks the single JSON line it leaves in logs/trace/DEFAULT.log. The
 * child's working directory is the temporary folder, so the default relative output path resolves
 * inside it and the test reads it from there.
 */
package com.ai.aif.log4x.message.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The README's example, TTT, in a child JVM with no log4x.yml: the defaults hold and the trace is
 * complete in its file although the program ends right after finishTrace.
 */
public class ExampleTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void exampleLeavesItsAuditTraceInTheTraceFile() throws Exception {
        StringBuilder classPath = new StringBuilder();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            // Leaving out every test-classes entry keeps the test log4x.yml away from the child,
            // which then starts with the defaults.
            if (!entry.contains("test-classes")) {
                classPath.append(entry).append(File.pathSeparator);
            }
        }
        // inheritIO sends the child's output to the test's console, and no pipe has to be drained.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath.toString(),
                TTT.class.getName()).directory(dir.getRoot()).inheritIO().start();
        assertEquals(0, process.waitFor());

        List<String> lines = Files.readAllLines(new File(dir.getRoot(), "logs/trace/DEFAULT.log").toPath());
        assertEquals(1, lines.size());
        String line = lines.get(0);
        // The values are checked without quotes, which shows start and end times are written as
        // numbers.
        for (String expected : new String[]{"\"msgType\":\"Audit\"", "\"serviceName\":\"op1\"", "\"bizCode\":\"9382\"",
                "\"traceId\":\"", "\"id\":\"", "\"startTime\":1", "\"endTime\":1"}) {
            assertTrue(line, line.contains(expected));
        }
    }
}
