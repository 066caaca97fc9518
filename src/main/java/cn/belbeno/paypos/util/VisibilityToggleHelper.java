package cn.belbeno.paypos.util;

import android.app.Activity;
import android.view.View;

/**
 * 通过 anchorView 的系统 UI 标志显示/隐藏状态栏和导航栏，并通知监听者。
 */
public class VisibilityToggleHelper {

    public interface VisibilityChangeListener {
        void onVisibilityChanged(boolean visible);
    }

    private View anchorView;
    private int hideFlags;
    private boolean visible = true;
    private VisibilityChangeListener listener;

    private VisibilityToggleHelper(View anchorView, int hideFlags) {
        this.anchorView = anchorView;
        this.hideFlags = hideFlags;
    }

    /** flags：2 = 全屏，4 = 同时隐藏导航栏（6 = 两者） */
    public static VisibilityToggleHelper create(Activity activity, View anchorView, int flags) {
        return new VisibilityToggleHelper(anchorView, View.SYSTEM_UI_FLAG_FULLSCREEN
                | ((flags & 4) != 0 ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : 0));
    }

    /** 系统自行显示状态栏（如用户触摸屏幕）时同步状态 */
    public void init() {
        anchorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int flags) {
                if (!visible && (flags & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    setVisible(true);
                }
            }
        });
    }

    public void setOnVisibilityChangeListener(VisibilityChangeListener listener) {
        this.listener = listener;
    }

    public void toggle() {
        setVisible(!visible);
    }

    public void hide() {
        setVisible(false);
    }

    private void setVisible(boolean visible) {
        this.visible = visible;
        anchorView.setSystemUiVisibility(visible ? 0 : hideFlags);
        if (listener != null) {
            listener.onVisibilityChanged(visible);
        }
    }
}
