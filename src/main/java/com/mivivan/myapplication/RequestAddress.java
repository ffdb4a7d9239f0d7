/*
 * Holds the fixed login-server endpoint strings for audit state, login verification and orders,
 * each ending with a trailing slash.
 */
package com.mivivan.myapplication;

/**
 * Has only static constants, so callers read the addresses directly without creating an instance.
 */
public class RequestAddress {

    /**
     * 获取审核状态地址
     */
    public static final String auditStateUrl = "https://login.game-server.example/login-server/audit/";

    /**
     * 验证登录数据地址
     */
    public static final String verifyLoginUrl = "https://login.game-server.example/login-server/login/";

    /**
     * 订单地址
     */
    public static final String getOrderUrl = "https://login.game-server.example/login-server/order/";
}
