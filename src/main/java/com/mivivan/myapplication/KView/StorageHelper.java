/*
 * Returns the absolute path of the app's cache directory, on external storage when available and
 * internal storage otherwise.
 */
package com.mivivan.myapplication.KView;

import android.content.Context;

import java.io.File;

public class StorageHelper {
    // 外部存储上的应用私有缓存目录，没有时用内部缓存目录
    public static String getSDCardPrivateCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }
}
