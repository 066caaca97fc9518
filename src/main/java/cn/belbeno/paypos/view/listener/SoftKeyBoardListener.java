package cn.belbeno.paypos.view.listener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, by watching the height of the window's visible
 * frame: a change of more than 200 px counts as the keyboard.
 */
public class SoftKeyBoardListener {

    public static void setListener(Activity activity, final OnSoftKeyBoardChangeListener listener) {
        final View rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect frame = new Rect();
            private int lastHeight;

            @Override
            public void onGlobalLayout() {
                rootView.getWindowVisibleDisplayFrame(frame);
                int height = frame.height();
                if (lastHeight == 0) {
                    lastHeight = height;
                } else if (lastHeight - height > 200) {
                    listener.keyBoardShow(lastHeight - height);
                    lastHeight = height;
                } else if (height - lastHeight > 200) {
                    listener.keyBoardHide(height - lastHeight);
                    lastHeight = height;
                }
            }
        });
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
