/*
 * Robolectric tests of the calls the game page makes into the app, and of how the activity reacts
 * to web view errors, navigation and lifecycle. Each test drives a started app through a page
 * call, a back key, a navigation or a lifecycle step. It then checks one or more of: the script
 * sent back to the page, logged SDK calls, the dialog shown, the URLs loaded or started, and the
 * exit status.
 */
package com.mivivan.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.animation.AlphaAnimation;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.gjyxfz.lky.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;


@RunWith(RobolectricTestRunner.class)
public class PageCallsTest extends StartedApp {
    /**
     * Builds a minimal main-frame GET request for the WebViewClient error callbacks, which take a
     * request object rather than a URL.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void appinfoStoresCurrencyAndOrdersAndCallsBack() throws Exception {
        // appinfo stores a default currency of USD and the order map. It then calls the named page
        // function with audit state, package id, app version and device id as one single-quoted
        // JSON string.
        device.call("appinfo", "onAppInfo", "{\"orders\":{\"101\":\"gem.99\"}}");
        assertEquals("USD", Gloable.appinfo.get("currency"));
        assertEquals("gem.99", Gloable.orders.getString("101"));
        assertTrue(lastScript(), lastScript().matches("javascript:onAppInfo\\('\\{\"auditState\":\"0\",\"packageId\":\"1001\",\"appVer\":\"1.0.0\",\"deviceId\":\"\\w+\"}'\\)"));
        // A moneyType field replaces the default currency.
        device.call("appinfo", "onAppInfo", "{\"moneyType\":\"EUR\",\"orders\":{}}");
        assertEquals("EUR", Gloable.appinfo.get("currency"));
    }

    @Test
    public void curLanguageCallsBackAndReturnsTheLanguage() {
        // curLanguage both returns the device language and passes it to the callback in single
        // quotes.
        assertEquals("en", device.call("curLanguage", "onLang", ""));
        assertEquals("javascript:onLang('en')", lastScript());
    }

    @Test
    public void splashFadesInAndSplashFinishRemovesIt() {
        // The splash image carries an alpha fade-in from start until splashFinish removes it from
        // the layout.
        assertTrue(device.activity.findViewById(R.id.flashImage).getAnimation() instanceof AlphaAnimation);
        device.call("splashFinish", "", "");
        assertNull(device.activity.findViewById(R.id.flashImage));
    }

    @Test
    public void eventsTwoSixAndSevenReachTheSdkAndSevenBindsThePushAccount() {
        String role = ",\"server_id\":1,\"role_vip\":0,\"server_name\":\"S1\",\"role_level\":\"5\",\"role_id\":\"r9\",\"role_name\":\"Hero\"";
        // Sends event types 2, 6, 7, 1 and 4, and expects only 2, 6 and 7 to reach the SDK. That
        // gives three updateRoleInfo calls, with true only for type 6, three submitRoleInfo calls,
        // and one account bind with role id r9.
        for (int type : new int[]{2, 6, 7, 1, 4}) {
            device.call("analysisLogEvent", "", "{\"evenType\":" + type + role + ",\"createTime\":\"1\"}");
        }
        // A type 6 event without createTime is expected to add no SDK calls, so the counts stay at
        // three.
        device.call("analysisLogEvent", "", "{\"evenType\":6" + role + "}");
        List<String> updates = log("QuickGameManager", "updateRoleInfo");
        assertEquals(3, updates.size());
        assertTrue(updates.get(0).startsWith("updateRoleInfo false") && updates.get(1).startsWith("updateRoleInfo true")
                && updates.get(2).startsWith("updateRoleInfo false"));
        assertEquals(3, log("QuickGameManager", "submitRoleInfo").size());
        assertEquals(List.of("bindAccount r9"), log("XGPush", "bindAccount"));
    }

    @Test
    public void clipboardTextGoesBackQuotedAsAJsString() {
        // Quotes and backslashes are escaped, so the callback receives a valid double-quoted
        // script string.
        device.call("setClipboarTxt", "", "He said \"hi\" \\ ok");
        device.call("getClipboarTxt", "onClip");
        assertEquals("javascript:onClip(\"He said \\\"hi\\\" \\\\ ok\")", lastScript());
    }

    @Test
    public void backKeyAsksBeforeExiting() {
        // Back opens an exit confirmation. Cancel keeps the activity, and OK finishes it with exit
        // status 0.
        device.back();
        AlertDialog dialog = (AlertDialog) device.dialog();
        assertEquals(device.activity.getString(R.string.exit_title), shadowOf(dialog).getTitle());
        assertEquals(device.activity.getString(R.string.exit_message), shadowOf(dialog).getMessage());
        device.tap("cancel");
        assertFalse(device.activity.isFinishing());
        device.back();
        device.tap("ok");
        assertTrue(device.activity.isFinishing());
        assertEquals(Integer.valueOf(0), device.exitStatus);
    }

    @Test
    public void exitGameEndsTheApp() {
        // exitGame finishes with status 0 without asking first.
        device.call("exitGame", "");
        assertTrue(device.activity.isFinishing());
        assertEquals(Integer.valueOf(0), device.exitStatus);
    }

    @Test
    public void gamePageErrorsShowTheReconnectDialog() {
        WebViewClient client = shadowOf(device.webView()).getWebViewClient();
        // game is the first URL the view loaded. An HTTP error on a sub-resource shows no dialog.
        // The same error on the game page shows the reconnect dialog, where yes reloads and no
        // exits with status 0.
        String game = device.loaded.get(0);
        WebResourceResponse notFound = new WebResourceResponse("text/html", "utf-8", 404, "Not Found", Map.of(), null);
        device.run(() -> client.onReceivedHttpError(device.webView(), request(server.base() + "/res/a.png"), notFound));
        assertNull(device.dialog());
        device.run(() -> client.onReceivedHttpError(device.webView(), request(game), notFound));
        device.tap("yes");
        assertEquals(1, shadowOf(device.webView()).getReloadInvocations());
        // A connection error on the game page shows the same dialog.
        device.run(() -> client.onReceivedError(device.webView(), request(game), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "refused"; }
        }));
        device.tap("no");
        assertEquals(Integer.valueOf(0), device.exitStatus);
    }

    @Test
    public void onlyTheGameHostOpensInTheGameView() {
        // A link off the game host opens through an outside intent and is not loaded in the view.
        // A link under the game host loads in the view.
        device.navigate("https://outside.example/page.html");
        assertEquals(1, device.loaded.size());
        assertEquals("https://outside.example/page.html", device.started.get(device.started.size() - 1).getDataString());
        device.navigate("https://h5.game.example/game/1001/next.html");
        assertEquals("https://h5.game.example/game/1001/next.html", device.loaded.get(1));
    }

    @Test
    public void lifecycleReachesTheSdkAndTheGameView() {
        // Pause is expected to reach the SDK but not the web view's onPause, while resume and
        // destroy reach the view. The SDK log lists every lifecycle step in order.
        device.run(device.controller::pause);
        assertFalse(shadowOf(device.webView()).wasOnPauseCalled());
        device.run(device.controller::resume);
        assertTrue(shadowOf(device.webView()).wasOnResumeCalled());
        device.run(device.controller::stop);
        device.run(device.controller::destroy);
        assertTrue(shadowOf(device.webView()).wasDestroyCalled());
        assertEquals(List.of("onCreate", "onStart", "onResume", "onPause", "onResume", "onStop", "onDestroy"), log("QuickGameManager", "on"));
    }
}
