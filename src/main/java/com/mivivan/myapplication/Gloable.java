/*
 * Process-wide static state: the appinfo map filled from the bundled config and at runtime, the
 * order id map, a debug flag, and fixed strings used for the audit request and the page's login
 * and logout callbacks.
 */
package com.mivivan.myapplication;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Gloable {
    // 配置（assets/appinfo.json）及运行时的值
    public static Map<String, String> appinfo = new HashMap<>();
    // 商品id -> 商店商品id，由游戏的appinfo调用设置
    public static JSONObject orders = new JSONObject();
    public static boolean debug = false;
    // 审核请求中包id的键
    public static final String APP_ID = "app_id";
    // 游戏的登录回调，调用时追加 ('json')
    public static final String LOGIN_GAME = "javascript:onLogin";
    // 通知游戏账号已注销
    public static final String LOGOUT_GAME = "javascript:onLogout()";
}
