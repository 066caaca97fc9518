/*
 * Walks the settings screen in one session. The three way choices are changed through their bottom
 * dialogs and checked on screen, including after the in-memory user is dropped. The price and
 * print switches are checked in the stored user. The ticket title is filtered and saved to shared
 * preferences. A Bluetooth printer is paired through the port dialog and device list, and the
 * password and logout entries are opened. The helpers click dialog rows, tap list items and pass
 * finished screens' results back by hand.
 */
package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import cn.belbeno.paypos.activity.BluetoothDeviceList;
import cn.belbeno.paypos.activity.PortConfigurationActivity;
import cn.belbeno.paypos.activity.PrinterConnectDialog;
import cn.belbeno.paypos.activity.ResetPasswordActivity;
import cn.belbeno.paypos.activity.SettingActivity;
import cn.belbeno.paypos.activity.TicketTitleActivity;
import cn.belbeno.paypos.model.User;

public class SettingsTest extends AppTestBase {

    @Test
    public void waysSwitchesTitleAndPrinterAreStoredAndShownAndEntriesOpen() throws Exception {
        MainActivity home = login("op02", "654321");
        click(home, R.id.layout_setting);
        SettingActivity settings = follow(home, SettingActivity.class);
        // The labels are pay, auth and scan way in that order; this user starts on the first
        // option of each.
        assertEquals("被扫收银 被扫预授权 摄像头", ways(settings));

        choose(settings, R.id.layout_payWay, R.id.layout_codePay);
        choose(settings, R.id.layout_authWay, R.id.layout_codeAuth);
        choose(settings, R.id.layout_scanWay, R.id.layout_inputScan);
        assertEquals("主扫收银 主扫预授权 输入", ways(settings));
        // With no user in memory, a fresh SettingActivity has to read the choices back from
        // storage.
        app.setUser(null); // the app started again: the screen takes the stored user
        assertEquals("主扫收银 主扫预授权 输入", ways(start(SettingActivity.class)));
        click(settings, R.id.price_switchButton);
        click(settings, R.id.print_switchButton);
        // The printer row appears once printing is switched on.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.bluetoothSelect_layout).getVisibility());
        User stored = app.getDbHelper().getFirstUser();
        // After the three choices and two switches, all five stored fields read 2, joined in the
        // order pay, auth, scan, price, Bluetooth.
        assertEquals("2 2 2 2 2", stored.getPayWay() + " " + stored.getAuthWay() + " " + stored.getScanWay() + " "
                + stored.getPriceChange() + " " + stored.getBluetooth());

        click(settings, R.id.ticket_title_layout);
        TicketTitleActivity title = follow(settings, TicketTitleActivity.class);
        // The # and the space are not allowed: they are dropped with a toast, leaving 8 of the 15
        // characters the counter allows.
        type(title, R.id.title_edit, "小票#Title 1");
        assertEquals("标题仅支持汉字、数字及英文", toast());
        assertEquals("小票Title1 8/15", text(title, R.id.title_edit) + " " + text(title, R.id.text_count));
        shadow(title).clickMenuItem(R.id.action_save);
        assertEquals("保存成功", toast());
        // The title is saved in the default shared preferences under sp_ticket_title, not in the
        // user record.
        assertEquals("小票Title1", PreferenceManager.getDefaultSharedPreferences(app).getString("sp_ticket_title", null));

        // Robolectric's shadow adapter gets one bonded device with a name; the device list must
        // show it as name, newline, address.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
        ((ShadowBluetoothDevice) Shadow.extract(printer)).setName("GP-58");
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setBondedDevices(Collections.singleton(printer));
        click(settings, R.id.bluetoothSelect_layout);
        PrinterConnectDialog ports = follow(settings, PrinterConnectDialog.class);
        ListView portList = (ListView) ports.findViewById(R.id.lv_ports);
        // Port 0 opens its configuration screen, which in turn opens the Bluetooth device list.
        tap(portList, 0);
        PortConfigurationActivity port = follow(ports, PortConfigurationActivity.class);
        BluetoothDeviceList devices = follow(port, BluetoothDeviceList.class);
        ListView paired = (ListView) devices.findViewById(R.id.lvPairedDevices);
        assertEquals("GP-58\n00:11:22:AA:BB:CC", paired.getItemAtPosition(0));
        tap(paired, 0);
        // Results go back up the chain by hand, from device list to port configuration to port
        // dialog, because Robolectric does not deliver them itself.
        handBack(devices, port);
        handBack(port, ports);
        assertEquals("打印机1：已连接 打印机2：未连接", portList.getItemAtPosition(0) + " " + portList.getItemAtPosition(1));
        // Tapping a connected port again disconnects it.
        tap(portList, 0);
        assertEquals("打印机1：未连接", portList.getItemAtPosition(0));

        click(settings, R.id.password_layout);
        follow(settings, ResetPasswordActivity.class);
        click(settings, R.id.logout_btn);
        // Logout only asks for confirmation here; the dialog is left unanswered.
        assertEquals("是否退出程序？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText());
    }

    /**
     * The three labels are joined with spaces, so one assertion covers them all.
     */
    private static String ways(Activity a) {
        return text(a, R.id.text_payWay) + " " + text(a, R.id.text_authWay) + " " + text(a, R.id.text_scanWay);
    }

    /** Opens a way's bottom dialog and taps one row of its check box pair; the dialog closes. */
    private static void choose(Activity a, int row, int option) {
        click(a, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picking an option has to close the dialog by itself, with nothing else tapped.
        dialog.findViewById(option).performClick();
        assertFalse(dialog.isShowing());
    }

    private static void tap(ListView list, int position) {
        // A fresh row view is built with nothing to reuse and passed as the clicked view, with the
        // position used as the row id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle(10);
    }

    /** Gives the finished screen's result to the screen that started it, as Android would. */
    private static void handBack(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        // receiveResult is given the intent that started from, so the shadow can match it to to's
        // pending request; from's own result code and data follow.
        shadow(to).receiveResult(from.getIntent(), shadow(from).getResultCode(), shadow(from).getResultIntent());
        idle(10);
    }
}
