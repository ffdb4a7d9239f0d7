/*
 * Robolectric tests of the resource cache behind the game web view. They drive a started app
 * through page calls (urlBase, md5Cfg, codeCfg, clearLResCache) and fetch URLs from a local test
 * server. The tests pin down several behaviours: which URLs are served from the cache, from
 * bundled assets, or left to the network while a copy downloads; how the version table and code
 * addresses survive an offline restart; that code and data are kept only for the recorded version;
 * and that clearing, a new install, or closing mid-write removes what it should.
 */
package com.mivivan.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;

import com.mivivan.myapplication.KView.WebViewUrlProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import standin.Device;


@RunWith(RobolectricTestRunner.class)
public class CacheTest extends StartedApp {
    /**
     * Maps resource paths to version tags. A listed file is requested under its tagged name, so
     * ui/lang.json with v2 becomes ui/lang-v2.json.
     */
    private static final String TABLE = "{\"ui/lang.json\":\"v2\",\"config/start.json\":\"v1\"}";
    private static File cached(String path) {
        return new File(WebViewUrlProtocol.getCachePath(path));
    }

    /**
     * Builds the codeCfg payload. The tests then request code at baseUrl/client/jsVersion/main.js
     * and data at baseUrl/proto/curLang/protoVersion/data.ss, for example client/1.0.3/main.js and
     * proto/en/7/data.ss.
     */
    private static String codeCfg(String base, String jsVersion) {
        return "{\"baseUrl\":\"" + base + "\",\"jsVersion\":\"" + jsVersion + "\",\"curLang\":\"en\",\"protoVersion\":\"7\"}";
    }

