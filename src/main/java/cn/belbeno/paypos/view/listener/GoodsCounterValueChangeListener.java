package cn.belbeno.paypos.view.listener;

import android.view.View;

/**
 * Told of a GoodsCounter's new value after its + or − button was tapped.
 */
public interface GoodsCounterValueChangeListener {
    void onValueChange(View view, int value);
}
