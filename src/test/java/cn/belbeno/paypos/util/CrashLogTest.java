/*
 * Tests crash reporting. Bugly's crash callback must produce its data even before any login. An
 * uncaught exception on a worker thread must pass through the app's handler, which shows a toast,
 * calls ActivityStack.finishAll, shows an alert, and writes a log that is zipped and uploaded to
 * the stub server. ExitRecorder stands in for finishAll in every test; StrategyRecorder replaces
 * Bugly.init only in the first test, so that the settings the app builds can be inspected.
 */
package cn.belbeno.paypos.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import cn.belbeno.paypos.AppTestBase;

@Config(shadows = CrashLogTest.ExitRecorder.class)
public class CrashLogTest extends AppTestBase {

    /** After a crash the app ends its process (System.exit in finishAll); the test JVM must live on, so it is recorded. */
    @Implements(ActivityStack.class)
    public static class ExitRecorder {
        /**
         * volatile because the handler runs on the crashing worker thread while the test thread
         * reads the flag.
         */
        static volatile boolean exited;

        @Implementation
        protected void finishAll() {
            exited = true;
        }
    }

    /** Keeps the crash-report settings the app hands to Bugly, so that their crash callback can be run. */
    @Implements(Bugly.class)
    public static class StrategyRecorder {
        static BuglyStrategy strategy;

        @Implementation
        protected static void init(Context context, String appId, boolean debug, BuglyStrategy s) {
            // The real SDK is never started here; only the settings are kept.
            strategy = s;
        }
    }

    @Test
    @Config(shadows = StrategyRecorder.class)
    public void crashBeforeAnyLoginIsStillReported() {
        // getCrashHandleCallback belongs to CrashReport.UserStrategy, hence the cast.
        // onCrashHandleStart returns the extra data to attach, and a non-null map shows that the
        // callback copes with no logged-in user.
        assertNotNull(((CrashReport.UserStrategy) StrategyRecorder.strategy).getCrashHandleCallback()
                .onCrashHandleStart(CrashReport.CrashHandleCallback.CRASHTYPE_JAVA_CRASH, "java.lang.IllegalStateException", "splash crashed", ""));
    }

    @Test
    public void uncaughtExceptionIsWrittenToAFileZippedAndUploaded() throws Exception {
        // The handler sets the JVM's default time zone to Asia/Shanghai; other tests must not inherit it.
        TimeZone zone = TimeZone.getDefault();
        // The property is saved too, so both halves of the JVM's time zone setting can be put
        // back.
        String zoneProperty = System.getProperty("user.timezone");
        // Reports external storage as mounted for the handler's file writing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("worker thread crashed");
            });
            worker.start();
            // An uncaught-exception handler runs on the thread that died, so join waits for the
            // handler before the zone is restored.
            worker.join();
        } finally {
            TimeZone.setDefault(zone);
            System.setProperty("user.timezone", zoneProperty);
        }
        assertEquals("很抱歉，程序遭遇异常，即将退出！", toast());
        assertTrue(ExitRecorder.exited);
        // The handler's own thread then tells the user; it must be done before the next test runs.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Shadow.extract reaches the Robolectric shadow, which exposes the dialog's message.
        assertEquals("程序崩溃了...", ((ShadowAlertDialog) Shadow.extract(ShadowAlertDialog.getLatestAlertDialog())).getMessage());

        JSONArray uploads = new JSONObject(stub("/stub/uploads")).getJSONArray("uploads");
        JSONObject file = uploads.getJSONObject(0).getJSONArray("files").getJSONObject(0);
        // The upload is named crash_ followed by eight digits and .zip.
        assertTrue(file.getString("filename"), file.getString("filename").matches("crash_\\d{8}\\.zip"));
        // The stub records uploaded content as Base64, which is decoded back into the zip bytes.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(file.getString("content_base64"))));
        ZipEntry entry = zip.getNextEntry();
        // The entry name carries 19 digits and hyphens between crash_ and .txt.
        assertTrue(entry.getName(), entry.getName().matches("crash_[\\d-]{19}\\.txt"));
        // The \A delimiter makes the whole remaining stream one token, so the full log is read at
        // once.
        String log = new Scanner(zip, "UTF-8").useDelimiter("\\A").next();
        assertTrue(log, log.contains("versionName = 4.2.3") && log.contains("java.lang.IllegalStateException: worker thread crashed"));
    }
}
