/*
 * Checks how the app starts. With permissions allowed, it loads the game page once and inits the
 * SDK. With permissions refused, it finishes with exit status 1. Without network, it shows the
 * reconnect dialog, which retries or quits. Each test gets its own server. Two tests build the
 * Device directly so they can act before permissions are answered.
 */
package com.mivivan.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.Device;
import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private GameServer server;

    @Before
    public void serve() throws Exception {
        server = new GameServer(new File("stubs/www"), null);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void allowedPermissionsLoadTheGameAndInitTheSdk() throws Exception {
        Device device = Device.started(server, null);
        // Neither universal access nor file access from file URLs may be on.
        assertFalse(device.webView().getSettings().getAllowUniversalAccessFromFileURLs() || device.webView().getSettings().getAllowFileAccessFromFileURLs());
        assertEquals(1, device.loaded.size());
        // The t parameter's value is not checked, only its presence after subPkgId=1.
        assertTrue(device.loaded.get(0).startsWith("https://h5.game.example/game/1001/?subPkgId=1&t="));
        assertTrue(MainActivity.initSucFlag);
        assertEquals(1, org.robolectric.shadows.ShadowLog.getLogsForTag("XGPush").stream().filter(l -> l.msg.startsWith("registerPush token=")).count());
    }

    @Test
    public void refusedPermissionsEndTheActivity() {
        Device device = new Device(null);
        // Denying must finish the activity with exit status 1 before any WebView exists.
        device.answerPermissions(false);
        assertTrue(device.activity.isFinishing());
        assertEquals(Integer.valueOf(1), device.exitStatus);
        assertNull(device.webView());
    }

    @Test
    public void noNetworkShowsTheReconnectDialogThatRetriesOrQuits() {
        Device device = new Device(null);
        device.pointAt(server);
        device.network(false);
        device.answerPermissions(true);
        assertTrue(device.dialog() instanceof ConnectNetTip && device.dialog().isShowing());
        // Yes while still offline creates no WebView.
        device.tap("yes");
        assertNull(device.webView());
        device.network(true);
        // Once online, yes loads the page exactly once.
        device.tap("yes");
        assertEquals(1, device.loaded.size());
        device.network(false);
        device.run(device.activity::checkNetAndStart);
        // Offline again, no must quit with status 0.
        device.tap("no");
        assertEquals(Integer.valueOf(0), device.exitStatus);
    }
}
