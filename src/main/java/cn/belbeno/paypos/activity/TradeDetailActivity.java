/*
 * Shows the details of one payment record passed in the launching intent, and lets the operator
 * print receipts or start a refund or cancel from the options menu. In onCreate the printer
 * service is chosen by the user's terminal type, and initViews fills the views and sets the
 * refundEnabled and printEnabled flags; updateMenuItems applies those flags once the menu exists.
 * A refund goes through showRefundDialog, then verifyRefundAccount, then submitRefund, each step
 * started from the previous one's callback. A cancel goes through showPrompt and submitCancel.
 * Both end in showResultDialog, which finishes the activity with RESULT_OK on success. The dialog,
 * amountText and chargeInfo fields are shared across these asynchronous steps.
 */
package cn.belbeno.paypos.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.codes.PayHelper;
import cn.belbeno.paypos.action.AppActionImpl;
import cn.belbeno.paypos.action.Callback;
import cn.belbeno.paypos.action.PayApi;
import cn.belbeno.paypos.util.DateUtils;
import cn.belbeno.paypos.util.ReceiptPrinter;
import cn.belbeno.paypos.util.GpReceiptPrinter;
import cn.belbeno.paypos.util.TextUtil;
import cn.belbeno.paypos.util.SunmiReceiptPrinter;
import cn.belbeno.paypos.model.ChargeInfo;
import cn.belbeno.paypos.model.TradeFundBill;
import cn.belbeno.paypos.view.statusbar.StatusBarCompat;

