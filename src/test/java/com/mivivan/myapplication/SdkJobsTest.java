/*
 * Exercises the SDK jobs the game page triggers through the native bridge, on a device and local
 * game server that StartedApp builds fresh for each test. Each test then checks the scripts sent
 * back to the page, the SDK's log lines, the latest dialog or toast. Edits to Gloable.appinfo made
 * before a call redirect that call's requests.
 */
package com.mivivan.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest extends StartedApp {
    /**
     * Builds the onPay argument, where only money, type and productId vary. The pay log reads
     * money in hundredths, so 99 comes out as amount=0.99.
     */
    private static String payJson(int money, int type, String productId) {
        return "{\"money\":" + money + ",\"type\":" + type + ",\"productId\":\"" + productId + "\",\"productName\":\"Gems\","
                + "\"server_id\":1,\"server_name\":\"S1\",\"role_name\":\"Hero\",\"role_level\":3,\"role_id\":\"r1\"}";
    }

    @Test
    public void signInSendsTheVerifiedLoginToThePage() {
        device.call("login", "onLogin", "");
        // Expects onLogin called with one JSON string whose quotes are backslash-escaped. The
        // string carries a user_id of 2000 plus one digit, a word-character token and a numeric
        // loginTime.
        assertTrue(lastScript(), lastScript().matches("javascript:onLogin\\(\"\\{\\\\\"user_id\\\\\":\\\\\"2000\\d\\\\\",\\\\\"token\\\\\":\\\\\"\\w+\\\\\",\\\\\"loginTime\\\\\":\\d+}\"\\)"));
    }

    @Test
    public void refusedVerificationRetriesTheLoginThenShowsTheReconnectDialog() {
        // With loginUrl on the order path, the login check gets the wrong answer. The test expects
        // five guest-login attempts in the log, then the reconnect dialog, and never a LOGIN_GAME
        // script.
        Gloable.appinfo.put("loginUrl", server.base() + "/login-server/order/");
        device.call("login", "onLogin", "");
        assertTrue(device.dialog() instanceof ConnectNetTip);
        assertEquals(5, log("QuickGameManager", "guest login").size());
        assertTrue(device.scripts.stream().noneMatch(s -> s.startsWith(Gloable.LOGIN_GAME)));
    }

    @Test
    public void unreadableVerificationReportsLoginFailure() {
        Gloable.appinfo.put("loginUrl", server.base() + "/api/game/audit?");
        device.call("login", "onLogin", "");
        assertTrue(device.dialog() instanceof ConnectNetTip);
        assertTrue(device.scripts.stream().noneMatch(s -> s.startsWith(Gloable.LOGIN_GAME)));
    }

    @Test
    public void failedInitRetriesThenShowsTheDialogAndASuccessfulInitRunsThePendingLogin() {
        // Without Product_Code, InitSDK fails, initSucFlag stays false, and a login made meanwhile
        // sends nothing to the page.
        Gloable.appinfo.remove("Product_Code");
        device.run(() -> SdkWrap.getInstance().InitSDK());
        assertTrue(device.dialog() instanceof ConnectNetTip);
        assertFalse(MainActivity.initSucFlag);
        device.call("login", "onLogin", "");
        assertTrue(device.scripts.isEmpty());
        // Restoring the code before tapping yes lets the retried init succeed. The earlier login
        // then reaches the page as LOGIN_GAME.
        Gloable.appinfo.put("Product_Code", "52871305");
        device.tap("yes");
        assertTrue(lastScript().startsWith(Gloable.LOGIN_GAME + "(\"{\\\"user_id\\\""));
    }

    @Test
    public void switchAccountLogsOutThePageThenSignsInAgain() {
        device.call("login", "onLogin", "");
        device.call("switchAccount", "onSwitch", "");
        // Expected order is the first login script, then LOGOUT_GAME, then one more login script.
        assertEquals(Gloable.LOGOUT_GAME, device.scripts.get(1));
        assertEquals(3, device.scripts.size());
        assertTrue(lastScript().startsWith(Gloable.LOGIN_GAME));
    }

    @Test
    public void paymentOrdersFromTheServerAndTheSdkAnswersUnpaid() {
        device.call("login", "onLogin", "");
        device.call("appinfo", "onAppInfo", "{\"orders\":{\"101\":\"gem.99\"}}");
        device.call("pay", "onPay", payJson(99, 5000001, "7"));
        String pay = log("QuickGameManager", "").stream().filter(l -> l.startsWith("pay ")).findFirst().get();
        // Money 99 with type 5000001 must give amount=0.99 and the goods id stored under key 101.
        // The test expects 100001 as both productOrderId and extrasParams.
        assertTrue(pay, pay.startsWith("pay QGOrderInfo{amount=0.99, orderSubject=Gems, productOrderId=100001, extrasParams=100001, goodsId=gem.99,"));
        assertEquals(1, log("Tag", "PayFailed").size());
    }

    /**
     * The de-rDE qualifier runs under a German locale, whose decimal separator is a comma, yet the
     * amount must still read 0.99.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void theAmountIsSentWhateverTheDeviceLocale() {
        device.call("login", "onLogin", "");
        device.call("appinfo", "onAppInfo", "{\"orders\":{\"101\":\"gem.99\"}}");
        device.call("pay", "onPay", payJson(99, 5000001, "7"));
        assertTrue(log("QuickGameManager", "pay ").get(0).startsWith("pay QGOrderInfo{amount=0.99,"));
    }

    @Test
    public void requestPayMapsTheProductAndLooksUpTheGoodsId() {
        device.call("login", "onLogin", "");
        device.call("appinfo", "onAppInfo", "{\"orders\":{\"1103\":\"gem.199\",\"7\":\"own.7\"}}");
        device.call("pay", "onPay", payJson(199, 6000000, "7"));
        device.call("pay", "onPay", payJson(199, 5000000, "7"));
        device.call("pay", "onPay", payJson(150, 5000001, "7"));
        device.call("pay", "onPay", payJson(99, 5000001, "7"));
        List<String> pays = new ArrayList<>();
        for (String l : log("QuickGameManager", "")) if (l.startsWith("pay ")) pays.add(l.replaceAll(".*goodsId=([^,]*).*", "$1"));
        // Four pay calls must log only three goods ids: gem.199 from order key 1103, and own.7
        // from productId key 7. No key 101 is given here.
        assertEquals(List.of("gem.199", "own.7", "own.7"), pays);
    }

    @Test
    public void noOrderAnswerShowsTheOrderErrorToast() {
        device.call("login", "onLogin", "");
        // Port 1 on loopback leaves the order request unanswered. The toast is the error text
        // followed by null, and no pay reaches the SDK.
        Gloable.appinfo.put("orderUrl", "http://127.0.0.1:1/order/");
        device.call("pay", "onPay", payJson(99, 5000001, "7"));
        assertEquals(device.activity.getString(com.gjyxfz.lky.R.string.get_cpid_error) + "null", ShadowToast.getTextOfLatestToast());
        assertTrue(log("QuickGameManager", "").stream().noneMatch(l -> l.startsWith("pay ")));
    }

    @Test
    public void aRefusedOrderShowsTheOrderErrorToastAndIsNotPaid() {
        // No login comes first here, and the toast must carry the server's JSON reply with code 2
        // after the error text.
        device.call("appinfo", "onAppInfo", "{\"orders\":{\"101\":\"gem.99\"}}");
        device.call("pay", "onPay", payJson(99, 5000001, "7"));
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith(device.activity.getString(com.gjyxfz.lky.R.string.get_cpid_error) + "{") && toast.contains("\"code\":2"));
        assertTrue(log("QuickGameManager", "pay ").isEmpty());
    }
}
