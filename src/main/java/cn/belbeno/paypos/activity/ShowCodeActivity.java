/*
 * Shows a QR code for a payment described by intent extras, then polls the server for that
 * charge's result while the screen is in front. onResume starts a one-thread scheduler that
 * queries every five seconds after a two-second delay, and onPause and onDestroy shut it down.
 * Replies come back through WeakResultHandler. A successful charge query opens PayResultActivity
 * and closes this screen. A successful cancel reply shows a confirmation dialog instead.
 */
package cn.belbeno.paypos.activity;

import android.app.Dialog;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.codes.ApiConstants;
import cn.belbeno.paypos.codes.PayHelper;
import cn.belbeno.paypos.util.FontUtils;
import cn.belbeno.paypos.util.NetworkHelper;
import cn.belbeno.paypos.util.QrCodeEncoder;
import cn.belbeno.paypos.util.ResponseParser;
import cn.belbeno.paypos.model.CancelTradeAlipay;
import cn.belbeno.paypos.model.ChargeInfo;
import cn.belbeno.paypos.model.ServiceResult;
import cn.belbeno.paypos.model.User;
import cn.belbeno.paypos.view.statusbar.StatusBarCompat;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * @Description: 交易界面
 */
public class ShowCodeActivity extends BaseActivity {
    private ImageView payCodeImage;
    private View payCodeLayout;
    private TextView busiNameText, payHintText, payMoneyText, orderNoText;

    private Dialog confirmDialog;

