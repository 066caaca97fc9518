/*
 * Installs itself as the default handler for uncaught exceptions on every thread. When one
 * arrives, it writes device info and the stack trace to a dated text file on external storage. It
 * then zips that day's crash files and uploads them, shows a toast, waits two seconds and finishes
 * all activities through ActivityStack. Toasts and dialogs are shown from new threads that prepare
 * their own Looper, because the crashing thread cannot be relied on to have one.
 */
package cn.belbeno.paypos.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 异常捕获处理类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	public static final String TAG = CrashHandler.class.getSimpleName();
	
    private Thread.UncaughtExceptionHandler defaultHandler; // 系统默认的UncaughtException处理类
    private Context context; // 程序的Context对象
    private static CrashHandler instance = new CrashHandler(); // CrashHandler实例
    
    private static final String externalStoragePath = Environment.getExternalStorageDirectory().toString();

    private CrashHandler() {
    }

    /** 获取CrashHandler实例 ,单例模式 */
    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // init must run before any crash is caught: it stores the context used for file paths,
        // device info and UI, and replaces the process-wide default handler.
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    private void showToast(final Context ctx, final String msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Toast needs a Looper on the calling thread; loop() then blocks this extra thread
                // so the toast can be shown.
                Looper.prepare();
                Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }).start();
    }
    
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
    	
    	// 保存错误信息到文件
        saveCrashInfo(context, throwable);
        
    	showToast(context, "很抱歉，程序遭遇异常，即将退出！");

        try {
            // Gives the toast thread time to show the message before the activities are finished.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        // 退出App界面
        ActivityStack.getInstance().finishAll();
        
        Log.d("sosopay", "**** uncaughtException ****");
        new Thread() {
            @Override
            public void run() {
                // 对话框显示需要当前线程有消息队列
                Looper.prepare();
                new AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setCancelable(false)
                        .setMessage("程序崩溃了...")
                        .setNeutralButton("我知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(0);
                            }
                        })
                        .create().show();
                Looper.loop();
            }
        }.start();
        
    }
    
    private String getStackTraceString(Throwable tn)
      {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        
        tn.printStackTrace(printWriter);
        printWriter.close();
        
        String backTrace = writer.toString();
        Log.d("sosopay", backTrace);
        return backTrace;
      }

	/**
	 * Writes "key = value" lines and then the stack trace to
	 * crash/yyyyMMdd/crash_yyyy-MM-dd-HH-mm-ss.txt, only when external storage is mounted. Returns
	 * that path, or null if storage is unmounted; write and upload failures are only printed.
	 */
	private String saveCrashInfo(Context ctx, Throwable tn){
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : collectDeviceInfo(ctx).entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key)
                    .append(" = ")
                    .append(value)
                    .append("\n");
        }

        sb.append(getStackTraceString(tn));

        String fileName = null;
        
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //*文件存放路径*//*
            File dir = new File(externalStoragePath + File.separator + "crash" + File.separator);
            //*判断是否存在文件夹*//*
            if (!dir.exists()) {
                // mkdir creates only one level, which works here because the crash folder is
                // created before the dated folder inside it.
                dir.mkdir();
            }
            
            String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
            
            File todayDir = new File(dir.getAbsolutePath() + File.separator + date);
            
            if (!todayDir.exists()) {
            	todayDir.mkdir();
            }

            try {
                fileName = todayDir.getAbsolutePath() + File.separator + "crash_" + formatTime(System.currentTimeMillis()) + ".txt";
                FileOutputStream fos = new FileOutputStream(fileName);
                fos.write(sb.toString().getBytes());
                fos.flush();
                fos.close();
                
                // The upload runs synchronously on the crashing thread, before the toast and the
                // exit.
                uploadCrashLogs(new File(fileName), "http://uat.company.example/manage/api/upload");
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fileName;
    }
	
	private String formatTime(long ms) {
        // Also sets the process-wide default time zone, not only this formatter's zone.
        System.setProperty("user.timezone", "Asia/Shanghai");
        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
        TimeZone.setDefault(tz);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA);

        Date time = new Date(ms);
        return format.format(time);
    }

    /**
     * The device ID is read inside the try; the finally block falls back to ANDROID_ID whenever
     * that ID is null or empty, even if the package lookup threw.
     */
    private HashMap<String, String> collectDeviceInfo(Context ctx) {
        HashMap<String, String> infos = new HashMap<String, String>();
        //*应用信息*//*
        PackageManager pm = ctx.getPackageManager();
        
        PackageInfo pi = null;
        String imei = "";
		try {
			pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
	        //*获取IMEI*//*
			imei = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (imei == null || "".equals(imei)) {
                //*获取androidId*//*
				imei = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		}
        
        infos.put("versionName", pi.versionName);
        infos.put("versionCode", "" + pi.versionCode);
        infos.put("IMEI", "" + imei);
        infos.put("MODEL", "" + Build.MODEL);
        infos.put("SDK_INT", "" + Build.VERSION.SDK_INT);
        infos.put("PRODUCT", "" + Build.PRODUCT);

        // Copies every static field of Build by reflection; fields such as MODEL and PRODUCT
        // overwrite the earlier entries with the same names, and fields that fail to read are
        // logged and skipped.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {

            try {
                field.setAccessible(true);
                infos.put(field.getName(), field.get(null).toString());
                //*打印已有的为可读的String*//*
                Log.d("sosopay", field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.e(TAG, "an error occured when collect crash info", e);
            }
        }
        return infos;
    }
    
    /**
     * Gathers all non-directory .txt files whose names contain "crash" under the crash file's
     * folder and its subfolders. It zips them into crash_yyyyMMdd.zip in that folder and uploads
     * the zip. Any exception is silently dropped.
     */
    public static void uploadCrashLogs(File pathFile, final String uploadUrl) {
        final String fileType = "3";
        final SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyyMMdd");
        List<File> files = new ArrayList<File>();
        // Type "3" keeps only regular files; a .zip never matches the ".txt" suffix, so earlier
        // archives are not included again.
        FileUtils.collectFiles(pathFile.getParentFile(), "crash", ".txt", fileType, files);
        
        String date = sdf.format(new Date());
        
        try {
	        if (!files.isEmpty()) {
	        	Log.d("sosopay", pathFile.getAbsolutePath());
	        	Log.d("sosopay", "发错误日志到服务器----start");
	            File file = new File(pathFile.getParent()+ "/crash_" + date
	                    + ".zip");
	            ZipUtils.zipFiles(files, file);
	            HttpUploader httpUploader = new HttpUploader();
	            httpUploader.upload(file, uploadUrl);
	            Log.d("sosopay", "发错误日志到服务器----end");
	        }
        }catch(Exception e){}
    }

}
