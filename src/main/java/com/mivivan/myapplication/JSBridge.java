/*
 * Exposes methods that page JavaScript can call on a WebView, and turns each call into a Message
 * posted to a Handler. The Handler is supplied later through setHandler. Most methods log the
 * call, then pass their callback name and payload to sendMessage with a fixed what code, so the
 * real work runs on the Handler's thread rather than the JavaScript bridge thread. Until
 * setHandler runs, calls through sendMessage are dropped silently. closeUserCenter and exitGame
 * post directly instead. curLanguage is the one method that also returns a value synchronously.
 */
package com.mivivan.myapplication;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

public class JSBridge {

	/**
	 * Used only by curLanguage to look up the device language.
	 */
	private Context mContext=null;
	/**
	 * Receives every posted message. It stays null until setHandler is called.
	 */
	private Handler mHandler=null;
	
    public JSBridge(Context context) 
    {
    	mContext=context;
    }
  
    
    @JavascriptInterface
    public void login(String func_callback,String info )
    {
    	 GameUtils.log("--on Android login");
    	 sendMessage(func_callback,info,2);
    }
    
   
    
    
    @JavascriptInterface
    public void logout(String func_callback,String info)
    {
    	GameUtils.log("--on Android SdkLogout");
    	sendMessage(func_callback,info,3);
    }
    
    @JavascriptInterface
    public void switchAccount(String func_callback,String info)
    {
    	GameUtils.log("--on Android switchAccount");
    	sendMessage(func_callback,info,4);

    }
    
    @JavascriptInterface
    public void pay(String func_callback,String info)
    {
    	 GameUtils.log("--on Android pay:"+info);
    	 sendMessage(func_callback,info,6);
    }
    
    
    @JavascriptInterface
    public void appinfo(String func_callback,String info)
    {
    	 GameUtils.log("--on Android appinfo");
    	sendMessage(func_callback,info,8);
    	 
    }
    @JavascriptInterface
    public void splashFinish(String func_callback,String info)
    {
          GameUtils.log("--on Android splashFinish ");
          sendMessage(func_callback,info,7);
    }
    
    @JavascriptInterface
    public void analysisLogEvent(String func_callback,String info)
    {
          GameUtils.log("--on Android analysisLogEvent:"+info);
          sendMessage(func_callback,info,15);
    	
    }
    
    /**
     * Answers twice: the value is returned to the caller at once, and code 23 makes the activity's
     * handler call the JavaScript callback with the same language.
     */
    @JavascriptInterface
    public String curLanguage(String func_callback,String info)
    {
          GameUtils.log("--on Android Language:"+info);
          sendMessage(func_callback,info,23);
          return GameUtils.getLocalLanguage(mContext);        
    }
    /**
     * Posts what 24 with no Bundle and ignores the callback argument. It uses mHandler without the
     * null guard in sendMessage, so setHandler must have run first.
     */
    @JavascriptInterface
    public void closeUserCenter(String callback)
    {
          GameUtils.log("--on Android CloseUserCenter");
          Message message = Message.obtain();					
          message.what=24;			
          mHandler.sendMessage(message);
    }
    
    @JavascriptInterface
    public void urlBase(String func_callback,String info)
    {
          GameUtils.log("--on Android baseUrl ");
          sendMessage(func_callback,info,9);
    }
    
    @JavascriptInterface
    public void md5Cfg(String func_callback,String info)
    {
          GameUtils.log("--on Android md5Cfg ");
          sendMessage(func_callback,info,10);
    }
    
    
    /**
     * No payload is sent, so the handler sees a null "info" entry.
     */
    @JavascriptInterface
    public void clearLResCache(String func_callback)
    {
          GameUtils.log("--on Android clearLResCache ");
          sendMessage(func_callback,null,11);
    }
    
    /**
     * Code 13 makes the receiver read the clipboard and call func_callback with its text.
     */
    @JavascriptInterface
    public void getClipboarTxt(String func_callback)
    {
          sendMessage(func_callback,null,13);
    }
    @JavascriptInterface
    public void setClipboarTxt(String func_callback,String info)
    {
          sendMessage(func_callback,info,14);
    }
    
    @JavascriptInterface
    public void codeCfg(String func_callback,String info)
    {
         
          GameUtils.log("--on Android codeCfg:"+info);
          sendMessage(func_callback,info,12);
    	
    }
    /**
     * Posts what 25 with no data, again straight to mHandler, so setHandler must already have run.
     */
    @JavascriptInterface
    public void exitGame(String callback)
    {

        Message message = Message.obtain();
        message.what=25;
        mHandler.sendMessage(message);

    }

    /**
     * Message.obtain takes a pooled Message rather than allocating one. The "callback" and "info"
     * keys are the names the activity's handler reads back.
     */
    private void  sendMessage(String func_callback ,String info,int what)
    {
    	if(mHandler == null)
    		return;
    	Message message = Message.obtain();
    	Bundle data = new Bundle();
    	data.putString( "callback", func_callback);
    	data.putString("info", info);
    	message.what=what;
    	message.setData(data);
    	mHandler.sendMessage(message);
    }
    
    public void setHandler(Handler hand)
    {
    	mHandler=hand;
    }
 
	public Handler getHandler()
	{
		return mHandler;
	}

}
