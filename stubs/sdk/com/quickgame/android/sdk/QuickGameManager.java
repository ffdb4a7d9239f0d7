/*
 * Stand-in for the publisher's sign-in and billing SDK (QuickGameManager), which no registry
 * reached here serves. It signs in this device's guest account and never takes a payment:
 * every pay call is answered unpaid through onPayFailed.
 */
package com.quickgame.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quickgame.android.sdk.bean.QGOrderInfo;
import com.quickgame.android.sdk.bean.QGRoleInfo;
import com.quickgame.android.sdk.bean.QGUserData;
import com.quickgame.android.sdk.model.QGUserHolder;

import java.util.UUID;

public class QuickGameManager {
    private static final String TAG = "QuickGameManager";
    private static final QuickGameManager INSTANCE = new QuickGameManager();
    private SDKCallback callback;

    public interface SDKCallback {
        void onInitFinished(boolean initState);

        void onLoginFinished(QGUserData userData, QGUserHolder userHolder);

        void onLogout();
    }

    public interface QGPaymentCallback {
        void onPaySuccess(String orderNo, String sdkOrderNo, String extras);

        void onPayFailed(String orderNo, String sdkOrderNo, String msg);

        void onPayCancel(String orderNo, String sdkOrderNo, String msg);
    }

    public static QuickGameManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String productCode, SDKCallback sdkCallback) {
        callback = sdkCallback;
        sdkCallback.onInitFinished(productCode != null && !productCode.isEmpty());
    }

    // 本机游客账号：uid生成一次并保存，每次登录生成新token
    public void login(final Activity activity) {
        final SDKCallback cb = callback;
        if (cb == null) {
            Log.d(TAG, "login before init");
            return;
        }
        // No sign-in screen is shown here: a local guest is signed in with no network step, while
        // the real SDK runs its own sign-in flow. The uid is 100000 plus the low 24 bits of a
        // random UUID, so it lies from 100000 to 16877215. It is kept in the qg_guest preferences
        // and reused on later logins, and each login gets a fresh token.
        SharedPreferences sp = activity.getSharedPreferences("qg_guest", Activity.MODE_PRIVATE);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = String.valueOf(100000 + (UUID.randomUUID().getLeastSignificantBits() & 0xFFFFFF));
            sp.edit().putString("uid", uid).commit();
        }
        final QGUserData user = new QGUserData(uid, UUID.randomUUID().toString().replace("-", ""));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "guest login uid=" + user.getUid());
                cb.onLoginFinished(user, new QGUserHolder(1));
            }
        });
    }

    public void logout(Activity activity) {
        Log.d(TAG, "logout");
        if (callback != null) callback.onLogout();
    }

    public void pay(Activity activity, QGOrderInfo orderInfo, QGRoleInfo roleInfo, QGPaymentCallback paymentCallback) {
        Log.d(TAG, "pay " + orderInfo + " " + roleInfo);
        // Every payment is refused here, at once and on the calling thread, through onPayFailed
        // with an empty SDK order number and no payment screen, so onPaySuccess and onPayCancel
        // are never called; the real SDK takes the player through payment and reports success,
        // failure or cancellation by the outcome.
        paymentCallback.onPayFailed(orderInfo.getProductOrderId(), "", "unpaid: billing stand-in");
    }

    public void submitRoleInfo(String uid, QGRoleInfo roleInfo) {
        Log.d(TAG, "submitRoleInfo " + uid + " " + roleInfo);
    }

    public void updateRoleInfo(boolean levelUp, QGRoleInfo roleInfo) {
        Log.d(TAG, "updateRoleInfo " + levelUp + " " + roleInfo);
    }

    public void setShowFloatDialog(boolean show) {
        Log.d(TAG, "setShowFloatDialog " + show);
    }

    public void showFloatView(Activity activity) {
        Log.d(TAG, "showFloatView");
    }

    public void closeFloatView(Activity activity) {
        Log.d(TAG, "closeFloatView");
    }

    public void onCreate(Activity activity) {
        Log.d(TAG, "onCreate");
    }

    public void onStart(Activity activity) {
        Log.d(TAG, "onStart");
    }

    public void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    public void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
