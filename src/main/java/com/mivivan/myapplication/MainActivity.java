/*
 * Hosts the game page in a WebView and links it to a native SDK wrapper, a push service and the
 * clipboard. onCreate starts a fade-in splash, builds mHandler, loads app config into
 * Gloable.appinfo and requests permissions. Once those are granted, a background thread checks the
 * network, posts an audit and update request, then switches to the UI thread to load the page and
 * initialise the SDK. Page calls arrive as Messages on mHandler, which dispatches by what code,
 * and results return to the page as javascript: strings run by sendMsg2Game. SDK init and login
 * failures retry after growing delays, then offer a reconnect dialog.
 */
package com.mivivan.myapplication;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivivan.myapplication.AdapterUtil.KeyboardTools;
import com.mivivan.myapplication.KView.WebViewUrlProtocol;
import com.gjyxfz.lky.R;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity{
    private IGameWebView gameWebView;
    /**
     * Created in initSdkHandle before any page loads, and handed to the web view in loadWebView.
     */
    public Handler mHandler;
    LinearLayout webViewContentLinearLayout = null;
    LinearLayout.LayoutParams layoutParams = null;
    /**
     * Name of the JavaScript function last received with code 8 or 23. Each such message
     * overwrites it.
     */
    public String appInfoCallback = null;
    public ImageView flashImage = null;
    public boolean netDialogIsShow = false;
    public ISDKWrapListener sdkWrapListener = null;
    /**
     * When true, loadWebView treats the current gameWebView as a GameSysWebView to detach and
     * clear before loading again.
     */
    public boolean checkWebgl = false;
    /**
     * Set once an app update download starts. While it is set, init success and code 2 skip SDK
     * login.
     */
    public boolean isUpdate = false;
    /**
     * Set by code 4 so onPause leaves the web view running while the SDK switches accounts.
     * onResume clears it.
     */
    public boolean ON_GAME_SWITCH = false;
    JSONObject appInfo = null;
    /**
     * Retry counters and delays in milliseconds for SDK init and login. They drive the back-off in
     * the listener and are reset by the reconnect dialog.
     */
    int reInitTimes = 0;
    int connectDelay = 0;
    int reLoginTimes = 0;
    int loginConnectDelay = 0;
    public static boolean initSucFlag = false;
    /**
     * Starts true, meaning no login is waiting. It turns false when the page asked to log in
     * before init succeeded, or when login failed, so a later init success starts login.
     */
    public static boolean loginSucFlag = true;
    /**
     * The keys of each map are file paths. deleteDownlist removes those files when the activity is
     * destroyed.
     */
    public static Vector<HashMap<String, Integer>> writeflist = new Vector<>();
    public static Vector<String> redownFile = new Vector<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Starts the splash fade before any other setup, so the image shows while config and
        // permissions are handled.
        runBrightFlashImage();
        WebViewUrlProtocol.setContext(MainActivity.this);
        KeyboardTools.assistActivity(this);
        GameUtils.updateAppDelRes(this);
        // Must run before anything hands mHandler to the web view.
        initSdkHandle();
        // 窗口设置
        setWindowConfig();
        GameUtils.readAppInfo(this);
        // Sets the default page address from config. requestAuditAndUpdate may replace it before
        // the page loads.
        Gloable.appinfo.put("gameUrl",  getGameUrl());
        String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        IPermissionListener listener = new IPermissionListener()
        {
            public void onGranted()
            {
                checkNetAndStart();
            }

            // Without these permissions the game does not start: the activity finishes and the
            // process exits with status 1.
            public void onDenied(List<String> deniedPermission)
            {
                finish();
                System.exit(1);
            }
        };
        // Push registration runs in parallel with the permission request. Its callbacks ignore
        // both the result and the error.
        XGPushConfig.enableFcmPush(this, true);
        XGPushConfig.enableOtherPush(this, true);
        XGPushManager.registerPush(this, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
            }
        });
        // The game starts only from onGranted, after the user answers this request.
        requestRunPermission(permission, listener);
        SdkWrap.getInstance().onCreate(this);
    }

    /**
     * Joins config values with no separator after gameHost, so gameHost must end with its own path
     * separator. For host H, package P and sub id S the result is H + P + "/?subPkgId=" + S.
     */
    public String getGameUrl(){
        return  Gloable.appinfo.get("gameHost") + Gloable.appinfo.get("packageId")+"/?subPkgId="+Gloable.appinfo.get("subPkgId");
    }

    /**
     * Keeps the screen on. The soft keyboard resizes the layout and starts hidden.
     */
    private void setWindowConfig(){
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
    public void initSdkWrap(){
        sdkWrapListener = new ISDKWrapListener(){
          @Override
          public void onInitResult(int code,String msg){
              // Code 16 is treated as init success and clears the retry count. A login the page
              // requested earlier is started now, unless an update is running.
              if(code == 16){
                  initSucFlag = true;
                  reInitTimes = 0;
                  if(!loginSucFlag && !isUpdate)
                  {
                      runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              SdkWrap.getInstance().login();
                          }
                      });
                  }
              }else{
                  // Back-off by attempt: counts 0 and 1 wait 500 ms, 2 and 3 wait 1500 ms. So four
                  // failures retry, and the fifth shows the "init" reconnect dialog without
                  // retrying.
                  if(reInitTimes <= 1)
                    connectDelay = 500;
                  else if(reInitTimes > 1  && reInitTimes <= 3) connectDelay = 1500;
                  else{
                      runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                            showReconnectTip( "init");
                          }
                      });
                      return;
                  }
                  reInitTimes++;
                  // The wait runs on a new thread so the SDK callback thread is not blocked. The
                  // delay is read from the shared field after the counter has been updated.
                  new Thread(new Runnable() {
                      @Override
                      public void run() {
                          try {
                              Thread.sleep(connectDelay);
                              SdkWrap.getInstance().InitSDK();
                          } catch (InterruptedException e) {
                              e.printStackTrace();
                          }
                      }
                  }).start();
                  // Keeps code 2 login requests deferred until a later init succeeds.
                  initSucFlag = false;
              }
          }

          @Override
          public void onLoginResult(int code,String msg){
              GameUtils.log("game login result :" + code);
              // Success needs code 18 and a non-null msg. msg is forwarded to the page wrapped by
              // getGameData.
              if(code == 18 && msg != null)
              {
                  loginSucFlag = true;
                  sendMsg2Game(getGameData(msg));
              }
              else {
                  loginSucFlag = false;
                  // Only code 19 triggers retries. Any other failure just leaves loginSucFlag
                  // false, so the next init success tries login again.
                  if(code == 19){//登陆失败时延时重新调登陆，多次失败后弹出重连提示
                      // Same schedule as init: 500 ms twice, 1500 ms twice, then the "login"
                      // reconnect dialog.
                      if(reLoginTimes <= 1)
                          loginConnectDelay = 500;
                      else if(reLoginTimes > 1  && reLoginTimes <= 3) loginConnectDelay = 1500;
                      else{
                          runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  showReconnectTip( "login");
                              }
                          });
                          return;
                      }
                      reLoginTimes++;
                      new  Thread(new Runnable() {
                          @Override
                          public void run() {
                              try {
                                  Thread.sleep(loginConnectDelay);
                                  SdkWrap.getInstance().login();
                              } catch (Exception e) {
                                  e.printStackTrace();
                              }
                          }
                      }).start();
                  }
              }
          }

          @Override
          public void onSwitchAccount(){
              // Tells the page to log out, then resumes the web view, which onPause may have left
              // running or paused during the switch.
              sendMsg2Game(Gloable.LOGOUT_GAME);
              gameWebView.onResume();
          }

          @Override
          public void onLogout(){

          }

          @Override
          public void onPayResult(int code){

          }


        };
        SdkWrap.getInstance().init(MainActivity.this,sdkWrapListener);
    }



    /**
     * The flag chooses what OK retries. "init" and "login" reset their counter and retry that SDK
     * step; any other value reruns the network check and game start. Cancel finishes the activity
     * and exits with status 0.
     */
    public void showReconnectTip(final String flag)
    {
        final ConnectNetTip connectNetTip = new ConnectNetTip(MainActivity.this);

        connectNetTip.setYesOnclickListener(new  ConnectNetTip.onOkClickListener() {
            @Override
            public void onOKClick() {
                connectNetTip.dismiss();
                if(flag.equals("init")){
                    reInitTimes = 0;
                    SdkWrap.getInstance().InitSDK();
                }
                else if(flag.equals("login")){
                    reLoginTimes = 0;
                    SdkWrap.getInstance().login();
                }
                else
                    checkNetAndStart();
            }
        });

        connectNetTip.setNoOnclickListener(new ConnectNetTip.onNoClickListener() {
            @Override
            public void onNoClick() {
                connectNetTip.dismiss();
                finish();
                System.exit(0);
            }
        });
        connectNetTip.show();
    }

    /**
     * Runs on a background thread because startGame makes a blocking HTTP post. The dialog is
     * posted back to the UI thread.
     */
    public void checkNetAndStart(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(GameUtils.systemNetworkConnected(MainActivity.this))
                {
                    startGame();
                }
                else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showReconnectTip("internet");
                        }
                    });
                }
            }
        }).start();
    }
    /**
     * The Handler is built without a Looper on the thread running onCreate, so every case below
     * runs on the main thread. That is required by the clipboard, view and WebView calls.
     */
    public void initSdkHandle(){
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what){
                    // Login runs only after init succeeded and with no update in progress.
                    // Otherwise the request is recorded through loginSucFlag, and onInitResult
                    // carries it out later.
                    case 2:{
                        if(initSucFlag && !isUpdate)
                        {
                            SdkWrap.getInstance().login();
                        }else loginSucFlag = false;
                        break;
                    }
                    case 3: {
                        break;
                    }

                    // Marks login as not pending so a later init success does not start a second
                    // login. It also keeps the web view from pausing during the switch.
                    case 4: {
                        SdkWrap.getInstance().switchAccount();
                        ON_GAME_SWITCH = true;
                        loginSucFlag = true;
                        break;
                    }

                    // A missing "info" entry reaches the SDK as an empty string rather than null.
                    case 6: {
                        String callback=message.getData().getString("callback");
                        SdkWrap.getInstance().pay(callback,message.getData().getCharSequence("info","").toString());
                        break;
                    }

                    case 7: {
                        runBlackFlashImage();
                        break;
                    }

                    // Stores currency from "moneyType", or "USD" when that text is absent, and
                    // stores the orders object. A parse error skips the steps after it, but a
                    // reply is still sent. The reply is callback('...') with auditState,
                    // packageId, appVer and deviceId as JSON text; for callback f it is
                    // javascript:f('{...}').
                    case 8: {
                        appInfoCallback = message.getData().getString("callback");
                        String msgInfoJsonStr = message.getData().getString("info");
                        JSONObject msgInfoJson = null;
                        try {
                            msgInfoJson = new JSONObject(msgInfoJsonStr);
                            if(msgInfoJsonStr.contains("moneyType")) {
                              String moneyType = msgInfoJson.getString("moneyType");
                              Gloable.appinfo.put("currency", moneyType);
                            }else Gloable.appinfo.put("currency", "USD");
                            Gloable.orders = msgInfoJson.getJSONObject("orders");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        appInfo = new JSONObject();
                        try {
                            appInfo.put("auditState", Gloable.appinfo.get("auditState"));
                            appInfo.put("packageId", Gloable.appinfo.get("packageId"));
                            appInfo.put("appVer", GameUtils.getAppVersion(MainActivity.this));
                            appInfo.put("deviceId", GameUtils.getDeviceID(MainActivity.this));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String appInfoJsStr = "javascript:"+appInfoCallback+"('"+appInfo.toString()+"')";
                        sendMsg2Game(appInfoJsStr);
                        break;
                    }
                    // Codes 9, 10 and 11 only forward the payload, or nothing, to
                    // WebViewUrlProtocol.
                    case 9: {
                        WebViewUrlProtocol.setBaseUrl(message.getData().getString("info"));
                        break;
                    }

                    case 10: {
                        WebViewUrlProtocol.setupNewFileCfg(message.getData().getString("info"));
                        break;
                    }
                    case 11: {
                        WebViewUrlProtocol.clearLResCache();
                        break;
                    }
                    // Builds two resource URLs from the page's JSON. For baseUrl B, jsVersion 3,
                    // curLang en and protoVersion 5 they are B/client/3/main.js and
                    // B/proto/en/5/data.ss. A missing key throws, so setupJsFileCfg is skipped,
                    // although base_url may already be stored.
                    case 12: {
                        String jsonMsg = message.getData().getString("info");
                        JSONObject jsonObject;
                        String jsUrl = "";
                        String dataUrl = "";
                        try {
                            jsonObject = new JSONObject(jsonMsg);
                            String base = jsonObject.getString("baseUrl");
                            Gloable.appinfo.put("base_url", base);
                            StringBuffer jsf = new StringBuffer(base);
                            jsf.append("/client/").append(jsonObject.getString("jsVersion")).append("/main.js");
                            StringBuffer dataf = new StringBuffer(base);
                            String lange = jsonObject.getString("curLang");
                            dataf.append("/proto/").append(lange+  "/").append(jsonObject.getString("protoVersion")).append("/data.ss");
                            jsUrl = jsf.toString();
                            dataUrl = dataf.toString();
                            WebViewUrlProtocol.setupJsFileCfg(jsUrl, dataUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // Does nothing without a callback name. Only the first clip item is read, and
                    // an empty clipboard yields an empty string.
                    case 13: {
                        try {
                            String callback = message.getData().getString("callback");
                            if(callback != null && callback.length() > 0)
                            {
                                ClipboardManager c=(ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData d=c.getPrimaryClip();
                                String clipboardString = d != null ? d.getItemAt(0).coerceToText(MainActivity.this).toString() : "";
                                // 剪贴板内容作为转义后的字符串字面量传给js
                                String clipboardStringJsStr = "javascript:"+callback+"("+JSONObject.quote(clipboardString)+")";
                                sendMsg2Game(clipboardStringJsStr);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }

                    // Empty or null text leaves the clipboard unchanged. Otherwise it is stored as
                    // plain text with the label "text".
                    case 14: {
                        String clipboardMsg = message.getData().getString("info");
                        if(clipboardMsg != null && clipboardMsg.length() > 0)
                        {
                            ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clipData = ClipData.newPlainText("text", clipboardMsg);
                            clipboardManager.setPrimaryClip(clipData);
                        }
                        break;
                    }

                    // The raw payload always goes to the SDK first. Parsing only decides whether
                    // to bind a push account. The key is spelled "evenType", and value 7 binds
                    // role_id. A parse error skips only the binding.
                    case 15:{
                        SdkWrap.getInstance().analysisLogEvent(message.getData().getCharSequence("info","").toString());
                        try {
                            JSONObject jsonObject= new JSONObject(message.getData().getCharSequence("info","").toString());
                            int eventType = jsonObject.getInt("evenType");
                            if(eventType == 7){
                                String role_id = jsonObject.getString("role_id");
                                XGPushManager.bindAccount(getApplicationContext(),role_id);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }

                    // Replies with the device language wrapped in single quotes, for example
                    // f('en') for callback f.
                    case 23: {
                        appInfoCallback = message.getData().getString("callback");
                        String language = GameUtils.getLocalLanguage(MainActivity.this.getApplicationContext());
                        String appInfoJsStr = "javascript:"+appInfoCallback+"('"+language+"')";
                        sendMsg2Game(appInfoJsStr);
                        break;
                    }

                    case 24:{
                        SdkWrap.getInstance().closeUserCenter();
                        break;
                    }
                    // System.exit ends the process, so the break after it is never reached.
                    case 25:{
                        finish();
                        System.exit(0);
                        break;
                    }
                }
                // Returning false passes the message on to the Handler's own handleMessage, which
                // does nothing for a plain Handler.
                return false;
            }
        };
        mHandler = new Handler(callback);
    }

    /**
     * The order matters: the audit may replace gameUrl and set isUpdate before the page loads and
     * the SDK initialises.
     */
    private void startGame(){
        requestAuditAndUpdate();
        webLoadGame();
    }

    /**
     * A TreeMap sends the form fields in sorted key order. A null or empty reply skips the block,
     * keeping the config gameUrl and leaving auditState unset.
     */
    private void requestAuditAndUpdate(){
        TreeMap<String, String> map = new TreeMap<>();
        map.put(Gloable.APP_ID, Gloable.appinfo.get("packageId"));
        map.put("version", GameUtils.getAppVersion(MainActivity.this));
        map.put("sub_pkg_id", Gloable.appinfo.get("subPkgId"));
        String resultJson = GameUtils.sendPost(Gloable.appinfo.get("auditUrl"), map, 3,"form");
        if(resultJson == null)
            return;
        if (!resultJson.isEmpty()) {
            try {
                JSONObject json = new JSONObject(resultJson);
                int state = json.getInt("status");
                // Only status 0 with a non-empty url replaces the page address. Every parsed
                // status is stored as text in auditState, which code 8 later reports.
                if (state == 0) {
                    String url = json.getString("url");
                    if(url != null && !url.isEmpty()) Gloable.appinfo.put("gameUrl", url);
                }
                Gloable.appinfo.put("auditState", String.valueOf(state));

                // An update needs updateSwitch "true" in config, update_type from 1 to 3, a
                // non-empty url and version, and checkUpdate to agree. A missing JSON field throws
                // and is only logged.
                if(!Gloable.appinfo.containsKey("updateSwitch")) return;
                String updateSwitch = Gloable.appinfo.get("updateSwitch");
                if(!updateSwitch.equals("true")) return;
                int updateType = json.getInt("update_type");
                if(updateType < 1
                        || updateType > 3)
                    return;
                String updateUrl = json.getString("update_url");
                String updateVersion = json.getString("update_version");
                if (updateUrl != null && updateVersion != null)
                {
                    if(!updateUrl.isEmpty() && !updateVersion.isEmpty())
                    {
                        AppUpdate appUpdate = new AppUpdate(MainActivity.this);
                        if(AppUpdate.checkUpdate(MainActivity.this, updateVersion, false))
                        {
                            // The download-complete receiver is registered before run starts the
                            // download, so the completion broadcast is not missed.
                            registerReceiver(appUpdate, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));//监听文件下载是否完成
                            appUpdate.run(resultJson);
                            isUpdate = true;
                        }
                    }
                }
            } catch (JSONException e) {
                GameUtils.log("request audit error : get json data error ->" + e);
            }

        }

    }

    /**
     * Order: an old view is detached and cleared if checkWebgl is set, the new view gets mHandler,
     * it is added full size, then loading starts. The "&t=" timestamp makes each load's URL
     * distinct, and assumes gameUrl already has a query string, as getGameUrl's does.
     */
    private void loadWebView(IGameWebView igwv) {
        if(checkWebgl) {
            webViewContentLinearLayout.removeView((View)gameWebView);
            ((GameSysWebView) gameWebView).clearHistory();
            ((GameSysWebView) gameWebView).clearCache(true);
        }
        gameWebView = igwv;
        gameWebView.setHandler(mHandler);
        webViewContentLinearLayout=findViewById(R.id.gameX5WebViewContent);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webViewContentLinearLayout.addView((View)igwv, layoutParams);
        String gameUrl =  Gloable.appinfo.get("gameUrl") ;
        gameWebView.loadUrl((new StringBuffer(gameUrl)).append("&t=").append(System.currentTimeMillis()).toString());
    }

    /**
     * Reuses an existing web view if there is one. SDK init follows the page load on the same UI
     * pass, so gameWebView is set before SDK callbacks reach sendMsg2Game.
     */
    private void webLoadGame(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gameWebView == null)
                {
                    loadWebView(new GameSysWebView(MainActivity.this));
                }
                else loadWebView(gameWebView);
                MainActivity.this.initSdkWrap();
            }
        });
    }

    /**
     * Every script call goes through the UI thread, and gameWebView must already exist when it
     * runs.
     */
    private void sendMsg2Game(final  String callJsStr){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameWebView.evaluateJavascript0(callJsStr);
            }
        });
    }

    /**
     * Quotes msg as a JavaScript string literal. For msg {"a":1} the result is
     * LOGIN_GAME("{\"a\":1}") with Gloable.LOGIN_GAME as the function text.
     */
    public String getGameData(String msg)
    {
        return  Gloable.LOGIN_GAME+"("+JSONObject.quote(msg)+")";
    }

    /**
     * Fades the splash from transparent to opaque over 300 ms. setFillAfter keeps it opaque after
     * the animation, and the listener does nothing.
     */
    private void runBrightFlashImage(){
        flashImage = findViewById(R.id.flashImage);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        flashImage.startAnimation(alphaAnimation);
    }

    /**
     * Called for code 7. It detaches the splash from its parent, and a second call finds no view
     * and returns.
     */
    private void runBlackFlashImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView flashImageV = findViewById(R.id.flashImage);
                if(flashImageV != null)
                {
                    ViewGroup parent = (ViewGroup) flashImageV.getParent();
                    if(parent == null || !(parent instanceof ViewGroup)) return;
                    parent.removeView(flashImageV);
                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkWrap.getInstance().onStart();
    }

    /**
     * The web view is paused only when the SDK float is hidden and no account switch is in
     * progress.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SdkWrap.getInstance().onPause();
        if(!SdkWrap.isShowFloat)
            if(gameWebView!=null && !ON_GAME_SWITCH)
                gameWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ON_GAME_SWITCH = false;
        SdkWrap.getInstance().onResume();
        if(gameWebView != null)
            gameWebView.onResume();
    }

    @Override
    protected void onStop() {
        SdkWrap.getInstance().onStop();
        super.onStop();
    }

    /**
     * Pending messages are dropped before teardown so no handler case runs against a destroyed SDK
     * or web view.
     */
    @Override
    protected void onDestroy() {
        deleteDownlist();
        if (null != mHandler){
            mHandler.removeCallbacksAndMessages(null);
        }
        SdkWrap.getInstance().onDestroy();
        if (gameWebView != null)
            gameWebView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkWrap.getInstance().onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        SdkWrap.getInstance().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        SdkWrap.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Does not call super. Back is handed entirely to the SDK's exit flow.
     */
    @Override
    public void onBackPressed() {
        SdkWrap.getInstance().onExit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        SdkWrap.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);

    }
    /**
     * For each recorded path that exists, a path containing main.js clears the stored gameVer and
     * one containing data.ss clears dataVer, then the file is deleted. Every entry is then removed
     * from the list.
     */
    public void deleteDownlist()
    {
        if(writeflist.size() <= 0)
            return;
        for (Iterator<HashMap<String, Integer>> iterator = writeflist.iterator();iterator.hasNext();)
        {
            HashMap<String, Integer>  filemap= iterator.next();
            for( Map.Entry<String,Integer> entry  :filemap.entrySet())
            {
                String fileName = entry.getKey();
                File file = new File(fileName);
                if(file.exists())
                {
                    if(fileName.contains("main.js"))
                        GameUtils.setCodeAndData(this,"gameVer","");
                    else if(fileName.contains("data.ss"))
                        GameUtils.setCodeAndData(this,"dataVer","");
                    file.delete();
                }
            }
            iterator.remove();
        }
        writeflist.clear();
    }
}
