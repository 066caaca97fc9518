/*
 * Screen where the logged-in user changes their password. A button click checks the current, new
 * and confirmation fields in that order, then passes the login name and both passwords to the
 * PayApi and reports the outcome with a toast.
 */
package cn.belbeno.paypos.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.action.AppActionImpl;
import cn.belbeno.paypos.action.Callback;
import cn.belbeno.paypos.action.PayApi;
import cn.belbeno.paypos.view.BottomDialogs;
import cn.belbeno.paypos.view.statusbar.StatusBarCompat;

/**
 * 修改密码
 */
public class ResetPasswordActivity extends BaseActivity {

	/**
	 * Created in onCreate and used only by the confirm button's click handler.
	 */
	private PayApi appAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		// The toolbar must be found before it is installed as the support action bar.
		setSupportActionBar(toolbar);

	appAction = new AppActionImpl(this);
		final TextView currentPasswordEdit = (TextView) findViewById(R.id.current_password_edit);
		final TextView newPasswordEdit = (TextView) findViewById(R.id.new_password_edit);
		final TextView confirmPasswordEdit = (TextView) findViewById(R.id.confirm_password_edit);
		Button confirmPasswordBtn = (Button) findViewById(R.id.confirm_password_btn);
		
		confirmPasswordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each check runs only when every earlier field is non-empty, so only the first
				// empty field gets a warning hint, which shows because that field is empty.
				String current = currentPasswordEdit.getText().toString();
				if (TextUtils.isEmpty(current))
					currentPasswordEdit.setHint("原密码不能为空");
				else {
					String newPass = newPasswordEdit.getText().toString();
					if (TextUtils.isEmpty(newPass))
						newPasswordEdit.setHint("新密码不能为空");
					else {
						String confirmPass = confirmPasswordEdit.getText().toString();
						// The comparison is exact with no trimming, so "abc" and "abc " count as
						// different and show the mismatch toast.
						if (TextUtils.isEmpty(confirmPass))
							confirmPasswordEdit.setHint("确认密码不能为空");
						else if (newPass.equals(confirmPass))
							appAction.resetPassword(getUser().getLoginName(), current, newPass, new Callback<Void>() {
								@Override
								public void onSuccess(Void data) {
									BottomDialogs.onBackPressed(ResetPasswordActivity.this);
									Toast.makeText(ResetPasswordActivity.this, "密码修改成功", Toast.LENGTH_LONG).show();
								}
								@Override
								public void onFailure(String code, String msg) {
									// The failure code is ignored and only the message is shown.
									Toast.makeText(ResetPasswordActivity.this, msg, Toast.LENGTH_LONG).show();
								}
							});
						else
							Toast.makeText(ResetPasswordActivity.this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}
	
	@Override
	public  void initActionBar(){
		// Uses the toolbar title view assigned in onCreate.
		ActionBar actionBar = getSupportActionBar();  
		actionBar.setDisplayShowTitleEnabled(false); 
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("修改密码");
		toolbarTitle.setText("修改密码");
	}
}
