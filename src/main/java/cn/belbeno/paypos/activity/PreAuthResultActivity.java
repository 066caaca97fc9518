/*
 * Shows the result of a finished pre-authorization order passed in the intent, prints its receipt
 * automatically, and closes itself after about 30 seconds. In onCreate the terminal type from
 * getUser picks one of three printer paths: a Sunmi inner printer binding, a GpService binding
 * inside this app's package, or ReceiptPrinter with no binding. Whichever path becomes ready posts
 * message 100 to printHandler, which clicks the print button, so automatic and manual printing
 * share one click listener. A single-thread scheduler, started in onResume and stopped in onPause,
 * checks the time elapsed since fillData ran and finishes the screen once it passes 30 seconds.
 */
package cn.belbeno.paypos.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.codes.PayHelper;
import cn.belbeno.paypos.model.PrefundOrder;
import cn.belbeno.paypos.util.GpReceiptPrinter;
import cn.belbeno.paypos.util.ReceiptPrinter;
import cn.belbeno.paypos.util.SunmiReceiptPrinter;
import cn.belbeno.paypos.view.statusbar.StatusBarCompat;

import com.gprinter.aidl.GpService;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PreAuthResultActivity extends BaseActivity implements View.OnClickListener  {
    /**
     * Auto-close scheduler; null or shut down means no timer is running, which is the test
     * startTimer uses before creating a new one.
     */
    private ScheduledExecutorService scheduler;
    private Runnable timerTask;
    /**
     * Set once in fillData and never reset, so time spent paused still counts toward the 30-second
     * close.
     */
    private long startTime;
    private TextView moneyView;
    private TextView busiNameView;
    private TextView dateView;
    private TextView bankTypeView;
    private TextView orderIdView;
    private Button printReceiptButton;
    private Button continueButton;
    /**
     * Result of bindService for GpService; onDestroy unbinds gpConnection only when this is true.
     */
    private boolean serviceBound;
    private GpService gpService = null;
    private GpServiceConnection gpConnection = null;
    /**
     * Set true by bindSunmiPrinter and again by onConnected; onDestroy calls unbindSunmiPrinter
     * only when it is true.
     */
    private boolean printerBound;
    protected SunmiPrinterService sunmiPrinterService = null;
    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so messages run on the main looper and performClick touches the button from the UI thread.
     * Only what 100 is acted on.
     */
    private Handler printHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    printReceiptButton.performClick();
                    break;
            }
        }
    };

    /**
     * Receives the GpService binder; for the default terminal type, the arrival of this
     * connection, not onCreate, starts the automatic print.
     */
    class GpServiceConnection implements ServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("ServiceConnection", "onServiceDisconnected() called");
            // Any print after this hands GpReceiptPrinter a null service.
            gpService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The proxy is stored before message 100 is posted, so the click that follows sees a
            // non-null gpService.
            gpService = GpService.Stub.asInterface(service);
            Message message = new Message();
            message.what = 100;
            printHandler.sendMessage(message);
        }
    }

    /**
     * The Sunmi binding follows the same rule: connecting triggers the automatic print, and
     * printerBound, set when binding, controls unbinding.
     */
    InnerPrinterCallback printerCallback = new InnerPrinterCallback() {
        @Override
        protected void onConnected(SunmiPrinterService service) {
            // Stored before message 100 is posted so the first print uses the connected service.
            sunmiPrinterService = service;
            printerBound = true;
            Message message = new Message();
            message.what = 100;
            printHandler.sendMessage(message);
        }

        @Override
        protected void onDisconnected() {
            Log.i("ServiceConnection", "SunmiPrinterService onDisconnected() called");
            sunmiPrinterService = null;
        }
    };

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; setPackage limits the implicit
     * action to a service in this app's own package.
     */
    private void bindGpService() {
        gpConnection = new GpServiceConnection();
        Intent intent = new Intent();
        intent.setAction("com.gprinter.aidl.GpPrintService");
        intent.setPackage(getPackageName());
        serviceBound = bindService(intent, gpConnection, Context.BIND_AUTO_CREATE);
    }

    private void bindSunmiPrinter() {
        try {
            // If this throws, printerBound keeps its earlier value and onConnected never runs, so
            // no automatic print happens.
            InnerPrinterManager.getInstance().bindService(PreAuthResultActivity.this, printerCallback);
            printerBound = true;
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }

    private void unbindSunmiPrinter() {
        try {
            // Errors are only logged, so onDestroy continues either way.
            InnerPrinterManager.getInstance().unBindService(PreAuthResultActivity.this, printerCallback);
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pre_auth_result);
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.white));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // Type 5 binds nothing here; it is driven by loginDevice and logoutDevice in onResume and
        // onPause. Having no connection callback to trigger printing, it posts message 100 itself,
        // once, which runs after the first onResume.
        if(4==getUser().getTeType()){
            bindSunmiPrinter();
        }else if(5==getUser().getTeType()) {
            Message message = new Message();
            message.what = 100;
            printHandler.sendMessage(message);
        }else {
            bindGpService();
        }
        // Runs after binding is requested but before any connection message is handled, because
        // those messages are processed only after onCreate returns; the print button's listener is
        // therefore attached before message 100 clicks it.
        initViews();
    }
    private void initViews(){
        moneyView = (TextView)findViewById(R.id.pay_sucess_money);
        busiNameView = (TextView)findViewById(R.id.tradedetail_busi_name);
        dateView = (TextView)findViewById(R.id.tradedetail_order_date);
        bankTypeView = (TextView)findViewById(R.id.tradedetail_bank_type);
        orderIdView = (TextView)findViewById(R.id.tradedetail_order_id);
        printReceiptButton = (Button)findViewById(R.id.pay_print_receipt);

        continueButton = (Button)findViewById(R.id.btn_continue);
        fillData();
    }

    private void fillData() {
        // Start of the 30-second window checked by the startTimer task.
        startTime = System.currentTimeMillis();
        Intent intent = getIntent();
        // PreAuthShowCodeActivity puts the parsed order here under chargeInfo.
        final PrefundOrder order = (PrefundOrder) intent.getSerializableExtra("chargeInfo");
        bankTypeView.setText(PayHelper.getChannelName(order.getChannelType()));
        busiNameView.setText(this.getUser().getBusiName());
        orderIdView.setText(order.getOutRequestNo());
        dateView.setText(order.getBeginTime());

        // Only the amount sits inside the font tag, so Html.fromHtml colors just the number.
        moneyView.setText(Html.fromHtml("<font color='#00a0e9'>" + order.getAmount() + " </font> (元)"));
        printReceiptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types 5 and 4 print two copies, the second 5000 ms later on a java.util.Timer
                // background thread; any other type prints one copy through GpReceiptPrinter.
                if(5==getUser().getTeType()){
                    new ReceiptPrinter(PreAuthResultActivity.this,order,"客户联").printPrefund();
                    TimerTask task = new TimerTask() {
                        public void run() {
                            new ReceiptPrinter(PreAuthResultActivity.this,order,"商户联").printPrefund();
                        }
                    };
                    Timer timer = new Timer();
                    timer.schedule(task, 5000);
                }else if(4==getUser().getTeType()){
                    new SunmiReceiptPrinter(PreAuthResultActivity.this,sunmiPrinterService,"客户联").printPrefundReceipt(order);
                    TimerTask task = new TimerTask() {
                        public void run() {
                            // The task reads the sunmiPrinterService field when it runs five
                            // seconds later, not when it was scheduled, so a disconnect in between
                            // gives it null.
                            new SunmiReceiptPrinter(PreAuthResultActivity.this,sunmiPrinterService,"商户联").printPrefundReceipt(order);
                        }
                    };
                    Timer timer = new Timer();
                    timer.schedule(task, 5000);
                }else{
                    new GpReceiptPrinter(PreAuthResultActivity.this,gpService).printPrefundReceipt(order);
                }
            }
        });

        continueButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the continue button is routed here; it finishes the screen at once instead of
        // waiting for the timer.
        if (id == R.id.btn_continue){
            finish();
        }
    }

    @Override
    public void initActionBar() {
        // The built-in title is hidden and the same text goes into the custom toolbarTitle view,
        // with the up arrow enabled.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("预授权");
        toolbarTitle.setText("预授权");
    }

    private void stopTimer(){
        if(scheduler != null && !scheduler.isShutdown()){
            // Called from the lifecycle methods and from inside the timer task; clearing the
            // fields lets startTimer build a fresh scheduler later.
            scheduler.shutdownNow();
            scheduler = null;
            timerTask = null;
        }
    }

    private void startTimer(){
        if(scheduler == null || scheduler.isShutdown()){
            scheduler = Executors.newScheduledThreadPool(1);
            timerTask = new Runnable() {
                @Override
                public void run() {
                    Log.d("sosopay", "PayResultActivity => : timer is running!");
                    // close the result screen after 30 seconds
                    if(System.currentTimeMillis() - startTime > 30 * 1000){
                        stopTimer();
                        finish();
                    }

                }
            };
            // First check 2 s after start, then every 5 s: 2, 7, …, 27, 32 s, so with timing
            // starting right after onCreate the screen closes at about the 32 s tick. If a pause
            // has already pushed elapsed time past 30 s, the close comes at the first tick, 2 s
            // after onResume.
            scheduler.scheduleAtFixedRate(timerTask, 2, 5, TimeUnit.SECONDS);
        }
    }

    @Override
    protected void onPause() {
        // Stopping here means finish is never triggered by the timer while the screen is in the
        // background.
        this.stopTimer();
        super.onPause();
        if(5== getUser().getTeType()) {
            logoutDevice();
        }
    }
    @Override
    protected void onResume() {
        startTimer();
        super.onResume();
        if(5== getUser().getTeType()) {
            loginDevice();
        }
    }

    @Override
    protected void onDestroy() {
        // Repeats the stop from onPause; it does nothing once the scheduler is null.
        this.stopTimer();
        super.onDestroy();
        // Each service that was bound is released, whether or not it connected.
        if (serviceBound) {
            unbindService(gpConnection);
        }
        if (printerBound) {
            unbindSunmiPrinter();
        }
    }
}
