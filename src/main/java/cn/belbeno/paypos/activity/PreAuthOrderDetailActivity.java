/*
 * Shows one pre-authorisation order, passed in as the "charge" intent extra, and lets the operator
 * unfreeze it, turn it into a payment or refund it, then print a receipt. onCreate binds a printer
 * service chosen by the user's teType. initViews fills the screen and, through resolveStatusText,
 * sets the printEnabled and unfreezeEnabled flags and shows the pay or refund button;
 * onCreateOptionsMenu and updateMenuItems later read those flags. The input dialogs check the
 * amount against the order, then call PayApi through requestUnfreeze, requestPay or requestRefund.
 * On success these rewrite the order fields that printReceipt uses. showResultDialog ends each
 * attempt, and confirming a success sets RESULT_OK and finishes the activity.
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
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.codes.FreezeStatus;
import cn.belbeno.paypos.codes.PayHelper;
import cn.belbeno.paypos.action.AppActionImpl;
import cn.belbeno.paypos.action.Callback;
import cn.belbeno.paypos.action.PayApi;
import cn.belbeno.paypos.util.DateUtils;
import cn.belbeno.paypos.util.GpReceiptPrinter;
import cn.belbeno.paypos.util.ReceiptPrinter;
import cn.belbeno.paypos.util.SunmiReceiptPrinter;
import cn.belbeno.paypos.util.TextUtil;
import cn.belbeno.paypos.model.GuestInfo;
import cn.belbeno.paypos.model.PrefundOrder;
import cn.belbeno.paypos.view.statusbar.StatusBarCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gprinter.aidl.GpService;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 预授权支付单据详情界面
 */
