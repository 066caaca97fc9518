/*
 * Checks a server for a newer app version and, if one exists, downloads and installs the new APK.
 * doInBackground fetches the version JSON on a background thread. onPostExecute then runs on the
 * UI thread: it reads the installed version, parses the reply and may show a dialog. Confirming a
 * forced update shows progressDialog and starts downloadApk on a plain thread, which writes
 * sosopay.apk to external storage. When the download finishes, the thread posts back through
 * handler so that installApk can open that same file.
 */
package cn.belbeno.paypos.update;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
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
import cn.belbeno.paypos.activity.LoginActivity;
import cn.belbeno.paypos.util.NetworkHelper;
import cn.belbeno.paypos.util.ResponseParser;
import cn.belbeno.paypos.model.AppVersionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateChecker extends AsyncTask {

	private Activity activity;
	private AppVersionInfo versionInfo;
	private String versionName;
	private Dialog dialog;
	private int versionCode;
	public ProgressDialog progressDialog;
	
	private Handler handler;

	public UpdateChecker(Activity activity) {
		this.activity = activity;
		// A Handler built with no arguments binds to the Looper of the thread that creates it, so
		// the checker must be constructed on the UI thread for onDownloadComplete to reach the
		// dialogs.
		this.handler = new Handler();
	}

	@Override
	protected Object doInBackground(Object... params) {
		String json;
		// The user's type is added as a query parameter only when a user is logged in and the type
		// is nonzero; otherwise the request carries no type.
		if (KApplication.getInstance().getUser() != null && KApplication.getInstance().getUser().getTeType() != 0) {
			json = NetworkHelper.getInstance(activity).getRequest(
					"https://www.company.example/sosoOpen/getUpdateInfo?_type=ajax&type=" + KApplication.getInstance().getUser().getTeType());
		} else {
			json = NetworkHelper.getInstance(activity).getRequest(
					"https://www.company.example/sosoOpen/getUpdateInfo?_type=ajax");
		}
		return json;
	}

	@Override
	protected void onPostExecute(Object json) {
		// Reads the installed version first, so the checks below compare against current values;
		// if the package lookup fails, versionName becomes "" and the "version info error" dialog
		// is shown.
		loadLocalVersion();
		versionInfo = ResponseParser.parseAppVersion(json.toString());
		// An unparseable reply shows nothing at all.
		if(versionInfo == null){
			return;
		}
		if(TextUtils.isEmpty(versionInfo.getAPP_VER())){
			// With force false, pressing OK on this dialog goes to LoginActivity (when the URL is
			// non-empty) instead of downloading.
			showUpdateDialog("获取版本信息失败...", "知道了", versionInfo.getAPP_URL(),false);
		}else{
			
			if (TextUtils.isEmpty(versionName)) {
				showUpdateDialog("获取的版本信息错误！", "知道了", versionInfo.getAPP_URL(),false);
				return;
			}
			
			Log.d("sosopay", "versionCode: " + versionCode + ", versionName: "
					+ versionName + ", appVersion:" + versionInfo.getAPP_VER());
			// Strips the dots and compares the result with the integer versionCode, not with
			// versionName: "2.1.0" becomes 210, so an installed versionCode of 209 triggers the
			// update dialog.
			int remoteVersion = Integer.parseInt(versionInfo.getAPP_VER()
					.replaceAll("\\.", ""));
			// An equal or lower remote number shows no dialog.
			if (remoteVersion > versionCode) {
				showUpdateDialog("检查到有新版本，请更新。", "更    新", versionInfo.getAPP_URL(),true);
			}
		}
	}

	private void loadLocalVersion() {
		try {
			versionCode = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).versionCode;
			versionName = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionCode = 0;
			versionName = "";
		}
	}

	/**
	 * Builds a non-cancelable dialog whose cancel button only dismisses it. For OK: with an empty
	 * url it only dismisses; with force it builds progressDialog and downloads; otherwise it opens
	 * LoginActivity and finishes the current activity.
	 */
	private void showUpdateDialog(final String msg, String btnStr, final String url, final boolean force) {

		dialog = new Dialog(activity, R.style.dialog_common_style);
		View dialogView = LayoutInflater.from(activity).inflate(
				R.layout.dialog_exist, null);
		TextView content = (TextView) dialogView
				.findViewById(R.id.activity_exit_content);
		Button cancel = (Button) dialogView
				.findViewById(R.id.activity_exit_back);
		Button ok = (Button) dialogView.findViewById(R.id.activity_exit_exit);
		content.setText(msg);
		ok.setText(btnStr);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if(! TextUtils.isEmpty(url)){
					if(force){
						progressDialog = new ProgressDialog(activity);
			            progressDialog.setTitle("正在升级");
			            progressDialog.setMessage("请稍候...");
			            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//开启有进度的Dialog显示方式
			            progressDialog.setCancelable(false);//设置点击返回按钮无法取消Dialog
			            
						downloadApk(url);
						Log.d("sosopay", url);
					}else{
                        Intent showApp = new Intent();
                        showApp.setClass(
                        		activity, LoginActivity.class);
                        activity.startActivity(showApp);
                        activity.finish();
					}
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(dialogView);
		dialog.setCancelable(false);
		dialog.show();

		// Sizes the window from the screen: a 1080x1920 display gives a dialog 864 wide and 576
		// high.
		Display display = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		Point screenSize = PayHelper.getDisplaySize(display);
		layoutParams.height = (int) (screenSize.y * 0.30);
		layoutParams.width = (int) (screenSize.x * 0.8);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER;
		dialog.getWindow().setAttributes(layoutParams);
	}
	
	/**
	 * Needs progressDialog to be built already, which the OK handler does just before calling
	 * this.
	 */
	void downloadApk(final String url) {
        progressDialog.show();
           
        new Thread(){
        	@Override
        	public void run() {    		
                int downloadCount = 0;
                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet(url);
                try {
					HttpResponse response = client.execute(request);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					// getContentLength returns -1 when the length is unknown; in that case the
					// check below leaves the progress bar at zero.
					progressDialog.setMax((int) length);
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
					    File file = new File(
					    		Environment.getExternalStorageDirectory(), "sosopay.apk");
					    fileOutputStream = new FileOutputStream(file);

					    byte[] buf = new byte[1024];
					    int len = -1;
					    while ((len = is.read(buf)) != -1) {
					        fileOutputStream.write(buf, 0, len);
					        downloadCount += len;
					        if (length > 0) {
					        	progressDialog.setProgress(downloadCount);
					        }
					    }
					}
				    fileOutputStream.flush();
				    if (fileOutputStream != null) {
				        fileOutputStream.close();
				    }
		            // Still on the worker thread here; onDownloadComplete hands the rest of the
		            // work to the UI thread.
		            onDownloadComplete();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					progressDialog.cancel();
				} catch (IOException e) {
					e.printStackTrace();
					progressDialog.cancel();
				}
            }
        }.start();
    }
	
	void onDownloadComplete(){
        
        // Posting through handler makes the dialog cancel and the startActivity call run on the
        // thread that created the checker.
        handler.post(new Runnable() {
            
            @Override
            public void run() {
            	
                progressDialog.cancel();
                installApk();
            }
        });
    }
	
	/**
	 * Opens the same external-storage path that downloadApk writes to, using the package-archive
	 * MIME type so that the system installer handles it.
	 */
	void installApk(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(
        		new File(Environment.getExternalStorageDirectory(), "sosopay.apk")),
                "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }
	
}
