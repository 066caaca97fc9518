/*
 * Shows the signed-in user's cashier settings and saves each change to the user object from
 * getUser() through getDbHelper().updateUser. The settings are payment mode, pre-auth mode, scan
 * input, price change and Bluetooth printing, each stored as a "1" or "2" string. onCreate fills
 * the views from the saved values, then binds to the print service. The print service's proxy
 * lands in printService when the connection arrives, and getPrinterStatus reads it when the
 * printer dialog opens. Each of the three choice dialogs is built on first use and then reused.
 */
package cn.belbeno.paypos.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.util.TextUtil;
import cn.belbeno.paypos.view.CommonDialogs;
import cn.belbeno.paypos.view.SmoothCheckBox;
import cn.belbeno.paypos.view.SwitchButton;
import cn.belbeno.paypos.view.statusbar.StatusBarCompat;

import com.gprinter.aidl.GpService;
import com.gprinter.service.GpPrintService;

/**
 * @Description: 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, SwitchButton.OnCheckedChangeListener {

    /**
     * These six check boxes are created only when their dialog is first built, so they stay null
     * until that dialog has been opened once.
     */
    private SmoothCheckBox payScanBox;
    private SmoothCheckBox payCodeBox;
    private SmoothCheckBox authScanBox;
    private SmoothCheckBox authCodeBox;
    private SmoothCheckBox scanCameraBox;
    private SmoothCheckBox inputScanBox;

    /**
     * Both switches report to this activity's onCheckedChanged, which maps checked to "2" and
     * unchecked to "1".
     */
    private SwitchButton priceSwitch, printSwitch;
    private LinearLayout bluetoothSelectLayout, authWayLayout, scanWayLayout;
    private LinearLayout passwordLayout, priceLayout;
    public static String deviceAddressKey = "device_address";
    private Button logoutButton;

    private TextView loginNameText, userNameText, payWayText, authWayText, scanWayText;
    private View authLayoutLine, scanLayoutLine, priceLayoutLine;
    // 收银台切换支付方式
    private Dialog payWayDialog, authWayDialog, scanWayDialog;

    /**
     * 蓝牙打印服务对象
     */
    private GpService printService = null;
    /**
     * Set in bindPrintService and handed back to unbindService in onDestroy, so both calls use the
     * same connection object.
     */
    private BindConnection connection = null;
    /**
     * Becomes true once bindService accepts the binding, before onServiceConnected runs.
     * onServiceDisconnected leaves it true, so onDestroy still unbinds a binding whose service has
     * dropped.
     */
    private boolean serviceBound;

    /**
     * Sets up the toolbar before initViews and binds the print service last, after the views and
     * any service start triggered by the saved Bluetooth setting.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Tints the status bar white to match the toolbar background color resource.
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.white) );
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle= (TextView) findViewById (R.id.toolbar_title);
        setSupportActionBar (toolbar);
        initViews();
        bindPrintService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds whenever bindService accepted the binding, so a screen closed before the
        // connection callback runs does not leak it.
        if (serviceBound) unbindService(connection);
    }

    /**
     * Hides the action bar's own title and shows "设置" in the custom toolbar TextView instead, with
     * the up arrow enabled.
     */
    @Override
    public void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("设置");
        toolbarTitle.setText("设置");
    }

    /**
     * Rows hidden by the layout stay hidden unless the user's saved fields enable them; the switch
     * listeners are attached only at the end.
     */
    public void initViews() {
        loginNameText = (TextView) findViewById(R.id.user_login_name);
        userNameText = (TextView) findViewById(R.id.user_name);
        // The view found as the login-name field receives the business name in bold, while the
        // user-name field receives the login name.
        loginNameText.setText(getUser().getBusiName());
        loginNameText.getPaint().setFakeBoldText(true);
        userNameText.setText(getUser().getLoginName());
        priceSwitch = (SwitchButton) findViewById(R.id.price_switchButton);
        printSwitch = (SwitchButton) findViewById(R.id.print_switchButton);
        bluetoothSelectLayout = (LinearLayout) findViewById(R.id.bluetoothSelect_layout);
        authWayLayout = (LinearLayout) findViewById(R.id.layout_authWay);
        scanWayLayout = (LinearLayout) findViewById(R.id.layout_scanWay);
        priceLayout = (LinearLayout) findViewById(R.id.price_layout);
        passwordLayout = (LinearLayout) findViewById(R.id.password_layout);
        authLayoutLine = findViewById(R.id.auth_layout_line);
        scanLayoutLine = findViewById(R.id.scan_layout_line);
        priceLayoutLine = findViewById(R.id.price_layout_line);
        logoutButton = (Button) findViewById(R.id.logout_btn);
        payWayText= (TextView) findViewById(R.id.text_payWay);
        authWayText= (TextView) findViewById(R.id.text_authWay);
        scanWayText= (TextView) findViewById(R.id.text_scanWay);
        // An auth way of "1" reads as the scanned mode; any other value, including null, falls to
        // the scanning mode label.
        if (getUser().isPreAuthOn()) { // 有预授权权限才会显示
            authWayLayout.setVisibility(View.VISIBLE);
            authLayoutLine.setVisibility(View.VISIBLE);
            if("1".equals(getUser().getAuthWay())){
                authWayText.setText("被扫预授权");
            }else{
                authWayText.setText("主扫预授权");
            }
        }
        // The scan-input row is shown for every terminal type except 5; scan way "1" means camera,
        // anything else means manual input.
        if(5 != getUser().getTeType()){
            scanWayLayout.setVisibility(View.VISIBLE);
            scanLayoutLine.setVisibility(View.VISIBLE);
            if("1".equals(getUser().getScanWay())){
                scanWayText.setText("摄像头");
            }else{
                scanWayText.setText("输入");
            }
        }
        // The price row appears only when the user has a non-blank SKU URL, and the switch starts
        // checked only when price change equals "2".
        if(TextUtil.isNotBlank(getUser().getSkuGetUrl())){
            priceLayout.setVisibility(View.VISIBLE);
            priceLayoutLine.setVisibility(View.VISIBLE);
            if("2".equals(getUser().getPriceChange())){
                priceSwitch.setChecked(true);
            }
        }
        // Same "1" versus other split as the dialog below, which stores "2" for the scanning mode.
        if("1".equals(getUser().getPayWay())){
            payWayText.setText("被扫收银");
        }else{
            payWayText.setText("主扫收银");
        }
        // Bluetooth "2" means printing is on, so the switch, the printer-selection row and the
        // started service are all brought in line with it.
        if ("2".equals(getUser().getBluetooth())) {
            printSwitch.setChecked(true);
            bluetoothSelectLayout.setVisibility(View.VISIBLE);
            startPrintService();
        }
        // Registered after the setChecked calls above, so restoring the saved state cannot reach
        // onCheckedChanged and write the user back again.
        printSwitch.setOnCheckedChangeListener(this);
        priceSwitch.setOnCheckedChangeListener(this);
        logoutButton.setOnClickListener(this);
    }
    /**
     * Starts the print service as a started service, separate from the binding made in
     * bindPrintService. The calling thread then sleeps one second; an interruption only prints its
     * stack trace and the method returns normally.
     */
    private void startPrintService(){
        // 打开打印服务
        Intent intent = new Intent();
        intent.setClass(SettingActivity.this, GpPrintService.class);
        startService(intent);
        try {
            // 等待服务加载
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the action by view id; a click from any id not listed does nothing. Logout is handed
     * to CommonDialogs.onBackPressed rather than handled here.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ticket_title_layout) {
            startActivity(new Intent(SettingActivity.this, TicketTitleActivity.class));
        } else if (v.getId() == R.id.bluetoothSelect_layout) {
            openPrinterDialog();
        } else if(v.getId() == R.id.logout_btn) {
            CommonDialogs.onBackPressed(this);
        }else if( v.getId()== R.id.password_layout) {
            startActivity(new Intent(SettingActivity.this, ResetPasswordActivity.class));
        }else if (v.getId() == R.id.layout_payWay) {
            showPayWayDialog();
        }else if (v.getId() == R.id.layout_authWay) {
            showAuthWayDialog();
        }else if (v.getId() == R.id.layout_scanWay) {
            showScanWayDialog();
        }
    }
    /**
     * The first call builds, shows and wires the dialog; later calls only show it again, so the
     * check boxes keep whatever state the last choice left.
     */
    private void showPayWayDialog(){
        if (payWayDialog != null) {
            payWayDialog.show();
        } else {
            payWayDialog = new Dialog(this, R.style.dialog_bottom_full);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_pay_way, null);
            Button cancel = (Button) view.findViewById(R.id.cancel_btn);
            LinearLayout codeLayout = (LinearLayout) view.findViewById(R.id.layout_codePay);
            LinearLayout scanLayout = (LinearLayout) view.findViewById(R.id.layout_scanPay);
            payCodeBox = (SmoothCheckBox) view.findViewById(R.id.checkbox_codePay);
            payScanBox = (SmoothCheckBox) view.findViewById(R.id.checkbox_scanPay);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payWayDialog.dismiss();
                }
            });
            payWayDialog.setContentView(view);
            // This dialog can also be closed with the back key, unlike the auth and scan dialogs,
            // which call setCancelable(false).
            payWayDialog.setCanceledOnTouchOutside(true);
            payWayDialog.setCancelable(true);
            payWayDialog.show();
            // The window is adjusted after show(): full screen width, content height, anchored to
            // the bottom with the bottom animation style.
            Window window = payWayDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialog_bottom_animation);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // The saved choice is checked before any check-box listener exists, so opening the
            // dialog does not save the user or dismiss the dialog.
            if("1".equals(getUser().getPayWay())){
                payScanBox.setChecked(true);
            }else{
                payCodeBox.setChecked(true);
            }
            // Tapping a row only checks its box; the box's listener below does the saving and
            // closing.
            codeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payCodeBox.setChecked(true);
                }
            });
            scanLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payScanBox.setChecked(true);
                }
            });
            // Checking one box unchecks the other, whose listener ignores the false. It then
            // updates the label, sets pay way "2", saves the user and closes the dialog.
            payCodeBox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                    if (isChecked) {
                        payScanBox.setChecked(false);
                        payWayText.setText("主扫收银");
                        getUser().setPayWay("2");
                        getDbHelper().updateUser(getUser());
                        payWayDialog.dismiss();
                    }
                }
            });
            payScanBox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                    if (isChecked) {
                        payCodeBox.setChecked(false);
                        payWayText.setText("被扫收银");
                        getUser().setPayWay("1");
                        getDbHelper().updateUser(getUser());
                        payWayDialog.dismiss();
                    }
                }
            });
        }
    }
    /**
     * Built like the payment dialog but for pre-auth. setCancelable(false) runs after
     * setCanceledOnTouchOutside(true), so the back key does not close it; the cancel button or a
     * selection does.
     */
    private void showAuthWayDialog(){
        if (authWayDialog != null) {
            authWayDialog.show();
        } else {
            authWayDialog = new Dialog(this, R.style.dialog_bottom_full);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_auth_way, null);
            Button cancel = (Button) view.findViewById(R.id.cancel_btn);
            LinearLayout codeLayout = (LinearLayout) view.findViewById(R.id.layout_codeAuth);
            LinearLayout scanLayout = (LinearLayout) view.findViewById(R.id.layout_scanAuth);
            authCodeBox = (SmoothCheckBox) view.findViewById(R.id.checkbox_codeAuth);
            authScanBox = (SmoothCheckBox) view.findViewById(R.id.checkbox_scanAuth);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    authWayDialog.dismiss();
                }
            });
            authWayDialog.setContentView(view);
            authWayDialog.setCanceledOnTouchOutside(true);
            authWayDialog.setCancelable(false);
            authWayDialog.show();
            Window window = authWayDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialog_bottom_animation);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // The saved auth way is checked before the listeners are attached, for the same reason
            // as in the payment dialog.
            if("1".equals(getUser().getAuthWay())){
                authScanBox.setChecked(true);
            }else{
                authCodeBox.setChecked(true);
            }
            codeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    authCodeBox.setChecked(true);
                }
            });
            scanLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    authScanBox.setChecked(true);
                }
            });
            // Checking either box unchecks the other, stores "2" here or "1" below, saves the
            // user and dismisses.
            authCodeBox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                    if (isChecked) {
                        authScanBox.setChecked(false);
                        authWayText.setText("主扫预授权");
                        getUser().setAuthWay("2");
                        getDbHelper().updateUser(getUser());
                        authWayDialog.dismiss();
                    }
                }
            });
            authScanBox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                    if (isChecked) {
                        authCodeBox.setChecked(false);
                        authWayText.setText("被扫预授权");
                        getUser().setAuthWay("1");
                        getDbHelper().updateUser(getUser());
                        authWayDialog.dismiss();
                    }
                }
            });
        }
    }
    /**
     * Built like the other two dialogs, for choosing between camera scanning and manual code
     * input. It is likewise not cancelable by the back key.
     */
    private void showScanWayDialog(){
        if (scanWayDialog != null) {
            scanWayDialog.show();
        } else {
            scanWayDialog = new Dialog(this, R.style.dialog_bottom_full);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_scan_way, null);
            Button cancel = (Button) view.findViewById(R.id.cancel_btn);
            LinearLayout cameraLayout = (LinearLayout) view.findViewById(R.id.layout_cameraScan);
            LinearLayout inputLayout = (LinearLayout) view.findViewById(R.id.layout_inputScan);
            scanCameraBox = (SmoothCheckBox) view.findViewById(R.id.checkbox_cameraScan);
            inputScanBox = (SmoothCheckBox) view.findViewById(R.id.checkbox_inputScan);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scanWayDialog.dismiss();
                }
            });
            scanWayDialog.setContentView(view);
            scanWayDialog.setCanceledOnTouchOutside(true);
            scanWayDialog.setCancelable(false);
            scanWayDialog.show();
            Window window = scanWayDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialog_bottom_animation);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Scan way "1" starts with the camera box checked; any other saved value starts with
            // the input box checked.
            if("1".equals(getUser().getScanWay())){
                scanCameraBox.setChecked(true);
            }else{
                inputScanBox.setChecked(true);
            }
            cameraLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scanCameraBox.setChecked(true);
                }
            });
            inputLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputScanBox.setChecked(true);
                }
            });
            // The camera box stores "1" and the input box stores "2". Each clears the other, saves
            // the user and dismisses.
            scanCameraBox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                    if (isChecked) {
                        inputScanBox.setChecked(false);
                        scanWayText.setText("摄像头");
                        getUser().setScanWay("1");
                        getDbHelper().updateUser(getUser());
                        scanWayDialog.dismiss();
                    }
                }
            });
            inputScanBox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                    if (isChecked) {
                        scanCameraBox.setChecked(false);
                        scanWayText.setText("输入");
                        getUser().setScanWay("2");
                        getDbHelper().updateUser(getUser());
                        scanWayDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Binds by action name, with the package restricted to this app's own package, so only a
     * service in this app can match. BIND_AUTO_CREATE creates the service if it is not running.
     * The return value of bindService decides whether onDestroy unbinds.
     */
    private void bindPrintService(){
        connection = new BindConnection();
        // 连接打印服务
        Intent intent = new Intent();
        intent.setAction("com.gprinter.aidl.GpPrintService");
        intent.setPackage(getPackageName());
        serviceBound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 用于连接打印服务
     *
     */
    class BindConnection implements ServiceConnection {

        /**
         * Only the proxy is dropped; serviceBound and connection stay as they are, so the platform
         * can reconnect the same binding later.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("ServiceConnection", "onServiceDisconnected() called");
            printService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Wraps the binder in the AIDL proxy.
            printService = GpService.Stub.asInterface(binder);
        }

    }
    /**
     * Passes one connected flag per printer port to PrinterConnectDialog under the extra
     * "connect.status".
     */
    public void openPrinterDialog() {
        Log.d("paypos", "openPortConfigurationDialog ");
        Intent intent = new Intent(this, PrinterConnectDialog.class);
        intent.putExtra("connect.status", getPrinterStatus());
        startActivity(intent);
    }
    /**
     * 打印机连接状态
     *
     * @return 各打印机端口是否已连接
     */
    public boolean[] getPrinterStatus() {
        // Holds one slot per printer port, indexes 0 to 4.
        boolean[] status = new boolean[5];
        for (int i = 0; i < 5; i++) {
            status[i] = false;
        }
        // Asks the service about each port in turn. A RemoteException on one port leaves its slot
        // false and the loop goes on. For example, if ports 0 and 2 report 3, the result is [true,
        // false, true, false, false].
        for (int i = 0; i < 5; i++) {
            try {
                int conn = printService.getPrinterConnectStatus(i);
                // 状态 3 视为已连接
                if (conn == 3) {
                    status[i] = true;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return status;
    }
    /**
     * Updates the field that matches the switch, then saves the user once after the switch
     * statement, whichever switch changed.
     */
    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        switch (view.getId()){
            case R.id.price_switchButton:
                if (isChecked) {
                    getUser().setPriceChange("2");
                }else{
                    getUser().setPriceChange("1");
                }
                break;
            case R.id.print_switchButton:
                // Turning printing on starts the service, which includes the one-second sleep.
                // Turning it off only hides the printer row and stores "1"; the service is not
                // stopped here.
                if (isChecked) {
                    getUser().setBluetooth("2");
                    bluetoothSelectLayout.setVisibility(View.VISIBLE);
                    startPrintService();
                } else {
                    getUser().setBluetooth("1");
                    bluetoothSelectLayout.setVisibility(View.GONE);
                }
                break;
        }
        getDbHelper().updateUser(getUser());
    }

}
