/*
 * Stand-in for the push service, which no registry reached here serves: registration answers
 * with this device's token, made once and kept; binding an account only logs it.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {
    public static void registerPush(Context context, XGIOperateCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", token).commit();
        }
        Log.d("XGPush", "registerPush token=" + token);
        callback.onSuccess(token, 0);
    }

    public static void bindAccount(Context context, String account) {
        Log.d("XGPush", "bindAccount " + account);
    }
}
