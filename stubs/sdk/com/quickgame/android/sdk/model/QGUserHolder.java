/* Stand-in for the publisher SDK's login state holder (see QuickGameManager). */
package com.quickgame.android.sdk.model;

public class QGUserHolder {
    private final int stateCode;

    public QGUserHolder(int stateCode) {
        this.stateCode = stateCode;
    }

    public int getStateCode() { return stateCode; }
}
