/*
 * Base for tests that need the app already running. Before each test it serves stubs/www and
 * starts a device against it with permissions allowed, and after each test it stops the server.
 */
package com.mivivan.myapplication;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.Device;
import standin.GameServer;

/** Tests of the app as started against the game server stand-in, permissions allowed. */
public abstract class StartedApp {
    protected GameServer server;
    protected Device device;

    @Before
    public void start() throws Exception {
        server = new GameServer(new File("stubs/www"), null);
        device = Device.started(server, null);
    }

    @After
    public void stop() {
        server.stop();
    }

    protected String lastScript() {
        return device.scripts.get(device.scripts.size() - 1);
    }

    /**
     * Keeps, in log order, the messages of one tag that start with prefix; an empty prefix keeps
     * all.
     */
    protected static List<String> log(String tag, String prefix) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.startsWith(prefix)) lines.add(item.msg);
        return lines;
    }
}
