/*
 * Builds a list of goods by code. A code typed into the edit text is looked up through PayApi, and
 * each result is counted into a map keyed by code that is kept in the application object, so other
 * screens can read it back through KApplication. The left button switches to camera scanning, the
 * right button submits the typed code, and the pay menu item moves on to SkuListActivity once the
 * map holds at least one entry. initSkuMap must run before any add, because countSku writes into
 * skuMap.
 */
package cn.belbeno.paypos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belbeno.paypos.KApplication;
import cn.belbeno.paypos.R;
import cn.belbeno.paypos.action.AppActionImpl;
import cn.belbeno.paypos.action.Callback;
import cn.belbeno.paypos.action.PayApi;
import cn.belbeno.paypos.util.TextUtil;
import cn.belbeno.paypos.model.Sku;
import cn.belbeno.paypos.view.statusbar.StatusBarCompat;

import java.util.HashMap;
import java.util.Map;

public final class BarCodeActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout leftButtonLayout;
    private LinearLayout rightButtonLayout;
    private EditText codeEditText;
    private PayApi appAction;
    /**
     * Maps each code to its Sku, one entry per distinct code, with the count kept in the Sku's
     * quantity. It is the application's own map unless that map was null.
     */
    private Map<String, Sku> skuMap;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_code);

        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        appAction = new AppActionImpl(BarCodeActivity.this);
        initViews();
        initSkuMap();
    }

    @Override
    public void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("添加商品");
        toolbarTitle.setText("添加商品");
    }

    private void initViews() {
        leftButtonLayout = (LinearLayout) findViewById(R.id.layout_btn_left);
        rightButtonLayout = (LinearLayout) findViewById(R.id.layout_btn_right);
        codeEditText = (EditText) findViewById(R.id.et_code);
    }

    private void initSkuMap() {
        skuMap = KApplication.getInstance().getSkuMap();
        if (skuMap == null) {
            // A fresh map is only held here at first; it reaches KApplication on the first
            // countSku call.
            skuMap = new HashMap<>();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_btn_left: {
                // The TYPE extra of SKU selects the capture screen's item mode. finish removes
                // this screen so pressing back from the capture screen does not return here.
                Intent intent = new Intent(BarCodeActivity.this, CaptureActivity.class);
                intent.putExtra("TYPE", "SKU");
                startActivity(intent);
                finish();
                break;
            }
            case R.id.layout_btn_right: {
                String code = codeEditText.getText().toString();
                // Blank input only shows a toast and sends no query.
                if(TextUtil.isBlank(code)) {
                    Toast.makeText(BarCodeActivity.this, "请输入商品码", Toast.LENGTH_SHORT).show();
                } else {
                    addSkuByCode(code);
                }
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = true;
        if (toolbar != null) {
            getMenuInflater().inflate(R.menu.menu_text_pay, menu);
            // The menu is inflated here, so this override sets up the action bar itself instead of
            // delegating to BaseActivity's version.
            initActionBar();
        } else {
            result = super.onCreateOptionsMenu(menu);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.action_pay) {
            // Paying needs at least one counted code; the list screen is then opened and this one
            // finished.
            if (skuMap != null && skuMap.size() >= 1) {
                Intent intent = new Intent();
                intent.setClass(BarCodeActivity.this, SkuListActivity.class);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(BarCodeActivity.this, "商品未添加", Toast.LENGTH_SHORT).show();
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Also used by CaptureActivity's SKU mode.
     */
    static void countSku(Map<String, Sku> skuMap, Sku sku) {
        // Increments the stored entry's quantity when the code is already present; otherwise it
        // stores the given Sku with quantity 1. In both cases it then writes the map back to the
        // application. Example: with an empty map and code X added twice, the first call puts X
        // with quantity 1, and the second finds X and raises it to 2, ignoring the second Sku
        // object.
        if (skuMap.containsKey(sku.getCode())) {
            Sku oldSKU = skuMap.get(sku.getCode());
            oldSKU.setQuantity(oldSKU.getQuantity() + 1);
        } else {
            sku.setQuantity(1);
            skuMap.put(sku.getCode(), sku);
        }
        KApplication.getInstance().setSkuMap(skuMap);
    }

    private void addSkuByCode(final String code) {
        // The lookup is asynchronous; on success the result is counted and announced, and on
        // failure the callback's message is shown.
        appAction.querySku(getUser(), code, new Callback() {
            @Override
            public void onSuccess(Object object) {
                Sku sku = (Sku) object;
                addSku(sku);
            }

            @Override
            public void onFailure(String errCode, String msg) {
                Toast.makeText(BarCodeActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            public void addSku(Sku sku) {
                countSku(skuMap, sku);
                Toast.makeText(BarCodeActivity.this, sku.getName() + " 已添加", Toast.LENGTH_SHORT).show();
                // Clearing the field readies it for the next code.
                codeEditText.setText("");
            }
        });
    }
}
