/*
 * Shows a splash screen that fades the logo in over two seconds and then routes the app. When the
 * fade starts, the first stored user, if any, is loaded with all stored pay channels and made the
 * session user. When the fade ends, the screen opens LoginActivity if no user was found; otherwise
 * it sets the crash-report user id and opens MainActivity. Either way it then finishes.
 */
package cn.belbeno.paypos.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;

import cn.belbeno.paypos.KApplication;
import cn.belbeno.paypos.MainActivity;
import cn.belbeno.paypos.R;
import cn.belbeno.paypos.model.PayChannel;
import cn.belbeno.paypos.model.User;
import cn.belbeno.paypos.view.statusbar.StatusBarCompat;

import com.tencent.bugly.Bugly;

import java.util.List;

public class LauncherActivity extends BaseActivity {

    private ImageView logoView;
    private User currentUser;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.white));
        logoView = (ImageView)findViewById(R.id.launcher_image);

        // permitAll lifts every StrictMode thread check, such as disk or network use, on the main
        // thread from here on.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        AlphaAnimation fadeIn = new AlphaAnimation(0.1f, 1.0f);
        fadeIn.setDuration(2000);
        logoView.startAnimation(fadeIn);
        fadeIn.setAnimationListener(new AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                // Loading happens at animation start, before onAnimationEnd reads currentUser to
                // choose the next screen.
                List<User> users = dbHelper.getAllUsers();
                if(users!=null&&users.size()>0){
                    // Only the first stored user is used; any others are ignored.
                    currentUser=users.get(0);
                    List<PayChannel> channels = dbHelper.getAllPayChannels();
                    currentUser.setChannels(channels);
                    setUser(currentUser);
                }

            }

            @Override public void onAnimationRepeat(Animation animation) {

            }

            @Override public void onAnimationEnd(Animation animation) {
                Intent intent = new Intent();
                if(currentUser==null){
                    intent.setClass(LauncherActivity.this, LoginActivity.class);
                }else {
                    Bugly.setUserId(KApplication.getInstance(),currentUser.getLoginName());
                    intent.setClass(LauncherActivity.this, MainActivity.class);
                }

                startActivity(intent);
                // Finishing keeps the splash off the back stack.
                finish();
            }
        });
    }

}
