/*
 * Shows the mobile number the SMS went to and lets the user look up the new pre-authorisation
 * order by its request number, or leave. While the screen is resumed, a one-thread scheduler
 * counts down once a second. Each value goes through a Handler to the back button label, and the
 * screen finishes when the count reaches zero. Tapping view stops the count and queries orders.
 * The first order found opens the detail screen; an error or empty result shows a toast and
 * restarts the count.
 */
package cn.belbeno.paypos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.action.AppActionImpl;
import cn.belbeno.paypos.action.Callback;
import cn.belbeno.paypos.action.PayApi;
import cn.belbeno.paypos.model.PrefundOrder;
import cn.belbeno.paypos.util.TextUtil;
import cn.belbeno.paypos.view.statusbar.StatusBarCompat;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PreAuthRemoteResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the launching intent. It is the key for the order query; when it is blank, the
     * view button does nothing.
     */
    private String outRequestNo;

    private TextView mobileText;
    private Button viewButton;
    private Button backButton;
    private ScheduledExecutorService timer;
    private Runnable timerTask;
    /**
     * Seconds left before the screen closes. The timer thread decrements it and the Handler reads
     * it. It is not reset, so a restarted countdown resumes from the remaining value.
     */
    private int countdown = 10;
    private PayApi action;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_pre_auth_remote_result);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);

        action = new AppActionImpl(this);

        bindViews();
        initData();
    }

    @Override
    public void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("远程预授权");
        toolbarTitle.setText("远程预授权");
    }

    public void bindViews() {
        mobileText = (TextView) findViewById(R.id.tv_mobile);
        viewButton = (Button) findViewById(R.id.btn_view);
        backButton = (Button) findViewById(R.id.btn_back);
        initData();
    }

    public void initData() {
        Intent intent = getIntent();
        outRequestNo = intent.getStringExtra("out_request_no");
        String mobile = intent.getStringExtra("mobile");
        mobileText.setText(mobile);
        viewButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_view:
                if (TextUtil.isBlank(outRequestNo)) {
                    return;
                }
                // Stopped before querying so the screen cannot close itself while the lookup is in
                // flight.
                stopTimer();
                Callback callback = new Callback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleResult((List<PrefundOrder>) result);
                    }

                    @Override
                    public void onFailure(String errCode, String errInfo) {
                        Toast.makeText(PreAuthRemoteResultActivity.this, errInfo, Toast.LENGTH_LONG).show();
                        startTimer();
                    }

                    public void handleResult(List<PrefundOrder> orders) {
                        if (orders != null && orders.size() > 0) {
                            PrefundOrder chargeOrder = orders.get(0);
                            Intent intent = new Intent();
                            intent.putExtra("charge", chargeOrder);
                            intent.setClass(PreAuthRemoteResultActivity.this, PreAuthOrderDetailActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(PreAuthRemoteResultActivity.this,
                                    "预授权订单不存在", Toast.LENGTH_LONG).show();
                            startTimer();
                        }
                    }
                };
                // Only the request number and "FREEZE" are non-empty filters here, and the
                // callback uses just the first order returned.
                action.queryPrefundOrders(getUser(), "", "", "", Integer.valueOf(1), Integer.valueOf(1), outRequestNo, "", null,"FREEZE",callback);
                break;
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void stopTimer() {
        Log.d("sosopay", "SkuListActivity => : timer shutdown! " + countdown);
        // Does nothing when no timer exists or it is already shut down. Clearing the fields lets
        // startTimer build a fresh scheduler.
        if (timer != null) {
            if (!timer.isShutdown()) {
                timer.shutdownNow();
                timer = null;
                timerTask = null;
            }
        }
    }

    private void startTimer() {
        // Starts only when no live timer exists, so onResume and the callback restarts cannot
        // schedule a second countdown.
        if (timer == null || timer.isShutdown()) {
            timer = Executors.newScheduledThreadPool(1);
            timerTask = new Runnable() {
                @Override
                public void run() {
                    countdown--;
                    Log.d("sosopay", "PreAuthRemoteResultActivity => : timer is running! " + countdown);
                    // From 10, the first tick after one second shows "9s", and the tenth tick
                    // reaches zero and finishes the activity from the timer thread.
                    if (countdown == 0) {
                        stopTimer();
                        finish();
                    } else {
                        Message message = new Message();
                        message.what = 100;
                        countdownHandler.sendMessage(message);
                    }
                }
            };

            // Both the initial delay and the period are one second.
            timer.scheduleAtFixedRate(timerTask, 1, 1, TimeUnit.SECONDS);
        }
    }

    /**
     * Created as a field initializer on the main thread, so handleMessage updates the button label
     * on the UI thread, not on the timer thread.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                backButton.setText("回到首页(" + countdown + "s)");
            }
        }
    };

    @Override
    protected void onResume() {
        // The countdown runs only while the screen is in the foreground; onPause stops it.
        startTimer();
        super.onResume();
    }

    @Override
    protected void onPause() {
        stopTimer();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        stopTimer();
        super.onDestroy();
    }
}
