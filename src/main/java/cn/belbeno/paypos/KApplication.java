/*
 * Process-wide holder for state that screens share: one Volley request queue, the database helper,
 * the logged-in user, a SKU map and a last-used string. Other code reaches it through the static
 * instance, which is set only in onCreate, so getInstance returns null before then. onCreate
 * installs the local crash handler first and then initialises Bugly crash reporting. The Bugly
 * crash callback reads the current user at crash time.
 */
package cn.belbeno.paypos;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.belbeno.paypos.model.Sku;
import cn.belbeno.paypos.model.User;
import cn.belbeno.paypos.provider.DbHelper;
import cn.belbeno.paypos.util.CrashHandler;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Volley网络框架全局管理类
 */
public class KApplication extends Application {

    private static KApplication instance;
    private RequestQueue requestQueue;

    private User user;
    private DbHelper dbHelper;

    private Map<String, Sku> skuMap;
    private String lastValue;

    @Override
    public void onCreate() {
        super.onCreate();

        // For an Application, getApplicationContext returns the Application object itself, so the
        // cast holds.
        instance = (KApplication) getApplicationContext();

        requestQueue = Volley.newRequestQueue(this);

        dbHelper = new DbHelper(this);

        initSdk();
        initCrashReport();
    }

    private void initCrashReport() {
        Context context = getApplicationContext();
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = readProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Reports are uploaded only from the main process, whose name equals the package name. A
        // process named "cn.belbeno.paypos:remote" would not upload. If the name cannot be read
        // (null), uploading stays on.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        strategy.setAppChannel("release");  //设置渠道
        strategy.setAppVersion(String.valueOf(423)); // App的版本
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                                       String errorMessage, String errorStack) {
                // LinkedHashMap keeps the fields in insertion order in the report. The user is
                // read when the crash happens, not when the callback is built; before any login
                // there is no user and the map stays empty.
                LinkedHashMap<String, String> map = new LinkedHashMap();
                if (getUser() != null) {
                    map.put("商户编号", getUser().getCode());
                    map.put("商户名称", getUser().getBusiName());
                    map.put("用户", getUser().getLoginName());
                    map.put("IMEI", getUser().getImei());
                }
                return map;

            }
        });
        // Turns off the automatic upgrade check and sets the notification icons used for upgrades.
        Beta.autoCheckUpgrade = false;
        Beta.largeIconId = R.mipmap.ic_launcher;
        Beta.smallIconId = R.mipmap.ic_launcher;
        // 初始化Bugly
        Bugly.init(context, "YOUR_BUGLY_APP_ID", false, strategy);

    }

    public static KApplication getInstance() {
        return instance;
    }

    /**
     * Recreates the queue on demand if it is null, using the application context.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to "VolleyRequest", so every request carries a tag that
        // can be used to cancel it.
        req.setTag(TextUtils.isEmpty(tag) ? "VolleyRequest" : tag);
        Log.d("", "Adding request to queue: %s" + req.getUrl());
        getRequestQueue().add(req);
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public DbHelper getDbHelper() {
        return dbHelper;
    }

    private void initSdk() {
        //捕获未处理异常
        CrashHandler.getInstance().init(this);
    }

    public Map<String, Sku> getSkuMap() {
        return skuMap;
    }

    public void setSkuMap(Map<String, Sku> skuMap) {
        this.skuMap = skuMap;
    }

    public String getLastValue() {
        return lastValue;
    }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline. Entries in that file end in NUL bytes, and
     * trim() strips characters up to a space, including NUL. So "cn.belbeno.paypos\0" becomes
     * "cn.belbeno.paypos". Any failure is printed and yields null, and the finally block closes
     * the reader on both paths.
     */
    private static String readProcessName(int pid) {
        BufferedReader in = null;
        try {

            in = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = in.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {

            throwable.printStackTrace();

        } finally {

            try {

                if (in != null) {

                    in.close();

                }
            } catch (IOException e) {

                e.printStackTrace();

            }
        }
        // Reached only when the try block threw.
        return null;
    }
}