    private String read(WebResourceResponse response) throws Exception {
        return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The app started again as a new process, offline so that it asks no server. */
    private Device restart() {
        device.network(false);
        return new Device(null);
    }

    @Test
    public void listedResourcesComeFromTheCacheTheAssetsOrADownload() throws Exception {
        // The first fetch of a listed, uncached file returns null so the web view loads it from
        // the network. The next fetch serves the saved copy, with a MIME type taken from the
        // extension.
        device.call("urlBase", "", server.base() + "/");
        device.call("md5Cfg", "", TABLE);
        assertNull(device.fetch(server.base() + "/res/ui/lang-v2.json"));
        WebResourceResponse cachedResponse = device.fetch(server.base() + "/res/ui/lang-v2.json");
        assertEquals("{\"title\":\"Game\"}\n", read(cachedResponse));
        assertEquals("application/json", cachedResponse.getMimeType());
        // start.json is bundled in assets, so it is served from there and never copied into the
        // cache.
        assertEquals("{\"bundled\":true}\n", read(device.fetch(server.base() + "/res/config/start-v1.json")));
        assertFalse(cached("config/start-v1.json").exists());
        // A path missing from the table is neither served nor cached.
        assertNull(device.fetch(server.base() + "/res/ui/other-v1.json"));
        assertFalse(cached("ui/other-v1.json").exists());
        // Loading a table that moves ui/lang.json to v3 deletes the cached v2 copy.
        device.call("md5Cfg", "", "{\"ui/lang.json\":\"v3\"}");
        assertFalse(cached("ui/lang-v2.json").exists());
    }

    @Test
    public void tablesAndCodeAddressesAreReadBackAtTheNextStart() {
        // The table and code config are saved to disk, so after an offline restart isResFile still
        // gives 1 for the code and data paths and 2 for the listed file.
        device.call("md5Cfg", "", TABLE);
        device.call("codeCfg", "", codeCfg(server.base(), "1.0.3"));
        restart();
        assertEquals(1, WebViewUrlProtocol.isResFile("1.0.3/main.js"));
        assertEquals(1, WebViewUrlProtocol.isResFile("en/7/data.ss"));
        // Deleting the saved table and loading the same one again shows that an unchanged table is
        // not rewritten.
        assertTrue(cached("fileJsonCfg.json").delete());
        WebViewUrlProtocol.setupNewFileCfg(TABLE);
        assertFalse("the table read back is unchanged", cached("fileJsonCfg.json").exists());
        assertEquals(2, WebViewUrlProtocol.isResFile("ui/lang-v2.json"));
    }

    @Test
    public void codeIsServedFromTheCacheOnlyAsTheRecordedVersion() throws Exception {
        device.call("codeCfg", "", codeCfg(server.base(), "1.0.3"));
        device.call("urlBase", "", "/");
        // The first fetch of main.js returns null while it downloads. After that, gameVer holds
        // its cache-relative path and the file is served from the cache. The data.ss fetches that
        // follow check the same behaviour.
        assertNull(device.fetch(server.base() + "/client/1.0.3/main.js"));
        assertEquals("1.0.3/main.js", GameUtils.getCodeAndData(device.activity, "gameVer"));
        assertEquals("console.log(\"main.js 1.0.3\");\n", read(device.fetch(server.base() + "/client/1.0.3/main.js")));
        assertNull(device.fetch(server.base() + "/proto/en/7/data.ss"));
        assertEquals("proto en 7\n", read(device.fetch(server.base() + "/proto/en/7/data.ss")));

        // Changing jsVersion deletes the other version's cached main.js, so each switch starts a
        // fresh download (null) and only one version's code stays on disk.
        device.call("codeCfg", "", codeCfg(server.base(), "1.0.4"));
        assertFalse(cached("1.0.3/main.js").exists());
        assertNull(device.fetch(server.base() + "/client/1.0.4/main.js"));
        device.call("codeCfg", "", codeCfg(server.base(), "1.0.3"));
        assertNull(device.fetch(server.base() + "/client/1.0.3/main.js"));
        assertFalse(cached("1.0.4/main.js").exists());
        assertEquals("1.0.3/main.js", GameUtils.getCodeAndData(device.activity, "gameVer"));
        // A res path the table does not list gives 3 and is left to the network.
        assertTrue(WebViewUrlProtocol.isResFile("res/ui/x.png") == 3 && device.fetch(server.base() + "/res/ui/x.png") == null);
    }

    @Test
    public void clearLResCacheEmptiesTheCacheAndTheRecordedVersions() {
        device.call("codeCfg", "", codeCfg(server.base(), "1.0.3"));
        device.fetch(server.base() + "/client/1.0.3/main.js");
        // Clearing deletes the cached file and empties gameVer. The next fetch downloads again, so
        // the file reappears.
        device.call("clearLResCache", "");
        assertFalse(cached("1.0.3/main.js").exists());
        assertEquals("", GameUtils.getCodeAndData(device.activity, "gameVer"));
        assertNull(device.fetch(server.base() + "/client/1.0.3/main.js"));
        assertTrue(cached("1.0.3/main.js").exists());
    }

    @Test
    public void aNewInstalledVersionEmptiesTheCache() throws Exception {
        device.call("codeCfg", "", codeCfg(server.base(), "1.0.3"));
        device.fetch(server.base() + "/client/1.0.3/main.js");
        // A restart with the same installed version keeps the cache. Changing versionName makes
        // the next start clear it.
        restart();
        assertTrue(cached("1.0.3/main.js").exists());
        shadowOf(device.app.getPackageManager()).getInternalMutablePackageInfo(device.app.getPackageName()).versionName = "1.0.1";
        restart();
        assertFalse(cached("1.0.3/main.js").exists());
    }

    @Test
    public void closingTheAppRemovesADownloadStillBeingWritten() throws Exception {
        // A local server accepting one connection promises 1000 bytes but sends only a few, so the
        // download is still mid-write when the activity is destroyed.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String base = "http://127.0.0.1:" + slow.getLocalPort();
            device.call("codeCfg", "", codeCfg(base, "1.0.3"));
            // gameVer is set first so the test can show that destroy also clears the record of the
            // file it removes.
            GameUtils.setCodeAndData(device.activity, "gameVer", "1.0.3/main.js");
            // Calling shouldInterceptRequest directly starts the download the way a web view
            // request would.
            shadowOf(device.webView()).getWebViewClient().shouldInterceptRequest(device.webView(), base + "/client/1.0.3/main.js");
            try (Socket client = slow.accept()) {
                OutputStream out = client.getOutputStream();
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\npartial".getBytes(StandardCharsets.UTF_8));
                out.flush();
                while (cached("1.0.3/main.js").length() == 0) Thread.sleep(10);
                device.controller.destroy();
                assertFalse(cached("1.0.3/main.js").exists());
                assertEquals("", GameUtils.getCodeAndData(device.activity, "gameVer"));
            }
        }
    }

