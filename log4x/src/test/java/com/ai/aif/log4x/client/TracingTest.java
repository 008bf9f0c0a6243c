/*
 * Drives the shared Log4xClient end to end and reads what lands in trace/DEFAULT.log under a
 * temporary dataDir, one JSON trace per line. The static counter traces records how many lines
 * were consumed, so each test must call next() once per trace it sends, in finish order, or later
 * tests read the wrong line. @After clears the thread-locals so a trace one test leaves started
 * can't become another's parent. sqlParamCollectEnabled is switched on once for the whole class.
 */
package com.ai.aif.log4x.client;

import static com.ai.aif.log4x.TestSupport.awaitLines;
import static com.ai.aif.log4x.TestSupport.configure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ai.aif.log4x.Log4xClient;
import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.config.Configuration;
import com.ai.aif.log4x.deps.com.fasterxml.jackson.databind.JsonNode;
import com.ai.aif.log4x.deps.com.fasterxml.jackson.databind.ObjectMapper;
import com.ai.aif.log4x.message.format.DoccMsg;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.Trace;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TracingTest {

    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();

    private static final Log4xClient client = Log4xManager.client();

    /**
     * Lines of the trace file read so far, shared by all tests because the file is.
     */
    private static int traces;

    @BeforeClass
    public static void setUp() throws Exception {
        configure("dataDir: " + dir.getRoot() + "\nsqlParamCollectEnabled: true");
    }

    @After
    public void clear() {
        client.clearAllThreadLocal();
    }

    private static Trace trace(String serviceName) {
        Trace trace = new Trace();
        trace.setServiceName(serviceName);
        return trace;
    }

    private static void run(String serviceName) {
        client.startTrace(trace(serviceName));
        client.finishTrace(false);
    }

    /** The next trace written to the trace file. */
    private static JsonNode next() throws Exception {
        // Waits for one line more than was read before; incrementing first makes lines.get(traces
        // - 1) the new line.
        List<String> lines = awaitLines(new File(dir.getRoot(), "trace/DEFAULT.log"), ++traces);
        return new ObjectMapper().readTree(lines.get(traces - 1));
    }

    @Test
    public void finishedTraceLandsWithItsIdsAndTimes() throws Exception {
        Trace trace = trace("svc");
        client.startTrace(trace);
        assertEquals(trace, client.getCurrentTrace());
        client.finishTrace(false);
        assertNull(client.getCurrentTrace());

        JsonNode json = next();
        assertEquals("svc", json.get("serviceName").asText());
        // A root trace is its own parent, while its traceId is a different id.
        assertEquals(json.get("id"), json.get("parentId"));
        assertNotEquals(json.get("id"), json.get("traceId"));
        assertTrue(json.get("startTime").asLong() > 0);
        assertTrue(json.get("endTime").asLong() >= json.get("startTime").asLong());
    }

    @Test
    public void contextStringContinuesTheTraceInAnotherThread() throws Exception {
        client.startTrace(trace("first"));
        client.setExtParam("user", "u1");
        // Captured before finishing, since finishTrace(false) drops the context from this thread;
        // the string still carries the trace id, the first trace's id and the ext params.
        final String context = client.getTraceContextString();
        client.finishTrace(false);
        JsonNode first = next();
        // An ext param set after startTrace still reaches the trace, being copied at finish.
        assertEquals("u1", first.get("$ext").get("user").asText());

        final String[] restored = new String[1];
        Thread thread = new Thread(() -> {
            // The new thread has no context until this restores it, so "second" joins the first
            // trace instead of starting its own.
            client.resetTraceContext(context);
            restored[0] = client.getTraceContextString();
            run("second");
        });
        thread.start();
        thread.join();
        // Round trip: parsing the string and printing it again gives the same text.
        assertEquals(context, restored[0]);
        JsonNode second = next();
        assertEquals(first.get("traceId"), second.get("traceId"));
        // The restored context's id is the first trace's, so it becomes the second's parent.
        assertEquals(first.get("id"), second.get("parentId"));
        assertEquals("u1", second.get("$ext").get("user").asText());
    }

    @Test
    public void onlyASharedContextStaysOnTheThread() throws Exception {
        client.startTrace(trace("a"));
        String traceId = client.getTraceId();
        // true keeps the context, so the trace id survives the finish.
        client.finishTrace(true);
        assertEquals(traceId, client.getTraceId());
        Trace b = trace("b");
        client.startTrace(b);
        // Finishing b by reference with false drops the context, so getTraceId falls back to "".
        client.finishTrace(b, false);
        assertEquals("", client.getTraceId());

        JsonNode a = next();
        JsonNode json = next();
        assertEquals(traceId, json.get("traceId").asText());
        // a left the context pointing at its own id, so b became a's child.
        assertEquals(a.get("id"), json.get("parentId"));
    }

    @Test
    public void unsampledFilteredOrDisabledTracesAreNotSent() throws Exception {
        Configuration config = Log4xManager.config();
        // With ratio 0 the trace is started and stamped but never sent.
        config.setSampleRatio(0);
        run("unsampled");
        config.setSampleRatio(1);
        config.addFilter("skip");
        // The trace manager works on its own copy of the filters, so the change is followed by a
        // reset.
        client.resetConfig();
        run("skipped");
        config.removeFilter("skip");
        client.resetConfig();
        config.setTraceEnabled(false);
        run("disabled");
        config.setTraceEnabled(true);
        // Only this trace may land: had any of the three before it been written, next() would read
        // that line instead and the assertion would fail.
        run("marker");
        assertEquals("marker", next().get("serviceName").asText());
    }

    @Test
    public void nestedTracesOnOneThreadKeepTheEnclosingTrace() throws Exception {
        Trace outer = trace("outer");
        client.startTrace(outer);
        // Added after outer started, so outer stays traced while "skipped" matches the prefix.
        Log4xManager.config().addFilter("skip");
        client.resetConfig();
        for (String inner : new String[] {"inner1", "inner2", "skipped"}) {
            client.startTrace(trace(inner));
            // Sharing keeps the context, so each inner finish only points it back at outer.
            client.finishTrace(true);
            assertEquals(outer, client.getCurrentTrace());
            // outer is untouched by the inner finishes: it has no end time yet.
            assertEquals(0, outer.getEndTime());
        }
        Log4xManager.config().removeFilter("skip");
        client.resetConfig();
        // Removed only to restore the shared configuration; finishTrace doesn't check filters.
        client.finishTrace(false);

        JsonNode inner1 = next();
        JsonNode inner2 = next();
        // Three lines in finish order, inners first and outer last; "skipped" never lands.
        JsonNode json = next();
        assertEquals("inner1", inner1.get("serviceName").asText());
        assertEquals("inner2", inner2.get("serviceName").asText());
        assertEquals("outer", json.get("serviceName").asText());
        for (JsonNode inner : new JsonNode[] {inner1, inner2}) {
            assertEquals(json.get("id"), inner.get("parentId"));
            assertEquals(json.get("traceId"), inner.get("traceId"));
        }
        assertTrue(json.get("endTime").asLong() >= inner2.get("endTime").asLong());
    }

    @Test
    public void sqlParamsLandInIndexOrder() throws Exception {
        client.startTrace(trace("sql"));
        // Added out of order; the trace manager's TreeMap orders them by index.
        client.addSqlParam(2, "b");
        client.addSqlParam(1, "a");
        client.finishTrace(false);
        assertEquals("[\"a\",\"b\"]", next().get("sqlParams").toString());
    }

    @Test
    public void logsLandInTheLogFileWithTheirTrace() throws Exception {
        client.startTrace(trace("logging"));
        client.writeLog(new Log("hello"));
        client.writeLog(new DoccMsg("<docc/>"));
        String traceId = client.getTraceId();
        client.finishTrace(false);
        // Consumes the trace line so the counter stays in step with the trace file.
        next();

        // Logs go to their own file under log/: a Log lands as JSON carrying the trace id and
        // thread, a DoccMsg as its raw text.
        List<String> lines = awaitLines(new File(dir.getRoot(), "log/DEFAULT.log"), 2);
        JsonNode log = new ObjectMapper().readTree(lines.get(0));
        assertEquals("hello", log.get("content").asText());
        assertEquals(traceId, log.get("traceId").asText());
        assertEquals(Thread.currentThread().getName(), log.get("thread").asText());
        assertEquals("<docc/>", lines.get(1));
    }

    @Test
    public void getInstanceStaysTheNoOpClient() {
        // getInstance gives a client that ignores tracing: nothing is started, the trace id is
        // empty and getTrace is an empty trace.
        Log4xClient noOp = Log4xClient.getInstance();
        noOp.startTrace(trace("ignored"));
        assertNull(noOp.getCurrentTrace());
        assertEquals("", noOp.getTraceId());
        assertEquals("{}", noOp.getTrace().toString());
    }
}
