package cn.belbeno.paypos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belbeno.paypos.view.listener.GoodsCounterValueChangeListener;

/**
 * The −/+ quantity control of a goods row. The value never goes below 1, since a row stays in the
 * order whatever its quantity. setValue and setText do not call the listener.
 */
public class GoodsCounter extends LinearLayout implements View.OnClickListener {

    private final TextView minusButton, valueText, plusButton;
    private int value = 1;
    private GoodsCounterValueChangeListener listener;

    public GoodsCounter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        minusButton = addChild("−");
        valueText = addChild(String.valueOf(value));
        plusButton = addChild("+");
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
    }

    private TextView addChild(String text) {
        TextView child = new TextView(getContext());
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        child.setPadding(pad, pad / 2, pad, pad / 2);
        child.setGravity(Gravity.CENTER);
        child.setTextSize(18);
        child.setText(text);
        addView(child);
        return child;
    }

    public void setValue(int value) {
        this.value = value;
        valueText.setText(String.valueOf(value));
    }

    public void setText(String text) {
        valueText.setText(text);
    }

    public void setOnValueChangeListener(GoodsCounterValueChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int newValue = v == plusButton ? value + 1 : value - 1;
        if (newValue < 1) {
            return;
        }
        setValue(newValue);
        if (listener != null) {
            listener.onValueChange(v, newValue);
        }
    }
}
