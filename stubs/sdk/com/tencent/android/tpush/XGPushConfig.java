/* Stand-in for the push service's settings (see XGPushManager): it only logs them. */
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushConfig {
    public static void enableFcmPush(Context context, boolean enable) {
        Log.d("XGPush", "enableFcmPush " + enable);
    }

    public static void enableOtherPush(Context context, boolean enable) {
        Log.d("XGPush", "enableOtherPush " + enable);
    }
}
