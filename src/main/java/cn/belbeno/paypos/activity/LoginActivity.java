/*
 * Runs the login screen. It reads the app version, fills the account field from the first stored
 * user, starts an update check and asks for phone-state permission. A login tap checks that
 * account and password are present, adds a device identifier and the version code, and sends them
 * through PayApi. On success the callback replaces the stored users and pay channels with the
 * returned user and its channels, then opens MainActivity and finishes. The logo hides while the
 * soft keyboard is shown, and the back key does nothing.
 */
package cn.belbeno.paypos.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belbeno.paypos.KApplication;
import cn.belbeno.paypos.MainActivity;
import cn.belbeno.paypos.R;
import cn.belbeno.paypos.codes.ApiConstants;
import cn.belbeno.paypos.codes.PayHelper;
import cn.belbeno.paypos.action.AppActionImpl;
import cn.belbeno.paypos.action.Callback;
import cn.belbeno.paypos.action.PayApi;
import cn.belbeno.paypos.update.UpdateChecker;
import cn.belbeno.paypos.model.PayChannel;
import cn.belbeno.paypos.model.User;
import cn.belbeno.paypos.view.listener.SoftKeyBoardListener;
import cn.belbeno.paypos.view.statusbar.StatusBarCompat;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
	private EditText etxtUsername;
	private EditText etxtPassword;
	private Button btnLogin;
	/**
	 * Gates preloadCheck; it starts true and is never set false in this class, so the update check
	 * runs on every creation.
	 */
	private boolean canEnterMainActivity = true;
	private UpdateChecker updateChecker;
	private PayApi appAction;
	private TextView versionNameTV;
	private static int loginRequestCode = 2;
	private boolean isEnabled = true;
	/**
	 * Screen Y of the login button's bottom edge, set once by the pre-draw listener in init.
	 */
	private int buttonPostion=0;//登陆按钮坐标
	private ImageView logoimage;
	/**
	 * Device identifier sent as "imei"; buildLoginParams fills it at login time.
	 */
	private String imei = "";
	/**
	 * Version code sent as "appVer"; -1 until loadAppData runs, 0 if the package lookup fails.
	 */
	private int vcode = -1; //版本
	private ImageView ivEye;
	private String versionName;
	/**
	 * True while the password is shown as plain text.
	 */
	private boolean eyeFlag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
		// Must run before init, because init puts versionName on the version label.
		loadAppData();
		init();
		SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {

			@Override
			public void keyBoardShow(int height) {
				//显示软键盘时，隐藏头像
				logoimage.setVisibility(View.GONE);
			}

			@Override
			public void keyBoardHide(int height) {
				//隐藏软键盘时，显示头像
				logoimage.setVisibility(View.VISIBLE); 
			}
		});

		// appAction is created after initData has already run, which is fine because only a login
		// tap uses it.
		appAction = new AppActionImpl(this);
		//进行权限的获取
		ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
	}

	private void loadAppData() {
		try {
			vcode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			vcode = 0;
			versionName = "";
		}

	}

	private void init() {
		etxtUsername = (EditText) findViewById(R.id.account_input);
		etxtPassword = (EditText) findViewById(R.id.password_input);
		btnLogin = (Button) findViewById(R.id.login_btn);
		versionNameTV = (TextView) findViewById(R.id.version_name_tv);
		logoimage = (ImageView) findViewById(R.id.iv_login_logo);
		ivEye = (ImageView) findViewById(R.id.iv_eye);
		if (!TextUtils.isEmpty(versionName)) {
			versionNameTV.setText(versionName);
		}
		//第一次的时候获取按钮的坐标
		ViewTreeObserver vto = btnLogin.getViewTreeObserver();
		// The button's position is only known after layout. This listener runs before the first
		// draw, stores the bottom edge (top 1200 plus height 96 gives 1296) and then removes
		// itself so it runs once.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				int[] location = new int[2];
				btnLogin.getLocationOnScreen(location);
				buttonPostion = (location[1] + btnLogin.getHeight());
				btnLogin.getViewTreeObserver().removeOnPreDrawListener(this);
				// Returning true lets the pending draw go ahead.
				return true;
			}
		});
		btnLogin.setOnClickListener(this);
		ivEye.setOnClickListener(this);
		initData();
	}

	private void initData() {
		//预登录动作
		preloadCheck();
		isLoginEnabled();
		//如果DB不为空，将默认登录的账号填充好
		List<User> users = dbHelper.getAllUsers();
		// Only the first stored user prefills the field; handleLoginSuccess calls deleteAllUsers
		// before insertUser.
		if(users!=null&&users.size()>0){
			etxtUsername.setText(users.get(0).getLoginName());
		}
	}

	@Override
	public void onClick(View v) {
		// Taps that PayHelper.isRepeatClick judges repeated are dropped before any branch runs.
		if (PayHelper.isRepeatClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.login_btn:
				if (ApiConstants.isAvailable(this)) {
					Map<String, String> params = buildLoginParams();
					// A null map means validation failed and has already shown a toast.
					if (params != null) {
						doLogin(params);
					}
				}
				break;
			case R.id.version_name_tv:
				Beta.checkUpgrade();
				break;
			case R.id.iv_eye:
				//切换密码明文/密文显示
				if (eyeFlag) {
					etxtPassword.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					ivEye.setImageResource(R.drawable.ic_eye_close);
				} else {
					etxtPassword.setTransformationMethod(HideReturnsTransformationMethod.
							getInstance());
					ivEye.setImageResource(R.drawable.ic_eye);
				}
				eyeFlag=!eyeFlag;

				// Places the cursor at the end of the text after the display mode changes.
				etxtPassword.setSelection(etxtPassword.getText().length());
				break;
		}
	}

	private void doLogin(Map<String, String> params) {
		appAction.login(params, new Callback() {
			@Override
			public void onSuccess(Object obj) {
				User user = (User) obj;
				handleLoginSuccess(user);
			}

			@Override
			public void onFailure(String resultCode, String errorMsg) {
				//登录失败
				Toast.makeText(LoginActivity.this, errorMsg, Toast.LENGTH_LONG).show();
			}

			// The database is replaced and setUser called before MainActivity starts, so the next
			// screen sees the new user; finish takes the login screen off the back stack.
			public void handleLoginSuccess(User user) {
				//登录成功，用户信息进行缓存
				Bugly.setUserId(KApplication.getInstance(), user.getLoginName());
				dbHelper.deleteAllUsers();
				dbHelper.deleteAllPayChannels();
				dbHelper.insertUser(user);
				//存储支付通道
				if(user.getChannels()!=null&&user.getChannels().size()>0){
					for(PayChannel c : user.getChannels()){
						dbHelper.insertPayChannel(c);
					}
				}
				setUser(user);
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, MainActivity.class);
				LoginActivity.this.startActivity(intent);
				finish();
			}

		});
	}

	/**
	 * 点击登陆的时候，先进行参数的校验
 	 * @return Map
	 */
	private Map<String, String> buildLoginParams() {
		// Stays null on any validation failure; onClick relies on that.
		Map<String, String> params = null;
		// Trimmed input counts as empty when it is only whitespace.
		String accountStr = etxtUsername.getText().toString()
				.trim();
		if (TextUtils.isEmpty(accountStr)) {
			Toast.makeText(LoginActivity.this, getText(R.string.please_enter_account),
					Toast.LENGTH_LONG).show();
		} else {
			String pwdStr = etxtPassword.getText().toString()
					.trim();
			if (TextUtils.isEmpty(pwdStr)) {
				Toast.makeText(LoginActivity.this,
						getText(R.string.please_enter_password),
						Toast.LENGTH_LONG).show();
			} else {
				params = new HashMap<String, String>();
				try {
					imei = ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				} catch (SecurityException e) {
					e.printStackTrace();
				}finally {
					//取不到IMEI时改用ANDROID_ID
					if (imei == null || "".equals(imei)) {
						imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
					}

				}
				params.put("username", accountStr);
				params.put("password", pwdStr);
				params.put("imei",imei);
				// The version code is sent as a decimal string, so 12 becomes "12".
				params.put("appVer",String.valueOf(vcode));
				Log.d("sosopay", "IMEI : " + imei + "----------");
			}
		}
		return params;
	}
	@Override
	public void onBackPressed() {
		//登录页屏蔽返回键
	}
	private Boolean isLoginEnabled() {
		return isEnabled;

	}
	/**
	 * 预加载动作
	 */
	private void preloadCheck() {
		if(canEnterMainActivity){
			updateChecker = new UpdateChecker(this);
			updateChecker.execute();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the update check when the activity is destroyed; the field is null if
		// preloadCheck skipped it.
		if (updateChecker != null) {
			updateChecker.cancel(true);
		}
	}


}
