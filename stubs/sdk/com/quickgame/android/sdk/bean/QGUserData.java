/* Stand-in for the publisher SDK's signed-in user (see QuickGameManager). */
package com.quickgame.android.sdk.bean;

public class QGUserData {
    private final String uid;
    private final String token;

    public QGUserData(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() { return uid; }

    public String getdisplayUid() { return uid; }

    public String getToken() { return token; }

    public String getOpenType() { return "guest"; }

    /**
     * Fixed here, whatever the real account type.
     */
    public boolean isGuest() { return true; }
}