    @Test
    public void cacheRules() {
        // A path that climbs out of the cache directory is refused, and nothing is written outside
        // it.
        assertFalse(WebViewUrlProtocol.saveData2File("../escape.txt", new byte[]{1}));
        assertFalse(new File(cached(""), "../escape.txt").exists());
        assertTrue(WebViewUrlProtocol.saveData2File("in/side.txt", new byte[]{1}));

        // Reloading an identical table does not recreate the deleted fileJsonCfg.json, while a
        // changed table does. After the change, v3 gives 2 and the old v2 name gives 3.
        WebViewUrlProtocol.setupNewFileCfg(TABLE);
        assertTrue(cached("fileJsonCfg.json").delete());
        WebViewUrlProtocol.setupNewFileCfg(TABLE);
        assertFalse(cached("fileJsonCfg.json").exists());
        WebViewUrlProtocol.setupNewFileCfg("{\"ui/lang.json\":\"v3\"}");
        assertTrue(cached("fileJsonCfg.json").exists());
        assertEquals(2, WebViewUrlProtocol.isResFile("ui/lang-v3.json"));
        assertEquals(3, WebViewUrlProtocol.isResFile("ui/lang-v2.json"));

        // handleCodeAndData returns 0 when the requested file is the recorded one and 1 otherwise.
        // Tracing the steps: nothing recorded plus 1.0.3 gives 1. Recorded 1.0.3 plus 1.0.3 gives
        // 0. A request for 1.0.4 gives 1 but keeps the record while no 1.0.3 file exists. Once the
        // file exists, the same request deletes the 1.0.3 directory and empties gameVer.
        GameSysWebView web = device.webView();
        assertEquals(1, web.handleCodeAndData(device.activity, "", "1.0.3/main.js"));
        GameUtils.setCodeAndData(device.activity, "gameVer", "1.0.3/main.js");
        assertEquals(0, web.handleCodeAndData(device.activity, "", "1.0.3/main.js"));
        assertEquals(1, web.handleCodeAndData(device.activity, "", "1.0.4/main.js"));
        assertEquals("1.0.3/main.js", GameUtils.getCodeAndData(device.activity, "gameVer"));
        WebViewUrlProtocol.saveData2File("1.0.3/main.js", new byte[]{1});
        assertEquals(1, web.handleCodeAndData(device.activity, "", "1.0.4/main.js"));
        assertFalse(cached("1.0.3").exists());
        assertEquals("", GameUtils.getCodeAndData(device.activity, "gameVer"));
        GameUtils.setCodeAndData(device.activity, "dataVer", "en/7/data.ss");
        assertEquals(0, web.handleCodeAndData(device.activity, "", "en/7/data.ss"));
        WebViewUrlProtocol.saveData2File("en/7/data.ss", new byte[]{1});
        // data.ss follows the same rule keyed by language and proto version, so en/8 replaces
        // en/7. A path that is neither code nor data gives 1.
        assertEquals(1, web.handleCodeAndData(device.activity, "", "en/8/data.ss"));
        assertFalse(cached("en/7").exists());
        assertEquals("", GameUtils.getCodeAndData(device.activity, "dataVer"));
        assertEquals(1, web.handleCodeAndData(device.activity, "", "ui/a.png"));
    }
}
