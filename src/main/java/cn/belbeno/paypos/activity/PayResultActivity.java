/*
 * Shows the outcome of a completed charge and prints its receipt through one of three printer
 * paths, chosen by the user's terminal type. onCreate fills the views from the "chargeInfo" intent
 * extra and then starts the printer setup for that type. When that setup is ready, a message of
 * code 100 reaches printHandler, which clicks the print button, so the receipt prints
 * automatically. The listener behind that button must be registered in fillReceiptData first.
 * onResume and onPause start and stop a timer that returns to MainActivity once more than 30
 * seconds have passed since the data was filled.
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

import cn.belbeno.paypos.KApplication;
import cn.belbeno.paypos.MainActivity;
import cn.belbeno.paypos.R;
import cn.belbeno.paypos.codes.MoneyConstants;
import cn.belbeno.paypos.codes.PayHelper;
import cn.belbeno.paypos.model.ChargeInfo;
import cn.belbeno.paypos.model.TradeFundBill;
import cn.belbeno.paypos.util.GpReceiptPrinter;
import cn.belbeno.paypos.util.ReceiptPrinter;
import cn.belbeno.paypos.util.SunmiReceiptPrinter;
import cn.belbeno.paypos.util.TextUtil;
import cn.belbeno.paypos.view.statusbar.StatusBarCompat;

import com.gprinter.aidl.GpService;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.math.BigDecimal;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PayResultActivity extends BaseActivity implements View.OnClickListener {

	private TextView payMoneyView;
	private TextView busiNameView;
	private TextView orderDateView;
	private TextView bankTypeView;
	private TextView orderIdView;
	private TextView moneyDetailView;
	private Button printReceiptButton;
	private Button continueButton;
	/**
	 * Set once in fillReceiptData and never reset, so a timer restarted by onResume still measures
	 * from the first display.
	 */
	private long startTime;
	private GpService gpService = null;
	/**
	 * Holds bindService's return value; onDestroy unbinds only when it is true.
	 */
	private boolean gpBound;
	protected SunmiPrinterService sunmiService = null;
	/**
	 * Set only in onConnected, so onDestroy skips unbinding if the Sunmi service never connected.
	 */
	private boolean sunmiBound;

	private GpServiceConnection gpConnection = null;

	private ScheduledExecutorService refreshExecutor;
	private Runnable refreshTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
		toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		toolbarTitle = (TextView) this
				.findViewById(R.id.toolbar_title);
		setSupportActionBar(toolbar);

		initViews();
		// Type 5 needs no service binding, so it posts the auto-print message at once. The message
		// is handled on the main looper after onCreate returns, when the click listener already
		// exists.
		if(5 == getUser().getTeType()){
			loginDevice();
			Message message = new Message();
			message.what = 100;
			printHandler.sendMessage(message);
		}else if(4 == getUser().getTeType()){
			bindSunmiService();
		}else{
			bindGpService();
		}

	}
	
	
	
	private void bindGpService() {
		gpConnection = new GpServiceConnection();
		Intent intent = new Intent();
		intent.setAction("com.gprinter.aidl.GpPrintService");
		// Limits the bind to a service in this app's own package that answers the GpPrintService
		// action.
		intent.setPackage(this.getPackageName());
		gpBound = bindService(intent, this.gpConnection, Context.BIND_AUTO_CREATE);
	}

	// Receives the Sunmi printer service connection callbacks.
	InnerPrinterCallback sunmiCallback = new InnerPrinterCallback() {
		@Override
		protected void onConnected(SunmiPrinterService sunmiService) {
			// Stores the service before posting code 100, so the click handler builds its
			// SunmiReceiptPrinter with a non-null service.
			PayResultActivity.this.sunmiService = sunmiService;
			sunmiBound = true;
			Message message = new Message();
			message.what = 100;
			printHandler.sendMessage(message);
		}

		@Override
		protected void onDisconnected() {
			Log.i("ServiceConnection", "SunmiPrinterService onDisconnected() called");
			PayResultActivity.this.sunmiService = null;
		}
	};

	private void bindSunmiService() {
		try {
			InnerPrinterManager.getInstance().bindService(this, sunmiCallback);
		} catch (InnerPrinterException e) {
			e.printStackTrace();
		}
	}

	private void unbindSunmiService() {
		try {
			InnerPrinterManager.getInstance().unBindService(this, sunmiCallback);
		} catch (InnerPrinterException e) {
			e.printStackTrace();
		}
	}
	/**
	 * A single dispatch point for code 100 from all three ready paths. Any other code is ignored.
	 */
	private Handler printHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 100:
					printReceiptButton.performClick();
					break;

				default:
					break;
			}
		}
	};
	class GpServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Converts the binder into the GpService interface that GpReceiptPrinter uses.
			// onServiceDisconnected clears it back to null.
			gpService = GpService.Stub.asInterface(service);
			Message message = new Message();
			message.what = 100;
			printHandler.sendMessage(message);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i("ServiceConnection", "onServiceDisconnected() called");
			gpService = null;
		}
	}
	private void initViews() {

		payMoneyView = (TextView) this.findViewById(R.id.pay_sucess_money);

		busiNameView = (TextView) this.findViewById(R.id.tradedetail_busi_name);

		orderDateView = (TextView) this
				.findViewById(R.id.tradedetail_order_date);

		bankTypeView = (TextView) this.findViewById(R.id.tradedetail_bank_type);


		orderIdView = (TextView) this
				.findViewById(R.id.tradedetail_order_id);

		moneyDetailView = (TextView) this
				.findViewById(R.id.tradedetail_money_detail);

		printReceiptButton = (Button) this.findViewById(R.id.pay_print_receipt);



		continueButton = (Button)this.findViewById(R.id.btn_continue);

		fillReceiptData();
		
	}

	private void fillReceiptData() {
		this.startTime = System.currentTimeMillis();
		// fillReceiptData requires this extra; the same ChargeInfo is captured by the print
		// listener for every copy it prints.
		final ChargeInfo chargeInfo = (ChargeInfo) getIntent().getSerializableExtra("chargeInfo");
		String total_fee = chargeInfo.getTotal_fee();
		// Divides the stored fee by MoneyConstants.HUNDRED, keeping two decimals with half-up
		// rounding, for display in yuan.
		BigDecimal money = new BigDecimal(total_fee).divide(MoneyConstants.HUNDRED,2,BigDecimal.ROUND_HALF_UP);

		bankTypeView.setText(PayHelper.getChannelName(chargeInfo.getPAYMENT_TERM()));

		busiNameView.setText(getUser().getBusiName());

		orderIdView.setText(chargeInfo.getOut_trade_no());

		orderDateView.setText(chargeInfo.getBEGIN_TIME_STR());

		payMoneyView.setText(Html.fromHtml("<font color='#00a0e9'>"+money.toPlainString()+" </font> (元)"));
		// Builds one HTML line from all fund bills, each "channel: amount 元" separated by two
		// spaces. When the list is null, the detail view keeps its layout text.
		List<TradeFundBill> tradeFundBills = chargeInfo.getTradeFundBills();
		if (tradeFundBills != null) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < tradeFundBills.size(); i++) {
				sb.append(tradeFundBills.get(i).getFund_channel());
				sb.append(": <font color='#00a0e9'>");
				sb.append(new BigDecimal(tradeFundBills.get(i).getAmount()).toPlainString());
				sb.append("</font> 元");
				sb.append("  ");

			}
			moneyDetailView.setText(Html.fromHtml(sb.toString()));
		}


		printReceiptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(5 == getUser().getTeType()){
					// The type 5 and type 4 branches print the "客户联" copy immediately and the
					// "商户联" copy five seconds later on a Timer thread. The other branch prints a
					// single receipt.
					ReceiptPrinter printer = new ReceiptPrinter(PayResultActivity.this, chargeInfo,"客户联");
					printer.printCharge();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							ReceiptPrinter printer = new ReceiptPrinter(PayResultActivity.this, chargeInfo,"商户联");
							printer.printCharge();
						}
					};
					Timer timer=new Timer();
					timer.schedule(task,5000);

				}else if(4 == getUser().getTeType()){
					SunmiReceiptPrinter printer = new SunmiReceiptPrinter(PayResultActivity.this, sunmiService,"客户联");
					printer.printChargeReceipt(chargeInfo);
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							SunmiReceiptPrinter printer = new SunmiReceiptPrinter(PayResultActivity.this, sunmiService,"商户联");
							printer.printChargeReceipt(chargeInfo);
						}
					};
					Timer timer=new Timer();
					timer.schedule(task,5000);

				}else{
					// Passes gpService as it is at click time; it is set only after
					// onServiceConnected.
					GpReceiptPrinter Gprinter = new GpReceiptPrinter(PayResultActivity.this, gpService);
					Gprinter.printChargeReceipt(chargeInfo);
				}


			}
		});
		continueButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_continue){
			this.finish();
			// A non-blank SKU URL means the next sale starts by scanning SKUs, so the stored SKU
			// map is cleared first. Otherwise it goes straight to CodePayActivity.
			if(!TextUtil.isBlank(getUser().getSkuGetUrl())){
				KApplication.getInstance().setSkuMap(null);
				Intent intent = new Intent(this, CaptureActivity.class);
				intent.putExtra("TYPE", "SKU");
				this.startActivity(intent);
			}else{
				this.startActivity(new Intent(this,CodePayActivity.class));
			}
		}
	}

	@Override
	public void initActionBar() {
		final ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayShowTitleEnabled(false);

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("收银台");
		toolbarTitle.setText("收银台");
	}

	// Synchronized: the timer's own task and onPause or onDestroy on the UI thread may both call it.
	private synchronized void stopRefreshTimer(){
		if(refreshExecutor != null && !refreshExecutor.isShutdown()){
			refreshExecutor.shutdownNow();
			refreshExecutor = null;
			refreshTask = null;
		}
	}

	// Returns to the main screen after 30 seconds on this page.
	private void startRefreshTimer(){
		// Skips scheduling when a live executor already exists, so repeated onResume calls never
		// stack a second timer.
		if(refreshExecutor == null || refreshExecutor.isShutdown()){
			refreshExecutor = Executors.newScheduledThreadPool(1);
			refreshTask = new Runnable() {
				@Override
				public void run() {
					Log.d("sosopay", "PayResultActivity => : timer is running!");
					long curTime = System.currentTimeMillis();
					// Example: the checks run 2, 7, 12 … 27 and 32 seconds after the timer starts.
					// The first check past 30 000 ms after startTime, at about 32 seconds, stops
					// the executor, finishes this screen and opens MainActivity.
					if(curTime - startTime > 1000*30){
						stopRefreshTimer();
						finish();
						Intent intent = new Intent(PayResultActivity.this, MainActivity.class);
						startActivity(intent);
					}
				}
			};
			// First check after 2 seconds, then one every 5 seconds, on the executor's single
			// thread.
			refreshExecutor.scheduleAtFixedRate(refreshTask, 2, 5, TimeUnit.SECONDS);

		}
	}
	@Override
	protected void onPause() {
		// Stops the timer before the activity goes into the background, so it cannot finish the
		// activity or open MainActivity while paused.
		stopRefreshTimer();
		super.onPause();
		if(5 == getUser().getTeType()){
			logoutDevice();
		}
	}

	@Override
	protected void onResume() {
		// Restarts checking on each resume. Because startTime is not reset, a resume more than 30
		// seconds after display leaves on the first check, about 2 seconds later.
		startRefreshTimer();
		super.onResume();
		if(5 == getUser().getTeType()){
			loginDevice();
		}


	}

	@Override
	protected void onDestroy() {
		stopRefreshTimer();
		super.onDestroy();
		// Each printer connection is released only if its own flag shows the bind took place. Type
		// 5 sets neither flag.
		if(gpBound)unbindService(this.gpConnection);
		if(sunmiBound)unbindSunmiService();


	}

}
