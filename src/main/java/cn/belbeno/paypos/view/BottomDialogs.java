/*
 * Shows a full-width dialog pinned to the bottom of the screen and uses its single button to start
 * the logout flow. onBackPressed builds the dialog, and its button calls sendLogoutRequest, which
 * asks the server to log the current user out through AppActionImpl.logout. On success the locally
 * stored users and pay channels are deleted and LoginActivity is started. On failure
 * showLogoutDialog asks whether to quit anyway, and its yes button does the same local cleanup
 * without the server. Every listener and callback keeps the passed Activity and uses it later.
 */
package cn.belbeno.paypos.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belbeno.paypos.KApplication;
import cn.belbeno.paypos.R;
import cn.belbeno.paypos.codes.PayHelper;
import cn.belbeno.paypos.action.AppActionImpl;
import cn.belbeno.paypos.action.Callback;
import cn.belbeno.paypos.activity.LoginActivity;

public class BottomDialogs {

    public static void onBackPressed(final Activity activity) {
        final Dialog dialog = new Dialog(activity,R.style.dialog_bottom_full);

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_return, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_exit_icon);
        TextView tv = (TextView) view.findViewById(R.id.tv_exit_content);
        Button btn = (Button) view.findViewById(R.id.return_btn);

        // The message is a literal set in code, saying the password was changed successfully.
        tv.setText("密码修改成功");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the request goes out, so it is already gone when
                // either callback runs; a failure opens a separate dialog.
                dialog.dismiss();
                sendLogoutRequest(activity);
            }
        });

        dialog.setContentView(view);
        // With both flags off, neither an outside touch nor the back key closes the dialog, so the
        // button is the only way out and it always leads to the logout request.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_bottom_animation);

        // The width fills the screen and the height fits the inflated layout, so with bottom
        // gravity the sheet spans the whole bottom edge.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }


    /**
     * This is a centered yes/no prompt shown when the server logout fails. The left button (No)
     * only closes it. The right button (Yes) clears the local data and opens LoginActivity anyway.
     */
    public static void showLogoutDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.dialog_common_style);

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_common, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_message);
        Button btn_left = (Button) view.findViewById(R.id.btn_left);
        Button btn_right = (Button) view.findViewById(R.id.btn_right);

        tv.setText("用户注销失败，是否继续退出程序？");
        btn_left.setText("否");
        btn_right.setText("是");

        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                KApplication.getInstance().getDbHelper().deleteAllUsers();
                KApplication.getInstance().getDbHelper().deleteAllPayChannels();
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
            }
        });

        dialog.setContentView(view);
        dialog.show();
        // Although it is set after show(), the flag still blocks the back key, so the two buttons
        // remain the only exits.
        dialog.setCancelable(false);

        Display d = activity.getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        Point point = PayHelper.getDisplaySize(d);
        // The casts truncate: on a 1080x1920 display, 1920 * 0.25 = 480.0 gives 480 and 1080 * 0.8
        // = 864.0 gives 864.
        layoutParams.height = (int)(point.y * (0.25));
        layoutParams.width = (int)(point.x * (0.8));

        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
    }

    static void sendLogoutRequest(final Activity activity) {
        final AppActionImpl appAction = new AppActionImpl(activity);
        // The id and login name come from the application-wide current user, and the numeric id is
        // sent as its string form.
        String userId = String.valueOf(KApplication.getInstance().getUser().getUserId());
        String loginName = KApplication.getInstance().getUser().getLoginName();
        appAction.logout(userId, loginName, new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // Both local tables are cleared before LoginActivity starts.
                KApplication.getInstance().getDbHelper().deleteAllUsers();
                KApplication.getInstance().getDbHelper().deleteAllPayChannels();
                Intent intent = new Intent();
                intent.setClass(activity, LoginActivity.class);
                activity.startActivity(intent);
            }

            @Override
            public void onFailure(String errorCode, String message) {
                // errorCode and message are not displayed; the user only gets the quit-anyway
                // prompt.
                showLogoutDialog(activity);
            }
        });
    }

}
