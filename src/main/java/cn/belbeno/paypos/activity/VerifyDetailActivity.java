/*
 * Shows one verify order and confirms it through AppActionImpl.queryVerifyOrder. On success it
 * marks the result OK, opens VerifyResultActivity and closes. On failure it shows the server
 * message and stays open, so confirm can be tapped again.
 */
package cn.belbeno.paypos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.action.AppActionImpl;
import cn.belbeno.paypos.action.Callback;
import cn.belbeno.paypos.model.VerifyOrder;

/**
 * Shows the order passed in the "verifyOrder" extra, on OrderConfirmActivity's layout, and
 * confirms it with the server. It ends with RESULT_OK once verified and RESULT_CANCELED when left.
 */
public class VerifyDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout of OrderConfirmActivity is reused, so its order_* views and the two buttons
        // must keep these ids.
        setContentView(R.layout.activity_order_confirm);

        // The extra must be present and must be a VerifyOrder. It is final so the click listener
        // can use it.
        final VerifyOrder order = (VerifyOrder) getIntent().getSerializableExtra("verifyOrder");
        ((TextView) findViewById(R.id.order_name_text)).setText(order.getGoodsName());
        ((TextView) findViewById(R.id.order_amount_text)).setText(order.getAmount());
        ((TextView) findViewById(R.id.order_count_text)).setText(order.getGoodsCount());
        ((TextView) findViewById(R.id.order_spec_text)).setText(order.getGoodsSpec());
        ((TextView) findViewById(R.id.order_desc_text)).setText(order.getRemarks());

        findViewById(R.id.order_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new AppActionImpl is made on each tap. The order's own verify code and serial
                // identify what to confirm.
                new AppActionImpl(VerifyDetailActivity.this).queryVerifyOrder(getUser(), order.getVerifyCode(),
                        order.getVerifySerial(), "0", new Callback<VerifyOrder>() {
                    @Override
                    public void onSuccess(VerifyOrder result) {
                        // setResult comes before finish, so the screen that started this one gets
                        // RESULT_OK while VerifyResultActivity is showing.
                        setResult(RESULT_OK);
                        startActivity(new Intent(VerifyDetailActivity.this, VerifyResultActivity.class));
                        finish();
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        Toast.makeText(VerifyDetailActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        findViewById(R.id.order_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
