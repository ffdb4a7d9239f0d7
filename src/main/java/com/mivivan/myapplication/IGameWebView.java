/*
 * What a game web view implementation exposes: URL loading, script evaluation, lifecycle
 * forwarding and a Handler slot.
 */
package com.mivivan.myapplication;

import android.os.Handler;

public interface IGameWebView {
    void setHandler(Handler handler);

    Handler getHandler();

    void loadUrl(String url);

    void evaluateJavascript0(String script);

    void onPause();

    void onResume();

    void destroy();
}
