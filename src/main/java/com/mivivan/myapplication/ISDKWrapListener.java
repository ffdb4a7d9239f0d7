/*
 * Callbacks for SDK init, login and payment results, and for account-switch and logout events.
 */
package com.mivivan.myapplication;

public interface ISDKWrapListener {
    void onInitResult(int code, String msg);

    void onLoginResult(int code, String msg);

    void onSwitchAccount();

    void onLogout();

    void onPayResult(int code);
}
