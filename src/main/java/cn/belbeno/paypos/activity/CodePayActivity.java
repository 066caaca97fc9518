/*
 * Runs a cashier screen where a custom keypad builds an amount string, then takes payment in one
 * of two ways chosen by the user's settings. In the code path, a scanner or a manual entry screen
 * returns a payment code through onActivityResult, and submitCharge sends it with the amount and
 * note to createChargeOrder. In the channel path, a picker dialog calls submitPayment, and the
 * resulting order is shown as a code in ShowCodeActivity. The amount and the note live only in
 * their text views, and every submit reads them from there at that moment. A start whose intent
 * carries an "amt" extra skips the keypad, opens the scanner at once, and on a successful charge
 * returns the result to the caller and finishes. For terminal type 5, a device login in onResume
 * is paired with a logout in onPause.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.belbeno.paypos.KApplication;
import cn.belbeno.paypos.R;
import cn.belbeno.paypos.action.AppActionImpl;
import cn.belbeno.paypos.action.Callback;
import cn.belbeno.paypos.action.PayApi;
import cn.belbeno.paypos.codes.MoneyConstants;
import cn.belbeno.paypos.codes.PayHelper;
import cn.belbeno.paypos.model.ChargeInfo;
import cn.belbeno.paypos.model.PayChannel;
import cn.belbeno.paypos.util.CommonUtils;
import cn.belbeno.paypos.util.TextUtil;
import cn.belbeno.paypos.view.FontButton;
import cn.belbeno.paypos.view.MGridView;
import cn.belbeno.paypos.view.statusbar.StatusBarCompat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CodePayActivity extends BaseActivity implements OnClickListener,
        OnItemClickListener {

    /**
     * Static, so these outlive this instance. Each start sets them from its own intent, and a
     * successful charge clears them in onChargeResult.
     */
    public static  boolean fromExternalApp=false;
    public static  String pendingAmount=null;
    public static  String pendingOrderId=null;
    public static  String pendingTradeNo=null;

    private LinearLayout amountLayout;

    private GridLayout keypadGrid;
    private TextView amountView,noteView;

    private Button submitButton;
    /**
     * Largest amount one charge may take; initKeypad sets it from the user's limit, using 500000
     * when that limit is 0, and handleKeyInput checks it on every key press.
     */
    private double amountLimit;

    private PayApi payAction;

    private Dialog channelDialog;
    private Dialog remarkDialog;

    private FontButton key1Button;

    private FontButton key2Button;

    private FontButton key3Button;

    private FontButton key4Button;

    private FontButton key5Button;

    private FontButton key6Button;

    private FontButton key7Button;

    private FontButton key8Button;

    private FontButton key9Button;

    private FontButton key10Button;

    private FontButton key11Button;

    private FontButton key12Button;

    private FontButton key13Button;

    /**
     * Refilled from keyValues on each initKeypad call; the keypad's behaviour comes from the
     * buttons' tags, not from this list.
     */
    private List<String> keyLabels = new ArrayList<String>();

    private FontButton remarkButton;

    private String[] keyValues = {"1", "2", "3", "4", "5", "6", "7", "8",
            "9", ".", "0", "删除"};

    /**
     * Measured keypad width, read once just before the grid's first draw; it stays 0 until then.
     */
    private int gridWidth=0;

    /**
     * The layout must be set before initViews looks up its views, and initViews must run before
     * initKeypad, which uses the grid and, for an external start, writes the amount view.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Another app starts this screen with its amount and order id; any other start has none.
        fromExternalApp = getIntent().hasExtra("amt");
        pendingAmount = getIntent().getStringExtra("amt");
        pendingOrderId = getIntent().getStringExtra("orderId");

        // A display wider than tall, e.g. 1280×800, gets the landscape layout; a square or taller
        // one gets the portrait layout.
        Point point=PayHelper.getDisplaySize(getWindowManager().getDefaultDisplay());
        Log.d("sosopay","x:"+point.x+"  y:"+point.y);

        if(point.x>point.y){
            setContentView(R.layout.activity_code_pay_land);
        }else {
            setContentView(R.layout.activity_code_pay);
        }
        // 设置状态栏颜色
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.white));

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbarTitle = (TextView)findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);

        // Every order and charge request made by this screen goes through this one instance.
        payAction = new AppActionImpl(this);
        initViews();
        initKeypad();
        Log.d("sosopay","CodePayActivity onCreate");
    }

    @Override public void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("收银台");
        toolbarTitle.setText("收银台");
    }

    public void initViews() {
        amountLayout=(LinearLayout)findViewById(R.id.code_pay_money_text);
        Log.d("sosopay","height:"+amountLayout.getLayoutParams().height);
        Log.d("sosopay","width:"+amountLayout.getLayoutParams().width);

        Point point=PayHelper.getDisplaySize(getWindowManager().getDefaultDisplay());
        Log.d("sosopay","x:"+point.x+"  y:"+point.y);
        // Landscape: the keypad gets a width equal to the screen height, and the amount panel gets
        // the width left over, e.g. 1280×800 gives a panel 480 wide and a grid 800 wide.
        if(point.x>point.y){
            ViewGroup.LayoutParams params=amountLayout.getLayoutParams();
            params.width=point.x-point.y;
            amountLayout.setLayoutParams(params);

            keypadGrid = (GridLayout) findViewById(R.id.code_pay_grid);
            ViewGroup.LayoutParams gridParams=keypadGrid.getLayoutParams();
            gridParams.width=point.y;
            keypadGrid.setLayoutParams(gridParams);
        }else {
            // Portrait: the grid's height is set to the screen width, e.g. 720 on a 720×1280
            // screen.
            keypadGrid = (GridLayout) findViewById(R.id.code_pay_grid);
            ViewGroup.LayoutParams gridParams=keypadGrid.getLayoutParams();
            gridParams.height=point.x;
            keypadGrid.setLayoutParams(gridParams);
        }



        amountView = (TextView) findViewById(R.id.receive_mone_input);

        noteView=(TextView)findViewById(R.id.note_text);

        submitButton = (Button) findViewById(R.id.receive_btn);

        key1Button = (FontButton)findViewById(R.id.receive_btn1);
        key2Button = (FontButton)findViewById(R.id.receive_btn2);
        key3Button = (FontButton)findViewById(R.id.receive_btn3);
        key4Button = (FontButton)findViewById(R.id.receive_btn4);
        key5Button = (FontButton)findViewById(R.id.receive_btn5);
        key6Button = (FontButton)findViewById(R.id.receive_btn6);
        key7Button = (FontButton)findViewById(R.id.receive_btn7);
        key8Button = (FontButton)findViewById(R.id.receive_btn8);
        key9Button = (FontButton)findViewById(R.id.receive_btn9);
        key10Button = (FontButton)findViewById(R.id.receive_btn10);
        key11Button = (FontButton)findViewById(R.id.receive_btn11);
        key12Button = (FontButton)findViewById(R.id.receive_btn12);
        key13Button = (FontButton)findViewById(R.id.receive_btn13);
        remarkButton=(FontButton)findViewById(R.id.remark_btn);

        // Every key, the remark button and the submit button share onClick, which tells them apart
        // by view id and sends all other views to handleKeyInput.
        key1Button.setOnClickListener(this);
        key2Button.setOnClickListener(this);
        key3Button.setOnClickListener(this);
        key4Button.setOnClickListener(this);
        key5Button.setOnClickListener(this);
        key6Button.setOnClickListener(this);
        key7Button.setOnClickListener(this);
        key8Button.setOnClickListener(this);
        key9Button.setOnClickListener(this);
        key10Button.setOnClickListener(this);
        key11Button.setOnClickListener(this);
        key12Button.setOnClickListener(this);
        key13Button.setOnClickListener(this);
        remarkButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Submit stays off until handleKeyInput sees a nonzero amount that neither starts nor ends
        // with a dot.
        submitButton.setEnabled(false);
    }

    public void initKeypad() {
        // Cleared first so a repeat call does not add the labels twice.
        if (keyLabels.size() > 0) {
            keyLabels.clear();
        }

        for (int i = 0; i < keyValues.length; i++){
            keyLabels.add(keyValues[i]);
        }

        //监听GridLayout
        ViewTreeObserver vto = keypadGrid.getViewTreeObserver();
        // The listener removes itself on its first run, so the width is captured once; returning
        // true lets that draw go ahead.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                //得到Gridlayout的宽
                gridWidth =keypadGrid.getMeasuredWidth();
                keypadGrid.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        // A limit of 0 from the user means none was set, so 500000 applies; any other value is
        // used as is.
        int limit = getUser().getAmountLimit();
        amountLimit = limit == 0 ? 500000.0 : limit;
        // An external start goes straight to the scanner, and the caller's amount is used as
        // given, without the keypad's limit or format checks.
        if (fromExternalApp) {
            startCapture();
        }

    }

    public void startCapture(){
        // The amount has to be in the view because onActivityResult reads the charge amount from
        // it, not from pendingAmount.
        amountView.setText(pendingAmount);
        Intent captureIntent=new Intent(this,CaptureActivity.class);
        // Uses the same request code 4001 as the scanner started from the submit button, so both
        // results are handled alike.
        startActivityForResult(captureIntent,4001);
    }



    /**
     * Applies one key press, named by the view's tag, to the amount text and then decides again
     * whether submit is enabled.
     */
    private void handleKeyInput(View v) {
        String orginStrMoney = amountView.getText().toString().trim();
        String keyStr = v.getTag().toString();
        String newStrMoney = null;
        double newDoubleMoney = 0;
        // Backspace drops the last character, e.g. "12.5" becomes "12." with value 12; a
        // one-character or empty text becomes "0".
        if ("rollback".equals(keyStr)) {
            if (orginStrMoney.length() == 1 || TextUtils.isEmpty(orginStrMoney)) {
                newDoubleMoney = 0;
                newStrMoney = "0";
                orginStrMoney = "0";
            } else{
                newStrMoney = orginStrMoney.substring(0, orginStrMoney.length() - 1);
                newDoubleMoney = Double.parseDouble(newStrMoney);
            }
            amountView.setText(newStrMoney);

        } else if ("clear".equals(keyStr)) {
            newDoubleMoney = 0;
            newStrMoney = "0";
            orginStrMoney = "0";
            amountView.setText(newStrMoney);
        } else if (".".equals(keyStr)) {
            // A second dot is ignored and the text is kept; otherwise the dot is appended and
            // shown further down, e.g. "12" becomes "12.".
            newDoubleMoney = Double.parseDouble(orginStrMoney);
            if (orginStrMoney.indexOf(".") > -1) {
                newStrMoney = orginStrMoney;
                amountView.setText(newStrMoney);
            } else {
                newStrMoney = orginStrMoney + keyStr;
            }
        } else {
            // The limit check uses the raw concatenation, e.g. "12.34" plus "5" is checked as
            // 12.345 even though the text becomes "12.35".
            newDoubleMoney = Double.parseDouble(orginStrMoney + keyStr);
            // While the amount is zero, a digit replaces a bare "0" (e.g. "0" plus "5" gives "5"),
            // but after a dot it extends the decimals, e.g. "0.0" plus "5" gives "0.05".
            if (Double.parseDouble(orginStrMoney) == 0) {
                if (orginStrMoney.indexOf(".") > 0) {
                    // A dot at length − 3 means two decimals are already typed, so the last one is
                    // replaced instead of adding a third: "0.00" plus "5" gives "0.05".
                    if (orginStrMoney.indexOf(".") == orginStrMoney.length() - 3) {
                        newStrMoney = orginStrMoney.substring(0, orginStrMoney.length() - 1) + keyStr;
                    } else {
                        newStrMoney = orginStrMoney + keyStr;
                    }
                } else {
                    newStrMoney = "" + keyStr;
                }

            } else {
                // The same two-decimal rule applies to nonzero amounts: "12.34" plus "5" gives
                // "12.35", and "12.3" plus "5" also gives "12.35".
                if (orginStrMoney.indexOf(".") > 0) {
                    if (orginStrMoney.indexOf(".") == orginStrMoney.length() - 3) {
                        newStrMoney = orginStrMoney.substring(0, orginStrMoney.length() - 1) + keyStr;

                    } else {
                        newStrMoney = orginStrMoney + keyStr;
                    }
                } else {
                    if (orginStrMoney.length() == 16) {
                        orginStrMoney = orginStrMoney.substring(0, orginStrMoney.length() - 1) + keyStr;
                    }
                    newStrMoney = orginStrMoney + keyStr;
                }

            }

        }
        // Over the limit, the previous text is restored ("0" after rollback or clear), and the
        // submit check below reads it. The limit is shown without decimals, e.g. " 500000 元".
        if (newDoubleMoney > amountLimit) {
            newStrMoney = orginStrMoney;
            amountView.setText(orginStrMoney);
            Toast.makeText(this,"单笔交易金额不能超过" + String.format(" %.0f 元", amountLimit) + "！",Toast.LENGTH_SHORT).show();
        } else {
            amountView.setText(newStrMoney);
        }

        // Submit is off for text that starts or ends with a dot, e.g. "5.", or is worth zero, e.g.
        // "0.00"; "5.0" enables it.
        if (newStrMoney.indexOf(".") == 0
                || newStrMoney.indexOf(".") == newStrMoney.length() - 1) {
            submitButton.setEnabled(false);
        } else {
            if (Double.parseDouble(newStrMoney) == 0) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }
        }

    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // The SKU menu appears only when the user has a SKU address and the toolbar exists, and
        // only then does this method set up the action bar title.
        if (TextUtil.isNotBlank(getUser().getSkuGetUrl()) && toolbar != null) {

            getMenuInflater().inflate(R.menu.menu_text_add_sku, menu);
            initActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_sku) {
            // A positive amount is stored on the application and zero stores null; the text must
            // parse as a number here.
            String last = amountView.getText().toString().trim();
            if (Double.parseDouble(last) > 0) {
                KApplication.getInstance().setLastValue(last);
            } else {
                KApplication.getInstance().setLastValue(null);
            }
            KApplication.getInstance().setSkuMap(null);
            Intent intent = new Intent(this, CaptureActivity.class);
            intent.putExtra("TYPE", "SKU");
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onClick(View v) {

        if (v.getId() == R.id.receive_btn) {
            // Pay way "1" collects a payment code: scan way "2" opens manual entry under 3001, and
            // any other scan way opens the camera scanner under 4001. Every other pay way shows
            // the channel picker.
            if("1".equals(getUser().getPayWay())){

                if("2".equals(getUser().getScanWay())){
                    Intent  intent=new Intent(this,InputCodeActivity.class);
                    startActivityForResult(intent,3001);
                }else{
                    Intent captureIntent=new Intent(this,CaptureActivity.class);
                    startActivityForResult(captureIntent,4001);
                }
            }else {
                showChannelDialog(getUser().getChannels());
            }
        } else if(v.getId()==R.id.remark_btn){
            // The dialog starts from the current note, so editing keeps the earlier text.
            String remark = noteView.getText().toString();
            showRemarkDialog(remark);
        }else {
            // Anything else is a keypad key, identified in handleKeyInput by its tag.
            handleKeyInput(v);
        }
    }

    /**
     * Left empty; the channel picker grid sets its own item listener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override public void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Both code sources return the code in "codedContent"; a cancel or a missing intent
        // charges nothing.
        if((requestCode==4001||requestCode==3001)
                &&resultCode==RESULT_OK&&data!=null){

            String codedContent = data.getStringExtra("codedContent");
            Log.d("sosopay",codedContent);

            // Amount and note are read from the views as they are now, after the scan.
            String strMoney = amountView.getText().toString().trim();
            String remark = noteView.getText().toString();
            // Only an external start passes its order id; a normal start charges with a null order
            // id.
            if(fromExternalApp){
                submitCharge(strMoney, codedContent,remark,pendingOrderId);
            }else {
                submitDefaultCharge(strMoney, codedContent,remark);
            }
        }
    }

    private void showChannelDialog(List<PayChannel> paymentList){
        // The dialog is built once and reused, so later opens show the channel list from the first
        // build.
        if(channelDialog!=null){
            channelDialog.show();
        }
        else{
            ArrayList<HashMap<String,Object>> data = new ArrayList<HashMap<String,Object>>();
            // With no channel list nothing is built and channelDialog stays null, so the next tap
            // checks the list again.
            if(paymentList==null) {
                Toast.makeText(this, "没有可用的支付渠道", Toast.LENGTH_LONG).show();
            }else {
                for(PayChannel payment:paymentList){
                    HashMap<String,Object> map = new HashMap<String,Object>();
                    // A channel whose type maps to no icon, shown by -1, is left out of the
                    // picker.
                    int channelIcon = CommonUtils.getPayIconRes(Integer.valueOf(payment.getPAYMENT_TYPE()));
                    if(channelIcon!=-1){
                        map.put("itemImage", channelIcon);
                        map.put("itemText", payment.getPAYMENT_NAME());
                        map.put("itemType", payment.getPAYMENT_TYPE());
                        data.add(map);
                    }
            }

            LayoutInflater inflater = LayoutInflater.from(this);
            channelDialog=new Dialog(this,R.style.dialog_bottom_full);
            View view = inflater.inflate(R.layout.dialog_applytype, null);
            MGridView gv = (MGridView)view.findViewById(R.id.applytype_gv);
            ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
            iv_close.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View view) {
                    channelDialog.dismiss();
                }
            });
            // Each map's icon, name and type fill the item's image and two text views; the type
            // text is what a tap reads back.
            SimpleAdapter adapter = new SimpleAdapter(this,data,
                    R.layout.gridview_item_new, new String[] { "itemImage",
                    "itemText", "itemType" }
                    , new int[] { R.id.imageView_ItemImage,
                    R.id.textView_ItemText, R.id.textView_ItemType });
            gv.setAdapter(adapter);
            gv.setOnItemClickListener(new OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    channelDialog.dismiss();

                    // Only a default branch exists, so every position is handled the same way.
                    switch (position) {
                        default:
                            // The payment type comes from the tapped item's type view, and the
                            // amount and note are read at the time of the tap.
                            TextView payTerm = ((TextView) view.findViewById(R.id.textView_ItemType));
                            String payType = payTerm.getText().toString();
                            String amount = amountView.getText().toString().trim();
                            String remark = noteView.getText().toString();
                            submitPayment(amount, payType,remark);
                            break;
                    }
                }
            });

            channelDialog.setContentView(view);

            channelDialog.setCanceledOnTouchOutside(true);
            channelDialog.setCancelable(true);

            // The window's gravity, animation and size are set after show, on the dialog's live
            // window.
            channelDialog.show();

            Window dialogWindow=channelDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);  //设置对话框位置
            dialogWindow.setWindowAnimations(R.style.dialog_bottom_animation);//设置动画
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
    }

    /**
     * Creates a channel order for the amount; on success the order's codes go to ShowCodeActivity,
     * and on failure only a toast appears.
     */
    private void submitPayment(final String amount, final String payType,String remark) {
        payAction.createSkuOrder(getUser(), amount, payType,remark, new Callback() {
            @Override public void onSuccess(Object orderMap) {
                onOrderCreated((JSONObject) orderMap);
            }

            public void onOrderCreated(JSONObject orderMap) {
                Intent intent = new Intent();
                intent.putExtra("bank", PayHelper.getChannelName(payType));
                intent.putExtra("money",amount) ;
                intent.putExtra("operator_id", getUser().getLoginName());
                // optString gives an empty string for a missing key, so a reply without these
                // fields still opens the screen, with empty values.
                intent.putExtra("out_trade_no",orderMap.optString("CHARGE_DOWN_CODE"));
                intent.putExtra("charge_code",orderMap.optString("CHARGE_CODE"));
                intent.putExtra("qr_code", orderMap.optString("BAR_CODE"));
                intent.setClass(CodePayActivity.this, ShowCodeActivity.class);
                startActivity(intent);
            }

            @Override public void onFailure(String error, String msg) {
                Toast.makeText(CodePayActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        }, null);
    }

    private void submitDefaultCharge(String amount, String authNo,String remark) {
        submitCharge(amount, authNo, remark,null);
    }

    /**
     * Sends a payment code with the amount and note as a charge; externalOrderId is null unless
     * the screen was started with an "amt" extra.
     */
    private void submitCharge(final String amount, String authNo,String remark,String externalOrderId) {
        payAction.createChargeOrder(getUser(), amount, authNo,remark, externalOrderId, new Callback() {

            @Override public void onSuccess(Object chargeVo) {
                onChargeResult((ChargeInfo) chargeVo);
            }

            public void onChargeResult(ChargeInfo charge) {
                Log.d("sosopay","pay invoke from other app:"+fromExternalApp);
                // An external start gets its result back through setResult and this screen closes;
                // a normal start opens PayResultActivity and stays below it.
                if(fromExternalApp){
                    Intent data = new Intent();
                    data.putExtra("success", "true");
                    data.putExtra("channel", PayHelper.getChannelName(charge.getPAYMENT_TERM()));
                    // total_fee must parse as a BigDecimal; it is divided by
                    // MoneyConstants.HUNDRED to two places, rounding half up, and sent as text.
                    data.putExtra("amt",
                            new BigDecimal(charge.getTotal_fee()).divide(MoneyConstants.HUNDRED, 2, BigDecimal.ROUND_HALF_UP).toString());
                    data.putExtra("transId", charge.getTrade_no());
                    setResult(RESULT_OK, data);
                    fromExternalApp=false;
                    pendingAmount=null;
                    pendingOrderId=null;
                    pendingTradeNo=null;
                    CodePayActivity.this.finish();
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("chargeInfo", charge);
                    intent.putExtra("bank", PayHelper.getChannelName(charge.getPAYMENT_TERM()));
                    intent.setClass(CodePayActivity.this, PayResultActivity.class);
                    startActivity(intent);
                }
            }

            // A failure shows the message and keeps the amount and note in their views, so the
            // user can submit again.
            @Override public void onFailure(String error, String msg) {
                Toast.makeText(CodePayActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        }, null);

    }

    /**
     * 显示备注对话框
     */
    private void showRemarkDialog(String remark){

        // Unlike the channel picker, a new dialog is built on each call.
        remarkDialog=new Dialog(this,R.style.dialog_common_style);
        LayoutInflater inflater= LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_remarks, null);

        final EditText remarkInput=(EditText)view.findViewById(R.id.note_edit);
        ImageView close=(ImageView)view.findViewById(R.id.dialog_close);
        Button button=(Button)view.findViewById(R.id.dialog_button);
        remarkInput.setText(remark);
        close.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                remarkDialog.dismiss();
            }
        });
        // Only this button copies the text into the note; closing drops the edit.
        button.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {

                noteView.setText(remarkInput.getText().toString());
                remarkDialog.dismiss();

            }
        });
        remarkDialog.setContentView(view);
        remarkDialog.show();
        // Back cannot dismiss it, so it closes only through the close image or the confirm button.
        remarkDialog.setCancelable(false);
        Display d = getWindowManager().getDefaultDisplay();// 获取屏幕宽、高

        android.view.WindowManager.LayoutParams p = remarkDialog.getWindow().getAttributes();// 获取对话框当前的参数值
        Point size=PayHelper.getDisplaySize(d);

        // The width is 83% of the screen width, cut to an int, e.g. 720 gives 597.
        p.width = (int)(size.x * 0.83);// 宽度设置为屏幕的0.83


        p.gravity= Gravity.CENTER;
        remarkDialog.getWindow().setAttributes(p);
    }

    @Override public void onResume() {
        super.onResume();
        // Terminal type 5 logs the device in on every resume and out on every pause, so the two
        // calls stay paired.
        if(5==getUser().getTeType()){
            loginDevice();
        }
    }

    @Override protected void onPause() {
        super.onPause();
        if(5==getUser().getTeType()){
            logoutDevice();
        }

    }
}
