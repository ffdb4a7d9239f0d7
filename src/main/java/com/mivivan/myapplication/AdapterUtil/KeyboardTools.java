/*
 * Keeps the first child of the activity's content frame sized to the window's visible area, so a
 * full-screen layout shrinks to sit above the soft keyboard. assistActivity registers a
 * global-layout listener. On each layout pass, the listener measures the visible display frame and
 * resets the child's height only when that height differs from the last one applied.
 */
package com.mivivan.myapplication.AdapterUtil;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

// 全屏窗口下软键盘弹出时，让游戏视图保持在键盘之上
public class KeyboardTools {
    private final View mChildOfContent;
    /**
     * Starts at 0, so the first nonzero measurement is always applied.
     */
    private int usableHeightPrevious;

    /**
     * The registered listener holds the new instance, so callers need not keep a reference.
     */
    public static void assistActivity(Activity activity) {
        new KeyboardTools(activity);
    }

    private KeyboardTools(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        // The comparison matters because requestLayout triggers another global layout. Without it,
        // each pass would request yet another.
        if (usableHeightNow != usableHeightPrevious) {
            ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
            params.height = usableHeightNow;
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
