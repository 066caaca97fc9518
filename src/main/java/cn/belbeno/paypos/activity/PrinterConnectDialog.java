/*
 * Lets the user connect or disconnect Gprinter ports through the bound GpService. The list rows
 * come from connectStatus, one per port index. The row position serves as the port number for
 * closePort, as the request code for the device pick, and finally as the port passed to openPort.
 * showPorts redraws every row after a flag changes.
 */
package cn.belbeno.paypos.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.belbeno.paypos.R;

import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;

/**
 * Lists the Gprinter ports with the connected flags passed in "connect.status". Tapping a
 * connected port closes it; tapping another picks a Bluetooth device through
 * PortConfigurationActivity and opens the port on it.
 */
public class PrinterConnectDialog extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Port type of a Bluetooth printer in the Gprinter SDK.
     */
    private static final int PORT_TYPE_BLUETOOTH = 4;

    /**
     * The index is the port number and the array length sets how many rows are shown. A successful
     * open or close updates the flag here.
     */
    private boolean[] connectStatus;
    private ArrayAdapter<String> portAdapter;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect.
     */
    private GpService printService = null;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // asInterface turns the binder into the AIDL proxy that openPort and closePort are
            // called on.
            printService = GpService.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            printService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_printer_connect);
        connectStatus = getIntent().getBooleanArrayExtra("connect.status");
        portAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView portList = (ListView) findViewById(R.id.lv_ports);
        portList.setAdapter(portAdapter);
        portList.setOnItemClickListener(this);
        showPorts();

        // Bound the same way as SettingActivity does.
        Intent intent = new Intent();
        intent.setAction("com.gprinter.aidl.GpPrintService");
        // setPackage makes the intent explicit, because bindService rejects implicit service
        // intents from Android 5.0 on.
        intent.setPackage(getPackageName());
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(connection);
    }

    private void showPorts() {
        // Cleared first so that a redraw replaces the rows instead of appending a second set.
        portAdapter.clear();
        for (int i = 0; i < connectStatus.length; i++) {
            portAdapter.add("打印机" + (i + 1) + "：" + (connectStatus[i] ? "已连接" : "未连接"));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (connectStatus[position]) {
            try {
                printService.closePort(position);
                // The flag flips only when closePort returned without a RemoteException.
                connectStatus[position] = false;
                showPorts();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            // The port number travels as the request code.
            startActivityForResult(new Intent(this, PortConfigurationActivity.class), position);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                String address = data.getStringExtra(PortConfigurationActivity.EXTRA_DEVICE_ADDRESS);
                // openPort returns an index into GpCom.ERROR_CODE values; the index is turned back
                // into the enum both for the comparison and to pick the error text.
                GpCom.ERROR_CODE code = GpCom.ERROR_CODE.values()[printService.openPort(requestCode, PORT_TYPE_BLUETOOTH, address, 0)];
                if (code == GpCom.ERROR_CODE.SUCCESS) {
                    // requestCode is the list position that onItemClick sent.
                    connectStatus[requestCode] = true;
                    showPorts();
                } else {
                    Toast.makeText(this, GpCom.getErrorText(code), Toast.LENGTH_SHORT).show();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
