/*
 * Builds the WebView that hosts the game page, gives page scripts a JSBridge under the name
 * "native", and answers resource requests from a local cache or bundled assets before the network.
 * Each constructor calls initSysWebView, which creates the bridge before initSettings registers
 * it. Interception sorts each URL through WebViewUrlProtocol, checks cached main.js and data.ss
 * against stored versions in handleCodeAndData, tries the assets next, and otherwise queues a
 * download into the cache path while the WebView fetches normally. Load errors on the game URL
 * open a ConnectNetTip that either reloads the page or ends the process.
 */
package com.mivivan.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivivan.myapplication.KView.WebViewUrlProtocol;

import java.io.File;
import java.io.InputStream;

public class GameSysWebView extends WebView implements IGameWebView {

    /**
     * Every constructor creates this through initSysWebView, so it is non-null after construction,
     * and both setHandler and getHandler go through it.
     */
    public JSBridge jsBridge = null;
    /**
     * Set only alongside the bridge's handler; getHandler reads the bridge, not this field.
     */
    private Handler mHandler= null;
    /**
     * Cast to Activity for runOnUiThread and finish, so the view must be built with an Activity
     * context; it also supplies the AssetManager for asset fallback.
     */
    private Context mContext = null;

    @Override
    public void setHandler(Handler handler){
        if (jsBridge != null){
            mHandler = handler;
            jsBridge.setHandler(handler);
        }
    }

    @Override
    public Handler getHandler(){
        // Returns whatever handler the bridge holds, which is null until setHandler has been
        // called.
        return jsBridge.getHandler();
    }
    public GameSysWebView(Context context){
        super(context);
        mContext = context;
        initSysWebView(context);
    }

