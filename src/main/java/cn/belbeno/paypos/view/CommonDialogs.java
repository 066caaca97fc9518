/*
 * Asks for confirmation before quitting and then runs the logout flow. onBackPressed shows a
 * centered yes/no prompt, and its yes button calls sendLogoutRequest, which sends the current
 * user's id and login name to AppActionImpl.logout. On success the stored users and pay channels
 * are deleted and LoginActivity is started. On failure showLogoutDialog asks whether to quit
 * anyway, and its yes button does the same local cleanup without the server. Both dialogs take
 * their size as fractions of the display size returned by PayHelper.getDisplaySize, with x used
 * for width and y for height.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.belbeno.paypos.KApplication;
import cn.belbeno.paypos.R;
import cn.belbeno.paypos.codes.PayHelper;
import cn.belbeno.paypos.action.AppActionImpl;
import cn.belbeno.paypos.action.Callback;
import cn.belbeno.paypos.activity.LoginActivity;

public class CommonDialogs {


    /**
     * Shows the quit prompt ("Exit the program?"): the left No button only closes it, and the
     * right Yes button starts the logout.
     */
    public static void onBackPressed(final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.dialog_common_style);

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_common, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_message);
        Button btn_left = (Button) view.findViewById(R.id.btn_left);
        Button btn_right = (Button) view.findViewById(R.id.btn_right);

        tv.setText("是否退出程序？");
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
                // The prompt is dismissed before the request goes out, so a failed logout shows a
                // new dialog rather than this one.
                dialog.dismiss();
                sendLogoutRequest(activity);
            }
        });

        dialog.setContentView(view);
        dialog.show();
        // Set after show() but still in effect: the back key does not close the prompt, leaving
        // the two buttons as the only exits.
        dialog.setCancelable(false);

        Display d = activity.getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        Point point = PayHelper.getDisplaySize(d);
        // The height is a third of the display, taller than the 0.25 used by the failure dialog.
        // On a 1920-high display, 1920 * 0.33 = 633.6 is truncated by the cast to 633, and the
        // width is 1080 * 0.8 = 864.
        layoutParams.height = (int)(point.y * (0.33));
        layoutParams.width = (int)(point.x * (0.8));
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);

    }

    /**
     * Shown when the server logout fails, with the message that logout failed and a question
     * whether to quit anyway. No leaves the user on the current screen; Yes clears local data and
     * opens LoginActivity.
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
                // This is the same cleanup as the success path of sendLogoutRequest, so choosing
                // to quit ends in the same local state whether or not the server logout succeeded.
                KApplication.getInstance().getDbHelper().deleteAllUsers();
                KApplication.getInstance().getDbHelper().deleteAllPayChannels();
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
            }
        });

        dialog.setContentView(view);
        dialog.show();
        dialog.setCancelable(false);

        Display d = activity.getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        Point point = PayHelper.getDisplaySize(d);
        // On a 1080x1920 display this gives an 864x480 window.
        layoutParams.height = (int)(point.y * (0.25));
        layoutParams.width = (int)(point.x * (0.8));

        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
    }

    static void sendLogoutRequest(final Activity activity) {
        final AppActionImpl appAction = new AppActionImpl(activity);

        // The numeric user id is sent as its string form together with the login name, both read
        // from the application-wide current user.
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
                // The error details are dropped, and only the quit-anyway prompt is shown.
                showLogoutDialog(activity);
            }
        });

    }

}
