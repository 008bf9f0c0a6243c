/*
 * Fills a one-slot local buffer by blocking the console consumer on its first message, then checks
 * that later logs go to the log file or are discarded by the configured full-buffer policy, and
 * that a self-monitoring report in default/DEFAULT.log counts them. System.out is replaced by a
 * stream whose println waits on a latch, which is released at the end so the first message finally
 * prints.
 */
package com.ai.aif.log4x.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.aif.log4x.Log4xClient;
import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.TestSupport;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.producer.AbstractProducer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TransportClientTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fullBufferWritesOrDiscardsAndTheNextReportCountsIt() throws Exception {
        // localBufferSize 1 leaves room for a single message; monitorLogIntervalMs 1500 sets when
        // the next report is due.
        TestSupport.configure("{dataDir: '" + tmp.getRoot() + "', producerType: console, localBufferSize: 1,"
                + " bufferedIO: true, selfMonitorEnabled: true, monitorLogIntervalMs: 1500,"
                + " bufferFullPolicyOfLog: file, defaultBufferFullPolicy: file}");
        final CountDownLatch release = new CountDownLatch(1);
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The console consumer blocks on its first message, so the one-slot buffer stays full.
        System.setOut(new PrintStream(printed, true) {
            @Override
            public void println(String x) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                super.println(x);
            }
        });
        Log4xClient client = Log4xManager.client();
        // Reaches the console consumer and blocks there until release.
        client.writeLog(new Log("first"));
        // Buffer full under the file policy: written to log/DEFAULT.log.
        client.writeLog(new Log("second"));
        // From here a full buffer discards logs.
        TestSupport.configure("bufferFullPolicyOfLog: discard");
        // Dropped under the discard policy.
        client.writeLog(new Log("third"));
        // Waits past the 1500 ms interval so a report is due when the next write comes.
        Thread.sleep(1600);
        client.writeLog(new Log("fourth"));
        AbstractProducer.resetProducer();

        List<String> log = TestSupport.awaitLines(new File(tmp.getRoot(), "log/DEFAULT.log"), 1);
        // Exactly one line: "first" went to the console and "third" was dropped.
        assertEquals(1, log.size());
        assertTrue(log.get(0), log.get(0).contains("\"content\":\"second\""));
        String report = TestSupport.awaitLines(new File(tmp.getRoot(), "default/DEFAULT.log"), 1).get(0);
        // The report counts three messages: one written to file, one discarded, none sent to
        // Kafka.
        for (String s : new String[] {"\"msgType\":\"Monitor\"", "\"totalMsgNum\":3", "\"kafkaMsgNum\":0",
                "\"fileMsgNum\":1", "\"discardMsgNum\":1"}) {
            assertTrue(report, report.contains(s));
        }

        release.countDown();
        // Polls up to 10 seconds for the released println to reach the captured output.
        for (long end = System.currentTimeMillis() + 10000; printed.size() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertTrue(printed.toString(), printed.toString().startsWith("{\"msgType\":\"Log\"")
                && printed.toString().contains("\"content\":\"first\""));
    }
}
