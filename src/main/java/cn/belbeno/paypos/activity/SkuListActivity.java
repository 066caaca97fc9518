/*
 * Shows the cart of SKUs held in KApplication's map and lets the cashier change quantities,
 * override the order amount, add a note, clear the cart and start a payment. loadSkus copies the
 * map into skus, and each quantity change from the adapter goes through onQuantityChanged to
 * refreshTotal. refreshTotal recomputes the item total and count, and the cash button later
 * compares that total with the shown amount. Payment takes one of two routes, chosen by the user's
 * pay way: a scan for a payment code that comes back through onActivityResult to chargeWithCode,
 * or a channel grid that leads to chargeWithChannel. Both routes send the shown amount, the note
 * and skus. Clearing the cart starts a five-second countdown on a scheduler thread, which posts
 * label updates through countdownHandler and then opens the scan screen; onPause and onResume stop
 * and restart it.
 */
package cn.belbeno.paypos.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.belbeno.paypos.KApplication;
import cn.belbeno.paypos.R;
import cn.belbeno.paypos.action.AppActionImpl;
import cn.belbeno.paypos.action.Callback;
import cn.belbeno.paypos.action.PayApi;
import cn.belbeno.paypos.adapter.SkuListAdapter;
import cn.belbeno.paypos.codes.PayHelper;
import cn.belbeno.paypos.model.ChargeInfo;
import cn.belbeno.paypos.model.PayChannel;
import cn.belbeno.paypos.model.Sku;
import cn.belbeno.paypos.util.CommonUtils;
import cn.belbeno.paypos.util.TextUtil;
import cn.belbeno.paypos.view.MGridView;
import cn.belbeno.paypos.view.statusbar.StatusBarCompat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SkuListActivity extends BaseActivity implements View.OnClickListener, SkuListAdapter.OnQuantityChangeListener{
    /**
     * Shared by the price, mismatch, clear, cleared and note dialogs. Each builder overwrites it,
     * and each button listener dismisses whatever it holds at click time.
     */
    private Dialog dialog;
    /**
     * Built on the first showPayChannels call and only reshown after that, so its grid keeps the
     * channels from that first list.
     */
    private Dialog payTypeDialog;
    /**
     * Countdown label button of the cleared dialog. It stays null until showClearedDialog runs,
     * and that is what keeps startCountdown idle before a clear.
     */
    private Button returnButton;
    private SkuListAdapter adapter;
    /**
     * Item total at scale 2 from the last refreshTotal; the cash button compares the shown amount
     * with it.
     */
    private BigDecimal total;
    private ImageView editImage;
    private LinearLayout addNoteLayout, notesLayout;
    private TextView totalText, totalPriceText, totalCountText, noteText;
    private ListView skuListView;
    /**
     * Items shown and charged. It is filled from the application map in loadSkus, passed to both
     * charge calls, and emptied by the clear action.
     */
    private List<Sku> skus = new ArrayList<>();
    private PayApi appAction;

    /* SkuListActivity 倒计时 begin */
    private ScheduledExecutorService scheduler;
    private Runnable refreshTask;
    /**
     * Decremented on the scheduler thread and read on the main thread for the button label; no
     * code here sets it back to 5.
     */
    private int secondsLeft = 5;
    /* SkuListActivity 倒计时 end */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sku_list);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        // toolbar and toolbarTitle are not declared in this class. onCreateOptionsMenu falls back
        // to the default menu when toolbar is null, so they are set before the menu is built.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // Both charge methods go through appAction, so it must exist before any payment can start.
        appAction = new AppActionImpl(this);
        bindViews();
        // loadSkus needs the views from bindViews, because it sets the adapter on skuListView and
        // writes the totals.
        loadSkus();
    }

    @Override
    public void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("订单详情");
        toolbarTitle.setText("订单详情");
    }

    private void bindViews() {
        skuListView = (ListView)findViewById(R.id.sku_list);
        totalText = (TextView) findViewById(R.id.tv_total);
        totalPriceText = (TextView) findViewById(R.id.tv_total_price);
        totalCountText = (TextView) findViewById(R.id.tv_total_count);
        editImage = (ImageView) findViewById(R.id.iv_edit);
        noteText = (TextView) findViewById(R.id.note_text);
        addNoteLayout = (LinearLayout) findViewById(R.id.layout_add_note);
        notesLayout = (LinearLayout) findViewById(R.id.layout_notes);
    }

    /**
     * The order of skus follows the map's values iteration. A null or empty map gives an empty
     * list and totals of 0.00.
     */
    private void loadSkus() {
        KApplication application = KApplication.getInstance();
        Map<String, Sku> skuMap = application.getSkuMap();
        if (skuMap != null && !skuMap.isEmpty()) {
            for (Sku sku : skuMap.values()) {
                skus.add(sku);
            }
        }
        adapter = new SkuListAdapter(this);
        adapter.setItems(skus);
        adapter.setQuantityListener(this);
        skuListView.setAdapter(adapter);
        // The edit icon shows only in price-change mode "2", the same test that gates the price
        // dialog in onClick.
        if ("2".equals(this.getUser().getPriceChange())) {
            editImage.setVisibility(View.VISIBLE);
        }
        refreshTotal();
    }

    /**
     * Recomputes total and count from skus. For example, prices "12.5" x3 and "0.333" x1 give
     * 37.833, rounded half up to 37.83, with a count of 4. A blank list price adds nothing to the
     * total, but its quantity still counts.
     */
    private void refreshTotal() {
        total = BigDecimal.ZERO;
        int count = 0;
        for (Sku sku : skus){
            if (TextUtil.isNotBlank(sku.getListPrice())) {
                total = total.add(new BigDecimal(sku.getListPrice()).multiply(new BigDecimal(sku.getQuantity())));
            }
            count += sku.getQuantity();
        }

        total = total.setScale(2, BigDecimal.ROUND_HALF_UP);

        totalPriceText.setText(total.toPlainString());
        totalCountText.setText(String.valueOf(count));
        KApplication application = KApplication.getInstance();
        String lastValue = application.getLastValue();
        // A non-blank lastValue stored in the application wins over the computed total for the
        // shown amount. Once the price dialog has cleared it, each refresh replaces the shown
        // amount with the computed total.
        if (TextUtil.isNotBlank(lastValue)) {
            totalText.setText(lastValue);
        } else {
            totalText.setText(total.toPlainString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The clear menu is inflated only when a toolbar exists. initActionBar runs here so the
        // action bar is configured after onCreate has installed the toolbar.
        if (toolbar != null) {
            getMenuInflater().inflate(R.menu.menu_text_clear, menu);
            initActionBar();
            return true;
        }else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_price:
                // Only price-change mode "2" may override the amount; in other modes this click
                // does nothing.
                if ("2".equals(this.getUser().getPriceChange())) {
                    dialog = new Dialog(SkuListActivity.this, R.style.dialog_common_style);
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View view = inflater.inflate(R.layout.dialog_input_money, null);
                    TextView dialogLabel = (TextView) view.findViewById(R.id.dialog_label);
                    Button left = (Button) view.findViewById(R.id.btn_left);
                    Button right = (Button) view.findViewById(R.id.btn_right);
                    ImageView dialogClose = (ImageView) view.findViewById(R.id.dialog_close);
                    final EditText moneyInput = (EditText) view.findViewById(R.id.et_input);
                    dialogLabel.setText("修改订单总金额");
                    left.setText("取消");
                    right.setText("确定");
                    // Gives a number keyboard that allows a decimal point; the watcher below
                    // enforces the format further.
                    moneyInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    moneyInput.setFocusable(true);
                    moneyInput.setFocusableInTouchMode(true);
                    moneyInput.requestFocus();
                    moneyInput.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                            // Cuts the input to two decimals. For "12.345" the dot is at index 2
                            // and the length is 6, so 6-1-2 = 3 > 2 and the text becomes
                            // subSequence(0, 5) = "12.34", with the cursor moved to the end.
                            if (charSequence.toString().contains(".")) {
                                if (charSequence.length() - 1 - charSequence.toString().indexOf(".") > 2) {
                                    charSequence = charSequence.toString()
                                            .subSequence(0,
                                                    charSequence.toString().indexOf(".") + 3);
                                    // setText runs onTextChanged again with the shortened text,
                                    // which then passes these checks.
                                    moneyInput.setText(charSequence);
                                    moneyInput.setSelection(charSequence.length());
                                }
                            }
                            // A lone "." becomes "0.", with the cursor placed after the dot.
                            if (charSequence.toString().trim().substring(0).equals(".")) {
                                charSequence = "0" + charSequence;
                                moneyInput.setText(charSequence);
                                moneyInput.setSelection(2);
                            }
                            // A leading zero may only be followed by a dot: "05" is cut back to
                            // "0", while "0.5" is kept.
                            if (charSequence.toString().startsWith("0")
                                    && charSequence.toString().trim().length() > 1) {
                                if (!charSequence.toString().substring(1, 2).equals(".")) {
                                    moneyInput.setText(charSequence.subSequence(0, 1));
                                    moneyInput.setSelection(1);
                                    return;
                                }
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            KApplication application = KApplication.getInstance();
                            // Clearing lastValue lets totalText show the typed amount instead of
                            // the stored one. The typed amount is kept only in the view. An empty
                            // field leaves the shown amount as it was.
                            if (TextUtil.isNotBlank(moneyInput.getText())) {
                                application.setLastValue(null);
                                totalText.setText(moneyInput.getText().toString().trim());
                            }
                            InputMethodManager imm = (InputMethodManager) getApplicationContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            dialog.dismiss();
                        }
                    });
                    left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InputMethodManager imm = (InputMethodManager) getApplicationContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            dialog.dismiss();
                        }
                    });
                    dialogClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InputMethodManager imm = (InputMethodManager) getApplicationContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.setContentView(view);
                    dialog.show();
                    // With cancelable false, the back key and outside taps do not close it; only
                    // the two buttons and the close icon dismiss it.
                    dialog.setCancelable(false);
                    //得到当前显示设备的宽度，单位是像素
                    Display display = getWindowManager().getDefaultDisplay();
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    Point point = PayHelper.getDisplaySize(display);
                    // Sized after show from the display. On 1080 x 1920 pixels the height is
                    // (int)(1920 * 0.33) = 633 and the width is (int)(1080 * 0.8) = 864. The
                    // mismatch, clear and cleared dialogs use the same sizing.
                    params.height = (int) (point.y * 0.33);
                    params.width = (int) (point.x * 0.8);
                    params.gravity = Gravity.CENTER;
                    dialog.getWindow().setAttributes(params);
                }
                break;
            case R.id.layout_add_note:
                // Empty text opens the note editor blank, while tapping an existing note opens it
                // with noteText's current text.
                showNoteDialog("");
                break;
            case R.id.layout_notes:
                showNoteDialog(noteText.getText().toString());
                break;
            case R.id.layout_scan_btn:
                // Returns to the scanner in SKU mode and closes this screen; this handler does not
                // touch the application map.
                Intent it = new Intent(this, CaptureActivity.class);
                it.putExtra("TYPE", "SKU");
                startActivity(it);
                finish();
                break;
            case R.id.layout_cash_btn:
                // Throws NumberFormatException when the displayed amount is not a number.
                BigDecimal input = new BigDecimal(totalText.getText().toString().trim());
                // compareTo ignores scale, so a shown "10.0" equals a total of 10.00 and pays at
                // once; any difference asks for confirmation first.
                int value = input.compareTo(total);
                if (value == 0) {
                    // 相等
                    pay();
                } else {
                    // 不相等
                    dialog = new Dialog(SkuListActivity.this, R.style.dialog_common_style);
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View view = inflater.inflate(R.layout.dialog_common, null);
                    TextView message = (TextView) view.findViewById(R.id.tv_message);
                    Button left = (Button) view.findViewById(R.id.btn_left);
                    Button right = (Button) view.findViewById(R.id.btn_right);
                    String input_str = "小于";
                    // A positive result means the shown amount is above the item total, so the
                    // message says greater; otherwise it says less.
                    if (value > 0) {
                        input_str = "大于";
                    }
                    message.setText("当前订单总金额" + input_str + "商品总金额，是否继续？");
                    left.setText("取消");
                    right.setText("继续收银");
                    right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Continuing with a mismatched amount still charges the shown amount,
                            // not the item total.
                            pay();
                            dialog.dismiss();
                        }
                    });
                    left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setContentView(view);
                    dialog.show();
                    dialog.setCancelable(false);
                    //得到当前显示设备的宽度，单位是像素
                    Display display = getWindowManager().getDefaultDisplay();
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    Point point = PayHelper.getDisplaySize(display);
                    params.height = (int) (point.y * 0.33);
                    params.width = (int) (point.x * 0.8);
                    params.gravity = Gravity.CENTER;
                    dialog.getWindow().setAttributes(params);
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_clear) {
            dialog = new Dialog(SkuListActivity.this, R.style.dialog_common_style);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.dialog_common, null);
            TextView message = (TextView) view.findViewById(R.id.tv_message);
            Button left = (Button) view.findViewById(R.id.btn_left);
            Button right = (Button) view.findViewById(R.id.btn_right);
            message.setText("确认清空商品？");
            // In this dialog the left button confirms and the right one cancels, the reverse of
            // the mismatch dialog.
            left.setText("确认");
            right.setText("取消");
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KApplication application = KApplication.getInstance();
                    // Nulling the application map means a later loadSkus finds no items. The list,
                    // adapter and shown totals are reset directly rather than through
                    // refreshTotal.
                    application.setSkuMap(null);
                    skus.clear();
                    adapter.notifyDataSetChanged();
                    totalText.setText("0");
                    totalPriceText.setText("0");
                    totalCountText.setText("0");
                    dialog.dismiss();
                    // showClearedDialog must come before startCountdown, because it assigns returnButton
                    // and startCountdown does nothing while returnButton is null.
                    showClearedDialog();
                    startCountdown();
                }
            });
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(view);
            dialog.show();
            dialog.setCancelable(false);
            //得到当前显示设备的宽度，单位是像素
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            Point point = PayHelper.getDisplaySize(display);
            params.height = (int) (point.y * 0.33);
            params.width = (int) (point.x * 0.8);
            params.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(params);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Edits the note that later goes with either charge as its remark. A blank entry hides the
     * note row and shows the add row again; a non-blank one does the opposite.
     */
    private void showNoteDialog(String oldNote) {
        dialog = new Dialog(SkuListActivity.this, R.style.dialog_common_style);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_remarks, null);
        final EditText noteEdit = (EditText) view.findViewById(R.id.note_edit);
        ImageView dialogClose = (ImageView) view.findViewById(R.id.dialog_close);
        Button dialogButton = (Button) view.findViewById(R.id.dialog_button);
        noteEdit.setText(oldNote);
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                dialog.dismiss();
            }
        });
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String note = noteEdit.getText().toString();
                if (TextUtil.isNotBlank(note)) {
                    addNoteLayout.setVisibility(View.GONE);
                    notesLayout.setVisibility(View.VISIBLE);
                    noteText.setText(note);
                } else {
                    addNoteLayout.setVisibility(View.VISIBLE);
                    notesLayout.setVisibility(View.GONE);
                    noteText.setText("");
                }
                InputMethodManager imm = (InputMethodManager) getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
        dialog.setCancelable(false);
        //得到当前显示设备的宽度，单位是像素
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        Point point = PayHelper.getDisplaySize(display);
        // Only the width is set here, at 83% of the display, and the height is left as the layout
        // gives it.
        params.width = (int) (point.x * 0.83);
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Offers leaving checkout, which just finishes, or going back to the scanner now. The right
     * button is also the countdown label, and its action matches what the countdown does at zero.
     */
    private void showClearedDialog() {
        dialog = new Dialog(SkuListActivity.this, R.style.dialog_common_style);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_common, null);
        TextView message = (TextView) view.findViewById(R.id.tv_message);
        Button left = (Button) view.findViewById(R.id.btn_left);
        returnButton = (Button) view.findViewById(R.id.btn_right);
        message.setText("商品已清空，即将返回扫码页");
        left.setText("退出收银");
        // Starts at 5 s to match the initial secondsLeft, and countdownHandler rewrites it on each
        // tick.
        returnButton.setText("立即返回(5s)");
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(SkuListActivity.this, CaptureActivity.class);
                it.putExtra("TYPE", "SKU");
                startActivity(it);
                finish();
            }
        });
        dialog.setContentView(view);
        dialog.show();
        dialog.setCancelable(false);
        // 得到当前显示设备的宽度，单位是像素
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        Point point = PayHelper.getDisplaySize(display);
        params.height = (int) (point.y * 0.33);
        params.width = (int) (point.x * 0.8);
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4001 is the request code pay uses for the payment-code scanner. The scanned code comes
        // back in the "codedContent" extra and is charged with the shown amount and note;
        // cancelled or empty results do nothing.
        if (requestCode == 4001) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String code = data.getStringExtra("codedContent");
                    String amount = totalText.getText().toString().trim();
                    String note = noteText.getText().toString();
                    Log.e("sosopay", "note: "+note);
                    this.chargeScanned(amount, code, note);
                }
            }
        }
    }

    /**
     * Pay way "1" scans the customer's payment code and charges it in onActivityResult. Any other
     * value shows the user's channels, and a chosen channel leads to a code page through
     * chargeWithChannel.
     */
    private void pay() {
        if ("1".equals(this.getUser().getPayWay())) {
            // 扫描付款码收款
            Intent it = new Intent(SkuListActivity.this, CaptureActivity.class);
            startActivityForResult(it, 4001);
        } else {
            // 显示通道选择
            this.showPayChannels(this.getUser().getChannels());
        }
    }

    /** 显示支付通道 */
    private void showPayChannels(List<PayChannel> channels) {
        // An existing sheet is shown again as it is, so later calls do not read the channels
        // argument.
        if (payTypeDialog != null) {
            //dialog存在则直接显示
            payTypeDialog.show();
        } else {
            //用来存放图片信息
            ArrayList<HashMap<String,Object>> imageItem =
                    new ArrayList<HashMap<String, Object>>();
            for (PayChannel channel : channels) {
                HashMap<String,Object> map = new HashMap<String,Object>();
                // Channels whose type has no icon (-1) are left out of the grid. A PAYMENT_TYPE
                // that is not an integer makes Integer.valueOf throw NumberFormatException.
                int icon = CommonUtils.getPayIconRes(Integer.valueOf(channel.getPAYMENT_TYPE()));
                if (icon != -1){
                    map.put("itemImage", icon);
                    map.put("itemText",  channel.getPAYMENT_NAME());
                    // The type is bound to textView_ItemType so the click handler can read it back
                    // from the item view.
                    map.put("itemType",  channel.getPAYMENT_TYPE());
                    imageItem.add(map);
                }
            }

            LayoutInflater inflater = LayoutInflater.from(this);
            payTypeDialog = new Dialog(this, R.style.dialog_bottom_full);
            View view = inflater.inflate(R.layout.dialog_applytype, null);
            MGridView gridView = (MGridView) view.findViewById(R.id.applytype_gv);
            ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
            //点击关闭
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payTypeDialog.dismiss();
                }
            });
            //生成适配器，imageItem
            gridView.setAdapter(new SimpleAdapter(this, imageItem, R.layout.gridview_item_new,
                    new String[] {"itemImage","itemText","itemType"},
                    new int[] {R.id.imageView_ItemImage, R.id.textView_ItemText, R.id.textView_ItemType}));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    payTypeDialog.dismiss();
                    // The payment type is read from the clicked item's view, not looked up by
                    // position.
                    String paymentType = ((TextView) itemView.findViewById(R.id.textView_ItemType)).getText().toString();
                    String amount = totalText.getText().toString().trim();
                    String note = noteText.getText().toString();
                    Log.e("sosopay", "note: "+note);
                    chargeWithChannel(amount, paymentType, note);
                }
            });
            payTypeDialog.setContentView(view);
            // Unlike the other dialogs, this sheet may be cancelled with back or an outside tap.
            payTypeDialog.setCanceledOnTouchOutside(true);
            payTypeDialog.setCancelable(true);
            payTypeDialog.show();
            Window dialogWindow = payTypeDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.dialog_bottom_animation);
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Creates a SKU order for the chosen channel that includes the items. On success the result
     * JSON goes to ShowCodeActivity together with the channel name, amount and login name; on
     * failure the message is shown in a toast.
     */
    private void chargeWithChannel(final String amount, final String payType, String remark) {
        appAction.createSkuOrder(this.getUser(), amount, payType, remark, new Callback() {
            @Override
            public void onSuccess(Object data) {
                handleCodeResult((JSONObject) data);
            }

            public void handleCodeResult(JSONObject channelInfo) {
                Intent intent = new Intent();
                intent.putExtra("bank", PayHelper.getChannelName(payType));
                intent.putExtra("money", amount);
                intent.putExtra("operator_id", SkuListActivity.this.getUser().getLoginName());
                // optString returns "" for a missing key, so an absent field becomes an empty
                // extra rather than an exception.
                intent.putExtra("out_trade_no", channelInfo.optString("CHARGE_DOWN_CODE"));
                intent.putExtra("charge_code", channelInfo.optString("CHARGE_CODE"));
                intent.putExtra("qr_code", channelInfo.optString("BAR_CODE"));
                intent.setClass(SkuListActivity.this, ShowCodeActivity.class);
                startActivity(intent);
            }

            @Override
            public void onFailure(String code, String message) {
                Toast.makeText(SkuListActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }, skus);
    }

    private void chargeScanned(String amount, String code, String note) {
        // The note goes with the charge as its remark, with no external order id.
        this.chargeWithCode(amount, code, note, null);
    }

    /**
     * Charges a scanned payment code together with the items. The callback data is cast to
     * ChargeInfo and passed to PayResultActivity along with the name of its payment channel.
     */
    private void chargeWithCode(final String amount, String code, String remark, String externalOrderId) {
        appAction.createChargeOrder(this.getUser(), amount, code, remark, externalOrderId, new Callback() {
            @Override
            public void onSuccess(Object data) {
                handleChargeResult((ChargeInfo) data);
            }
            public void handleChargeResult(ChargeInfo chargeInfo) {
                Intent intent = new Intent();
                intent.putExtra("chargeInfo", chargeInfo);
                intent.putExtra("bank", PayHelper.getChannelName(chargeInfo.getPAYMENT_TERM()));
                intent.setClass(SkuListActivity.this, PayResultActivity.class);
                startActivity(intent);
            }

            @Override
            public void onFailure(String code, String message) {
                Toast.makeText(SkuListActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }, skus);
    }

    /**
     * The adapter calls this when an item's quantity changes. The new quantity is stored on the
     * adapter's item, the list is redrawn and the totals are recomputed from skus.
     */
    @Override
    public void onQuantityChanged(int position, View button, int quantity) {
        Sku sku = (Sku) adapter.getItem(position);
        sku.setQuantity(quantity);
        adapter.notifyDataSetChanged();
        this.refreshTotal();
    }

    /**
     * shutdownNow stops later ticks, and nulling the scheduler lets startCountdown build a new
     * one. It does nothing when the scheduler is already null, as on onDestroy after onPause.
     */
    private void stopCountdown() {
        Log.d("sosopay", "SkuListActivity => : timer shutdown! " + secondsLeft);
        // shutdown the timer
        if (scheduler != null && ! scheduler.isShutdown()) {
            // When called from the countdown task at zero, the running task still finishes its own
            // run, which opens the scan screen.
            scheduler.shutdownNow();
            scheduler = null;
            refreshTask = null;
        }
    }

    /**
     * Created as a field during construction, so it is bound to the main thread's looper and may
     * update returnButton. The value 100 must match what the countdown task sends.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) { // handle message
            switch (msg.what) {
                case 100:
                    //button显示秒数改变
                    returnButton.setText("立即返回(" + secondsLeft + "s)");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void startCountdown() {
        // This runs only after showClearedDialog has assigned returnButton, so the onResume call does
        // nothing until the cart has been cleared. A scheduler that is already running is left
        // alone.
        if (returnButton != null && (scheduler == null || scheduler.isShutdown())) {
            // A single worker thread, so only one tick runs at a time.
            scheduler = Executors.newScheduledThreadPool(1);
            refreshTask = new Runnable() {
                public void run() {
                    // stopCountdown does not reset secondsLeft, so after a pause and resume the countdown
                    // continues from the remaining seconds instead of starting again at 5.
                    secondsLeft--;
                    Log.d("sosopay", "SkuListActivity => : timer is running! " + secondsLeft);
                    // The task runs on the scheduler thread, so the label update is posted to
                    // countdownHandler rather than set here.
                    if (secondsLeft == 0) {
                        // reset & shutdown the timer
                        stopCountdown();
                        // At zero, startActivity and finish are called directly from the scheduler
                        // thread.
                        Intent it = new Intent(SkuListActivity.this, CaptureActivity.class);
                        it.putExtra("TYPE", "SKU");
                        startActivity(it);
                        finish();
                    } else {
                        Message message = new Message();
                        message.what = 100;
                        countdownHandler.sendMessage(message);
                    }
                }
            };
            // The first tick comes after 1 s and then every 1 s. The button shows 4, 3, 2, 1, and
            // when secondsLeft reaches 0, about 5 s after the clear, the scan screen opens.
            scheduler.scheduleAtFixedRate(refreshTask, 1, 1, TimeUnit.SECONDS);
        }
    }

    @Override
    protected void onResume() {
        // Resumes a countdown stopped in onPause, keeping the current value of secondsLeft.
        this.startCountdown();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stopping on pause keeps the task from opening the scan screen while the activity is in
        // the background, and onResume starts it again.
        this.stopCountdown();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Ends the scheduler thread with the activity if it is still running.
        this.stopCountdown();
        super.onDestroy();
    }
}
