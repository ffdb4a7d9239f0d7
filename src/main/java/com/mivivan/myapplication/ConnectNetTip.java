/*
 * A dialog shown after a network failure that offers retry or exit. Callers supply the two
 * listeners, which the layout's yes and no buttons call on tap. Back and outside touches cannot
 * dismiss it. Neither button handler dismisses the dialog itself, so closing it is left to the
 * listeners.
 */
package com.mivivan.myapplication;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.gjyxfz.lky.R;

// 网络连接失败提示：重试 / 退出
public class ConnectNetTip extends Dialog {
    private onOkClickListener yesOnclickListener;
    private onNoClickListener noOnclickListener;

    public interface onOkClickListener {
        void onOKClick();
    }

    public interface onNoClickListener {
        void onNoClick();
    }

    public ConnectNetTip(Context context) {
        super(context);
    }

    /**
     * Listeners can be set before or after show, because the click handlers read the fields at tap
     * time and skip a null one.
     */
    public void setYesOnclickListener(onOkClickListener listener) {
        yesOnclickListener = listener;
    }

    public void setNoOnclickListener(onNoClickListener listener) {
        noOnclickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_net_tip);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        findViewById(R.id.net_tip_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOnclickListener != null) yesOnclickListener.onOKClick();
            }
        });
        findViewById(R.id.net_tip_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) noOnclickListener.onNoClick();
            }
        });
    }
}
