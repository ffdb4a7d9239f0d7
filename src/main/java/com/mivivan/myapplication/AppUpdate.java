/*
 * Compares a server version string with the installed versionName. On request, it downloads the
 * new APK through the system DownloadManager into the app's external downloads directory. The same
 * instance is also the broadcast receiver for the download. run enqueues the download and records
 * its id. onReceive waits for the completion broadcast with that id, unregisters itself through
 * mContext and opens the package installer on the file. The instance therefore has to be
 * registered for the completion broadcast before the download ends, or the unregister call has
 * nothing to remove.
 */
package com.mivivan.myapplication;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.json.JSONException;
import org.json.JSONObject;

// 下载审核返回的新版APK，下载完成后打开安装界面
public class AppUpdate extends BroadcastReceiver {
    private final Context mContext;
    /**
     * Stays -1 until run enqueues a download. onReceive reads a missing id extra as -2, so that
     * case never matches this unset value.
     */
    private long downloadId = -1;

    public AppUpdate(Context context) {
        mContext = context;
    }

    // version 比已安装的 versionName 新时为 true，逐段按数字比较
    public static boolean checkUpdate(Context context, String version, boolean log) {
        // Parts are compared left to right as numbers, and a missing part counts as 0. For
        // example, remote 1.0.10 against local 1.0.9 compares 10 with 9 and returns true. Remote
        // 1.0 against local 1.0.0 is equal throughout and returns false.
        String[] remote = version.split("\\.");
        String[] local = GameUtils.getAppVersion(context).split("\\.");
        for (int i = 0; i < Math.max(remote.length, local.length); i++) {
            int r = i < remote.length ? parse(remote[i]) : 0;
            int l = i < local.length ? parse(local[i]) : 0;
            if (r != l) {
                if (log) GameUtils.log("checkUpdate " + version + " : " + (r > l));
                return r > l;
            }
        }
        return false;
    }

    /**
     * A part that is not a plain integer becomes 0 instead of ending the comparison.
     */
    private static int parse(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void run(String auditJson) {
        try {
            // A missing update_url or malformed JSON is only logged, and nothing is enqueued.
            String url = new JSONObject(auditJson).getString("update_url");
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, "update.apk");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadId = dm.enqueue(request);
            GameUtils.log("app update download: " + url);
        } catch (JSONException e) {
            GameUtils.log("app update error: " + e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -2);
        // Ignores completion broadcasts for other downloads, and any that arrive before run has
        // stored an id.
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()) || id != downloadId) {
            return;
        }
        // Unregisters on the first matching broadcast, so one instance serves exactly one
        // download.
        mContext.unregisterReceiver(this);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Null when the download did not finish successfully.
        Uri apk = dm.getUriForDownloadedFile(id);
        if (apk == null) {
            GameUtils.log("app update: download failed");
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(apk, "application/vnd.android.package-archive");
        // NEW_TASK allows starting from a context that may not be an activity. The read grant lets
        // the installer open the downloaded content URI.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }
}
