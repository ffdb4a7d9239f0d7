/*
 * Callback for BaseActivity.requestRunPermission, which receives either a grant or the list of
 * denied permission names.
 */
package com.mivivan.myapplication;

import java.util.List;

public interface IPermissionListener {
    void onGranted();

    void onDenied(List<String> deniedPermission);
}
