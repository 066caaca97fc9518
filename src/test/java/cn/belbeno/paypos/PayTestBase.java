/*
 * Helpers the pay tests share on top of AppTestBase. open keeps each screen's ActivityController,
 * so leaveScreens can pause it after the test and reset CodePayActivity's statics. next and
 * assertNotStarted read the app-wide queue of started screens, and giveBack returns a finished
 * screen's result to its caller. scan draws a zxing code into an NV21 preview frame and hands it
 * to the camera's preview callback. scanQrCode chains next, open, scan and giveBack for a caller
 * that waits on a QR code.
 */
package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.belbeno.paypos.activity.CaptureActivity;
import cn.belbeno.paypos.activity.CodePayActivity;
import cn.belbeno.paypos.model.User;

/** What the pay tests share: the keypad, the camera frames the scanner reads, and screens paused at the end. */
abstract class PayTestBase extends AppTestBase {

    /**
     * Holds every controller made by open, in order, for leaveScreens to pause.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Screens with their own timers (result countdown, order polling) stop them when paused, as on leaving them. */
    @After
    public void leaveScreens() {
        for (ActivityController<?> c : opened) {
            if (!c.get().isFinishing()) c.pause();
        }
        // Another app's pending payment lives in statics; no test may hand it on to the next.
        CodePayActivity.fromExternalApp = false;
        CodePayActivity.pendingAmount = null;
        CodePayActivity.pendingOrderId = null;
        CodePayActivity.pendingTradeNo = null;
    }

    protected <T extends Activity> T open(Intent intent, Class<T> cls) {
        // setup() takes the screen through create, start and resume, so work done on opening, such
        // as a scan started at once, has begun when this returns.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Waits for the next screen the activity starts and returns the intent it built (for receiveResult). */
    protected static Intent next(final Activity from, Class<?> cls) throws Exception {
        final Intent[] next = new Intent[1];
        // Intents without a component are consumed while waiting and ignored, but a screen of
        // another class fails the assertion instead of being skipped.
        await(() -> (next[0] = shadow(from).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** No screen of this class was started (the started-screens queue is app-wide). */
    protected static void assertNotStarted(Activity from, Class<?> cls) {
        // The whole queue is drained, other classes included, so a later next() sees only screens
        // started after this call; an intent without a component compares as null and passes.
        for (Intent i; (i = shadow(from).getNextStartedActivity()) != null; ) {
            assertNotEquals(cls.getName(), i.getComponent() == null ? null : i.getComponent().getClassName());
        }
    }

    /** Hands the finished screen's result back to the screen that started it, as Android does. */
    protected static void giveBack(Activity caller, Intent started, Activity finished) {
        // Robolectric matches the started intent to the request code the caller used, so the
        // caller's onActivityResult gets the right request.
        shadow(caller).receiveResult(started, shadow(finished).getResultCode(), shadow(finished).getResultIntent());
    }

    /** The scan screen the caller started reads the QR code from the camera and hands it back, as Android does. */
    protected void scanQrCode(Activity caller, String code) throws Exception {
        Intent scanning = next(caller, CaptureActivity.class);
        CaptureActivity capture = open(scanning, CaptureActivity.class);
        // QR codes are always drawn upright, from a 300 by 300 matrix.
        scan(capture, BarcodeFormat.QR_CODE, code, false);
        giveBack(caller, scanning, capture);
    }

    /** Presses the cashier keypad's keys (found by their tags), e.g. "12.5". */
    protected static void keys(Activity a, String keys) {
        for (char k : keys.toCharArray()) {
            // Each character is looked up as a view tag, so a character with no key finds null and
            // the click throws.
            a.getWindow().getDecorView().findViewWithTag(String.valueOf(k)).performClick();
        }
    }

    /** The logged-in user, whose settings (pay way, scan way, price change, terminal type) a test changes. */
    protected User user() {
        return app.getUser();
    }

    /** Stores the changed user as the settings screen does (updateUser(getUser())). */
    protected void saveUser() {
        app.getDbHelper().updateUser(app.getUser());
    }

    /**
     * The camera hands the scanner one NV21 preview frame of its preview size holding the code drawn by zxing's
     * writer: white ground, black modules. across: the code's long side runs along the frame's short side, as a
     * bar code held level in front of a portrait screen appears in the sensor's landscape frame. code null: a frame
     * with nothing in it.
     */
    protected static void scan(CaptureActivity capture, BarcodeFormat format, String code, boolean across) throws Exception {
        // The scanner's camera field is read by reflection, and its preview size sets the frame's
        // dimensions.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // A null code gives a 1 × 1 matrix with no set bit, which leaves the frame blank; other
        // formats are requested at 400 by 120.
        BitMatrix m = code == null ? new BitMatrix(1) : format == BarcodeFormat.QR_CODE
                ? new MultiFormatWriter().encode(code, format, 300, 300) : new MultiFormatWriter().encode(code, format, 400, 120);
        // When across is true, width and height swap, and the loop below draws the transposed
        // matrix.
        int mw = across ? m.getHeight() : m.getWidth(), mh = across ? m.getWidth() : m.getHeight();
        // NV21 is w × h luma bytes followed by w × h / 2 interleaved chroma bytes; for example,
        // 160 × 120 gives 19200 + 9600 = 28800 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // Luma 255 makes the ground white, and chroma 128 keeps the frame colourless.
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        for (int y = 0; y < mh; y++) {
            for (int x = 0; x < mw; x++) {
                // Set modules become black (luma 0), centred by the offsets (h − mh) / 2 and (w −
                // mw) / 2; for example, w 160 and mw 100 start each row at column 30. The frame
                // must be at least mw by mh, or the offsets go negative.
                if (across ? m.get(y, x) : m.get(x, y)) frame[((h - mh) / 2 + y) * w + (w - mw) / 2 + x] = 0;
            }
        }
        ((ShadowCamera) Shadow.extract(camera)).invokePreviewCallback(frame);
    }
}