import com.gprinter.aidl.GpService;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TradeDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView orderIdText, tradeIdText, oldOrderIdText, orderDateText, moneyText, moneyDetailText, tradeStatusText, bankTypeText, refundMoneyText;
    private TextView busiIdText, busiNameText, memoText;
    private ImageView statusImage;
    private Button confirmButton;

    private LinearLayout moneyLayout, moneyDetailLayout, refundLayout, oldOrderIdLayout,
            tradeIdLayout;
    /**
     * Holds whichever popup was shown last. Every show method replaces it, and each button
     * listener dismisses whatever this field holds when the button is clicked.
     */
    private Dialog dialog;
    private PayApi tradeAction;
    /**
     * First holds the total in yuan, used for display and for the pre-auth fund bill. The refund
     * dialog's submit button then overwrites it with the amount the user typed, and the verify
     * callback and submitRefund read that later value.
     */
    private String amountText;
    private EditText accountEdit, passwordEdit;
    private ChargeInfo chargeInfo;

    /**
     * Factor between fen, the unit of total_fee and refunded_fee, and yuan: for example 1234 fen /
     * 100 = 12.34 yuan, and 12.34 × 100 = 1234.
     */
    private static final BigDecimal FEN_PER_YUAN = new BigDecimal(100);
    /**
     * setStatusIcon, the pre-auth check, onCreateOptionsMenu and the refund-period check set the
     * first two flags, and updateMenuItems turns them into menu item visibility. refundApplied
     * only chooses the success message after a cancel.
     */
    private boolean printEnabled = false, refundEnabled = false, refundApplied = false;
    protected GpService gpService = null;
    protected SunmiPrinterService sunmiService = null;
    /**
     * Record which service was bound, so onDestroy unbinds only the one that was bound.
     */
    private boolean gpBound, sunmiBound;
    protected GpServiceConnection gpConnection = null;
    private Menu optionsMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_detail);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));

        // Terminal type 4 binds the Sunmi inner printer. Type 5 binds no printer service; it
        // prints with ReceiptPrinter and logs the device in and out in onResume and onPause. Every
        // other type binds the GP print service. Both bindings connect asynchronously, so a print
        // issued before the connection arrives passes a null service.
        if (4 == getUser().getTeType().intValue()) {
            bindSunmiPrinter();
        } else if (5 != getUser().getTeType().intValue()) {
            bindGpService();
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        setSupportActionBar(toolbar);

        // Created before initViews because initViews starts a charge-list query when the state is
        // "4".
        tradeAction = new AppActionImpl(TradeDetailActivity.this);

        initViews();
    }

    /**
     * Keeps the Sunmi service once it connects. On disconnect only the service reference is
     * cleared, so sunmiBound stays true and onDestroy still unbinds.
     */
    InnerPrinterCallback sunmiCallback = new InnerPrinterCallback() {
        @Override
        protected void onConnected(SunmiPrinterService service) {
            sunmiService = service;
            sunmiBound = true;
        }

        @Override
        protected void onDisconnected() {
            Log.i("ServiceConnection", "SunmiPrinterService onDisconnected() called");
            sunmiService = null;
        }
    };

    protected void bindGpService() {
        gpConnection = new GpServiceConnection();
        Intent intent = new Intent();
        intent.setAction("com.gprinter.aidl.GpPrintService");
        // setPackage limits the bind to a service inside this app's own package. bindService
        // returns false when the bind cannot start; gpBound then stays false and onDestroy skips
        // unbindService.
        intent.setPackage(getPackageName());

        gpBound = bindService(intent, gpConnection, Context.BIND_AUTO_CREATE);
    }

    protected void bindSunmiPrinter() {
        try {
            InnerPrinterManager.getInstance().bindService(this, sunmiCallback);
            // Set as soon as bindService returns without throwing, before onConnected runs. If
            // InnerPrinterException is thrown, the flag stays false and no unbind happens later.
            sunmiBound = true;
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }

    private void unbindSunmiPrinter() {
        try {
            InnerPrinterManager.getInstance().unBindService(this, sunmiCallback);
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // The toolbar shows its title through toolbarTitle, so the built-in title is hidden to
        // avoid showing it twice. This runs from onCreateOptionsMenu, not onCreate.
        actionBar.setDisplayShowTitleEnabled(false);

        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setTitle("交易明细");
        toolbarTitle.setText("交易明细");
    }

    private void initViews() {
        // The record must arrive under the extra key "charge". If it is missing, chargeInfo is
        // null and the first getter below throws.
        chargeInfo = (ChargeInfo) getIntent().getSerializableExtra("charge");
        orderIdText = (TextView) findViewById(R.id.tradedetail_order_id);
        tradeIdText = (TextView) findViewById(R.id.tradedetail_trade_id);
        oldOrderIdText = (TextView) findViewById(R.id.tradedetail_order_id_old);
        orderDateText = (TextView) findViewById(R.id.tradedetail_order_date);
        moneyText = (TextView) findViewById(R.id.tradedetail_money);
        moneyDetailText = (TextView) findViewById(R.id.tradedetail_money_detail);
        tradeStatusText = (TextView) findViewById(R.id.tradedetail_trade_status);
        statusImage = (ImageView) findViewById(R.id.pay_status_image);
        bankTypeText = (TextView) findViewById(R.id.tradedetail_bank_type);
        busiIdText = (TextView) findViewById(R.id.tradedetail_busi_id);
        busiNameText = (TextView) findViewById(R.id.tradedetail_busi_name);
        memoText = (TextView) findViewById(R.id.tradedetail_memo);

        moneyLayout = (LinearLayout) findViewById(R.id.tradedetail_money_layout);
        moneyDetailLayout = (LinearLayout) findViewById(R.id.tradedetail_money_detail_layout);
        refundLayout = (LinearLayout) findViewById(R.id.tradedetail_refund_layout);
        oldOrderIdLayout = (LinearLayout) findViewById(R.id.tradedetail_order_id_old_layout);
        tradeIdLayout = (LinearLayout) findViewById(R.id.tradedetail_trade_id_layout);
        refundMoneyText = (TextView) findViewById(R.id.tradedetail_refund_money);

        orderIdText.setText(chargeInfo.getOut_trade_no());
        tradeIdText.setText(chargeInfo.getTrade_no());
        orderDateText.setText(chargeInfo.getBEGIN_TIME_STR());
        // total_fee is in fen, and centToYuan converts it for display, so 1234 fen shows as 12.34
        // yuan.
        amountText = PayHelper.centToYuan(chargeInfo.getTotal_fee());
        moneyText.setText(Html.fromHtml("<font color='#00a0e9'>"
                + amountText + " </font> (元)"));

        // This runs before the pre-auth check, so the check below can override refundEnabled for
        // pre-auth orders whatever their state.
        setStatusIcon(chargeInfo.getSTATE());

        // For a pre-auth order, any fund bills are replaced by a single "押金" entry for the full
        // yuan amount, so the breakdown below shows only that entry.
        if (chargeInfo.isPreAuthOrder()) { //预授权订单不可退款
            refundEnabled = false;

            List<TradeFundBill> tfbs = new ArrayList<>();
            TradeFundBill tfb = new TradeFundBill();
            tfb.setFund_channel("押金");
            tfb.setAmount(amountText);
            tfbs.add(tfb);
            chargeInfo.setTradeFundBills(tfbs);
        }

        // Builds one HTML line with a "channel: amount 元" segment per bill, separated by two
        // spaces. For example, two bills A=10.00 and B=2.50 give "A: 10.00 元  B: 2.50 元  ".
        // toPlainString keeps amounts out of exponent form, and a non-numeric amount throws
        // NumberFormatException. When the list is null, the detail text is left as the layout set
        // it.
        List<TradeFundBill> bills = chargeInfo.getTradeFundBills();
        if (null != bills) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bills.size(); i++) {
                sb.append(bills.get(i).getFund_channel())
                        .append(": <font color='#00a0e9'>")
                        .append(new BigDecimal(bills.get(i).getAmount()).toPlainString())
                        .append("</font> 元")
                        .append("  "); //分隔符
            }

            moneyDetailText.setText(Html.fromHtml(sb.toString()));
        }

        tradeStatusText.setText(PayHelper.getOrderStatusName(chargeInfo.getSTATE()));
        bankTypeText.setText(PayHelper.getChannelName(chargeInfo.getPAYMENT_TERM()));
        busiIdText.setText(chargeInfo.getBUSI_ID());
        busiNameText.setText(getUser().getBusiName());

        // The trade number was already set above. This only hides its row when the number is
        // blank.
        if (TextUtil.isNotBlank(chargeInfo.getTrade_no())) {
            tradeIdText.setText(chargeInfo.getTrade_no());
        } else {
            tradeIdLayout.setVisibility(View.GONE);
        }

        showNotice(chargeInfo.getPAYMENT_TERM());
        memoText.setText(chargeInfo.getMerchantPara());

        // parseInt throws on a non-numeric state. Any state above 9 swaps the amount rows for the
        // refund row showing the total, and reveals the original order number.
        if (Integer.parseInt(chargeInfo.getSTATE()) > 9) {
            refundLayout.setVisibility(View.VISIBLE);
            moneyLayout.setVisibility(View.GONE);
            moneyDetailLayout.setVisibility(View.GONE);
            oldOrderIdLayout.setVisibility(View.VISIBLE);
            refundMoneyText.setText(PayHelper.centToYuan(chargeInfo.getTotal_fee()) + " (元)");

            oldOrderIdText.setText(chargeInfo.getChargeOldCode());
        }

        // State "5" shows the refund row with the full total, and the normal amount rows stay
        // visible.
        if (String.valueOf(5).equals(chargeInfo.getSTATE())) {
            refundLayout.setVisibility(View.VISIBLE);
            refundMoneyText.setText(PayHelper.centToYuan(chargeInfo.getTotal_fee()) + " (元)");
        }

        // State "4" shows the refund row, but its amount is filled in asynchronously. The query
        // covers records of type "11" for this out_trade_no, from the order's day up to today.
        if (String.valueOf(4).equals(chargeInfo.getSTATE())) {
            refundLayout.setVisibility(View.VISIBLE);

            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // BEGIN_TIME must match yyyy-MM-dd HH:mm:ss. On a ParseException, the stack trace
                // is logged, no query runs and the refund amount text is never set.
                Date date = sdf.parse(chargeInfo.getBEGIN_TIME());
                String queryBeginDate = DateFormat.format("yyyy-MM-dd", date).toString();
                String queryEndDate = DateFormat.format("yyyy-MM-dd", new Date()).toString();

                tradeAction.queryChargeList(null, queryBeginDate, queryEndDate, "11", null, null, chargeInfo.getOut_trade_no(),
                        "", new Callback() {
                            @Override
                            public void onSuccess(Object result) {
                                handleChargeList((List<ChargeInfo>) result);
                            }

                            @Override
                            public void onFailure(String errorCode, String errorMsg) {
                                Toast.makeText(TradeDetailActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                            }

                            // Sums total_fee over the returned records and stores the sum as
                            // refunded_fee, which showRefundDialog later subtracts from the total.
                            // For example, records of 300 and 200 fen give refunded_fee "500",
                            // displayed through centToYuan. Records with a blank fee are skipped,
                            // and an empty list leaves refunded_fee and the text unchanged.
                            public void handleChargeList(List<ChargeInfo> list) {
                                BigDecimal refundedSum = new BigDecimal(0);
                                if (list.size() > 0) {
                                    for (ChargeInfo info : list) {
                                        if (TextUtil.isNotBlank(info.getTotal_fee()))
                                            refundedSum = refundedSum.add(new BigDecimal(info.getTotal_fee()));
                                    }

                                    chargeInfo.setRefunded_fee(refundedSum.toPlainString());
                                    refundMoneyText.setText(PayHelper.centToYuan(chargeInfo.getRefunded_fee()) + " (元)");
                                }
                            }
                        });
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both unbinds are guarded by their flags, so a binding that never started is not unbound.
        if (gpBound) {
            unbindService(gpConnection);
        }

        if (sunmiBound) {
            unbindSunmiPrinter();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with loginDevice in onResume, so on terminal type 5 the device session is held
        // only while this screen is in the foreground.
        if (5 == getUser().getTeType().intValue()) {
            logoutDevice();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (5 == getUser().getTeType().intValue()) {
            loginDevice();
        }
    }

    /**
     * True for terminal types 5 and 4, or when the user's bluetooth setting is "2". This decides
     * whether the print menu may show, and whether a receipt prints after a refund or cancel.
     */
    private boolean isPosDevice() {
        //当前设备是pos终端类型
        return 5 == getUser().getTeType().intValue()
                || 4 == getUser().getTeType().intValue()
                || "2".equals(getUser().getBluetooth());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs after initViews, so for devices that are not POS terminals it overrides whatever
        // printEnabled setStatusIcon chose.
        if (!isPosDevice()) {
            printEnabled = false;
        }

        getMenuInflater().inflate(R.menu.menu_trade, menu);
        optionsMenu = menu;
        // The flags were computed before the menu existed, when updateMenuItems returned without
        // doing anything. They are applied here for the first time.
        updateMenuItems();
        initActionBar();
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (menu != null) {
            // Calls the hidden setOptionalIconsVisible through reflection so that overflow menu
            // items show their icons. It is tried only when the menu's class is named MenuBuilder,
            // and any failure is just logged, leaving the menu without icons.
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // The print item is handled completely here. Every other item, including refund, also
        // reaches super.onOptionsItemSelected below, which handles the home-up button.
        if (item.getItemId() == R.id.action_print) {
            printReceipts();
        } else {
            if (item.getItemId() == R.id.action_refund) { //退款操作
                // When getRefundAtScene is 0, the operator only confirms, and a cancel request is
                // sent with no amount dialog. refundApplied is cleared so the success message
                // reads as an application.
                if (getUser().getRefundAtScene().intValue() == 0) { //需要后台处理
                    refundApplied = false;
                    showPrompt("您的申请撤单需要后台处理，是否确认？", "1");
                } else {
                    // The refund period is a day count stored as a string. When it is blank there
                    // is no limit and the amount dialog opens at once.
                    String peroid = getUser().getRefundPeroid();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date odate = sdf.parse(chargeInfo.getBEGIN_TIME());
                        if (TextUtil.isNotBlank(peroid)) {
                            try {
                                Integer pday = Integer.parseInt(peroid);
                                //判断天数是否超过退款时间
                                Double days = Double.valueOf(DateUtils.daysBetween(odate, new Date()));
                                // For example, with a period of "7", a daysBetween result of 7 or
                                // more hides the refund item and shows an expiry toast, while 6
                                // opens the dialog. A period that is not an integer ends in the
                                // NumberFormatException toast.
                                if (days.intValue() >= pday.intValue()) {
                                    //超过了退款有效期
                                    refundEnabled = false;
                                    // Once expired, the refund item stays hidden for the rest of
                                    // this activity's life, because no code sets refundEnabled
                                    // back to true.
                                    updateMenuItems();
                                    Toast.makeText(TradeDetailActivity.this, "撤单退款失败：超出退款有效期", Toast.LENGTH_LONG).show();
                                } else { //在退款有效期之内
                                    refundApplied = true;
                                    showRefundDialog("撤单退款", moneyText.getText().toString());
                                }

                            } catch (NumberFormatException e) {
                                //退款有效期格式有误
                                Toast.makeText(TradeDetailActivity.this, "撤单退款失败：退款有效期有误", Toast.LENGTH_LONG).show();
                            }
                        } else { //未设置退款有效期
                            refundApplied = true;
                            showRefundDialog("撤单退款", moneyText.getText().toString());
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                        // Reached when BEGIN_TIME does not match the pattern, so the period cannot
                        // be checked and no dialog opens.
                        Toast.makeText(TradeDetailActivity.this, "撤单退款失败：原订单交易时间有误", Toast.LENGTH_LONG).show();
                    }
                }
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Shows and enables, or hides and disables, the print and refund items together according to
     * the two flags. It does nothing until onCreateOptionsMenu has stored the menu.
     */
    private void updateMenuItems() {
        if (null != optionsMenu) {
            for (int i = 0; i < optionsMenu.size(); i++) {
                if (optionsMenu.getItem(i).getItemId() == R.id.action_print) {
                    if (printEnabled) {
                        optionsMenu.getItem(i).setVisible(true);
                        optionsMenu.getItem(i).setEnabled(true);
                    } else {
                        optionsMenu.getItem(i).setVisible(false);
                        optionsMenu.getItem(i).setEnabled(false);
                    }
                } else if (optionsMenu.getItem(i).getItemId() == R.id.action_refund) {
                    if (refundEnabled) {
                        optionsMenu.getItem(i).setVisible(true);
                        optionsMenu.getItem(i).setEnabled(true);
                    } else {
                        optionsMenu.getItem(i).setVisible(false);
                        optionsMenu.getItem(i).setEnabled(false);
                    }
                }
            }
        }
    }

    private void printReceipts() {
        //判断连接设备类型
        if (5 == getUser().getTeType().intValue()) {
            new ReceiptPrinter(TradeDetailActivity.this, chargeInfo, "客户联").printCharge();

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    //打印商户联
                    new ReceiptPrinter(TradeDetailActivity.this, chargeInfo, "商户联").printCharge();
                }
            };

            Timer timer = new Timer();
            timer.schedule(task, 5000);
        } else if (4 == getUser().getTeType().intValue()) { //商米类型的设备
            //打印客户联
            new SunmiReceiptPrinter(TradeDetailActivity.this, sunmiService, "客户联").printChargeReceipt(chargeInfo);

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    //打印商户联
                    new SunmiReceiptPrinter(TradeDetailActivity.this, sunmiService, "商户联").printChargeReceipt(chargeInfo);
                }
            };

            Timer timer = new Timer();
            timer.schedule(task, 5000);
        }
        //其他设备走GP打印机
        else {
            // Every other terminal type prints a single receipt through the GP service. gpService
            // stays null until onServiceConnected has run.
            new GpReceiptPrinter(this, gpService).printChargeReceipt(chargeInfo);
        }
    }

    private void showNotice(String ptype) {
    }

    /**
     * A yes/no confirmation. The back button only dismisses it; the confirm button dismisses it
     * and sends a cancel request for this charge with type "ACO".
     */
    private void showPrompt(String content, String style) {
        dialog = new Dialog(TradeDetailActivity.this, R.style.dialog_common_style);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_prompt, null);
        TextView contentText = (TextView) dialogView.findViewById(R.id.dialog_prompt_content);
        Button backButton = (Button) dialogView.findViewById(R.id.dialog_prompt_back);
        Button exitButton = (Button) dialogView.findViewById(R.id.dialog_prompt_exit);

        contentText.setText(content);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                //提交退款、撤单接口请求
                submitCancel(chargeInfo.getChargeCode(), chargeInfo.getBUSI_ID(), "ACO");
            }
        });

        dialog.setContentView(dialogView);
        // Made non-cancelable, so the dialog can only be closed with one of its two buttons.
        dialog.setCancelable(false);
        dialog.show();

        Display display = TradeDetailActivity.this.getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        Point p = PayHelper.getDisplaySize(display);

        // The size is applied after show(), sized from the display: 80% of the width and 30% of
        // the height, centred.
        lp.height = (int) (p.y * 0.3);
        lp.width = (int) (p.x * 0.8);
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
    }

    private void showRefundDialog(String title, String amount) {
        dialog = new Dialog(TradeDetailActivity.this, R.style.dialog_common_style);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_refund, null);
        final EditText rfdCash = (EditText) dialogView.findViewById(R.id.dialog_content);
        accountEdit = (EditText) dialogView.findViewById(R.id.dialog_account);
        passwordEdit = (EditText) dialogView.findViewById(R.id.dialog_password);

        ImageView close = (ImageView) dialogView.findViewById(R.id.dialog_close);
        Button submit = (Button) dialogView.findViewById(R.id.dialog_button);

        // The dialog is prefilled with the amount still refundable. For example, a total of 1000
        // with refunded_fee 300 gives 700 fen, shown through centToYuan. With no refunded_fee, the
        // full total is shown.
        final BigDecimal tamount = new BigDecimal(chargeInfo.getTotal_fee());
        BigDecimal amt = tamount;

        if (TextUtil.isNotBlank(chargeInfo.getRefunded_fee())) { //部分退款已执行
            amt = new BigDecimal(chargeInfo.getTotal_fee()).subtract(new BigDecimal(chargeInfo.getRefunded_fee()));
        }

        rfdCash.setText(PayHelper.centToYuan(amt.toPlainString()));
        accountEdit.requestFocus();

        rfdCash.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            //只能输入小数点后两位
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most two decimals: typing "12.345" sets the text back to "12.34" with
                // the cursor at the end. Calling setText inside this callback runs the watcher
                // again, but the shortened text passes every rule, so it does not loop.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        rfdCash.setText(s);
                        rfdCash.setSelection(s.length());
                    }
                }

                // A lone "." becomes "0.", with the cursor placed after the dot at index 2.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    rfdCash.setText(s);
                    rfdCash.setSelection(2);
                }

                // A leading zero may only be followed by a dot. For example, "05" is cut back to
                // "0", and "0.5" is kept.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        rfdCash.setText(s.subSequence(0, 1));
                        rfdCash.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = sdf.parse(chargeInfo.getBEGIN_TIME());
            Calendar orderDate = Calendar.getInstance();
            orderDate.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountEdit.getText().toString();
                String pwd = passwordEdit.getText().toString();

                // Stored in the shared field so that the verify callback and submitRefund, which
                // run later, use the amount the user entered.
                amountText = rfdCash.getText().toString();
                //校验退款金额不为零且不超过交易金额
                try {
                    BigDecimal refundAmount = new BigDecimal(amountText);
                    // The total is converted to yuan with two decimals; for example, 1234 fen
                    // gives 12.34. An entry of "12.35" is rejected, and so are "0" and "0.00",
                    // because compareTo ignores scale. Text that is not a number throws and lands
                    // in the "invalid amount" toast.
                    BigDecimal tradeAmount = new BigDecimal(chargeInfo.getTotal_fee()).divide(FEN_PER_YUAN, 2, BigDecimal.ROUND_HALF_UP);
                    if (refundAmount.compareTo(new BigDecimal(0)) == 0 || tradeAmount.compareTo(refundAmount) < 0) {
                        Toast.makeText(TradeDetailActivity.this, "退款金额不能为零且不能超过交易金额！", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(TradeDetailActivity.this, "退款金额无效，请输入有效金额！", Toast.LENGTH_LONG).show();
                    return;
                }

                // Both fields are required. The dialog is dismissed before the verify request, so
                // after a failed request the refund must be started again from the menu.
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
                    dialog.dismiss();

                    StringBuffer params = new StringBuffer();
                    // A form-encoded body: the username and password are passed through
                    // Uri.encode, and the busiCode is appended as it is.
                    params.append("username=").append(Uri.encode(account));
                    params.append("&password=").append(Uri.encode(pwd));
                    params.append("&busiCode=").append(getUser().getCode());
                    Log.d("TradeDetail", "get account for refunding");

                    //提交授权账户检证
                    verifyRefundAccount(params.toString());
                } else {
                    Toast.makeText(TradeDetailActivity.this, "授权账户名和密码不能为空！", Toast.LENGTH_LONG).show();
                }
            }
        });

        dialog.setContentView(dialogView);
        dialog.show();
        // Only the width (80% of the display) and centring are set, so the height comes from the
        // dialog layout.
        dialog.setCancelable(false);

        Display display = TradeDetailActivity.this.getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        Point p = PayHelper.getDisplaySize(display);

        lp.width = (int) (p.x * 0.8);
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Maps the state string to the flags and the status icon. Matching is on exact strings, so
     * "01" matches no case and falls into the last branch, which disables both. State "3" changes
     * the flags but leaves the icon as the layout set it.
     */
    private void setStatusIcon(String status) {
        if (String.valueOf(0).equals(status)) {
            refundEnabled = false;
            printEnabled = false;
            if (Build.VERSION.SDK_INT >= 21) {
                statusImage.setImageDrawable(appContext.getResources().getDrawable(R.drawable.ic_pay_waiting, appContext.getTheme()));
            } else {
                statusImage.setImageDrawable(appContext.getResources().getDrawable(R.drawable.ic_pay_waiting));
            }
        } else if (String.valueOf(1).equals(status)) {
            refundEnabled = true;
            printEnabled = true;

            if (Build.VERSION.SDK_INT >= 21) {
                statusImage.setImageDrawable(appContext.getResources().getDrawable(R.drawable.ic_success, appContext.getTheme()));
            } else {
                statusImage.setImageDrawable(appContext.getResources().getDrawable(R.drawable.ic_success));
            }
        } else if (String.valueOf(2).equals(status)) {
            refundEnabled = false;
            printEnabled = false;

            if (Build.VERSION.SDK_INT >= 21) {
                statusImage.setImageDrawable(appContext.getResources().getDrawable(R.drawable.ic_pay_refund, appContext.getTheme()));
            } else {
                statusImage.setImageDrawable(appContext.getResources().getDrawable(R.drawable.ic_pay_refund));
            }
        } else if (String.valueOf(3).equals(status)) {
            refundEnabled = false;
            printEnabled = false;
        } else if (String.valueOf(4).equals(status)) {
            // State "4" allows a further refund, for the amount not yet refunded.
            refundEnabled = true; //允许继续发起退款
            printEnabled = true;

            if (Build.VERSION.SDK_INT >= 21) {
                statusImage.setImageDrawable(appContext.getResources().getDrawable(R.drawable.ic_pay_refund, appContext.getTheme()));
            } else {
                statusImage.setImageDrawable(appContext.getResources().getDrawable(R.drawable.ic_pay_refund));
            }
        } else if (String.valueOf(5).equals(status)) {
            refundEnabled = false;
            printEnabled = true;

            if (Build.VERSION.SDK_INT >= 21) {
                statusImage.setImageDrawable(appContext.getResources().getDrawable(R.drawable.ic_pay_refund, appContext.getTheme()));
            } else {
                statusImage.setImageDrawable(appContext.getResources().getDrawable(R.drawable.ic_pay_refund));
            }
        } else if (String.valueOf(11).equals(status)) {
            if (Build.VERSION.SDK_INT >= 21) {
                statusImage.setImageDrawable(appContext.getResources().getDrawable(R.drawable.ic_pay_refund, appContext.getTheme()));
            } else {
                statusImage.setImageDrawable(appContext.getResources().getDrawable(R.drawable.ic_pay_refund));
            }

            refundEnabled = false;
            printEnabled = true;
        } else if (String.valueOf(10).equals(status)) {
            if (Build.VERSION.SDK_INT >= 21) {
                statusImage.setImageDrawable(appContext.getResources().getDrawable(R.drawable.ic_pay_refund, appContext.getTheme()));
            } else {
                statusImage.setImageDrawable(appContext.getResources().getDrawable(R.drawable.ic_pay_refund));
            }

            refundEnabled = false;
            printEnabled = true;
        } else {
            refundEnabled = false;
            printEnabled = false;
        }
    }

    /**
     * 校验授权账户信息
     */
    private void verifyRefundAccount(String params) {
        // The callback's result string decides whether the same-day rule below applies before the
        // refund is submitted.
        tradeAction.authorizeRefund(getUser(), params, new Callback() {
            @Override
            public void onSuccess(Object result) {
                handleVerifyResult((String) result);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Toast.makeText(TradeDetailActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }

            public void handleVerifyResult(String result) {
                try {
                    // Only when the result is "1" is the order date compared with today by year,
                    // month and day in the default calendar. A same-day refund must equal the full
                    // total: for a total of 1234 fen, "12.34" passes and "12.3" is refused. Any
                    // other result skips this check and goes straight to submitRefund.
                    if ("1".equals(result)) {
                        Calendar nowDate = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = sdf.parse(chargeInfo.getBEGIN_TIME());
                        Calendar orderDate = Calendar.getInstance();
                        orderDate.setTime(date);

                        if (nowDate.get(Calendar.YEAR) == orderDate.get(Calendar.YEAR)
                                && nowDate.get(Calendar.MONTH) == orderDate.get(Calendar.MONTH)
                                && nowDate.get(Calendar.DAY_OF_MONTH) == orderDate.get(Calendar.DAY_OF_MONTH)) {
                            //处理当日支付订单
                            if (new BigDecimal(amountText).compareTo(new BigDecimal(chargeInfo.getTotal_fee()).divide(FEN_PER_YUAN ,2, BigDecimal.ROUND_HALF_UP)) != 0) {
                                Toast.makeText(TradeDetailActivity.this, "申请退款失败，当日退款仅支持全额退", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    }

                    //执行退款接口请求
                    submitRefund(chargeInfo.getChargeCode(), amountText, chargeInfo.getBUSI_ID(), chargeInfo.getPAYMENT_TERM());
                } catch (ParseException e) {
                    // The parse happens only on the "1" path. A ParseException there skips
                    // submitRefund, and only the stack trace is logged.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 提交退款申请
     */
    private void submitRefund(String chargeCode, String refundAmount, String busiId, final String ptype) {
        // The amount is converted to fen before the request, for the receipt. For example, "12.34"
        // × 100 gives 1234. intValue would drop any third decimal, which the watcher normally
        // prevents.
        final String totalFeeFen = String.valueOf(new BigDecimal(refundAmount).multiply(FEN_PER_YUAN).intValue());
        tradeAction.refundOrder(getUser(), chargeCode, refundAmount, ptype, new Callback() {
            @Override
            public void onSuccess(Object result) {
                handleRefundResult((String) result);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                //提示退款操作结果
                showResultDialog("撤单退款失败:" + errorMsg, false);
            }

            public void handleRefundResult(String result) {
                // On POS terminals, chargeInfo is rewritten as a refund record before printing. It
                // gets state "99", the refunded amount in fen and the current operator, so the
                // printed receipt shows the refund and not the original payment.
                if (isPosDevice()) { //当前设备是pos终端类型
                    chargeInfo.setSTATE(String.valueOf(99));
                    chargeInfo.setTotal_fee(totalFeeFen);
                    chargeInfo.setOP_IMEI(getUser().getImei());
                    chargeInfo.setOP_ID(getUser().getLoginName());
                    chargeInfo.setOP_NAME(getUser().getLoginName());

                    printReceipts();
                }

                //提示退款操作结果
                showResultDialog("撤单退款成功！", true);
            }
        });
    }

    private void submitCancel(String chargeCode, String busiId, final String ptype) {
        tradeAction.cancelTrade(getUser(), chargeCode, ptype, new Callback() {
            @Override
            public void onSuccess(Object result) {
                handleCancelResult((String) result);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                //提示退款操作结果
                showResultDialog("撤单退款失败:" + errorMsg, false);
            }

            public void handleCancelResult(String result) {
                // The cancel path sets state "99" but keeps the original total_fee and operator
                // fields, so its receipt shows the full original amount.
                if (isPosDevice()) { //当前设备是pos终端类型
                    chargeInfo.setSTATE(String.valueOf(99));
                    printReceipts();
                }

                //提示退款操作结果,申请撤销退款
                showResultDialog((refundApplied ? "撤单退款成功！" : "申请撤单成功"), true);
            }
        });
    }

    /**
     * A one-button result dialog with the back button hidden. Confirming dismisses it, and when
     * status is true it also sets RESULT_OK and finishes the activity; when status is false the
     * user stays on this page.
     */
    private void showResultDialog(String result, final boolean status) {
        dialog = new Dialog(this, R.style.dialog_common_style);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
        TextView contentText = (TextView) dialogView.findViewById(R.id.dialog_confirm_trade_content);
        ImageView contentImage = (ImageView) dialogView.findViewById(R.id.dialog_confirm_image);
        Button backButton = (Button) dialogView.findViewById(R.id.activity_exit_back);
        backButton.setVisibility(View.GONE);
        confirmButton = (Button) dialogView.findViewById(R.id.dialog_confirm_apply);

        //成功
        if (Build.VERSION.SDK_INT >= 21) {
            contentImage.setImageDrawable(appContext.getResources().getDrawable(R.drawable.ic_success, appContext.getTheme()));
        } else {
            contentImage.setImageDrawable(appContext.getResources().getDrawable(R.drawable.ic_success));
        }

        contentText.setText(result);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                //提交成功退出本页面
                if (status) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.show();

        Display display = this.getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        Point p = PayHelper.getDisplaySize(display);

        lp.width = (int) (p.x * 0.8);
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Turns the GP service binder into a GpService through the AIDL stub on connect, and clears
     * the field on disconnect. Printing with the GP printer reads this field at the time of the
     * call.
     */
    class GpServiceConnection implements ServiceConnection {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("ServiceConnection", "onServiceDisconnected() called");
            gpService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            gpService = GpService.Stub.asInterface(service);
        }
    }

}