    /**
     * Filled from the intent extras in showPaymentInfo. bankName is also forwarded to the result
     * screen.
     */
    private String bankName;
    private String money;
    private String operatorId;
    private String outTradeNo;
    /**
     * The polling query sends this charge code, not outTradeNo, which is only displayed.
     */
    private String chargeCode;
    private String qrCode;
    private String memo;
    private Bitmap qrBitmap;
    /**
     * Null or shut down whenever polling is off; startPolling and stopPolling keep at most one
     * live scheduler.
     */
    private ScheduledExecutorService scheduler;
    private Runnable pollTask;
    /**
     * Created as the activity is constructed, so it runs on that thread's looper; queries issued
     * from the scheduler thread report back there.
     */
    private Handler resultHandler = new WeakResultHandler(this);
    TextView toolbarTitleText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_code);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        initViews();
    }

    /**
     * The toolbar is set up before showPaymentInfo fills the views with the payment data.
     */
    private void initViews() {
        payHintText = (TextView) findViewById(R.id.pay_text);
        payCodeImage = (ImageView) findViewById(R.id.pay_code);
        payMoneyText = (TextView) findViewById(R.id.pay_money);
        payCodeLayout = findViewById(R.id.pay_code_layout);
        busiNameText = (TextView) findViewById(R.id.tv_busiName);
        orderNoText = (TextView) findViewById(R.id.tv_orderNo);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitleText= (TextView) findViewById (R.id.toolbar_title);
        setSupportActionBar (toolbar);
        showPaymentInfo();
    }
    @Override
    public void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("收银台");
        toolbarTitleText.setText("收银台");
    }

    /**
     * Any missing extra is read as null, and string concatenation then shows it as the text null.
     */
    private void showPaymentInfo() {
        User user = getUser();
        Intent intent = getIntent();
        bankName = intent.getStringExtra("bank");
        money = intent.getStringExtra("money");
        operatorId = intent.getStringExtra("operator_id");
        outTradeNo = intent.getStringExtra("out_trade_no");
        chargeCode = intent.getStringExtra("charge_code");
        qrCode = intent.getStringExtra("qr_code");
        memo = intent.getStringExtra("memo");
        payHintText.setText(Html.fromHtml("请使用<font color='#333333'>" + bankName + "</font>扫一扫支付"));
        busiNameText.setText(user.getBusiName());
        orderNoText.setText("订单编号：" + outTradeNo);
        payMoneyText.setText("￥" + money);
        // Encodes the QR code at the layout's measured height, so the code is square. A
        // 600-pixel-high layout gives a 600×600 bitmap. The listener stays registered and returns
        // true, so drawing always goes ahead.
        payCodeLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int size = payCodeLayout.getMeasuredHeight();
                qrBitmap = QrCodeEncoder.encode(qrCode, size, size, Color.BLACK);
                payCodeImage.setImageBitmap(qrBitmap);
                return true;
            }
        });

    }

    /**
     * Recycles the last QR bitmap and stops polling, so no query is scheduled after the screen is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
        Log.d("paypos", "TradeActivity : onDestroy");
        stopPolling();
    }

    /**
     * Runs on the scheduler thread and skips the request once the activity is finishing. The
     * request id 10001 comes back as msg.what and selects the charge-query case in the handler.
     */
    private void queryCharge(String orderNo) {
        if (!isFinishing()) {
            NetworkHelper.getInstanceWithHandler(resultHandler, this).requestInBackground(
                    "https://pos-gateway.example/openGateway/openService/query/" + orderNo + "/" + getUser().getCode() + "?_type=json",
                    null, "JSON", ApiConstants.REQUEST_TYPE, 10001, false);
        }
    }

    /**
     * shutdownNow also interrupts a query in progress. The fields are cleared so the next
     * startPolling builds a fresh scheduler.
     */
    private void stopPolling() {
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdownNow();
            scheduler = null;
            pollTask = null;
        }
    }

    /**
     * The guard makes repeated calls harmless. onResume and every handler reply call this, but
     * only the first call after a stop schedules anything. Queries then run at about 2, 7 and 12
     * seconds, and so on.
     */
    private void startPolling() {
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newScheduledThreadPool(1);
            pollTask = new Runnable() {
                @Override
                public void run() {
                    queryCharge(chargeCode);
                }
            };
            scheduler.scheduleAtFixedRate(pollTask, 2, 5, TimeUnit.SECONDS);
        }
    }

    @Override
    protected void onResume() {
        Log.d("paypos", "TradeActivity : onResume");
        startPolling();
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d("paypos", "TradeActivity : onPause");
        stopPolling();
        super.onPause();
    }

    /**
     * Handles network replies on the activity's thread. msg.what tells the requests apart: 10001
     * is the charge query and 100003 is a cancel.
     */
    static class WeakResultHandler extends Handler {
        private WeakReference<ShowCodeActivity> activityRef;
        private ShowCodeActivity activity;

        public WeakResultHandler(ShowCodeActivity activity) {
            activityRef = new WeakReference<ShowCodeActivity>(activity);
            this.activity = activityRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reply text travels in the message bundle under "NetWorkHelperResult"; an empty
            // or missing reply returns before any parsing.
            String result = msg.getData().getString("NetWorkHelperResult");
            // A reply restarts polling only while the screen is in front, as onResume does.
            if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                activity.startPolling();
            }
            if (TextUtils.isEmpty(result)) {
                return;
            }
            // Replies that arrive after the activity started finishing are dropped.
            if (activity.isFinishing()) {
                return;
            }
            Log.d("paypos", result);
            // Parsed once for the success flag and error message used by both cases.
            ServiceResult serviceResult = ResponseParser.parseQueryResult(result);
            switch (msg.what) {

                case 10001:
                    Log.d("paypos", "预下单结果查询：" + result);
                    // On success with a parsed charge, polling stops, the result screen gets the
                    // charge and the bank name, and this screen finishes. If the charge does not
                    // parse, polling simply continues.
                    if (serviceResult.getIsSucc()) {
                        ChargeInfo chargeInfo = ResponseParser.parseChargeQuery(result);
                        if (chargeInfo != null) {
                            Log.d("paypos","chargeinfo:total_fee:"+chargeInfo.getTotal_fee() + ":coupon_fee:"+chargeInfo.getCoupon_fee());
                            activity.stopPolling();
                            Intent i = new Intent();
                            i.putExtra("chargeInfo", chargeInfo);
                            i.putExtra("bank", activity.bankName);
                            i.setClass(activity, PayResultActivity.class);
                            activity.startActivity(i);
                            activity.finish();
                        }
                    } else {
                        // A failed query only shows the server's error message; polling continues.
                        Toast.makeText(activity, serviceResult.getErrMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
                // A cancel reply stops polling and shows the dialog only when the result code is
                // exactly "SUCCESS"; other codes leave everything unchanged.
                case 100003:
                    Log.d("paypos", "test");
                    if (serviceResult.getIsSucc()) {
                        CancelTradeAlipay cancelTradeAlipay = ResponseParser.parseCancelTradeAlipay(result);
                        if (cancelTradeAlipay != null) {
                            String resultCode = cancelTradeAlipay.getCancelTradeResponse().getResult_code();
                            if ("SUCCESS".equals(resultCode)) {
                                activity.stopPolling();
                                activity.confirmDialog = new Dialog(activity, R.style.dialog_common_style);
                                View view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);

                                TextView payHint = (TextView) view.findViewById(R.id.dialog_confirm_trade_content);
                                TextView cancelOrder = (TextView) view.findViewById(R.id.dialog_confirm_trade_content);
                                Button back = (Button) view.findViewById(R.id.dialog_confirm_trade_back);

                                FontUtils.applyFont(payHint, activity);
                                FontUtils.applyFont(cancelOrder, activity);
                                FontUtils.applyFont(back, activity);

                                cancelOrder.setText("取消订单成功！");

                                // The dialog is not cancelable, so this button is its only way
                                // out, and it also finishes the activity.
                                back.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        activity.confirmDialog.dismiss();
                                        activity.finish();
                                    }
                                });
                                activity.confirmDialog.setContentView(view);

                                activity.confirmDialog.setCancelable(false);

                                activity.confirmDialog.show();

                                //设置Dialog 尺寸
                                Display display = activity.getWindowManager().getDefaultDisplay();
                                // Sizes the dialog from the display size. A 1080×1920 display
                                // gives a dialog 864 wide and 576 high, centered both ways.
                                WindowManager.LayoutParams params = activity.confirmDialog.getWindow().getAttributes();
                                Point displaySize = PayHelper.getDisplaySize(display);
                                params.height = (int) (displaySize.y * 0.3);
                                params.width = (int) (displaySize.x * 0.8);
                                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                                activity.confirmDialog.getWindow().setAttributes(params);
                            }
                        } else {
                            Toast.makeText(activity, "取消订单失败！", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(activity, serviceResult.getErrMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }
}
