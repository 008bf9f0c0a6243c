/*
 * Starts log4x from a temporary log4x.yml that enables metrics every second with thread gathering.
 * It then reads the JSON lines written to metric/DEFAULT.log under that data dir. Two consecutive
 * lines give the interval, and the later one must carry the thread counts per category. Disabling
 * metrics through TestSupport.configure must then stop new lines.
 */
package com.ai.aif.log4x.message.manager;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.TestSupport;
import com.ai.aif.log4x.deps.com.fasterxml.jackson.databind.JsonNode;
import com.ai.aif.log4x.deps.com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MetricManagerTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void metricsReachTheMetricOutputAtTheIntervalWhileEnabled() throws Exception {
        for (int i = 0; i < 2; i++) {
            // Two parked daemon threads, worker-0 and worker-1, make the workers category, matched
            // by the worker- prefix, count exactly 2; as daemons they cannot keep the JVM alive.
            Thread worker = new Thread(LockSupport::park, "worker-" + i);
            worker.setDaemon(true);
            worker.start();
        }
        // log4x starts with this log4x.yml, found first through the context class loader
        Files.write(dir.newFile("log4x.yml").toPath(), ("dataDir: " + dir.getRoot() + "\nbufferedIO: false\n"
                + "metricEnabled: true\ntimeInterval: 1\nthreadGatheringEnabled: true\n"
                + "threadGatheringCategory: {workers: worker-, metric: Log4xMetric}\n").getBytes("UTF-8"));
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[]{dir.getRoot().toURI().toURL()}, null));
        // This first config() call starts log4x with the file above; metrics then appear with no
        // further call.
        Log4xManager.config();

        File file = new File(dir.getRoot(), "metric/DEFAULT.log");
        ObjectMapper json = new ObjectMapper();
        List<String> metrics = TestSupport.awaitLines(file, 3);
        JsonNode second = json.readTree(metrics.get(1));
        JsonNode third = json.readTree(metrics.get(2));
        // With timeInterval 1, consecutive sendTime values must differ by 1000 ms, within 300 ms.
        assertEquals(1000, third.get("sendTime").asLong() - second.get("sendTime").asLong(), 300);
        assertEquals("Metric", third.get("msgType").asText());
        assertEquals(2, third.at("/threadCategory/workers").asInt());
        assertEquals(1, third.at("/threadCategory/metric").asInt());
        // threadCount must exceed the three threads known here: the main thread and the two
        // workers.
        assertTrue(third.toString(), third.get("threadCount").asInt() > 3
                && third.get("heapMax").asLong() >= third.get("heapUsed").asLong());

        TestSupport.configure("metricEnabled: false");
        // The first wait lets any write already under way finish. The count must then hold over
        // another wait longer than the one-second interval.
        Thread.sleep(1200);
        int lines = Files.readAllLines(file.toPath()).size();
        Thread.sleep(1200);
        assertEquals(lines, Files.readAllLines(file.toPath()).size());
    }
}
