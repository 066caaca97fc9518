/*
 * Shows an amount keypad for a pre-authorisation, checks each key press against a per-transaction
 * limit, and then takes one of two paths. When the user's auth way is "1", a payment code is
 * scanned or typed in a child activity, returned through onActivityResult and sent to
 * freezePreAuth; otherwise a channel dialog leads to createGuestOrder and a screen that shows the
 * returned code. When another app starts this screen with an "amt" extra, the static pending
 * fields carry that app's amount and order id, the scanner opens at once, and a successful freeze
 * is returned to the caller before finishing. Terminal type 5 logs the device in on resume and out
 * on pause.
 */
package cn.belbeno.paypos.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.codes.PayHelper;
import cn.belbeno.paypos.action.AppActionImpl;
import cn.belbeno.paypos.action.Callback;
import cn.belbeno.paypos.action.PayApi;
import cn.belbeno.paypos.model.PayChannel;
import cn.belbeno.paypos.model.PrefundOrder;
import cn.belbeno.paypos.view.FontButton;
import cn.belbeno.paypos.view.MGridView;
import cn.belbeno.paypos.view.statusbar.StatusBarCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PreAuthActivity extends BaseActivity implements
        View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * These static fields outlive any single instance. Each start sets them from its own intent,
     * and a successful prefund started by another app clears them, together with payFromOtherApp.
     */
    public static String pendingMoney;
    public static String pendingOrderNo;
    public static String pendingReferenceNo;
    public static boolean payFromOtherApp = false;

    /**
     * Thirteen keypad buttons, all sent to onClick; handleKeypadInput tells them apart by each
     * view's tag, not by which field holds it.
     */
    private FontButton keypadButton1;
    private FontButton keypadButton2;
    private FontButton keypadButton3;
    private FontButton keypadButton4;
    private FontButton keypadButton5;
    private FontButton keypadButton6;
    private FontButton keypadButton7;
    private FontButton keypadButton8;
    private FontButton keypadButton9;
    private FontButton keypadButton10;
    private FontButton keypadButton11;
    private FontButton keypadButton12;
    private FontButton keypadButton13;


    private GridLayout keypadGrid;
    private List<String> keypadValues = new ArrayList<String>();
    /**
     * Twelve labels that initKeypad copies in order into keypadValues; the buttons themselves are
     * matched by tag in handleKeypadInput.
     */
    private String[] keypadLabels = new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "0", "删除"};
    private TextView moneyInput;
    private Button receiveButton;
    private LinearLayout moneyLayout;
    /**
     * Highest amount accepted per transaction, set in initKeypad from the user's limit with 0
     * meaning 50000; handleKeypadInput rejects any key that would push the amount above it.
     */
    private double amountLimit;

    private PayApi payAction;

    /**
     * Built on the first call to showChannelDialog and reused on later calls, so the channel list
     * is built once per activity instance.
     */
    private Dialog channelDialog;

    /**
     * Measured width of the keypad grid, filled in by the one-shot pre-draw listener in
     * initKeypad; it stays 0 until that first layout pass.
     */
    private int gridWidth = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Another app starts this screen with its amount and order id; any other start has none.
        payFromOtherApp = getIntent().hasExtra("amt");
        // getStringExtra gives null when the extra is absent, so a plain start overwrites any
        // values left by an earlier external start.
        pendingMoney = getIntent().getStringExtra("amt");
        pendingOrderNo = getIntent().getStringExtra("orderId");
        setContentView(R.layout.activity_pre_auth);

        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);

        payAction = new AppActionImpl(this);
        // initViews ends in initKeypad, which may open the scanner straight away for an external
        // start, so the views and payAction must already exist.
        initViews();


        Log.d("sosopay", "PreAuthFragment onCreate") ;
    }

    @Override
    public void initActionBar() {

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The title is also written into the custom toolbar text view, since the action bar's own
        // title display is turned off just above.
        actionBar.setTitle("预授权");
        toolbarTitle.setText("预授权");
    }


    public void initViews(){
        //计算键盘面板的宽度

        PayHelper.getScreenWidthDp(this);

        moneyLayout = (LinearLayout) findViewById(R.id.code_pay_money_text);

        Log.d("sosopay", "height:" + moneyLayout.getLayoutParams().height);
        Log.d("sosopay", "width:" + moneyLayout.getLayoutParams().width);

        Display defaultDisplay = getWindowManager().getDefaultDisplay();

        Point point = PayHelper.getDisplaySize(defaultDisplay);
        Log.d("sosopay", "x:" + point.x + "  y:" + point.y);


        //计算输入框的高度
        ViewGroup.LayoutParams moneyLayoutLayoutParams = moneyLayout.getLayoutParams();
        // Gives the amount area half of the height left over once a square keypad of screen width
        // is placed: for a 1080 x 1920 display, (1920 - 1080) / 2 = 420 px.
        int moneyLayoutHeight = (point.y - point.x) / 2;
        moneyLayoutLayoutParams.height = moneyLayoutHeight;

        moneyLayout.setLayoutParams(moneyLayoutLayoutParams);

        keypadGrid = (GridLayout) findViewById(R.id.code_pay_grid);

        //计算键盘面板的宽度
        ViewGroup.LayoutParams layoutParams = keypadGrid.getLayoutParams();
        // The keypad grid becomes a square whose side is the display width, e.g. 1080 x 1080 px.
        layoutParams.height = point.x;
        layoutParams.width = point.x;
        keypadGrid.setLayoutParams(layoutParams);

        moneyInput = (TextView) findViewById(R.id.receive_mone_input);
        receiveButton = (Button) findViewById(R.id.receive_btn);

        keypadButton1 = (FontButton) findViewById(R.id.receive_btn1);
        keypadButton2 = (FontButton) findViewById(R.id.receive_btn2);
        keypadButton3 = (FontButton) findViewById(R.id.receive_btn3);
        keypadButton4 = (FontButton) findViewById(R.id.receive_btn4);
        keypadButton5 = (FontButton) findViewById(R.id.receive_btn5);
        keypadButton6 = (FontButton) findViewById(R.id.receive_btn6);
        keypadButton7 = (FontButton) findViewById(R.id.receive_btn7);
        keypadButton8 = (FontButton) findViewById(R.id.receive_btn8);
        keypadButton9 = (FontButton) findViewById(R.id.receive_btn9);
        keypadButton10 = (FontButton) findViewById(R.id.receive_btn10);
        keypadButton11 = (FontButton) findViewById(R.id.receive_btn11);
        keypadButton12 = (FontButton) findViewById(R.id.receive_btn12);
        keypadButton13 = (FontButton) findViewById(R.id.receive_btn13);

        keypadButton1.setOnClickListener(this);

        keypadButton2.setOnClickListener(this);
        keypadButton3.setOnClickListener(this);
        keypadButton4.setOnClickListener(this);
        keypadButton5.setOnClickListener(this);
        keypadButton6.setOnClickListener(this);
        keypadButton7.setOnClickListener(this);
        keypadButton8.setOnClickListener(this);
        keypadButton9.setOnClickListener(this);
        keypadButton10.setOnClickListener(this);
        keypadButton11.setOnClickListener(this);
        keypadButton12.setOnClickListener(this);
        keypadButton13.setOnClickListener(this);

        receiveButton.setOnClickListener(this);

        // Stays disabled until handleKeypadInput sees a complete, non-zero amount.
        receiveButton.setEnabled(false);

        initKeypad();
    }
    /**
     * The list is cleared before it is refilled so that repeated calls do not duplicate the
     * labels. This method is reached from initViews, once per onCreate.
     */
    public void initKeypad() {
        if (keypadValues.size() > 0) {
            keypadValues.clear();
        }

        for (int i = 0; i < keypadLabels.length; i++) {

            keypadValues.add(keypadLabels[i]);

        }



        // Runs once before the grid's first draw, when its measured size is known; removing the
        // listener inside keeps it from firing on every later frame, and returning true lets that
        // draw go ahead.
        ViewTreeObserver vto = keypadGrid.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                gridWidth = keypadGrid.getMeasuredWidth();

                // One twelfth of the grid width, e.g. 1080 / 3 / 4 = 90 px for a 1080 px grid.
                int cellWidth = gridWidth / 3 / 4;

                PayHelper.pxToDp(PreAuthActivity.this, cellWidth);

                keypadGrid.getViewTreeObserver().removeOnPreDrawListener(this);

                return true;
            }
        });

        int limit = getUser().getAmountLimit();

        // A limit of 0 in the user record falls back to 50000; any other value is used as is.
        amountLimit = limit == 0? 50000 : limit;


        //如果是externalCharge则打开扫码界面
        //第一步打开扫码界面，并且将外部传递过来的money填充好
        if (payFromOtherApp) {
                // Runs at the end of setup so an external start goes straight to scanning, with
                // the passed amount already in the amount field.
                startScan();
        }



    }

    public void startScan() {
        // The amount is shown first because onActivityResult reads it back from this text view,
        // not from pendingMoney.
        moneyInput.setText(pendingMoney);
        Intent intent = new Intent(PreAuthActivity.this, CaptureActivity.class);
        // Same request code as the in-app scan path, so onActivityResult handles both; this start
        // passes no title extra.
        startActivityForResult(intent, 4001);
    }



    /**
     * Applies one keypad press to the amount text. The tag "rollback" removes the last character
     * and "clear" resets to 0; "." is added only once; a digit replaces a lone zero and, once two
     * decimals exist, overwrites the last decimal instead of adding a third. The candidate is then
     * checked against amountLimit, and the receive button is enabled only for a non-zero amount
     * that neither starts nor ends with a dot.
     */
    private void handleKeypadInput(View keypadButton) {


        String currentMoney = moneyInput.getText().toString().trim();
        String key = keypadButton.getTag().toString();

        double amount;
        String numberString;

        if ("rollback".equals(key)) {
            //清空也要判断
            if (currentMoney.length() == 1 || TextUtils.isEmpty(currentMoney)) {
                numberString = "0";
                amount = Double.parseDouble("0");
                moneyInput.setText(numberString);
                //计算金额不能超过某上限
                amount = Double.parseDouble(numberString);
                currentMoney = "0";
            } else {
                // Drops the last character, e.g. "12.5" becomes "12.", which still parses as 12.0.
                numberString = currentMoney.substring(0, currentMoney.length() - 1);
                amount = Double.parseDouble(numberString);
                moneyInput.setText(numberString);
                //计算金额不能超过某上限
                amount = Double.parseDouble(numberString);
            }
        }
        else if ("clear".equals(key)) {
            numberString = "0";
            amount = Double.parseDouble("0");
            moneyInput.setText("0");
            //计算金额不能超过某上限
            amount = Double.parseDouble("0");
            currentMoney = "0";
        } else {
            if (".".equals(key)) {
                amount = Double.parseDouble(currentMoney);
                // A second dot is ignored; a first dot is appended but only shown by the setText
                // after the limit check, e.g. "12" becomes "12.".
                if (currentMoney.indexOf(".") > -1) {
                    numberString = currentMoney;
                    moneyInput.setText(numberString);
                    //计算金额不能超过某上限
                    amount = Double.parseDouble(numberString);
                } else {
                    numberString = currentMoney + key;
                    //计算金额不能超过某上限
                    amount = Double.parseDouble(currentMoney);
                }
            } else {
                //判断小数位数
                amount = Double.parseDouble(currentMoney + key);

                if (Double.parseDouble(currentMoney) == 0) {
                    if (currentMoney.indexOf(".") > 0) {
                        // Two decimals are already present when the dot is third from the end; the
                        // last decimal is then overwritten, e.g. "0.05" with key 7 gives "0.07".
                        if (currentMoney.indexOf(".") == currentMoney.length() - 3) {
                            numberString = currentMoney.substring(0, currentMoney.length() - 1) + key;
                            Double.parseDouble(numberString );
                        } else {
                            numberString = currentMoney + key;
                        }

                    } else {
                        // A zero with no dot is replaced by the key, so "0" with key 8 gives "8"
                        // rather than "08".
                        numberString = "" + key;
                    }
                    Double.parseDouble(numberString );
                } else {
                    if (currentMoney.indexOf(".") > 0) {
                        if (currentMoney.indexOf(".") == currentMoney.length() - 3) {
                            // Same two-decimal rule for non-zero amounts, e.g. "12.34" with key 5
                            // gives "12.35".
                            numberString = currentMoney.substring(0, currentMoney.length() - 1) + key;
                            Double.parseDouble(numberString );
                        } else {
                            numberString = currentMoney + key;
                            Double.parseDouble(numberString );
                        }

                    } else {
                        //金额不能超过某上限
                        if (currentMoney.length() == 16) {
                            currentMoney = currentMoney.substring(0, currentMoney.length() - 1) + key;
                        }

                        numberString = currentMoney + key;
                        Double.parseDouble(numberString );

                    }
                }
            }
        }

        // Over the limit the field goes back to currentMoney, which rollback and clear have
        // already set to "0", and a toast shows the limit with no decimals, e.g. 50000 元.
        if (amount > amountLimit) {
            moneyInput.setText(currentMoney);
            Double.parseDouble(currentMoney);
            Toast.makeText(this, "单笔交易金额不能超过" + String.format(" %.0f 元", amountLimit) + "！", Toast.LENGTH_SHORT).show();

        } else {
            moneyInput.setText(numberString);

        }



        // A dot at the start or end marks an unfinished amount, e.g. "12.", so the button stays
        // disabled; otherwise it is enabled only when the value is not zero, so "0.00" keeps it
        // disabled.
        if (numberString.indexOf(".") == 0 || numberString.indexOf(".") == numberString.length() - 1) {

            receiveButton.setEnabled(false);
        } else {

            if (0 == Double.parseDouble(numberString )) {
                receiveButton.setEnabled(false);
            } else {
                receiveButton.setEnabled(true) ;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

         // The remote pre-auth menu appears only when the user has it switched on and a toolbar
         // exists; initActionBar is called from here only in that case.
         boolean showMenu = getUser().isPreAuthRemoteOn();

        if (showMenu && toolbar != null) {
            getMenuInflater().inflate(R.menu.menu_text_pre_auth_remote, menu);
            initActionBar();
            return true;
        }


        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_pre_auth_remote) {
            Intent intent = new Intent(this, PreAuthRemoteActivity.class);

            PreAuthActivity.this.startActivity(intent);
            // Finishing swaps this screen for the remote one, so back does not return to the
            // keypad.
            PreAuthActivity.this.finish();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.receive_btn) {

            // Auth way "1" reads the customer's payment code: scan way "2" types it in under
            // request 3001, any other value scans it under 4001. Any other auth way shows the
            // channel dialog and creates an order instead.
            if ("1".equals(getUser().getAuthWay())) {

                if ("2".equals(getUser().getScanWay())) {
                    Intent intent = new Intent(PreAuthActivity.this, InputCodeActivity.class);
                    startActivityForResult(intent, 3001);
                } else {
                    Intent intent = new Intent(PreAuthActivity.this, CaptureActivity.class) ;
                    intent.putExtra("title", "预授权扫一扫");
                    startActivityForResult(intent, 4001);
                }
            } else {
                showChannelDialog(getUser().getChannels());
            }

        } else {

            // Every other registered view is a keypad button.
            handleKeypadInput(v);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes return the code in the "codedContent" extra; a cancelled result or
        // missing data does nothing.
        if (requestCode == 4001 || requestCode == 3001) {

            if (resultCode == PreAuthActivity.this.RESULT_OK) {

                if (data != null) {

                    String codedContent = data.getStringExtra("codedContent");
                    Log.d("sosopay", codedContent);

                    // The amount comes from the field, which startScan filled from pendingMoney
                    // for an external start.
                    String currentMoney = moneyInput.getText().toString().trim();


                    // External starts pass the caller's order id to the freeze; in-app scans pass
                    // none through payWithCode.
                    if (payFromOtherApp) {
                        submitPrefund(currentMoney, codedContent, pendingOrderNo);
                    } else {

                        payWithCode(currentMoney, codedContent);
                    }
                }
            }
        }
    }

    /**
     * Builds the bottom sheet on first use and only re-shows it afterwards. It lists a single
     * channel whose id "1" is bound into the item-type text view, and a tap reads that id back
     * from the tapped view and submits a pre-auth for the current amount.
     */
    private void showChannelDialog(List<PayChannel> payChannels) {


        if (channelDialog != null) {

            channelDialog.show();

        } else {

            ArrayList<HashMap<String, Object>> imageItems = new ArrayList<>();
            String[] channelNames = new String[] {"支付宝"};
            int[] channelIcons = new int[] {R.drawable.ic_zfb_pay};
            String[] channelIds = new String[] {"1"};

            for (int i = 0; i < channelIcons.length; i++) {
                HashMap<String, Object> map = new HashMap();
                map.put("itemImage", channelIcons[i]);
                map.put("itemText", channelNames[i]);
                map.put("itemType", channelIds[i]);
                imageItems.add(map);
            }




            LayoutInflater inflater = LayoutInflater.from(PreAuthActivity.this);

            channelDialog = new Dialog(PreAuthActivity.this, R.style.dialog_bottom_full);

            View view = inflater.inflate(R.layout.dialog_applytype, null);

            MGridView gridView = (MGridView) view.findViewById(R.id.applytype_gv);


            ImageView close_img = (ImageView) view.findViewById(R.id.iv_close);

            close_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    channelDialog.dismiss();
                }
            });


            SimpleAdapter simpleAdapter = new SimpleAdapter(PreAuthActivity.this, imageItems, R.layout.gridview_item_new,
                    new String[] {"itemImage", "itemText", "itemType"},
                    new int[] {R.id.imageView_ItemImage, R.id.textView_ItemText, R.id.textView_ItemType});

            gridView.setAdapter(simpleAdapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                    channelDialog.dismiss();

                    // With only a default branch, every position takes this path; the channel
                    // comes from the tapped item's view.
                    switch (position) {
                        default:
                            String channel = ((TextView) (view.findViewById(R.id.textView_ItemType))).getText().toString();


                            String currentMoney = moneyInput.getText().toString().trim();

                            submitPreAuth(currentMoney, channel);
                            break;
                    }




                }
            });

            channelDialog.setContentView(view);
            channelDialog.setCanceledOnTouchOutside(true);
            channelDialog.setCancelable(true);
            // The window is set up after show, placing the sheet at the bottom at full width with
            // its own animation.
            channelDialog.show();


            Window dialogWindow = channelDialog.getWindow();

            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.dialog_bottom_animation);

            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }




    }


    /**
     * Creates a guest order for the amount and channel; on success the returned code and order
     * numbers are passed to PreAuthShowCodeActivity, and this activity is not finished.
     */
    private void submitPreAuth(final String money, final String channel) {

        payAction.createGuestOrder(getUser(), money, channel, null, null, new Callback(){

            @Override
            public void onSuccess(Object resp) {

                handleSuccess((JSONObject) resp);

            }

            @Override
            public void onFailure(String code, String msg) {

                Toast.makeText(PreAuthActivity.this, msg, Toast.LENGTH_LONG).show();

            }

            public void handleSuccess(JSONObject resp) {

                Intent intent = new Intent();
                intent.putExtra("bank", PayHelper.getChannelName(channel));
                intent.putExtra("money", money);
                intent.putExtra("operator_id", getUser().getLoginName());

                // optString returns an empty string for a missing key, so absent fields reach the
                // next screen as empty extras rather than null.
                intent.putExtra("out_trade_no", resp.optString("out_order_no"));
                intent.putExtra("out_request_no", resp.optString("out_request_no"));
                intent.putExtra("qr_code", resp.optString("code_value"));

                intent.setClass(PreAuthActivity.this, PreAuthShowCodeActivity.class);
                PreAuthActivity.this.startActivity(intent);

            }
        }) ;
    }

    private void payWithCode(String money, String code) {
        submitPrefund(money, code, null);
    }


    /**
     * Freezes the amount against the given payment code, with orderNo null for in-app use. An
     * external caller gets the result through setResult and the shared static state is reset
     * before finishing; an in-app call opens PreAuthResultActivity with the order instead.
     */
    private void submitPrefund(String money, String code, final String orderNo) {

        Log.d("sosopay", "orderNo:" + orderNo);
        payAction.freezePreAuth(getUser(), money, code, orderNo, new Callback() {
            @Override
            public void onSuccess(Object resp) {
                handleSuccess((PrefundOrder) resp);
            }

            @Override
            public void onFailure(String code, String msg) {

                Toast.makeText(PreAuthActivity.this, msg, Toast.LENGTH_LONG).show();

            }

            public void handleSuccess(PrefundOrder prefundOrder) {

                Log.d("sosopay", "pay invoke from other app:" + payFromOtherApp);

                if (payFromOtherApp) {
                    Intent intent = new Intent();
                    intent.putExtra("success", "true");
                    // The channel name is looked up for id "1", the single channel id this class
                    // offers.
                    intent.putExtra("channel", PayHelper.getChannelName("1"));
                    intent.putExtra("amt", prefundOrder.getAmount());
                    intent.putExtra("transId", prefundOrder.getOrderNo());
                    setResult(RESULT_OK, intent);
                    payFromOtherApp = false;
                    pendingMoney = null;
                    pendingOrderNo = null;
                    pendingReferenceNo = null;
                    finish();
                    return;
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("chargeInfo", prefundOrder);
                    intent.setClass(PreAuthActivity.this, PreAuthResultActivity.class);
                    PreAuthActivity.this.startActivity(intent);


                }
            }
        }) ;
    }



    @Override
    public void onResume()
    {
        super.onResume();
        // Terminal type 5 keeps a device login only while this screen is in the foreground;
        // onPause logs it out again, so the two calls must stay paired.
        if(5==getUser().getTeType().intValue()){
            loginDevice();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if(5==getUser().getTeType().intValue()){
            logoutDevice();
        }
    }
}