public class PreAuthOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private boolean initialized = false;

    /**
     * Set from the binder in GpServiceConnection.onServiceConnected and cleared on disconnect; it
     * is null until the bind completes and is passed as is to GpReceiptPrinter.
     */
    protected GpService gpService = null;

    /**
     * Set only by sunmiCallback.onConnected and cleared by onDisconnected; SunmiReceiptPrinter
     * receives whatever value this holds at print time.
     */
    protected SunmiPrinterService sunmiService = null;

    protected GpServiceConnection gpConnection = null;

    /**
     * Holds the return value of bindService; onDestroy unbinds only when this is true, since
     * unbindService on a connection that was never registered throws IllegalArgumentException.
     */
    private boolean gpServiceBound;

    private boolean sunmiServiceBound;

    /**
     * Receives the Sunmi printer service asynchronously after bindSunmiService; the teType 4
     * printing path depends on the service it delivers.
     */
    InnerPrinterCallback sunmiCallback = new InnerPrinterCallback() {
        @Override
        protected void onConnected(SunmiPrinterService service) {
            sunmiService = service;
            // sunmiService stays null until this callback fires. sunmiServiceBound, which gates the
            // unbind in onDestroy, is already set when binding.
            sunmiServiceBound = true;
        }

        @Override
        protected void onDisconnected() {
            Log.i("ServiceConnection", "SunmiPrinterService onDisconnected() called");
            sunmiService = null;
        }
    };

    /**
     * The order shown and acted on; read from the intent in initViews and overwritten in place by
     * the success callbacks, so the printed receipt describes the latest operation.
     */
    private PrefundOrder order;

    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private PayApi appAction;

    private Menu menu;

    /**
     * Set true by resolveStatusText for the statuses it lists, and forced false in
     * onCreateOptionsMenu when isPrinterAvailable fails; decides whether the print menu item
     * shows.
     */
    private boolean printEnabled = false;

    /**
     * Set true by resolveStatusText only for FREEZE and PARTLY_UNFREEZE; controls the unfreeze
     * menu item.
     */
    private boolean unfreezeEnabled = false;

    /**
     * The open input dialog (pay, unfreeze or refund); the request callbacks dismiss it through
     * this field, and each new dialog replaces the reference.
     */
    private Dialog dialog;

    private Button orderButton;

    private Button payButton;

    private Button refundButton;

    private LinearLayout orderBtnLayout;

    private LinearLayout payBtnLayout;

    private LinearLayout refundBtnLayout;

    private LinearLayout guestLayout;

    private LinearLayout moneyDetailLayout;

    private LinearLayout refundLayout;

    private LinearLayout restFreezeLayout;

    private LinearLayout oldOrderIdLayout;

    private LinearLayout tradeIdLayout;

    private LinearLayout autoUnfreezeLayout;

    private TextView orderIdText;

    private TextView tradeIdText;

    private TextView oldOrderIdText;

    private TextView orderDateText;

    private TextView moneyText;

    private TextView tradeStatusText;

    private TextView bankTypeText;

    private TextView totalFreezeText;

    private TextView restFreezeText;

    private TextView totalPayText;

    private TextView autoUnfreezeText;

    private TextView paySubjectText;

    private TextView busiIdText;

    private TextView busiNameText;

    private TextView memoText;

    private TextView guestNameText;

    private TextView guestMobileText;

    private TextView guestRoomNoText;

    private TextView guestCheckInText;

    /**
     * Amount text captured when a dialog is confirmed; kept in a field because the refund path
     * reads it later, inside the account-verification callback.
     */
    private String inputAmount;

    private EditText accountInput;

    private EditText passwordInput;

    private Button confirmButton;

    /**
     * The result dialog from showResultDialog, held apart from dialog so that the input dialog can
     * be dismissed on its own.
     */
    private Dialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_auth_order_detail);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        // Printer binding depends on teType: 4 binds the Sunmi printer, 5 binds nothing and later
        // prints through ReceiptPrinter, and any other value binds the Gp print service.
        if (4 == getUser().getTeType().intValue()){
            bindSunmiService();
        }else if(5 != getUser().getTeType().intValue()){
            bindGpService();
        }
        // toolbar and toolbarTitle are inherited fields; toolbarTitle must be assigned before
        // initActionBar writes the title into it.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        appAction = new AppActionImpl(this);
        initViews();
    }

    protected void bindGpService() {
        //启动GPService服务
        gpConnection = new GpServiceConnection();
        Intent intent = new Intent();
        intent.setAction("com.gprinter.aidl.GpPrintService");
        // Limiting the intent to this app's own package means the bind resolves only to a service
        // declared in this app; if none matches, bindService returns false and onDestroy skips the
        // unbind.
        intent.setPackage(getPackageName());
        gpServiceBound = bindService(intent, gpConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The callback delivers the service later; a failed bind is only printed, which leaves
     * sunmiServiceBound false and sunmiService null.
     */
    protected void bindSunmiService(){
        try {
            InnerPrinterManager.getInstance().bindService(this, sunmiCallback);
            sunmiServiceBound = true;
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onDestroy only when sunmiServiceBound is true; binder errors are printed and
     * ignored.
     */
    private void unbindSunmiService(){
        try {
            InnerPrinterManager.getInstance().unBindService(this, sunmiCallback);
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * 实现ServiceConnection接口
     */
    class GpServiceConnection implements ServiceConnection {

        /**
         * Clearing the reference means later Gp prints receive null instead of the old binder.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("ServiceConnection", "onServiceDisconnected() called");
            gpService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the AIDL proxy that GpReceiptPrinter is given.
            gpService = GpService.Stub.asInterface(service);
        }

    }

    /**
     * Called from onCreateOptionsMenu, after setSupportActionBar in onCreate, so
     * getSupportActionBar is set; the built-in title is hidden and the text "订单详情" (order details)
     * is drawn by toolbarTitle.
     */
    @Override
    public void initActionBar() {
        //获取ActionBar
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        //是否可以点击，与左边图标是一组的
        ab.setDisplayHomeAsUpEnabled(true);
        //左边图标右边的标题(隐藏)
        ab.setTitle("订单详情");
        toolbarTitle.setText("订单详情");
    }

    private void initViews() {
        // The caller must put a PrefundOrder under "charge"; without it order is null and the
        // setText calls below throw NullPointerException.
        order = (PrefundOrder) getIntent().getSerializableExtra("charge");
        orderIdText = (TextView) findViewById(R.id.tradedetail_order_id);
        tradeIdText = (TextView) findViewById(R.id.tradedetail_trade_id);
        oldOrderIdText = (TextView) findViewById(R.id.tradedetail_order_id_old);
        orderDateText = (TextView) findViewById(R.id.tradedetail_order_date);
        moneyText = (TextView) findViewById(R.id.tradedetail_money);
        tradeStatusText = (TextView) findViewById(R.id.tradedetail_trade_status);
        bankTypeText = (TextView) findViewById(R.id.tradedetail_bank_type);
        busiIdText = (TextView) findViewById(R.id.tradedetail_busi_id);
        busiNameText = (TextView) findViewById(R.id.tradedetail_busi_name);
        memoText = (TextView) findViewById(R.id.tradedetail_memo);
        orderButton = (Button) findViewById(R.id.order_btn);
        payButton = (Button) findViewById(R.id.pay_btn);
        refundButton = (Button) findViewById(R.id.refund_btn);
        orderBtnLayout = (LinearLayout) findViewById(R.id.order_btn_layout);
        payBtnLayout = (LinearLayout) findViewById(R.id.pay_btn_layout);
        refundBtnLayout = (LinearLayout) findViewById(R.id.refund_btn_layout);
        guestLayout = (LinearLayout) findViewById(R.id.layout_guest);
        guestNameText = (TextView) findViewById(R.id.tv_guest_name);
        guestMobileText = (TextView) findViewById(R.id.tv_guest_mobile);
        guestRoomNoText = (TextView) findViewById(R.id.tv_guest_room_no);
        guestCheckInText = (TextView) findViewById(R.id.tv_guest_check_in_date);
        moneyDetailLayout = (LinearLayout) findViewById(R.id.tradedetail_money_detail_layout);
        refundLayout = (LinearLayout) findViewById(R.id.tradedetail_refund_layout);
        oldOrderIdLayout = (LinearLayout) findViewById(R.id.tradedetail_order_id_old_layout);
        tradeIdLayout = (LinearLayout) findViewById(R.id.tradedetail_trade_id_layout);

        restFreezeLayout = (LinearLayout) findViewById(R.id.tradedetail_rest_freeze_layout);
        totalFreezeText = (TextView) findViewById(R.id.tradedetail_total_freeze);
        restFreezeText = (TextView) findViewById(R.id.tradedetail_rest_freeze);
        totalPayText = (TextView) findViewById(R.id.tradedetail_total_pay);
        autoUnfreezeText = (TextView) findViewById(R.id.tradedetail_auto_unfreeze);
        paySubjectText = (TextView) findViewById(R.id.tradedetail_pay_subject);
        autoUnfreezeLayout = (LinearLayout) findViewById(R.id.tradedetail_auto_unfreeze_layout);

        orderIdText.setText(order.getOutRequestNo());
        orderDateText.setText(order.getBeginTime());
        // Amounts are shown as stored on the order, with a ￥ prefix or a (元) suffix; no rounding
        // or formatting is applied here.
        moneyText.setText("￥" + order.getAmount());
        totalFreezeText.setText((order.getTotalFreezeAmount() + " (" + "元" + ")"));
        // Channel type "2" has no remaining-freeze row; the same value later sends unfreezing to
        // the fixed-amount dialog in showUnfreezeDialog.
        if(String.valueOf(2).equals(order.getChannelType())){
            restFreezeLayout.setVisibility(View.GONE);
        }else{
            restFreezeText.setText((order.getRestAmount() + " (" + "元" + ")"));
        }
        totalPayText.setText((order.getTotalPayAmount() + " (" + "元" + ")"));
        paySubjectText.setText(order.getOrderTitle());
        // The memo is written only when not blank, so an empty extra param leaves the layout's
        // default text.
        if (TextUtil.isNotBlank(order.getExtraParam())){
            memoText.setText(order.getExtraParam());
        }
        // The auto-unfreeze row is shown only when the order carries that amount and is hidden
        // otherwise.
        if (TextUtil.isNotBlank(order.getAutoUnfreezeAmount())){
            autoUnfreezeText.setText((order.getAutoUnfreezeAmount() + " (" + "元" + ")"));
            autoUnfreezeLayout.setVisibility(View.VISIBLE);
        }else{
            autoUnfreezeLayout.setVisibility(View.GONE);
        }
        // The extension is parsed as GuestInfo JSON with dates in yyyy-MM-dd; the guest block
        // becomes visible only when parsing returns an object.
        if (TextUtil.isNotBlank(order.getExtension())) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
            GuestInfo info = gson.fromJson(order.getExtension(), GuestInfo.class);
            if (info != null) {
                guestLayout.setVisibility(View.VISIBLE);
                guestNameText.setText(info.getName());
                guestMobileText.setText(info.getMobile());
                guestCheckInText.setText(info.getCheckInDate());
                guestRoomNoText.setText(info.getRoomNo());
            }
        }

        // resolveStatusText has side effects: it shows the pay or refund button layout and sets
        // unfreezeEnabled and printEnabled, so it must run after those layouts are looked up.
        // Example: status PAID shows the refund button, enables printing and yields "order type
        // name-status name".
        tradeStatusText.setText(PayHelper.getOrderTypeName(order.getOrderType()) + "-" + resolveStatusText(order.getStatus()));

        bankTypeText.setText(PayHelper.getChannelName(order.getChannelType()));
        busiIdText.setText(getUser().getCode());
        busiNameText.setText(getUser().getBusiName());
        // The trade id row is hidden when the order has no operation id.
        if (TextUtil.isNotBlank(order.getOperationId())) {
            tradeIdText.setText(order.getOperationId());
        } else {
            tradeIdLayout.setVisibility(View.GONE);
        }

        orderButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        refundButton.setOnClickListener(this);

    }

    /**
     * teType 5 and 4 print two copies, the customer copy (客户联) at once and the merchant copy (商户联)
     * 5000 ms later on a Timer thread; any other teType prints one copy through the Gp service.
     */
    private void printReceipt(){
        if (5 == getUser().getTeType().intValue()){
            ReceiptPrinter receiptPrinter = new ReceiptPrinter(this, order, "客户联");
            receiptPrinter.printPrefund();

            // The delayed task reads order and sunmiService when it runs, so changes to those
            // fields in the meantime appear on the merchant copy.
            TimerTask task = new TimerTask() {
                public void run() {
                    new ReceiptPrinter(PreAuthOrderDetailActivity.this, order, "商户联").printPrefund();
                }};
            Timer timer = new Timer();
            timer.schedule(task, 5*1000);
        }else if(4 == getUser().getTeType().intValue()){
            SunmiReceiptPrinter receiptPrinter = new SunmiReceiptPrinter(this, sunmiService, "客户联");
            receiptPrinter.printPrefundReceipt(order);

            TimerTask task = new TimerTask() {
                public void run() {
                    new SunmiReceiptPrinter(PreAuthOrderDetailActivity.this, sunmiService, "商户联").printPrefundReceipt(order);
                }};
            Timer timer = new Timer();
            timer.schedule(task, 5*1000);
        }else{
            // gpService may still be null if the Gp bind has not connected yet; it is passed on
            // unchanged.
            GpReceiptPrinter receiptPrinter = new GpReceiptPrinter(this, gpService);
            receiptPrinter.printPrefundReceipt(order);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the related order list for this order with request code 1, passing the order
            // under the same "charge" key.
            case R.id.order_btn:
                Log.i("sosopay", "order_btn");
                Intent intent = new Intent();
                intent.putExtra("charge", order);
                intent.setClass(this, PreAuthOrderDetailListActivity.class);
                startActivityForResult(intent, 1);
                break;
            // The pay dialog takes a typed partial amount, checked against the remaining frozen
            // amount.
            case R.id.pay_btn:
                Log.i("sosopay", "pay_btn");
                showInputDialog("pay", "预授权转支付");
                break;
            case R.id.refund_btn:
                Log.i("sosopay", "refund_btn");
                showRefundDialog("");
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gpServiceBound){
            unbindService(gpConnection);
        }
        if (sunmiServiceBound){
            unbindSunmiService();
        }
    }

    /**
     * For teType 5 the device session is released on pause and restored in onResume, so the two
     * calls pair across the time the screen is visible.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (5 == getUser().getTeType().intValue()){
            logoutDevice();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (5 == getUser().getTeType().intValue()){
            loginDevice();
        }
    }

    /**
     * True for teType 5 or 4, or when the user's bluetooth setting is "2"; this decides whether
     * printing is offered and whether the success callbacks rewrite the order and print.
     */
    private boolean isPrinterAvailable(){
        return 5 == getUser().getTeType().intValue() || 4 == getUser().getTeType().intValue() || "2".equals(getUser().getBluetooth());
    }

    /**
     * Runs after onCreate, so resolveStatusText has already set the flags; having a printer never
     * turns printing on by itself, but lacking one overrides a status that enabled it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!isPrinterAvailable()){
            printEnabled = false;
        }
        getMenuInflater().inflate(R.menu.menu_pre_auth, menu);
        this.menu = menu;
        updateMenuItems();
        initActionBar();
        return true;
    }

    /**
     * The support MenuBuilder hides icons in the overflow menu; calling its hidden
     * setOptionalIconsVisible by reflection shows them. Any reflection failure is printed and the
     * menu opens without icons.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (menu != null && menu.getClass().getSimpleName().equals("MenuBuilder")) {
            try {
                Method m = menu.getClass().getDeclaredMethod(
                        "setOptionalIconsVisible", Boolean.TYPE);
                m.setAccessible(true);
                m.invoke(menu, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Only the print and unfreeze items are touched, each shown and enabled together or hidden and
     * disabled together; nothing happens before the menu exists.
     */
    private void updateMenuItems(){
        if(menu != null){
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getItemId() == R.id.action_print_receipt){
                    if (printEnabled){
                        menu.getItem(i).setVisible(true);
                        menu.getItem(i).setEnabled(true);
                    }else{
                        menu.getItem(i).setVisible(false);
                        menu.getItem(i).setEnabled(false);
                    }
                }else if(menu.getItem(i).getItemId() == R.id.action_unfreeze){
                    if (unfreezeEnabled){
                        menu.getItem(i).setVisible(true);
                        menu.getItem(i).setEnabled(true);
                    }else{
                        menu.getItem(i).setVisible(false);
                        menu.getItem(i).setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * The print item is consumed here; the unfreeze item is handled and then still passed to
     * super, like every other item, including the up arrow.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_print_receipt) {
            printReceipt();
            return true;
        }else if (item.getItemId() == R.id.action_unfreeze){
            Log.i("sosopay", "unfreeze_btn");
            // Channel type "2" gets a dialog that unfreezes the whole remaining amount; other
            // channels let the operator type a partial amount.
            if(String.valueOf(2).equals(order.getChannelType())){
                showUnfreezeDialog("预授权解冻");
            }else{
                showInputDialog("unfreeze", "预授权解冻");
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * action picks the confirm handler: "unfreeze" calls requestUnfreeze and "pay" calls
     * requestPay, and any other value leaves the confirm button without a listener. Both handlers
     * accept only 0 < amount ≤ the order's rest amount, compared as BigDecimal.
     */
    private void showInputDialog(String action, String title) {
        dialog = new Dialog(this, R.style.dialog_common_style);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_pre_auth_input, null);
        TextView labelText = (TextView) view.findViewById(R.id.dialog_label);
        final EditText amountInput = (EditText) view.findViewById(R.id.dialog_content);
        final TextView orderTxtText = (TextView) view.findViewById(R.id.tv_order_txt);
        final TextView autoInputText = (TextView) view.findViewById(R.id.tv_auto_input);
        ImageView imageClose = (ImageView) view.findViewById(R.id.dialog_close);
        Button confirmButton = (Button) view.findViewById(R.id.dialog_button);
        labelText.setText(title);
        // The field is pre-filled only when the rest amount parses to exactly 0.01; otherwise it
        // starts empty, and the auto-fill text can copy the rest amount in.
        if (Double.valueOf(order.getRestAmount()) == 0.01){
            amountInput.setText(order.getRestAmount());
        }
        if("unfreeze".equals(action)){
            // The hint is the pre_auth_order_txt format filled with the action word (解冻 for
            // unfreeze, 支付 for pay) and the rest amount in bold via Html.fromHtml.
            orderTxtText.setText(Html.fromHtml(String.format(getResources().getString(R.string.pre_auth_order_txt),"解冻","<b>" + order.getRestAmount() + "</b>")));
        }else if("pay".equals(action)){
            orderTxtText.setText(Html.fromHtml(String.format(getResources().getString(R.string.pre_auth_order_txt),"支付","<b>" + order.getRestAmount() + "</b>")));
        }
        // Tapping the auto-fill text copies the full remaining frozen amount into the field.
        autoInputText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText(order.getRestAmount());
            }
        });

        // keep at most two decimals and no redundant leading zero
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Calling setText inside onTextChanged re-enters this watcher with the corrected
                // text, which then passes every check unchanged. Example: typing "12.345" becomes
                // "12.34", with the cursor at the end.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString()
                                .subSequence(0,
                                        s.toString().indexOf(".") + 3);
                        amountInput.setText(s);
                        amountInput.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    amountInput.setText(s);
                    amountInput.setSelection(2);
                }

                // A leading zero followed by anything but a dot is cut back to "0": "05" becomes
                // "0", while "0.5" is kept because its second character is the dot.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        amountInput.setText(s.subSequence(0, 1));
                        amountInput.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        // The dialog is not cancelable, so this icon or a successful request are the only ways it
        // closes.
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        if("unfreeze".equals(action)) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputAmount = amountInput.getText().toString();
                    try {
                        // new BigDecimal throws NumberFormatException for empty or non-numeric
                        // text, which lands in the catch. With a rest of 50.00, the inputs 0, -1
                        // and 50.01 are rejected, while 50 and 0.01 pass.
                        BigDecimal amt = new BigDecimal(inputAmount);
                        BigDecimal restAmt = new BigDecimal(order.getRestAmount());
                        if (amt.compareTo(new BigDecimal(0)) <= 0 || restAmt.compareTo(amt) < 0) {
                            Toast.makeText(PreAuthOrderDetailActivity.this, "金额为正数且不能超过剩余冻结金额！", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(PreAuthOrderDetailActivity.this, "金额无效，请输入有效金额！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The dialog stays open here; the success callback of requestUnfreeze
                    // dismisses it, and a failure leaves it open behind the result dialog.
                    requestUnfreeze(order.getOutRequestNo(), inputAmount);
                }
            });
        } else if("pay".equals(action)){
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputAmount = amountInput.getText().toString();
                    try {
                        BigDecimal amt = new BigDecimal(inputAmount);
                        BigDecimal restAmt = new BigDecimal(order.getRestAmount());
                        if (amt.compareTo(new BigDecimal(0)) <= 0 || restAmt.compareTo(amt) < 0) {
                            Toast.makeText(PreAuthOrderDetailActivity.this,"金额为正数且不能超过剩余冻结金额！", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        Toast.makeText(PreAuthOrderDetailActivity.this, "金额无效，请输入有效金额！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // As with unfreeze, requestPay's success callback dismisses the input dialog,
                    // and a failure keeps it open for another try.
                    requestPay(order.getOutRequestNo(), inputAmount);
                }
            });
        }


        dialog.setContentView(view);
        dialog.show();
        // Not cancelable, so back presses and taps outside do not close it.
        dialog.setCancelable(false);

        Display dis = getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        Point point = PayHelper.getDisplaySize(dis);
        // Width is 80% of the display width from PayHelper.getDisplaySize, so 1080 px gives 864;
        // every dialog on this screen is sized this way.
        layoutParams.width = (int) (point.x * 0.8);
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);

    }

    /**
     * Fixed-amount variant for channel type "2": the amount is a read-only TextView holding the
     * whole rest amount, and confirming unfreezes exactly that. The same positive and
     * not-above-rest checks still run, so a rest of "0" or non-numeric text is refused.
     */
    private void showUnfreezeDialog(String title) {
        dialog = new Dialog(this, R.style.dialog_common_style);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_pre_auth, null);
        TextView labelText = (TextView) view.findViewById(R.id.dialog_label);
        final TextView amountText = (TextView) view.findViewById(R.id.dialog_content);
        final TextView orderTxtText = (TextView) view.findViewById(R.id.tv_order_txt);
        ImageView imageClose = (ImageView) view.findViewById(R.id.dialog_close);
        Button confirmButton = (Button) view.findViewById(R.id.dialog_button);
        labelText.setText(title);
        amountText.setText(order.getRestAmount());
        orderTxtText.setText(Html.fromHtml(String.format(getResources().getString(R.string.pre_auth_order_txt),"解冻","<b>"+ order.getRestAmount() + "</b>")));
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputAmount = amountText.getText().toString();
                try {
                    BigDecimal amt = new BigDecimal(inputAmount);
                    BigDecimal restAmt = new BigDecimal(order.getRestAmount());
                    if (amt.compareTo(new BigDecimal(0)) <= 0 || restAmt.compareTo(amt) < 0) {
                        Toast.makeText(PreAuthOrderDetailActivity.this, "金额为正数且不能超过剩余冻结金额！", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PreAuthOrderDetailActivity.this, "金额无效，请输入有效金额！", Toast.LENGTH_LONG).show();
                    return;
                }
                requestUnfreeze(order.getOutRequestNo(), inputAmount);
            }
        });

        dialog.setContentView(view);
        dialog.show();
        dialog.setCancelable(false);

        Display dis = getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        Point point = PayHelper.getDisplaySize(dis);
        layoutParams.width = (int) (point.x * 0.8);
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Collects a refund amount plus an authorising account and password. The amount defaults to
     * total paid minus total already refunded, so 100.00 paid with 30.00 refunded gives 70.00, and
     * that figure is also the upper bound.
     */
    private void showRefundDialog(String title) {
        dialog = new Dialog(this, R.style.dialog_common_style);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_refund, null);
        final EditText amountInput = (EditText) view.findViewById(R.id.dialog_content);
        // Kept in fields; the confirm listener reads them when it is pressed.
        accountInput = (EditText) view.findViewById(R.id.dialog_account);
        passwordInput = (EditText) view.findViewById(R.id.dialog_password);
        ImageView imageClose = (ImageView) view.findViewById(R.id.dialog_close);
        Button confirmButton = (Button) view.findViewById(R.id.dialog_button);
        final BigDecimal refundAmount = new BigDecimal(order.getTotalPayAmount())
                .subtract(new BigDecimal(order.getTotalRefundAmount()));
        amountInput.setText(refundAmount.toPlainString());
        // Focus starts on the account field, since the amount is already filled in.
        accountInput.requestFocus();

        // keep at most two decimals and no redundant leading zero
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Same two-decimal and leading-zero correction as in showInputDialog, applied to
                // the refund amount, so "70.005" becomes "70.00".
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString()
                                .subSequence(0,
                                        s.toString().indexOf(".") + 3);
                        amountInput.setText(s);
                        amountInput.setSelection(s.length());
                    }
                }
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    amountInput.setText(s);
                    amountInput.setSelection(2);
                }

                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        amountInput.setText(s.subSequence(0, 1));
                        amountInput.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account_name = accountInput.getText().toString();
                String password = passwordInput.getText().toString();
                inputAmount = amountInput.getText().toString();
                try {
                    BigDecimal amt = new BigDecimal(inputAmount);
                    // Rejects zero, negative amounts and anything above refundAmount. Unparsable
                    // text lands in the catch.
                    if (amt.compareTo(new BigDecimal(0)) <= 0 || (refundAmount.compareTo(amt) < 0)) {
                        Toast.makeText(PreAuthOrderDetailActivity.this, "退款金额不能为零且不能超过" + refundAmount.toPlainString(), Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PreAuthOrderDetailActivity.this, "退款金额无效，请输入有效金额！", Toast.LENGTH_LONG).show();
                    return;
                }
                // The amount is checked before the credentials, so an invalid amount is reported
                // first even when the account fields are empty.
                if(TextUtils.isEmpty(account_name) || TextUtils.isEmpty(password)){
                    Toast.makeText(PreAuthOrderDetailActivity.this, "授权账户名和密码不能为空！", Toast.LENGTH_LONG).show();
                }else{
                    // The dialog is dismissed before authorisation, so the refund callbacks never
                    // need to dismiss it.
                    dialog.dismiss();
                    StringBuffer params = new StringBuffer();
                    // Username and password are URL-encoded into a form-style string, so a user
                    // a&b gives username=a%26b; busiCode is appended unencoded, and only the
                    // username is logged.
                    params.append("username=").append(Uri.encode(account_name));
                    params.append("&password=").append(Uri.encode(password));
                    params.append("&busiCode=").append(getUser().getCode());
                    Log.d("sosopay","get account for preauth refunding:username=" + account_name);
                    refundByAccount(params.toString());
                }
            }
        });

        dialog.setContentView(view);
        dialog.show();
        dialog.setCancelable(false);

        Display dis = getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        Point point = PayHelper.getDisplaySize(dis);
        layoutParams.width = (int) (point.x * 0.8);
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Two-step refund: the account check runs first through authorizeRefund, and only its success
     * starts requestRefund with the order number and the amount saved in inputAmount. A failed
     * check only shows its message, and no refund is sent.
     */
    private void refundByAccount(String inputParams){
        appAction.authorizeRefund(getUser(), inputParams,
                new Callback() {
                    @Override
                    public void onSuccess(Object result) {
                        onAccountVerified((String) result);
                    }

                    public void onAccountVerified(String token) {
                        requestRefund(order.getOutRequestNo(), inputAmount);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        Toast.makeText(PreAuthOrderDetailActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Besides returning the display name, turns on UI by status: FREEZE and PARTLY_UNFREEZE show
     * the pay button and enable unfreeze, and PAID and PARTLY_REFUND show the refund button. Every
     * listed status enables printing; an unlisted status changes no flag or button.
     */
    private String resolveStatusText(String statusId){
        if (FreezeStatus.FREEZE.getStatus().equals(statusId) || FreezeStatus.PARTLY_UNFREEZE.getStatus().equals(statusId)){
            unfreezeEnabled = true;
            payBtnLayout.setVisibility(View.VISIBLE);
        }else if (FreezeStatus.PAID.getStatus().equals(statusId) || FreezeStatus.PARTLY_REFUND.getStatus().equals(statusId)){
            refundBtnLayout.setVisibility(View.VISIBLE);
        }
        if (FreezeStatus.FREEZE.getStatus().equals(statusId)
                ||FreezeStatus.UNFREEZE.getStatus().equals(statusId)
                ||FreezeStatus.PAID.getStatus().equals(statusId)
                ||FreezeStatus.CANCEL.getStatus().equals(statusId)
                ||FreezeStatus.UNFREEZE_SUCCESS.getStatus().equals(statusId)
                ||FreezeStatus.UNFREEZE_FAILED.getStatus().equals(statusId)
                ||FreezeStatus.PAID_SUCCESS.getStatus().equals(statusId)
                ||FreezeStatus.PARTLY_UNFREEZE.getStatus().equals(statusId)
                ||FreezeStatus.REFUND_SUCCESS.getStatus().equals(statusId)
                ||FreezeStatus.REFUND.getStatus().equals(statusId)
                ||FreezeStatus.PARTLY_REFUND.getStatus().equals(statusId)){
            printEnabled = true;
        }
        return PayHelper.getFreezeStatusName(statusId);
    }

    /**
     * On success with a printer, the order is rewritten to describe this unfreeze before printing:
     * status UNFREEZE_SUCCESS, amount passed through TextUtil.yuanToFen then fenToYuan, and totals
     * from the response through fenToYuan, with missing fields read as "0". The request number is
     * replaced by the response's unfreeze_no; without a printer the order is left unchanged.
     */
    private void requestUnfreeze(final String outOrderNo, final String amount){
        appAction.unfreezePreAuth(getUser(), outOrderNo, amount, new Callback() {
            @Override
            public void onSuccess(Object result) {
                onUnfreezeSuccess((JSONObject) result);
            }

            public void onUnfreezeSuccess(JSONObject jsonObject) {
                if (isPrinterAvailable()) {
                    order.setStatus(FreezeStatus.UNFREEZE_SUCCESS.getStatus());
                    order.setAmount(TextUtil.fenToYuan(String.valueOf(TextUtil.yuanToFen(amount))));
                    order.setTotalFreezeAmount(TextUtil.fenToYuan(jsonObject.optString("totalFreezeAmount", "0")));
                    order.setRestAmount(TextUtil.fenToYuan(jsonObject.optString("restAmount", "0")));
                    order.setTotalPayAmount(TextUtil.fenToYuan(jsonObject.optString("totalPayAmount", "0")));
                    order.setOutRequestNo(jsonObject.optString("unfreeze_no"));
                    // begin_time is reformatted from yyyyMMddHHmmss to yyyy-MM-dd HH:mm:ss; a
                    // blank value or a parse failure keeps the old begin time.
                    String beginTime = jsonObject.optString("begin_time", "");
                    if (TextUtil.isNotBlank(beginTime)) {
                        try {
                            order.setBeginTime(DateUtils.convertDateFormat(beginTime, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
                        } catch (ParseException e) {
                            Log.d("sosopay", e.getMessage(), e);
                        }
                    }
                    // Terminal and operator come from the logged-in user, so the receipt names
                    // this device and operator.
                    order.setTerminalId(getUser().getImei());
                    order.setOperatorId(getUser().getLoginName());
                    dialog.dismiss();
                    showResultDialog("预授权解冻成功！", true);
                    printReceipt();
                }else{
                    dialog.dismiss();
                    showResultDialog("预授权解冻成功！", true);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                // The input dialog stays open behind the failure message, so the operator can
                // retry.
                showResultDialog("预授权解冻失败:" + msg, false);
            }
        });
    }

    /**
     * Success rewrites the order before printing: status PAID_SUCCESS, and the amount as entered.
     * The auto-unfreeze amount is the rest before payment minus the paid amount, rounded half-up
     * to two decimals, so a rest of 50.00 and a payment of 30 give 20.00; a zero result keeps the
     * previous value.
     */
    private void requestPay(final String outOrderNo, final String amount){
        appAction.payPreAuth(getUser(), outOrderNo, amount, new Callback() {
            @Override
            public void onSuccess(Object result) {
                onPaySuccess((JSONObject) result);
            }

            public void onPaySuccess(JSONObject jsonObject) {
                if (isPrinterAvailable()) {
                    order.setStatus(FreezeStatus.PAID_SUCCESS.getStatus());
                    order.setAmount(amount);
                    // Read before restAmount is overwritten from the response below; swapping the
                    // order would subtract from the rest after payment.
                    BigDecimal rest = new BigDecimal(order.getRestAmount());
                    BigDecimal payAmt = new BigDecimal(amount);
                    BigDecimal autoUnfreezeAmount = rest.subtract(payAmt).setScale(2,BigDecimal.ROUND_HALF_UP);
                    if(autoUnfreezeAmount.compareTo(new BigDecimal(0)) != 0) {
                        order.setAutoUnfreezeAmount(autoUnfreezeAmount.toPlainString());
                    }
                    order.setTotalFreezeAmount(TextUtil.fenToYuan(jsonObject.optString("totalFreezeAmount", "0")));
                    order.setRestAmount(TextUtil.fenToYuan(jsonObject.optString("restAmount", "0")));
                    order.setTotalPayAmount(TextUtil.fenToYuan(jsonObject.optString("totalPayAmount", "0")));
                    // Unlike unfreeze, the receipt keeps the original request number.
                    order.setOutRequestNo(outOrderNo);
                    String beginTime = jsonObject.optString("begin_time", "");
                    if (TextUtil.isNotBlank(beginTime)) {
                        try {
                            order.setBeginTime(DateUtils.convertDateFormat(beginTime, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
                        } catch (ParseException e) {
                            Log.d("sosopay", e.getMessage(), e);
                        }
                    }
                    order.setTerminalId(getUser().getImei());
                    order.setOperatorId(getUser().getLoginName());
                    printReceipt();
                }
                // The input dialog is dismissed whether or not a printer is available.
                dialog.dismiss();
                showResultDialog("预授权支付成功！", true);
            }

            @Override
            public void onFailure(String code, String msg) {
                showResultDialog("预授权支付失败:" + msg, false);
            }
        });
    }

    /**
     * On success with a printer, the order becomes a refund record: status REFUND_SUCCESS, amount
     * and request number from the arguments, and the freeze, pay, rest and auto-unfreeze totals
     * set to null before printing.
     */
    private void requestRefund(final String outRequestNo, final String amount) {
        appAction.refundPreAuth(getUser(), outRequestNo, amount, new Callback() {
            @Override
            public void onSuccess(Object result) {
                onRefundSuccess((JSONObject) result);
            }

            public void onRefundSuccess(JSONObject jsonObject) {
                if (isPrinterAvailable()) {
                    order.setStatus(FreezeStatus.REFUND_SUCCESS.getStatus());
                    order.setAmount(amount);
                    order.setOutRequestNo(outRequestNo);
                    // optString without a default returns "" for a missing key, which isNotBlank
                    // skips, keeping the old begin time.
                    String beginTime = jsonObject.optString("begin_time");
                    if (TextUtil.isNotBlank(beginTime)) {
                        try {
                            order.setBeginTime(DateUtils.convertDateFormat(beginTime,
                                    "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    order.setTotalFreezeAmount(null);
                    order.setTotalPayAmount(null);
                    order.setRestAmount(null);
                    order.setAutoUnfreezeAmount(null);
                    order.setTerminalId(getUser().getImei());
                    order.setOperatorId(getUser().getLoginName());
                    printReceipt();
                }
                // No dismiss here, because showRefundDialog closed the input dialog before
                // authorisation.
                showResultDialog("退款成功！", true);
            }

            @Override
            public void onFailure(String code, String msg) {
                showResultDialog("退款失败:" + msg, false);
            }
        });
    }

    /**
     * Shows the message with one confirm button, with the back button hidden. When refresh is
     * true, confirming sets RESULT_OK and finishes so the caller can reload; every success passes
     * true and every failure false, so a failure returns to the open input dialog.
     */
    private void showResultDialog(String text, final boolean refresh) {
        confirmDialog = new Dialog(this, R.style.dialog_common_style);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_confirm, null);
        TextView contentText = (TextView) view.findViewById(R.id.dialog_confirm_trade_content);
        ImageView imageView = (ImageView) view.findViewById(R.id.dialog_confirm_image);
        Button backButton = (Button) view.findViewById(R.id.activity_exit_back);
        backButton.setVisibility(View.GONE);
        confirmButton = (Button) view.findViewById(R.id.dialog_confirm_apply);

        // The theme-aware getDrawable overload exists from API 21; older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= 21) {
            imageView.setImageDrawable(appContext.getResources().getDrawable(R.drawable.ic_success, appContext.getTheme()));
        }else {
            imageView.setImageDrawable(appContext.getResources().getDrawable(R.drawable.ic_success));
        }
        contentText.setText(text);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                if (refresh){
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setContentView(view);

        // Not cancelable, so the confirm button is the only way to close the result dialog.
        confirmDialog.setCancelable(false);
        confirmDialog.show();

        Display dis = getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams layoutParams = confirmDialog.getWindow().getAttributes();
        Point point = PayHelper.getDisplaySize(dis);
        layoutParams.width = (int) (point.x * 0.8);
        layoutParams.gravity = Gravity.CENTER;
        confirmDialog.getWindow().setAttributes(layoutParams);
    }
}
