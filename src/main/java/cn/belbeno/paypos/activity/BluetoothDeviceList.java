/*
 * Lets the user pick a Bluetooth device and returns its address to the caller as a result extra
 * under PortConfigurationActivity.EXTRA_DEVICE_ADDRESS. setupLists fills one list with bonded
 * devices and registers discoveryReceiver. The scan button starts discovery, and the receiver
 * appends each unbonded device found and handles the end of the scan. Entries are stored as the
 * device name, a newline and then the address, and the click listener relies on that layout to cut
 * the address off the end. Placeholder strings stand in for empty lists and are ignored when
 * clicked.
 */
package cn.belbeno.paypos.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.belbeno.paypos.R;

import java.util.Set;

public class BluetoothDeviceList extends Activity {
    private ListView pairedListView = null;
    private ListView newListView = null;
    private TextView pairedTitle = null;
    private TextView newTitle = null;
    private ArrayAdapter<String> pairedAdapter;
    private ArrayAdapter<String> newDevicesAdapter;
    private BluetoothAdapter bluetoothAdapter;
    private Button scanButton = null;

    /**
     * Handles both broadcasts registered in setupLists. It runs on the main thread, so it can
     * update the adapters and title directly.
     */
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices already appear in the paired list, so only unbonded ones are
                // added here.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    newDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                setProgressBarIndeterminateVisibility(false);
                setTitle(R.string.select_bluetooth_device);
                Log.i("tag", "finish discovery" + newDevicesAdapter.getCount());
                // The placeholder is added only when the scan found nothing, so a scan with zero
                // results leaves a single none-found entry.
                if (newDevicesAdapter.getCount() == 0) {
                    String noDevices = getResources().getText(R.string.none_bluetooth_device_found).toString();
                    newDevicesAdapter.add(noDevices);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features have to be requested before
        // content is set. It enables the title-bar spinner shown during scans.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.dialog_bluetooth_list);
        Log.e("DeviceListActivity", "On Create");
        pairedTitle = (TextView) findViewById(R.id.tvPairedDevices);
        pairedListView = (ListView) findViewById(R.id.lvPairedDevices);
        newTitle = (TextView) findViewById(R.id.tvNewDevices);
        newListView = (ListView) findViewById(R.id.lvNewDevices);
        scanButton = (Button) findViewById(R.id.btBluetoothScan);

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the button stops the user from starting another scan from this screen.
                v.setVisibility(View.GONE);
                startScan();
            }
        });
        setupLists();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discovery belongs to the whole adapter and would keep running after this screen closes
        // unless cancelled.
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
        if (discoveryReceiver != null) {
            // One call removes both filter registrations made in setupLists.
            unregisterReceiver(discoveryReceiver);
        }
    }

    protected void setupLists() {
        pairedAdapter = new ArrayAdapter<>(this, R.layout.bluetooth_device_name_item);
        newDevicesAdapter = new ArrayAdapter<>(this, R.layout.bluetooth_device_name_item);
        pairedListView.setAdapter(pairedAdapter);
        pairedListView.setOnItemClickListener(deviceClickListener);
        newListView.setAdapter(newDevicesAdapter);
        newListView.setOnItemClickListener(deviceClickListener);
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(discoveryReceiver, filter);
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(discoveryReceiver, filter);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        // With no bonded devices, the paired list holds only the none-paired placeholder, which
        // the click listener ignores.
        if (pairedDevices.size() > 0) {
            pairedTitle.setVisibility(View.VISIBLE);
            for (BluetoothDevice device : pairedDevices) {
                pairedAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        } else {
            String noDevices = getResources().getText(R.string.none_paired).toString();
            pairedAdapter.add(noDevices);
        }

    }

    private void startScan() {
        setProgressBarIndeterminateVisibility(true);
        setTitle(R.string.scaning);
        newTitle.setVisibility(View.VISIBLE);
        newListView.setVisibility(View.VISIBLE);
        // A discovery already in progress is cancelled first so that a fresh one starts.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        bluetoothAdapter.startDiscovery();
    }

    private AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Discovery is stopped on any click, placeholders included.
            bluetoothAdapter.cancelDiscovery();
            String info = ((TextView) view).getText().toString();
            String noDevices = getResources().getText(R.string.none_paired).toString();
            String noneFound = getResources().getText(R.string.none_bluetooth_device_found).toString();
            Log.i("examplepay",info);

            // the last 17 characters of a device entry are its MAC address
            if (!info.equals(noDevices) && !info.equals(noneFound)) {
                // For a name of 7 characters the entry is 25 characters long (7, plus the newline,
                // plus 17), so this returns only the address.
                String address = info.substring(info.length() - 17);
                Intent intent = new Intent();
                intent.putExtra(PortConfigurationActivity.EXTRA_DEVICE_ADDRESS, address);
                // Only a real device entry sets RESULT_OK and closes the screen; clicking a
                // placeholder leaves it open.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    };
}
