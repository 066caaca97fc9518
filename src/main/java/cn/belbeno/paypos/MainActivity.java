/*
 * Home screen of the payment terminal: a welcome line, a notice list, and tiles that open each
 * feature. Refund and pre-auth lookup first get a code from the scanner or from manual entry,
 * depending on the user's scan way. The result comes back to onActivityResult under request code
 * 5001 or 6001, where it is queried through PayApi and the matching detail screen is opened.
 * onResume shows or hides the pre-auth tiles according to the user. For terminal type 5, onResume
 * logs the device in and onPause logs it out.
 */
package cn.belbeno.paypos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belbeno.paypos.action.AppActionImpl;
import cn.belbeno.paypos.action.Callback;
import cn.belbeno.paypos.action.PayApi;
import cn.belbeno.paypos.activity.BaseActivity;
import cn.belbeno.paypos.activity.CaptureActivity;
import cn.belbeno.paypos.activity.CodePayActivity;
import cn.belbeno.paypos.activity.InputCodeActivity;
import cn.belbeno.paypos.activity.PreAuthActivity;
import cn.belbeno.paypos.activity.PreAuthOrderDetailActivity;
import cn.belbeno.paypos.activity.PreAuthOrdersActivity;
import cn.belbeno.paypos.activity.SettingActivity;
import cn.belbeno.paypos.activity.TradeDetailActivity;
import cn.belbeno.paypos.activity.TradeQueryActivity;
import cn.belbeno.paypos.activity.TradeStatisticsActivity;
import cn.belbeno.paypos.activity.VerifyActivity;
import cn.belbeno.paypos.adapter.NoticeListAdapter;
import cn.belbeno.paypos.model.ChargeInfo;
import cn.belbeno.paypos.model.Notice;
import cn.belbeno.paypos.model.PrefundOrder;
import cn.belbeno.paypos.update.UpdateChecker;
import cn.belbeno.paypos.view.CommonDialogs;
import cn.belbeno.paypos.view.statusbar.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the single click listener for all tiles and the item listener for the notice list. It
 * tells clicks apart by view id.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView welcomeTitle;
    private ListView noticeList;
    private NoticeListAdapter noticeAdapter;

    private LinearLayout layoutSetting;
    private LinearLayout layoutCodePay;
    private LinearLayout layoutPreAuth;
    private LinearLayout layoutRefund;
    private LinearLayout layoutQuery;
    private LinearLayout layoutStatistics;
    private LinearLayout layoutPrefundOrder;
    private LinearLayout layoutPreAuthScan;
    private LinearLayout layoutVerify;
    private View preAuthLine;

    private UpdateChecker loadTask;

    /**
     * Holds the position of the last notice clicked, or -1 before any click.
     */
    private int selectedPosition = -1;
    private List<Notice> notices = new ArrayList<>();

    private PayApi appAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        initViews();
        appAction = new AppActionImpl(this);
        // Permissions are requested once per creation. The grant result is not handled here.
        requestPermissions();
    }

    private void initViews() {
        welcomeTitle = (TextView) findViewById(R.id.welcome_title);

        //公告
        noticeList = (ListView) findViewById(R.id.notice_list);
        noticeAdapter = new NoticeListAdapter(this);
        noticeList.setOnItemClickListener(this);
        noticeList.setAdapter(noticeAdapter);

        layoutSetting = (LinearLayout) findViewById(R.id.layout_setting);
        layoutCodePay = (LinearLayout) findViewById(R.id.layout_codePay);
        layoutPreAuth = (LinearLayout) findViewById(R.id.layout_preAuth);
        layoutPreAuthScan = (LinearLayout) findViewById(R.id.layout_preAuth_scan);
        layoutRefund = (LinearLayout) findViewById(R.id.layout_refund);
        layoutQuery = (LinearLayout) findViewById(R.id.layout_query);
        layoutStatistics = (LinearLayout) findViewById(R.id.layout_statistics);
        layoutPrefundOrder = (LinearLayout) findViewById(R.id.layout_prefundOrder);
        layoutVerify = (LinearLayout) findViewById(R.id.layout_verify);

        preAuthLine = findViewById(R.id.layout_preAuth_line);

        layoutSetting.setOnClickListener(this);
        layoutCodePay.setOnClickListener(this);
        layoutRefund.setOnClickListener(this);
        layoutQuery.setOnClickListener(this);
        layoutStatistics.setOnClickListener(this);
        layoutVerify.setOnClickListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int densityDpi = dm.densityDpi;
        Log.d("sosopay", "DensityDpi:" + densityDpi);
        float densityFactor = densityDpi / 160;
        Log.d("sosopay", "密度因子:" + densityFactor);
    }

    private void requestPermissions() {
        //android 6.0后动态权限申请,为了方便直接一次性申请所有需要的权限
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
    }

    @Override
    public void onClick(View v) {
        Log.d("sosopay", "click");

        if (v.getId() == layoutCodePay.getId()) {
            Log.d("sosopay", "click layout codePay");
            startActivity(new Intent(this, CodePayActivity.class));
        } else if (v.getId() == layoutPreAuth.getId()) {
            Log.d("sosopay", "click layout preAuth");
            startActivity(new Intent(this, PreAuthActivity.class));
        } else if (v.getId() == layoutRefund.getId()) {
            Log.d("sosopay", "click layout refund");

            //手动输入功能
            if ("2".equals(getUser().getScanWay())) {
                // Manual entry and camera scan share request code 5001, so onActivityResult
                // handles the returned code the same way in both cases.
                startActivityForResult(new Intent(this, InputCodeActivity.class), 5001);
            } else {
                startActivityForResult(new Intent(this, CaptureActivity.class), 5001);
            }
        } else if (v.getId() == layoutPreAuthScan.getId()) {
            Log.d("sosopay", "click layout preAuth scan");
            // Uses the same scan-way rule as refund, under request code 6001.
            if ("2".equals(getUser().getScanWay())) {
                startActivityForResult(new Intent(this, InputCodeActivity.class), 6001);
            } else {
                Intent intent = new Intent(this, CaptureActivity.class);
                // The scanner gets a custom title. The manual input screen gets none.
                intent.putExtra("title", "预授权扫一扫");
                startActivityForResult(intent, 6001);
            }
        } else if (v.getId() == layoutSetting.getId()) {
            Log.d("sosopay", "click layout setting");
            startActivity(new Intent(this, SettingActivity.class));
        } else if (v.getId() == layoutQuery.getId()) {
            Log.d("sosopay", "click layout query");
            startActivity(new Intent(this, TradeQueryActivity.class));
        } else if (v.getId() == layoutStatistics.getId()) {
            Log.d("sosopay", "click layout statistics");
            startActivity(new Intent(this, TradeStatisticsActivity.class));
        } else if (v.getId() == layoutPrefundOrder.getId()) {
            Log.d("sosopay", "click layout prefundOrder");
            startActivity(new Intent(this, PreAuthOrdersActivity.class));
        } else if (v.getId() == layoutVerify.getId()) {
            Log.d("sosopay", "click layout verify");
            startActivity(new Intent(this, VerifyActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs before any getUser() call below, which dereferences the user without a null check.
        ensureLoggedIn();

        welcomeTitle.setText(getText(R.string.welcome_back) + "，" + getUser().getOpName());

        // Listeners for the three pre-auth tiles are attached only here and only when pre-auth is
        // on. Hidden tiles never receive clicks.
        if (getUser().isPreAuthOn()) {
            layoutPreAuth.setVisibility(View.VISIBLE);
            layoutPreAuth.setOnClickListener(this);

            layoutPreAuthScan.setVisibility(View.VISIBLE);
            layoutPreAuthScan.setOnClickListener(this);
            layoutPrefundOrder.setVisibility(View.VISIBLE);
            layoutPrefundOrder.setOnClickListener(this);
            preAuthLine.setVisibility(View.VISIBLE);
        } else {
            layoutPreAuth.setVisibility(View.GONE);
            layoutPrefundOrder.setVisibility(View.GONE);
            layoutPreAuthScan.setVisibility(View.GONE);
            preAuthLine.setVisibility(View.GONE);
        }

        // Paired with the check in onPause, so a type 5 terminal's device session covers exactly
        // the time this screen is in the foreground. Every resume logs in again.
        if (5 == getUser().getTeType().intValue()) {
            loginDevice();
        }
    }

    @Override
    public void onBackPressed() {

        // Back is routed to a shared dialog helper instead of finishing the activity directly.
        CommonDialogs.onBackPressed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (5 == getUser().getTeType().intValue()) {
            logoutDevice();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (loadTask != null) {
            // Cancels a running update check and allows it to be interrupted, so it does not
            // outlive the activity.
            loadTask.cancel(true);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;

        // Looks up the notice by the clicked position in this activity's own list.
        Notice selectedItem = notices.get(position);
        // Notices with no link do nothing. Others open their URI with ACTION_VIEW.
        if (!TextUtils.isEmpty(selectedItem.getHref())) {
            try {

                Uri uri = Uri.parse(selectedItem.getHref());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                // If no app can open the URI, the exception from startActivity is swallowed by the
                // catch below.
                startActivity(intent);
            } catch (Exception e) {
                // links that cannot be opened are ignored
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches act only on RESULT_OK with a non-null intent. The scanned or typed text
        // arrives in the "codedContent" extra.
        if (requestCode == 5001 && resultCode == RESULT_OK) {
            if (data != null) {
                final String content = data.getStringExtra("codedContent");

                Bitmap bitmap = data.getParcelableExtra("codedBitmap");
                Log.d("sosopay", content);
                // Queries the charge by the returned code and the merchant code. On success the
                // result is cast to ChargeInfo, so the callback must deliver that type.
                appAction.queryChargeInfo(content, getUser().getCode(), 1, new Callback() {
                    @Override
                    public void onSuccess(Object data) {
                        showTradeDetail((ChargeInfo) data);
                    }

                    public void showTradeDetail(ChargeInfo chargeInfo) {
                        Intent intent = new Intent(MainActivity.this, TradeDetailActivity.class);
                        intent.putExtra("charge", chargeInfo);
                        // The refund flag tells the detail screen it was opened from the refund
                        // tile.
                        intent.putExtra("refund", true);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        // Errors are shown as a long toast with the server's message. The screen
                        // stays as it is.
                        Toast.makeText(MainActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else if (requestCode == 6001 && resultCode == RESULT_OK) {
            if (data != null) {
                final String content = data.getStringExtra("codedContent");

                Bitmap bitmap = data.getParcelableExtra("codedBitmap");
                Log.d("sosopay", content);
                // Searches pre-auth orders using the returned code as one filter and the status
                // "FREEZE".
                appAction.queryPrefundOrders(getUser(), "", "", "", 1, 1, content, "", "1", "FREEZE", new Callback() {
                    @Override
                    public void onSuccess(Object data) {
                        showPrefundOrder((List<PrefundOrder>) data);
                    }

                    public void showPrefundOrder(List<PrefundOrder> orders) {
                        // Only the first match is shown. A null or empty list gives a "pre-auth
                        // order does not exist" toast.
                        if (orders != null && orders.size() > 0) {
                            PrefundOrder currentOrder = orders.get(0);
                            Intent i = new Intent();
                            i.putExtra("charge", currentOrder);
                            i.setClass(MainActivity.this, PreAuthOrderDetailActivity.class);
                            startActivity(i);
                        } else {
                            Toast.makeText(MainActivity.this, "预授权订单不存在", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        Toast.makeText(MainActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

}
