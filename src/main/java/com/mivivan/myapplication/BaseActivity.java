/*
 * Wraps runtime permission requests so the caller receives a single answer. Permissions already
 * granted are filtered out. If none remain, the listener fires at once. Otherwise the system
 * request is shown, and onRequestPermissionsResult reports to the listener stored by the latest
 * request: either that all were granted, or the list of those denied.
 */
package com.mivivan.myapplication;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity {
    private static final int PERMISSION_REQUEST_CODE = 1;
    private IPermissionListener mPermissionListener;

    // 全部已授权时直接回调，否则申请缺少的权限
    public void requestRunPermission(String[] permissions, IPermissionListener listener) {
        // Only one listener is kept, so a second request made before the first returns replaces
        // the first caller's listener.
        mPermissionListener = listener;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
        } else {
            requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE || mPermissionListener == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A result array shorter than the permission list (empty when the request is
            // interrupted) counts every unmatched permission as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            mPermissionListener.onGranted();
        } else {
            mPermissionListener.onDenied(denied);
        }
    }
}
