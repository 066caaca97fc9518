package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.gprinter.service.GpPrintService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import cn.belbeno.paypos.action.AppActionImpl;
import cn.belbeno.paypos.action.Callback;
import cn.belbeno.paypos.activity.LoginActivity;
import cn.belbeno.paypos.codes.PayHelper;
import cn.belbeno.paypos.model.ChargeInfo;

/**
 * Runs the app under Robolectric against the gateway stand-in (stubs/gateway), which the build starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected KApplication app;

    @Before
    public void setUpHost() throws Exception {
        app = (KApplication) RuntimeEnvironment.getApplication();
        stub("/stub/reset");
        // The host binds the Gprinter service the way Android would: its own binder, in process.
        ((ShadowApplication) Shadow.extract(app)).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.gprinter.aidl.GpPrintService").setPackage(app.getPackageName()),
                new ComponentName(app, GpPrintService.class), new GpPrintService().onBind(null));
        // A device has an ANDROID_ID, which login sends when the IMEI cannot be read.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ShadowLog.clear();
        noRecentTap();
    }

    /** The login screen drops taps within 500 ms (real time) of the last one, which may be another test's. */
    protected static void noRecentTap() throws Exception {
        Field last = PayHelper.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    /** Calls one of the gateway stand-in's own test calls and returns its answer. */
    protected static String stub(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.pay-gateway.example" + pathAndQuery).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            return out.toString("UTF-8");
        }
    }

    /** The app's next request whose address holds this path gets this answer, as a gateway answering otherwise would. */
    protected static void answer(final String path, String body) {
        final RequestQueue queue = KApplication.getInstance().getRequestQueue();
        final Cache.Entry entry = new Cache.Entry();
        entry.data = body.getBytes(StandardCharsets.UTF_8);
        entry.ttl = entry.softTtl = Long.MAX_VALUE;
        entry.allResponseHeaders = Collections.emptyList();
        // Volley answers a request from its cache before it goes to the network; the entry is dropped once used.
        queue.addRequestEventListener(new RequestQueue.RequestEventListener() {
            private Request<?> answered;
            @Override public void onRequestEvent(Request<?> request, int event) {
                if (answered == null && event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains(path)) {
                    answered = request;
                    queue.getCache().put(request.getCacheKey(), entry);
                } else if (request == answered && event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    queue.getCache().remove(request.getCacheKey());
                }
            }
        });
    }

    /** Lets the main looper run until the condition holds (server answers arrive on it). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.nanoTime() > end) fail("timed out waiting");
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
    }

    protected static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    protected static <T extends Activity> T start(Intent intent, Class<T> cls) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the activity to start another screen, checks which, and opens it as Android would. */
    protected static <T extends Activity> T follow(final Activity from, Class<T> cls) throws Exception {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadow(from).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return start(next[0], cls);
    }

    protected static ShadowActivity shadow(Activity a) {
        return Shadow.extract(a);
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
        idle(10);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** What reached the stand-in printers, in order. */
    protected static String printed() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StubPrinter")) sb.append(item.msg).append('\n');
        return sb.toString();
    }

    /** Logs in through the login screen, as a user does, and opens the home screen. */
    protected MainActivity login(String account, String password) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.account_input, account);
        type(login, R.id.password_input, password);
        click(login, R.id.login_btn);
        return follow(login, MainActivity.class);
    }

    /** Pays as the scan-to-pay screen does, with the customer's code. */
    protected ChargeInfo pay(Activity a, String yuan, String customerCode) throws Exception {
        return (ChargeInfo) succeed(cb -> new AppActionImpl(a).createChargeOrder(app.getUser(), yuan, customerCode, "", null, cb, null));
    }

    /** Refunds part of a trade as the trade detail screen does. */
    protected void refund(Activity a, ChargeInfo charge, String yuan) throws Exception {
        succeed(cb -> new AppActionImpl(a).refundOrder(app.getUser(), charge.getChargeCode(), yuan, "", cb));
    }

    /** Makes one of the app's own gateway calls and waits for its success; a failure fails the test. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected static Object succeed(Consumer<Callback> call) throws Exception {
        final boolean[] done = new boolean[1];
        final Object[] got = new Object[1];
        call.accept(new Callback() {
            public void onSuccess(Object t) { got[0] = t; done[0] = true; }
            public void onFailure(String code, String msg) { throw new AssertionError(msg); }
        });
        await(() -> done[0]);
        return got[0];
    }

    /** Makes one of the app's own gateway calls and returns the message of the failure it reports. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected static String failure(Consumer<Callback> call) throws Exception {
        final String[] msg = new String[1];
        call.accept(new Callback() {
            public void onSuccess(Object t) { throw new AssertionError("succeeded: " + t); }
            public void onFailure(String code, String m) { msg[0] = m; }
        });
        await(() -> msg[0] != null);
        return msg[0];
    }
}