    public GameSysWebView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        mContext = context;
        initSysWebView(context);

    }

    public GameSysWebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        mContext = context;
        initSysWebView(context);

    }

    public GameSysWebView(Context context, AttributeSet attributeSet, int defStyleAttr, boolean privateBrowsing) {
        super(context, attributeSet, defStyleAttr, privateBrowsing);
        mContext = context;
        initSysWebView(context);

    }

    /**
     * The bridge must exist before initSettings, because initSettings passes it to
     * addJavascriptInterface.
     */
    private void initSysWebView(Context context){
        jsBridge = new JSBridge(context);
        initSettings();
    }

    private void initSettings(){
        getSettings().setDisplayZoomControls(true);
        getSettings().setBlockNetworkImage(false);
        getSettings().setLoadsImagesAutomatically(true);
        getSettings().setDefaultTextEncodingName("utf-8");
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        getSettings().setSupportZoom(false);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setAllowContentAccess(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setSupportMultipleWindows(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(getSettings().getMixedContentMode());
        }
        getSettings().setAppCacheEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setGeolocationEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setAppCacheMaxSize(Long.MAX_VALUE);
        getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // File URLs may not read other file URLs or other origins, even though
        // setAllowFileAccess(true) allows file access in general.
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        getSettings().setAllowFileAccessFromFileURLs(false);
        // Remote debugging of page content follows the Gloable.debug flag.
        setWebContentsDebuggingEnabled(Gloable.debug);


        // Registered before JavaScript is enabled and before any page loads, so the game page sees
        // the object from its first script.
        addJavascriptInterface(jsBridge, "native");
        getSettings().setJavaScriptEnabled(true);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, final WebResourceRequest request, final WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the game URL itself raises the tip; failed subresources are
                // ignored. This request-based callback is acted on only from API 23.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isIndexRequest(request.getUrl().toString())) {
                    GameUtils.log("onReceivedError : retry to load index.html ");
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showReconnectTip(mContext);
                        }
                    });
                }

            }

            @Override
            public void onReceivedHttpError(WebView view, final WebResourceRequest request, final WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // An HTTP error status on the game URL leads to the same reconnect tip as a
                // network error.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isIndexRequest(request.getUrl().toString())) {
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GameUtils.log("onReceivedHttpError : retry to load index.html ");
                            showReconnectTip(mContext);
                        }
                    });
                }
            }

            // Serves a resource from the local cache or the bundled assets; otherwise queues a download into the cache.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url){
                String filePath = WebViewUrlProtocol.urlStr2FilePath(url);
                int type = WebViewUrlProtocol.isResFile(filePath);
                // Type 3 skips the cache and assets completely, and the WebView loads the URL
                // itself.
                if (type == 3) {
                    return null;
                }
                String patchPath = null;
                if (filePath != null) {
                    patchPath = WebViewUrlProtocol.getCachePath(filePath);
                }

                boolean fileNotExists = false;
                InputStream is = null;
                // For type 2, a cached copy is served as it is whenever it exists.
                if (filePath != null && type == 2) {
                    File file = new File(patchPath);
                    if (file.exists()) {
                        is = WebViewUrlProtocol.getInputStreamFromStorage(patchPath);
                    } else {
                        fileNotExists = true;
                    }
                } else if ((filePath != null) && (type == 1)) {
                    File file = new File(patchPath);
                    if (file.exists()) {
                        if (handleCodeAndData(mContext, url, filePath) == 0) {
                            is = WebViewUrlProtocol.getInputStreamFromStorage(patchPath);
                        }
                    } else {
                        fileNotExists = true;
                    }
                }

                // Asset fallback: main.js and data.ss are opened at their own path, other files
                // under "res/", so "img/a.png" becomes "res/img/a.png". Any failure to open leaves
                // is null and marks the file as missing.
                if (is == null) {
                    AssetManager am = mContext.getAssets();
                    try {
                        if (filePath.contains("main.js") || filePath.contains("data.ss")) {
                            is = am.open(filePath);
                        } else {
                            is = am.open("res/" + filePath);
                        }

                        if (is != null) {
                            fileNotExists = false;
                        } else {
                            fileNotExists = true;
                        }
                    } catch (Exception e) {
                        if (is != null) {
                            fileNotExists = false;
                        } else {
                            fileNotExists = true;
                        }
                    }
                }

                if (is != null) {
                    // The MIME type comes from the URL, and the encoding is always reported as
                    // utf-8.
                    return new WebResourceResponse(WebViewUrlProtocol.getMIMEType(url), "utf-8", is);
                } else {
                    // Creates the parent directory of the cache path before queuing the download,
                    // so the task can write its file there.
                    if (fileNotExists) {
                        File patchFile = new File(patchPath);
                        if (!patchFile.exists()) {
                            File file = new File(patchFile.getParent());
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                        }

                        WebViewUrlProtocol.addAsyncTask(url, patchPath);
                    }
                }
                // Returning null lets the WebView fetch the resource from the network for this
                // request.
                return null;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the game's host opens in this view, which holds the native bridge; other pages open in the browser.
                if (Uri.parse(Gloable.appinfo.get("gameUrl")).getHost().equals(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                // Returns true in both branches, so the WebView never handles a navigation on its
                // own.
                return true;
            }
        });

        // Progress updates are received and ignored.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }

    /**
     * Returns 0 only when filePath equals the version stored for its kind ("gameVer" for main.js,
     * "dataVer" for data.ss), and 1 otherwise. Example: stored gameVer "v2/main.js" and a request
     * for "v1/main.js" with v2 cached deletes v2's directory, clears gameVer and returns 1.
     */
    public int handleCodeAndData(Context context, String url, String filePath){
        if (filePath.contains("main.js")) {
            String codeUrl = GameUtils.getCodeAndData(context, "gameVer");
            if ((codeUrl != null) && (!codeUrl.isEmpty())) {
                if (filePath.equals(codeUrl)) {
                    return 0;
                }

                File file = new File(WebViewUrlProtocol.getCachePath(codeUrl));
                // If the stored main.js version has no cached file, this returns 1 and leaves the
                // stored value as it is.
                if (!file.exists()) {
                   return 1;
                }

                // Deletes the whole parent directory of the stored version's cache file, then
                // clears the key so that later checks return 1 until a new version is stored.
                WebViewUrlProtocol.deleteDir(file.getParent());
                GameUtils.setCodeAndData(context, "gameVer", "");
                return 1;
            }

            return 1;
        } else if (filePath.contains("data.ss")) {
            String codeUrl = GameUtils.getCodeAndData(context, "dataVer");
            if ((codeUrl != null) && (!codeUrl.isEmpty())) {
                if (filePath.equals(codeUrl)) {
                    return 0;
                }

                File file = new File(WebViewUrlProtocol.getCachePath(codeUrl));
                // For data.ss, the stored version is cleared only when its cache file exists;
                // either way the result is 1.
                if (file.exists()) {
                    WebViewUrlProtocol.deleteDir(file.getParent());

                    GameUtils.setCodeAndData(context, "dataVer", "");

                }
            }

            return 1;
        }

        return 1;
    }



    /**
     * Uses a substring match, so any URL that contains the configured gameUrl counts, including
     * one with a query string added.
     */
    public boolean isIndexRequest(String url)
    {
        return url.contains(Gloable.appinfo.get("gameUrl"));
    }

    /**
     * OK dismisses the tip and reloads the current page; No dismisses it, finishes the Activity
     * and ends the whole process with System.exit.
     */
    public void showReconnectTip(Context context){
        final ConnectNetTip connectNetTip = new ConnectNetTip(context);
        connectNetTip.setYesOnclickListener(new ConnectNetTip.onOkClickListener() {
            @Override
            public void onOKClick() {
                connectNetTip.dismiss();
                reload();
            }
        });
        connectNetTip.setNoOnclickListener(new ConnectNetTip.onNoClickListener() {
            @Override
            public void onNoClick() {
                connectNetTip.dismiss();
                ((Activity)context).finish();
                System.exit(0);
            }
        });
        connectNetTip.show();
    }
    @Override
    public void evaluateJavascript0(String script){
     // Runs the script and discards its result through an empty callback.
     evaluateJavascript(script, new ValueCallback<String>() {
         @Override
         public void onReceiveValue(String value) {
         }
         });
    }
}
