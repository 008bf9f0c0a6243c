/*
 * Checks that SysDate follows an NTP server's clock offset, and that a trace's start time carries
 * the same offset. First a query to a local port where nothing answers leaves the offset at zero.
 * Then a local SimpleNTPServer shifts its receive stamp, and log4x is started from a log4x.yml
 * with time sync enabled. After the server stops, a failed query must keep the last offset. The
 * steps depend on each other's leftover offset, so their order matters.
 */
package com.ai.aif.log4x.common.datetime;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.message.format.Trace;

import org.apache.commons.net.examples.ntp.SimpleNTPServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.net.DatagramPacket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

public class SysDateTest {

    /**
     * One hour in milliseconds; the 50 ms and 1000 ms tolerances below are far smaller than it, so
     * a missing shift cannot pass.
     */
    private static final long SHIFT = 3600000;

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void currentTimeCarriesTheNtpServersShift() throws Exception {
        SysDate.tickTock("127.0.0.1", 500); // nothing answers on port 123 yet
        assertEquals(0, SysDate.currentTime() - System.currentTimeMillis(), 50);

        // The server stamps its transmit time itself: a receive time 2*SHIFT ahead makes the offset SHIFT.
        SimpleNTPServer server = new SimpleNTPServer(123) {
            @Override
            protected void handlePacket(DatagramPacket request, long rcvTime) throws java.io.IOException {
                super.handlePacket(request, rcvTime + 2 * SHIFT);
            }
        };
        server.start();
        // log4x starts with this log4x.yml, found first through the context class loader
        Files.write(dir.newFile("log4x.yml").toPath(), "timeSyncEnabled: true\nntpServer: 127.0.0.1\n".getBytes("UTF-8"));
        // A null parent leaves only the temporary folder to search, so this loader cannot find the
        // log4x.yml on the test class path.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[]{dir.getRoot().toURI().toURL()}, null));
        Trace trace = new Trace();
        Log4xManager.client().startTrace(trace);
        assertEquals(SHIFT, SysDate.currentTime() - System.currentTimeMillis(), 50);
        // startTrace stamps the start time from the shifted clock; the wider tolerance allows for
        // the time spent between startTrace and this line.
        assertEquals(SHIFT, trace.getStartTime() - System.currentTimeMillis(), 1000);

        server.stop();
        SysDate.tickTock("127.0.0.1", 500); // a failed query keeps the last offset
        assertEquals(SHIFT, SysDate.currentTime() - System.currentTimeMillis(), 50);
    }
}
