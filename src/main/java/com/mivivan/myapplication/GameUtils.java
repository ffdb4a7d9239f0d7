/*
 * Static helpers for the app: logging, loading bundled appinfo.json into Gloable.appinfo, looking
 * up the app version and device id, checking the network, sending retried HTTP POSTs, and keeping
 * small records in SharedPreferences. The game_prefs file holds two kinds of record. One is the
 * version seen at the last start, which updateAppDelRes compares to clear the resource cache after
 * an install changes it. The others are the cache-relative paths of the complete main.js and
 * data.ss, stored under gameVer and dataVer. readAll is the stream reader shared by the asset and
 * HTTP paths.
 */
package com.mivivan.myapplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.mivivan.myapplication.KView.WebViewUrlProtocol;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class GameUtils {
    private static final String TAG = "GameUtils";
    private static final String PREFS = "game_prefs";

    public static void log(String msg) {
        // String.valueOf makes a null message log as the text null.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String title, String msg) {
        Log.d(TAG, title + msg);
    }

    // 读取 assets/appinfo.json 到 Gloable.appinfo
    public static void readAppInfo(Context context) {
        try {
            InputStream in = context.getAssets().open("appinfo.json");
            // Any failure is only logged. Keys stored before the failure stay in Gloable.appinfo,
            // and keys already present are overwritten.
            JSONObject json = new JSONObject(readAll(in));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Gloable.appinfo.put(key, json.getString(key));
            }
        } catch (Exception e) {
            log("readAppInfo error: " + e);
        }
    }

    // 安装的版本与上次启动时不同则清空已下载的资源缓存
    public static void updateAppDelRes(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String version = getAppVersion(context);
        // A first run has no stored value, so it also clears the cache and records the version.
        if (!version.equals(sp.getString("appVersion", null))) {
            WebViewUrlProtocol.clearLResCache();
            // commit writes synchronously, so the new version is saved before the caller goes on.
            sp.edit().putString("appVersion", version).commit();
        }
    }

    public static boolean systemNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty result splits into one empty part, which checkUpdate parses as 0.
            return "";
        }
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // 以表单（"form"）或JSON（"json"）POST，最多尝试count次直到HTTP 200；都失败返回null
    public static String sendPost(String url, Map<String, String> map, int count, String type) {
        String body;
        if ("json".equals(type)) {
            body = new JSONObject(map).toString();
        } else {
            StringBuilder sb = new StringBuilder();
            try {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    // Null values are left out entirely, and an empty map gives an empty body.
                    if (entry.getValue() == null) continue;
                    if (sb.length() > 0) sb.append('&');
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            } catch (Exception e) {
                // An encoding failure returns null before any request is sent, the same result as
                // every attempt failing.
                return null;
            }
            body = sb.toString();
        }
        // A count of 0 or less sends nothing and returns null.
        for (int i = 0; i < count; i++) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                // Each attempt may wait 5 s to connect and 10 s per read, so the worst-case time
                // grows linearly with count.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "json".equals(type)
                        ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    return readAll(conn.getInputStream());
                }
                // A non-200 reply moves straight to the next attempt, with no delay between
                // attempts.
                log("sendPost " + url + " : HTTP " + conn.getResponseCode());
            } catch (Exception e) {
                log("sendPost " + url + " : " + e);
            } finally {
                // disconnect in finally runs on every path, including the early return of a 200
                // body.
                if (conn != null) conn.disconnect();
            }
        }
        return null;
    }

    public static String getLocalLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    // "gameVer"/"dataVer"：缓存中完整的 main.js / data.ss 的相对路径
    public static void setCodeAndData(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getCodeAndData(Context context, String key) {
        // An empty string means no complete file is recorded under that key.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void clearCodeAndData(Context context) {
        setCodeAndData(context, "gameVer", "");
        setCodeAndData(context, "dataVer", "");
    }

    public static void printToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) out.write(buf, 0, len);
        // Closes the input stream, so callers do not have to. The bytes are always decoded as
        // UTF-8, whatever charset the source declares.
        in.close();
        return out.toString("UTF-8");
    }
}
