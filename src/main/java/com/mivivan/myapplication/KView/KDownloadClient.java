/*
 * Downloads params[0] into the file at params[1] on a background thread. On success, it records
 * the file's path relative to WebViewUrlProtocol.m_cacheDir as the complete main.js or data.ss.
 * While the body is being written, a one-entry map holding the path sits in
 * MainActivity.writeflist, marking the file as partial. That entry is removed after the result is
 * recorded or the file deleted. A failed download deletes the file.
 */
package com.mivivan.myapplication.KView;

import android.content.Context;
import android.os.AsyncTask;

import com.mivivan.myapplication.GameUtils;
import com.mivivan.myapplication.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

// 把url下载到缓存路径；写入期间路径登记在 MainActivity.writeflist
public class KDownloadClient extends AsyncTask<String, Integer, Boolean> {
    private final Context mContext;

    public KDownloadClient(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String url = params[0];
        String path = params[1];
        HashMap<String, Integer> writing = new HashMap<>();
        writing.put(path, 0);
        // Registered before the file is opened, so the path is listed for the whole write.
        MainActivity.writeflist.add(writing);
        File file = new File(path);
        boolean ok = false;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(15000);
            // Only HTTP 200 writes a file. Any other status leaves ok false.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                FileOutputStream out = new FileOutputStream(file);
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) out.write(buf, 0, len);
                // An exception during the copy lands in the catch with ok still false, so the
                // partial file is deleted below.
                out.close();
                in.close();
                ok = true;
            } else {
                GameUtils.log("download " + url + " : HTTP " + conn.getResponseCode());
            }
        } catch (Exception e) {
            GameUtils.log("download " + url + " : " + e);
        } finally {
            if (conn != null) conn.disconnect();
        }
        if (ok) {
            // The prefix is cut off by length, so path has to start with m_cacheDir for the stored
            // relative path to be right.
            String relative = path.substring(WebViewUrlProtocol.m_cacheDir.length());
            // The name is matched anywhere in the path, and main.js is checked first. Any other
            // file records nothing.
            if (path.contains("main.js")) {
                GameUtils.setCodeAndData(mContext, "gameVer", relative);
            } else if (path.contains("data.ss")) {
                GameUtils.setCodeAndData(mContext, "dataVer", relative);
            }
        } else {
            // Also runs after a non-200 reply, where no file was created and delete just returns
            // false.
            file.delete();
        }
        MainActivity.writeflist.remove(writing);
        return ok;
    }
}
