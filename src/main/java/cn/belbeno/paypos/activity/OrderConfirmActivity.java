/*
 * Shows an order passed as the "verifyOrder" extra, together with its "verifyCode" and
 * "deviceCode" extras. Tapping confirm sends those codes and the current user through
 * PayApi.queryVerifyOrder. On success it opens VerifyResultActivity and closes this screen; on
 * failure it shows the error message in a toast. Cancel closes the screen without a request.
 */
package cn.belbeno.paypos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.action.AppActionImpl;
import cn.belbeno.paypos.action.Callback;
import cn.belbeno.paypos.action.PayApi;
import cn.belbeno.paypos.model.VerifyOrder;

@Deprecated
public class OrderConfirmActivity extends BaseActivity {
	private TextView nameTV;
	private TextView amountTV;
	private TextView countTV;
	private TextView specTV;
	private TextView descTV;
	private ImageView confirmIV;
	private ImageView cancelIV;

	private PayApi appAction;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);

		bindOrder();
		// appAction is assigned after bindOrder, but only the confirm click reads it, and that
		// cannot fire before onCreate returns.
		appAction = new AppActionImpl(this);
	}

	public void bindOrder() {
		Intent intent = getIntent();
		// The order must be present, because its getters are called right below.
		final VerifyOrder order = (VerifyOrder) intent.getSerializableExtra("verifyOrder");
		final String verifyCode = intent.getStringExtra("verifyCode");
		final String deviceCode = intent.getStringExtra("deviceCode");

		nameTV = (TextView) findViewById(R.id.order_name_text);
		amountTV = (TextView) findViewById(R.id.order_amount_text);
		countTV = (TextView) findViewById(R.id.order_count_text);
		specTV = (TextView) findViewById(R.id.order_spec_text);
		descTV = (TextView) findViewById(R.id.order_desc_text);
		confirmIV = (ImageView) findViewById(R.id.order_confirm);
		cancelIV = (ImageView) findViewById(R.id.order_cancel);

		nameTV.setText(order.getGoodsName());
		amountTV.setText(order.getAmount());
		countTV.setText(order.getGoodsCount());
		specTV.setText(order.getGoodsSpec());
		descTV.setText(order.getRemarks());

		confirmIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request reuses the codes captured from the launching intent, so a confirm
				// always refers to the order shown.
				appAction.queryVerifyOrder(getUser(), verifyCode, deviceCode, "0", new Callback() {
					@Override
					public void onSuccess(Object obj) {
						VerifyOrder order = (VerifyOrder) obj;
						handleVerifyResult(order);
					}

					@Override
					public void onFailure(String resultCode, String errorMsg) {
						Toast.makeText(OrderConfirmActivity.this, errorMsg, Toast.LENGTH_LONG).show();
					}

					public void handleVerifyResult(VerifyOrder order) {
						// VerifyResultActivity is started without extras; finish takes this screen
						// off the back stack.
						Intent intent = new Intent(OrderConfirmActivity.this, VerifyResultActivity.class);
						OrderConfirmActivity.this.startActivity(intent);
						OrderConfirmActivity.this.finish();
					}
				});
			}
		});

		cancelIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the screen and sets no result for the caller.
				OrderConfirmActivity.this.finish();
			}
		});
	}

}
