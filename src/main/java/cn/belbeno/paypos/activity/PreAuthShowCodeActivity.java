/*
 * Displays a QR code for a pre-authorization payment and polls the gateway until the order
 * appears, then hands it to PreAuthResultActivity. Intent extras supply the code text, amount,
 * bank name and the two order numbers, and the code bitmap is sized to the measured height of
 * codeLayout. While the screen is resumed, a single-thread scheduler calls queryOrder every 5
 * seconds, and each signed query's reply comes back through ResultHandler as message 10001.
 * ResultHandler then keeps polling, shows the gateway's error text, or stops polling and opens the
 * result screen; cancel replies under 100003 show a confirmation dialog that finishes the screen.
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

import cn.belbeno.paypos.KApplication;
import cn.belbeno.paypos.R;
import cn.belbeno.paypos.codes.ApiConstants;
import cn.belbeno.paypos.codes.PayHelper;
import cn.belbeno.paypos.model.CancelTradeAlipay;
import cn.belbeno.paypos.model.PrefundOrder;
import cn.belbeno.paypos.model.QueryRequest;
import cn.belbeno.paypos.model.ServiceResult;
import cn.belbeno.paypos.model.User;
import cn.belbeno.paypos.util.CommonUtils;
import cn.belbeno.paypos.util.FontUtils;
import cn.belbeno.paypos.util.NetworkHelper;
import cn.belbeno.paypos.util.QrCodeEncoder;
import cn.belbeno.paypos.util.ResponseParser;
import cn.belbeno.paypos.view.statusbar.StatusBarCompat;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PreAuthShowCodeActivity extends BaseActivity {
    private String bankName;
    private String outTradeNo;
    private String money;
    private String qrCode;
    /**
     * Request number sent by queryOrder; the number shown on screen is outTradeNo.
     */
    private String outRequestNo;

    private TextView bankText;
    private ImageView codeImage;
    private TextView moneyView;
    private View codeLayout;
    private TextView busiNameView;
    private TextView orderNoView;

    /**
     * Latest encoded code image, recycled in onDestroy.
     */
    private Bitmap qrBitmap;
    /**
     * Created during construction on the main thread, so replies are handled on the main looper.
     */
    private Handler resultHandler = new ResultHandler(this);
    /**
     * Polling scheduler; null or shut down means polling is off.
     */
    private ScheduledExecutorService scheduler;
    private Runnable queryTask;
    /**
     * Created only by the cancel-success branch of ResultHandler.
     */
    private Dialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_code);
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.white));
        initViews();
    }

    private void initViews() {
        bankText = (TextView) findViewById(R.id.pay_text);
        codeImage = (ImageView) findViewById(R.id.pay_code);
        moneyView = (TextView) findViewById(R.id.pay_money);
        codeLayout = (View) findViewById(R.id.pay_code_layout);
        busiNameView = (TextView) findViewById(R.id.tv_busiName);
        orderNoView = (TextView) findViewById(R.id.tv_orderNo);

        //toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // Runs after the views are found, so the extras can be written into them.
        loadIntentData();
    }
    @Override
    public void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("预授权");
        toolbarTitle.setText("预授权");
    }

    private void loadIntentData() {
        User user = getUser();
        Intent intent = getIntent();
        bankName = intent.getStringExtra("bank");
        money = intent.getStringExtra("money");
        outTradeNo = intent.getStringExtra("out_trade_no");
        outRequestNo = intent.getStringExtra("out_request_no");
        qrCode = intent.getStringExtra("qr_code");
        // Html.fromHtml lets only the bank name take the darker color.
        bankText.setText(Html.fromHtml("请使用<font color='#333333'>"+bankName+"</font>扫一扫支付"));
        busiNameView.setText(user.getBusiName());
        orderNoView.setText("订单编号：" + outTradeNo);
        moneyView.setText("￥" + money);
        // The code is encoded in a pre-draw listener because the layout's measured height is 0
        // before the first layout pass.
        codeLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int height = PreAuthShowCodeActivity.this.codeLayout.getMeasuredHeight();
                // Square bitmap, height by height pixels: a 600 px layout gives a 600 x 600 code.
                // The listener stays registered, so each pre-draw pass encodes again and replaces
                // qrBitmap.
                qrBitmap = QrCodeEncoder.encode(qrCode, height, height, Color.BLACK);

                PreAuthShowCodeActivity.this.codeImage.setImageBitmap(qrBitmap);

                // Returning true lets the current frame draw.
                return true;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling frees the pixel memory; the isRecycled check keeps it from being recycled
        // twice.
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
        Log.d("sosopay", "TradeActivity : onDestroy");
        // Repeats the stop from onPause; it does nothing once the scheduler is null.
        this.stopQueryTimer();
        // A cancel confirmation still showing goes with the screen.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }
    /**
     * Handles network replies posted to resultHandler. msg.what selects the request kind, and the reply
     * text is stored under "NetWorkHelperResult" in the message data.
     */
    static class  ResultHandler extends Handler {
        private WeakReference<PreAuthShowCodeActivity> activityRef;
        private PreAuthShowCodeActivity activity;

        public ResultHandler(PreAuthShowCodeActivity activity) {
            activityRef =new WeakReference<PreAuthShowCodeActivity>(activity);
            this.activity =activityRef.get();
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String response = data.getString("NetWorkHelperResult");
            // A reply restarts polling only while the screen is in front, as onResume does. Paths
            // that end polling call stopQueryTimer after this point.
            if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                activity.startQueryTimer();
            }
            // An empty or missing reply, or one arriving after finish has been called, is ignored
            // apart from the polling restart above.
            if (!TextUtils.isEmpty(response) && !activity.isFinishing()) {

                Log.d("sosopay", response);
                try {
                    JSONObject resObj = new JSONObject(response);
                    JSONObject result = resObj.optJSONObject("result");
                    JSONObject dataObj = resObj.optJSONObject("data");
                    // Parsed for every reply, but only the cancel branch reads it.
                    ServiceResult sr = ResponseParser.parseQueryResult(response);
                    switch (msg.what) {
                        // pre-authorization order query
                        case 10001:
                            Log.d("sosopay", "预授权结果查询："+response);
                            // Both the outer result and the inner data must report SUCCESS before
                            // the order is parsed.
                            if (result != null && "SUCCESS".equals(result
                                    .optString("return_code"))) {
                                if (dataObj != null && "SUCCESS".equals(dataObj
                                        .optString("return_code"))) {

                                    PrefundOrder chargeInfo = ResponseParser.parseFreezeOrder(response);
                                    // A null parse leaves polling running, so the next tick
                                    // queries again.
                                    if (chargeInfo != null) {
                                        Log.d("sosopay", "chargeinfo:total_fee:" + chargeInfo.getAmount());
                                        // Polling stops before the result screen opens, so no
                                        // later reply starts another round.
                                        activity.stopQueryTimer();
                                        // Terminal and operator come from the logged-in user, not
                                        // from the reply.
                                        chargeInfo.setTerminalId(KApplication.getInstance().getUser().getImei());
                                        chargeInfo.setOperatorId(KApplication.getInstance().getUser().getLoginName());
                                        Intent intent = new Intent();
                                        // PreAuthResultActivity reads this back with
                                        // getSerializableExtra.
                                        intent.putExtra("chargeInfo", chargeInfo);
                                        intent.putExtra("bank",
                                                activity.bankName);
                                        intent.setClass(activity,PreAuthResultActivity.class);
                                        activity.startActivity(intent);
                                        activity.finish();
                                    }
                                    break;
                                }

                                // A data failure whose sub_code is AUTH_ORDER_NOT_EXIST shows
                                // nothing and polling goes on; any other data failure shows
                                // return_msg and sub_msg joined by ": ".
                                if (dataObj != null && !"AUTH_ORDER_NOT_EXIST"
                                        .equals(dataObj
                                                .optString("sub_code")))
                                    Toast.makeText(
                                            activity,
                                            dataObj.optString("return_msg")
                                                    + ": "
                                                    + dataObj.optString("sub_msg"),
                                            Toast.LENGTH_LONG).show();
                                break;
                            }
                            // An outer failure shows the outer return_msg; polling is not stopped
                            // here.
                            if (result != null) {
                                Toast.makeText(activity, result.optString("return_msg"), Toast.LENGTH_LONG).show();
                            }
                            break;
                        // Alipay trade cancel
                        case 100003:
                           Log.d("sosopay","test");
                            // Only a reply that ResponseParser marks as successful is parsed as a
                            // cancel response.
                            if(sr.getIsSucc()){
                                CancelTradeAlipay cancelTradeAlipay = ResponseParser.parseCancelTradeAlipay(response);
                                if(cancelTradeAlipay!=null){
                                    // A parsed cancel whose result_code is not SUCCESS ends with
                                    // no message; only a null parse reaches the failure toast.
                                    if ("SUCCESS".equals(cancelTradeAlipay.getCancelTradeResponse().getResult_code())) {
                                        activity.stopQueryTimer();
                                        // The dialog is made non-cancelable below, so the back key
                                        // does not close it; only its button does, and that also
                                        // finishes the screen.
                                        activity.confirmDialog = new Dialog(activity, R.style.dialog_common_style);
                                        View confirmLayout = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);
                                        TextView text = (TextView) confirmLayout.findViewById(R.id.dialog_confirm_trade_content);
                                        TextView tradeFeeValue = (TextView) confirmLayout.findViewById(R.id.dialog_confirm_trade_content);
                                        Button button = (Button) confirmLayout.findViewById(R.id.dialog_confirm_trade_back);
                                        FontUtils.applyFont(text, activity);
                                        FontUtils.applyFont(tradeFeeValue, activity);
                                        FontUtils.applyFont(button, activity);
                                        tradeFeeValue.setText("取消订单成功！");

                                        button.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                activity.confirmDialog.dismiss();
                                                activity.finish();
                                            }
                                        });
                                        activity.confirmDialog.setContentView(confirmLayout);
                                        activity.confirmDialog.setCancelable(false);
                                        activity.confirmDialog.show();
                                        // Window size is applied after show; on a 720 x 1280
                                        // display the dialog becomes 576 wide and 384 high,
                                        // centered.
                                        WindowManager wm = activity.getWindowManager();
                                        Display display = wm.getDefaultDisplay();
                                        WindowManager.LayoutParams params = activity.confirmDialog.getWindow().getAttributes();
                                        Point size = PayHelper.getDisplaySize(display);
                                        params.height = ((int) (size.y * 0.3D));
                                        params.width = ((int) (size.x * 0.8D));
                                        params.gravity = Gravity.CENTER;
                                        activity.confirmDialog.getWindow().setAttributes(params);
                                    }
                                    break;
                                }
                                // Reached only when the cancel response could not be parsed.
                                Toast.makeText(activity, "取消订单失败！", Toast.LENGTH_LONG)
                                        .show();
                            }else {
                                // Gateway-level failure: the error text from ServiceResult is
                                // shown.
                                Toast.makeText(activity, sr.getErrMsg(), Toast.LENGTH_LONG)
                                        .show();
                            }

                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    // Reply text that is not valid JSON lands here, and the parser's message is
                    // shown.
                    e.printStackTrace();
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }

    /**
     * Called on the scheduler's worker thread, not the main thread.
     */
    private void queryOrder(String requestNo) {
        // Ticks can still fire until the scheduler is shut down, so a finishing screen sends no
        // request.
        if (!this.isFinishing()) {
            try {
                User user = getUser();
                String busiId = user.getCode();

                QueryRequest request = new QueryRequest();
                request.setBusi_id(busiId);
                request.setOut_request_no(requestNo);
                Gson gson = new Gson();
                // Gson emits compact JSON, so stripping whitespace changes only spaces inside
                // string values; the body sent is the unstripped param.
                String param = gson.toJson(request);
                // the signature is computed over the JSON without whitespace
                String signParam = param.replaceAll("\\s","");
                long ts = System.currentTimeMillis();
                // The MD5 covers timestamp, user key and compact JSON joined in that order, and
                // the same timestamp follows after a colon: with ts 1000 the hashed text starts
                // with 1000 and the sign ends in ":1000".
                String sign = CommonUtils.md5(ts + user.getKey() + signParam) + ":" + ts;
                Log.d("sosopay", sign);
                String url = "https://gateway.example/fundgateway/fundauth/query?sign=" + sign;
                // 10001 is the code matched by the query case in ResultHandler.
                NetworkHelper.getInstanceWithHandler(resultHandler,this)
                        .requestInBackground(url, param, "JSON", ApiConstants.REQUEST_TYPE, 10001, false);
            } catch (Exception e) {
                // Any failure is only logged, and the next tick tries again.
                e.printStackTrace();
            }
        }
    }

    private void stopQueryTimer() {
        if (scheduler != null && !scheduler.isShutdown()) {
            // Interrupts a running query tick; clearing the fields lets startQueryTimer build a
            // new scheduler.
            scheduler.shutdownNow();
            scheduler = null;
            queryTask = null;
        }
    }

    private void startQueryTimer() {
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newScheduledThreadPool(1);
            queryTask = new Runnable() {
                @Override
                public void run() {

                    queryOrder(outRequestNo);

                }
            };

            // First query 2 s after start, then every 5 s: at 2, 7, 12 s and so on while resumed.
            scheduler.scheduleAtFixedRate(queryTask, 2, 5, TimeUnit.SECONDS);
        }
    }
    @Override
    protected void onResume() {
        Log.d("sosopay", "TradeActivity : onResume");

        // Each resume starts a new scheduler with a fresh 2 s delay.
        startQueryTimer();

        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d("sosopay", "TradeActivity : onPause");
        // Polling stops whenever the screen leaves the foreground.
        this.stopQueryTimer();
        super.onPause();
    }
}
