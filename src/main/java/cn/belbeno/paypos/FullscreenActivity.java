/*
 * Shows a fullscreen layout whose controls bar hides itself after a delay and comes back when the
 * content is tapped. The helper built in onCreate does the actual show and hide, and its listener
 * slides the controls bar in or out. The handler and hideControlsRunnable are shared by every path
 * that delays a hide. onCreate must create the helper before onPostCreate queues the first hide,
 * because the runnable calls it.
 */
package cn.belbeno.paypos;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import cn.belbeno.paypos.activity.LoginActivity;
import cn.belbeno.paypos.util.VisibilityToggleHelper;

public class FullscreenActivity extends Activity {
    private VisibilityToggleHelper visibilityToggle;

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Touching the button restarts the 3000 ms countdown. Returning false leaves the touch
            // unconsumed, so the button's click listener still fires.
            scheduleHide(3000);
            return false;
        }
    };

    private Button dummyButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        final View controlsView = findViewById(R.id.fullscreen_content_controls);
        final View contentView = findViewById(R.id.fullscreen_content);
        dummyButton = (Button) findViewById(R.id.dummy_button);
        // Opens the login screen. This activity stays on the back stack.
        dummyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(FullscreenActivity.this,LoginActivity.class);
                FullscreenActivity.this.startActivity(intent);

            }
        });
        visibilityToggle=VisibilityToggleHelper.create(this,contentView, 6);
        visibilityToggle.init();
        visibilityToggle.setOnVisibilityChangeListener(new VisibilityToggleHelper.VisibilityChangeListener() {
            // Both values are cached lazily, with zero meaning "not read yet". If the controls
            // have not been laid out, getHeight still returns 0, so the height is read again on
            // the next call.
            int shortAnimTime;
            int controlsHeight;
            @TargetApi(13)
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    if (controlsHeight == 0) {
                        controlsHeight = controlsView.getHeight();
                    }
                    if (shortAnimTime == 0) {
                        shortAnimTime = getResources().getInteger(
                                android.R.integer.config_shortAnimTime);
                    }
                    // Hiding moves the controls down by their own height, off the bottom edge.
                    // Showing returns them to offset 0.
                    controlsView.animate()
                            .translationY(visible ? 0 : controlsHeight)
                            .setDuration(shortAnimTime);
                } else {
                    // If the ViewPropertyAnimator APIs aren't
                    // available, simply show or hide the in-layout UI
                    // controls.
                    controlsView.setVisibility(visible ? View.VISIBLE : View.GONE);
                }

                // Only a show starts a new countdown. A hide needs no follow-up.
                if (visible) {
                    // Schedule a hide().
                    scheduleHide(3000);
                }
            }
        });
        // A tap anywhere on the content flips between shown and hidden.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                visibilityToggle.toggle();
            }
        });
        // Touching the button postpones hiding the controls.
        findViewById(R.id.dummy_button).setOnTouchListener(touchListener);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Trigger the initial hide() shortly after the activity has been
        // created, to briefly hint to the user that UI controls
        // are available.
        scheduleHide(100);
    }

    /**
     * Removing the pending runnable first means repeated calls reset the timer instead of stacking
     * hides. The last call's delay wins.
     */
    private void scheduleHide(int millis) {
        // Schedule a runnable to remove the status and navigation bar after a delay
        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, millis);
    }

    //控件延迟隐藏handler
    Handler handler=new Handler();

    //定时隐藏状态栏及设置布局线程
    Runnable hideControlsRunnable=new Runnable() {
        @Override
        public void run() {
           // Runs on the thread that built the handler. That is the main thread, since field
           // initializers run while the activity is constructed.
           visibilityToggle.hide();
        }
    };
}
