/*
 * Exercises log4x configuration from three sides. Log4xManager.config() reads the log4x.yml on the
 * test class path, yaml() parses in-memory text, and the TraceMonitor and TransformMonitor MBeans
 * are reached through the platform MBean server. The JMX test changes the global configuration
 * that later code in this JVM sees. debugLevelShowsLog4xDebugLines restores the INFO level in its
 * finally block. TransformMonitor entries pile up across tests, so the concurrency test measures
 * growth from a starting count rather than an absolute size.
 */
package com.ai.aif.log4x.config;

import static com.ai.aif.log4x.TestSupport.configure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.config.yaml.YamlConfiguration;
import com.ai.aif.log4x.deps.com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.ai.aif.log4x.deps.com.fasterxml.jackson.annotation.PropertyAccessor;
import com.ai.aif.log4x.deps.com.fasterxml.jackson.databind.ObjectMapper;
import com.ai.aif.log4x.mbean.TransformMonitor;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.message.format.TransformInfo;
import com.ai.aif.log4x.message.producer.impl.FileProducer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.util.Collections;
import java.util.Map;
import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();

    /**
     * Parses only the given text and leaves the global configuration from Log4xManager untouched,
     * so each case sees just the keys it writes.
     */
    private static YamlConfiguration yaml(String text) {
        return new YamlConfiguration(new ConfigurationSource(new ByteArrayInputStream(text.getBytes())));
    }

    @Test
    public void log4xYmlOnTheClassPathSetsTheValuesItNames() {
        Configuration config = Log4xManager.config();
        assertTrue(config instanceof YamlConfiguration);
        assertFalse(config.isBufferedIO());
        assertEquals("target/log4x-data", config.getDataDir());
        assertEquals("log4x-test", config.getMessageBrokerMap().get("default").getProperty("client.id"));
        assertTrue(config.isTraceEnabled());
    }

    @Test
    public void withoutABrokerEntryOutputFallsBackToFileAndAFileThatFailsToLoadLeavesTheDefaults() {
        // With producerType kafka but no messageBrokerMap entry, the producer type falls back to
        // file while other keys such as sampleRatio still apply.
        YamlConfiguration noBroker = yaml("producerType: kafka\nsampleRatio: 0.5\n");
        assertEquals("file", noBroker.getProducerType());
        assertEquals(0.5f, noBroker.getSampleRatio(), 0);
        // An unclosed bracket makes the YAML unreadable, and sampleRatio keeps its default of 1.
        assertEquals(1f, yaml("sampleRatio: [").getSampleRatio(), 0);
        // WARN is refused (the level is WARNING) after producerType is bound
        ObjectMapper fields = new ObjectMapper().setVisibility(PropertyAccessor.FIELD, Visibility.ANY);
        assertEquals(fields.valueToTree(new DefaultConfiguration()),
                fields.valueToTree(yaml("producerType: kafka\ndebugLevel: WARN\ndataDir: ./out\n")));
    }

    @Test
    public void jmxClientReadsAndChangesTheSettings() throws Exception {
        ObjectName name = new ObjectName("com.ai.aif.log4x:type=TraceMonitor");
        assertEquals(true, server.getAttribute(name, "TraceEnabled"));
        // Attributes set through the MBean server change the same configuration object that
        // Log4xManager.config() returns.
        server.setAttribute(name, new Attribute("ProducerType", "console"));
        server.setAttribute(name, new Attribute("SampleRatio", 0.25f));
        assertEquals("console", Log4xManager.config().getProducerType());
        assertEquals(0.25f, Log4xManager.config().getSampleRatio(), 0);
        // An unknown level is refused with an exception that the server wraps as
        // RuntimeMBeanException, and the level stays INFO.
        assertThrows(RuntimeMBeanException.class,
                () -> server.setAttribute(name, new Attribute("DebugLevel", "VERBOSE")));
        assertEquals("INFO", server.getAttribute(name, "DebugLevel"));

        // The filter text op matches the service name op1, so startTrace leaves no current trace.
        server.invoke(name, "addFilter", new Object[]{"op"}, new String[]{String.class.getName()});
        Log4xManager.client().resetConfig();
        Trace trace = new Trace();
        trace.setServiceName("op1");
        Log4xManager.client().startTrace(trace);
        assertNull(Log4xManager.client().getCurrentTrace());
    }

    @Test
    public void transformMonitorViewsHoldTheFailedAndTheDefaultAdapterEntries() throws Exception {
        // The boolean decides the view: a.A with true appears only under the default adapter view,
        // and b.B with false appears only in the error view.
        TransformMonitor.insertTransformInfo(new TransformInfo("a.A", "x.BaseJavassistAdapter", true));
        TransformMonitor.insertTransformInfo(new TransformInfo("b.B", "x.OtherAdapter", false));
        ObjectName name = new ObjectName("com.ai.aif.log4x:type=TransformMonitor");
        assertEquals(Collections.singleton("b.B"),
                ((Map<?, ?>) server.invoke(name, "fetchErrorAgentTransformInfo", null, null)).keySet());
        assertEquals(Collections.singleton("a.A"),
                ((Map<?, ?>) server.invoke(name, "fetchDefaultAgentTransformInfo", null, null)).keySet());
    }

    @Test
    public void transformsRecordedOnSeveralThreadsWhileJmxReadsAreAllKept() throws Exception {
        ObjectName name = new ObjectName("com.ai.aif.log4x:type=TransformMonitor");
        // Other tests in this JVM also insert entries, so the check compares against this starting
        // count.
        int before = (Integer) server.getAttribute(name, "TransformClassSize");
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            String prefix = "c" + t + ".";
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 20000; i++) {
                    TransformMonitor.insertTransformInfo(new TransformInfo(prefix + i, "x.A", true));
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            // The main thread keeps reading the error view while the writers run, so reads overlap
            // inserts. With 4 threads × 20000 distinct names, the size must grow by exactly 80000.
            while (thread.isAlive()) {
                server.invoke(name, "fetchErrorAgentTransformInfo", null, null);
            }
        }
        assertEquals(before + 80000, server.getAttribute(name, "TransformClassSize"));
    }

    @Test
    public void debugLevelShowsLog4xDebugLines() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Captures what log4x prints; the finally block restores System.out and the INFO level, so
        // other tests see neither change.
        System.setOut(new PrintStream(captured, true));
        try {
            FileProducer.getFileProducer("before", dir.getRoot().getPath(), true, false, false, 0);
            configure("debugLevel: DEBUG");
            FileProducer.getFileProducer("after", dir.getRoot().getPath(), true, false, false, 0);
        } finally {
            System.setOut(out);
            configure("debugLevel: INFO");
        }
        // The producer created at INFO must print no start line; the one created after switching
        // to DEBUG must print it.
        assertFalse(captured.toString(), captured.toString().contains("Starting FileProducer before"));
        assertTrue(captured.toString(), captured.toString().contains("Starting FileProducer after"));
    }
}
