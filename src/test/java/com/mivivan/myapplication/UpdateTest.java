/*
 * Checks the update path at start. A server folder holding app-1.0.1.apk offers a newer build, so
 * the start must enqueue one download and then open the installer for it, and a login must then
 * make no guest-login attempt. No download may happen when updateSwitch is false, or when the
 * audit reply offers update_type 4 or version 1.0.0. The last test calls checkUpdate directly with
 * version strings against the installed version.
 */
package com.mivivan.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import standin.Device;
import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Counts every request enqueued with the shadowed DownloadManager during the test, so a final
     * 0 covers all three starts.
     */
    private static int downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount();
    }

    @Test
    public void aNewerApkIsDownloadedAndInstalledAndLoginWaits() throws Exception {
        Files.writeString(new File(folder.getRoot(), "app-1.0.1.apk").toPath(), "apk");
        GameServer server = new GameServer(folder.getRoot(), null);
        Device device = Device.started(server, null);
        server.stop();
        assertEquals(1, downloads());
        // The last started activity must be the install intent: VIEW, the APK MIME type and a
        // content URI.
        Intent install = device.started.get(device.started.size() - 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        device.call("login", "onLogin", "");
        assertTrue(ShadowLog.getLogsForTag("QuickGameManager").stream().noneMatch(l -> l.msg.startsWith("guest login")));
    }

    @Test
    public void noUpdateWhenSwitchedOffOutsideTheTypesOrNotNewer() throws Exception {
        Files.writeString(new File(folder.getRoot(), "app-1.0.1.apk").toPath(), "apk");
        GameServer server = new GameServer(folder.getRoot(), null);
        Device device = Device.installed(null);
        device.pointAt(server);
        // The switch is set after the device is built and before permissions are answered, so the
        // first start sees it off.
        Gloable.appinfo.put("updateSwitch", "false");
        device.answerPermissions(true);
        server.stop();
        // Two canned audit replies, each with status 0 and an update URL on loopback port 1.
        String[] replies = {"{\"status\":0,\"url\":\"\",\"update_type\":4,\"update_url\":\"http://127.0.0.1:1/a.apk\",\"update_version\":\"2.0\"}",
                "{\"status\":0,\"url\":\"\",\"update_type\":1,\"update_url\":\"http://127.0.0.1:1/a.apk\",\"update_version\":\"1.0.0\"}"};
        for (String reply : replies) {
            // Port 0 lets the system pick a free port. reply.length() serves as the byte count
            // because the replies are ASCII.
            HttpServer fixed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            fixed.createContext("/", x -> {
                x.sendResponseHeaders(200, reply.length());
                x.getResponseBody().write(reply.getBytes());
                x.close();
            });
            fixed.start();
            device = Device.installed(null);
            Gloable.appinfo.put("auditUrl", "http://127.0.0.1:" + fixed.getAddress().getPort() + "/audit");
            device.answerPermissions(true);
            fixed.stop(0);
            // Each start must still record auditState 0 and leave isUpdate false.
            assertEquals("0", Gloable.appinfo.get("auditState"));
            assertFalse(device.activity.isUpdate);
        }
        assertEquals(0, downloads());
    }

    @Test
    public void checkUpdateComparesNumberByNumber() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(AppUpdate.checkUpdate(context, "1.0.1", false));
        assertTrue(AppUpdate.checkUpdate(context, "1.0.10", false));
        assertTrue(AppUpdate.checkUpdate(context, "1.0.0.1", false));
        assertTrue(AppUpdate.checkUpdate(context, "2", false));
        assertFalse(AppUpdate.checkUpdate(context, "1.0.0", false));
        assertFalse(AppUpdate.checkUpdate(context, "1.0", false));
        assertFalse(AppUpdate.checkUpdate(context, "0.9.99", false));
    }
}
