/*
 * A pass-through screen with no layout of its own: it forwards BluetoothDeviceList's result code
 * and data unchanged, then closes.
 */
package cn.belbeno.paypos.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * Picks the printer port: opens BluetoothDeviceList at once and hands its answer (RESULT_OK with
 * the device address under EXTRA_DEVICE_ADDRESS, or RESULT_CANCELED) back to its own caller.
 */
public class PortConfigurationActivity extends BaseActivity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped after recreation, because the list started earlier still answers the recreated
        // activity.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, BluetoothDeviceList.class), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any result is passed on as it came.
        setResult(resultCode, data);
        finish();
    }
}
