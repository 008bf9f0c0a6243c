/*
 * Drives FileProducer through the client with one class-wide setup: data under a temporary folder,
 * SQL parameter collection on, a one-slot local buffer and the file policy when buffers are full.
 * Each test reconfigures what it needs. Tests that reuse an output file count the lines earlier
 * rounds left in it.
 */
package com.ai.aif.log4x.message.producer.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.aif.log4x.Log4xClient;
import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.TestSupport;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.Metric;
import com.ai.aif.log4x.message.format.Trace;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileProducerTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void setUp() throws Exception {
        TestSupport.configure("{dataDir: '" + tmp.getRoot() + "', sqlParamCollectEnabled: true, localBufferSize: 1,"
                + " bufferFullPolicyOfTrace: file, bufferFullPolicyOfLog: file, defaultBufferFullPolicy: file}");
    }

    /** Unbuffered output takes the locking path; each setting masks only its own message type. */
    @Test
    public void masksLongDigitRunsOnlyWhenOn() throws Exception {
        // Indexes 2i and 2i+1 are round i's SQL parameter and log text. Round 0 masks only the
        // trace's parameter, and round 1 only the log's text.
        String[] expected = {"138****8000", "13912345678", "13800138000", "139****5678"};
        for (int i = 0; i < 2; i++) {
            TestSupport.configure("{rollingPolicy: false, traceMaskEnabled: " + (i == 0) + ", logMaskEnabled: " + (i == 1) + "}");
            Log4xClient client = Log4xManager.client();
            client.startTrace(new Trace());
            client.addSqlParam(1, "13800138000");
            client.finishTrace(false);
            client.writeLog(new Log("tel 13912345678."));
            // Lines accumulate across rounds, so round i waits for i+1 lines and checks line i.
            List<String> trace = TestSupport.awaitLines(new File(tmp.getRoot(), "trace/DEFAULT.log"), i + 1);
            List<String> log = TestSupport.awaitLines(new File(tmp.getRoot(), "log/DEFAULT.log"), i + 1);
            assertTrue(trace.get(i), trace.get(i).contains("\"sqlParams\":[\"" + expected[2 * i] + "\"]"));
            assertTrue(log.get(i), log.get(i).contains("\"content\":\"tel " + expected[2 * i + 1] + ".\""));
        }
    }

    /** With a one-slot buffer most messages are written at once by their own thread: no line may be split. */
    @Test
    public void concurrentWritersKeepWholeLines() throws Exception {
        // With rolling off, each type writes to its own DEFAULT.log.
        TestSupport.configure("rollingPolicy: false");
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            threads[t] = new Thread() {
                @Override
                public void run() {
                    for (int i = 0; i < 500; i++) {
                        Log event = new Log("event " + i);
                        event.setMsgType("Event");
                        Log4xManager.client().sendMessage(event);
                    }
                }
            };
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        // 4 threads × 500 messages give 2000 lines. Their Event type lands in default/DEFAULT.log.
        // A line that does not start with the type field and end with a brace shows two writes
        // interleaved.
        List<String> lines = TestSupport.awaitLines(new File(tmp.getRoot(), "default/DEFAULT.log"), 2000);
        assertEquals(2000, lines.size());
        for (String line : lines) {
            assertTrue(line, line.startsWith("{\"msgType\":\"Event\"") && line.endsWith("}"));
        }
    }

    @Test
    public void rollsToANewFileOnANewDateAndKeepsMaxHistory() throws Exception {
        // A pattern down to seconds, with 1100 ms between sends, gives each of the three metrics
        // its own file. maxHistory 2 keeps only the last two files.
        TestSupport.configure("{rollingPolicy: true, fileNamePattern: yyyy-MM-dd-HH-mm-ss, maxHistory: 2}");
        for (int i = 0; i < 3; i++) {
            Log4xManager.client().sendMessage(new Metric(i, 0, 0, null));
            Thread.sleep(1100);
        }
        String[] files = new File(tmp.getRoot(), "metric").list();
        // Zero-padded date fields make name order equal time order, so files[1] is the newest.
        Arrays.sort(files);
        assertEquals(2, files.length);
        for (String f : files) {
            assertTrue(f, f.matches("DEFAULT\\.\\d{4}(-\\d\\d){5}\\.log"));
        }
        String last = TestSupport.awaitLines(new File(tmp.getRoot(), "metric/" + files[1]), 1).get(0);
        // The newest file holds the metric sent with i = 2, which the assertion finds as heapUsed
        // 2.
        assertTrue(last, last.contains("\"heapUsed\":2"));
    }
}
