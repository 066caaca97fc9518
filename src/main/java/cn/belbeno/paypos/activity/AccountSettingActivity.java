/*
 * Shows the current user's account screen. It has two labels filled from the current user, a
 * logout button and a row that opens password reset. onCreate must assign toolbar and toolbarTitle
 * before the options menu is built, because BaseActivity only calls initActionBar when toolbar is
 * non-null. initViews then reads the user and sends clicks on both views to this activity's
 * onClick.
 */
package cn.belbeno.paypos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.action.AppActionImpl;
import cn.belbeno.paypos.action.PayApi;
import cn.belbeno.paypos.view.CommonDialogs;

@Deprecated
public class AccountSettingActivity extends BaseActivity implements View.OnClickListener {
    private PayApi appAction;
    private Button logoutButton;
    private LinearLayout passwordLayout;
    private TextView loginNameView;
    private TextView userNameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        appAction = new AppActionImpl(AccountSettingActivity.this);
        initViews();
    }

    public void initViews() {
        logoutButton = (Button) findViewById(R.id.logout_btn);
        passwordLayout = (LinearLayout) findViewById(R.id.password_layout);
        
        loginNameView = (TextView) findViewById(R.id.user_login_name);
        // The login-name label gets the business name and the user-name label gets the login name.
        // getUser runs ensureLoggedIn first, which can start the login screen and finish this one
        // when no user is known.
        loginNameView.setText(getUser().getBusiName());

        userNameView = (TextView) findViewById(R.id.user_name);
        userNameView.setText(getUser().getLoginName());

        logoutButton.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
    }

    @Override
    public void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("账号设置");
        toolbarTitle.setText("账号设置");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.logout_btn) {
            // Logout is handed to the shared dialog helper rather than handled in this activity.
            CommonDialogs.onBackPressed(AccountSettingActivity.this);

        } else if (v.getId() == R.id.password_layout) {
            startActivity(new Intent(AccountSettingActivity.this, ResetPasswordActivity.class));
        }
    }

}
