/*
 * Drives the pre-auth screen end to end under Robolectric. Each test logs in, opens the pre-auth
 * keypad from the home tile, types an amount with the keypad buttons and submits it. It then
 * either answers the scan-for-result request with a code or picks a channel for a shown QR code,
 * and follows the started activity to its result screen. Assertions compare the screens with the
 * stub's state JSON and with the printed receipt text. CODE and the static scanned helper are also
 * used by the other pre-auth tests to answer the camera screen.
 */
package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.GridView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import cn.belbeno.paypos.action.AppActionImpl;
import cn.belbeno.paypos.action.Callback;
import cn.belbeno.paypos.activity.BaseActivity;
import cn.belbeno.paypos.activity.CaptureActivity;
import cn.belbeno.paypos.activity.PreAuthActivity;
import cn.belbeno.paypos.activity.PreAuthNavigationDrawerFragment;
import cn.belbeno.paypos.activity.PreAuthResultActivity;
import cn.belbeno.paypos.activity.PreAuthShowCodeActivity;

/** Jobs 12 and 13: pre-auth by the customer's code and by the order's QR code, and the keypad rules. */
public class PreAuthActivityTest extends AppTestBase {

    /** Alipay payment code (prefix 28). */
    static final String CODE = "286512345678901234";

    @Test
    public void scannedCodeFreezesAmountAndResultPrintsReceipt() throws Exception {
        PreAuthActivity preAuth = openPreAuth();
        // Keys 1, 2 and 8 build 128 yuan, which the stub records in fen, so totalFreezeAmount is
        // 128 × 100 = 12800.
        keys(preAuth, R.id.receive_btn1, R.id.receive_btn2, R.id.receive_btn8);
        click(preAuth, R.id.receive_btn);
        scanned(preAuth, CODE);

        PreAuthResultActivity result = follow(preAuth, PreAuthResultActivity.class);
        // The new freeze is the second fundauth entry (index 1), after the seed order at index 0;
        // a successful freeze leaves status "2" there.
        JSONObject order = new JSONObject(stub("/stub/state")).getJSONArray("fundauth").getJSONObject(1);
        assertEquals("2", order.getString("status"));
        assertEquals(12800, order.getInt("totalFreezeAmount"));
        assertEquals(order.getString("out_request_no"), text(result, R.id.tradedetail_order_id));
        assertEquals("128.00 (元)", text(result, R.id.pay_sucess_money));
        assertEquals("支付宝", text(result, R.id.tradedetail_bank_type));
        // The looper runs for a while before the customer copy is checked; the merchant copy comes
        // later, so it is awaited rather than asserted at once.
        idle(100);
        assertTrue(printed().contains("客户联"));
        assertTrue(printed().contains("RMB 128.00"));
        assertTrue(printed().contains("BARCODE:" + order.getString("out_request_no")));
        await(() -> printed().contains("商户联")); // the Landi terminal's second copy follows

        // Pausing and resuming the result screen must not print the receipt again.
        Instrumentation host = InstrumentationRegistry.getInstrumentation(); // the screen goes off and on again
        host.callActivityOnPause(result);
        host.callActivityOnResume(result);
        idle(100);
        // split with limit -1 keeps trailing empty pieces, so the marker count is the number of
        // pieces minus one; for example "x客户联" gives 2 pieces and a count of 1, and a reprint
        // would give 2.
        assertEquals(1, printed().split("客户联", -1).length - 1);
    }

    @Test
    public void refusedCodeShowsTheGatewaysReason() throws Exception {
        PreAuthActivity preAuth = openPreAuth();
        keys(preAuth, R.id.receive_btn5);
        click(preAuth, R.id.receive_btn);
        // This code differs from CODE only in its last digits, and the stub refuses it; the toast
        // carries the gateway's reason after a fixed prefix.
        scanned(preAuth, "286512345678909999");
        await(() -> "冻结失败: 买家余额不足".equals(toast()));
    }

    @Test
    public void keypadKeepsTheAmountWithinTheLimit() throws Exception {
        PreAuthActivity preAuth = openPreAuth();
        int screenWidth = preAuth.getResources().getDisplayMetrics().widthPixels;
        // The keypad grid is exactly as wide as the display in pixels.
        assertEquals(screenWidth, preAuth.findViewById(R.id.code_pay_grid).getWidth()); // the keypad fits the screen
        // Key 1 followed by four presses of btn11 shows "10000", so here btn11 appends a zero.
        keys(preAuth, R.id.receive_btn1, R.id.receive_btn11, R.id.receive_btn11, R.id.receive_btn11, R.id.receive_btn11);
        assertEquals("10000", text(preAuth, R.id.receive_mone_input));
        // A fifth zero would make 100000, above the single-trade limit, so the toast appears and
        // the input stays at 10000.
        keys(preAuth, R.id.receive_btn11);
        assertEquals("单笔交易金额不能超过 10000 元！", toast());
        assertEquals("10000", text(preAuth, R.id.receive_mone_input));
        keys(preAuth, R.id.receive_btn13, R.id.receive_btn10);
        assertFalse(preAuth.findViewById(R.id.receive_btn).isEnabled());
    }

    @Test
    public void qrCodeIsPolledUntilFrozenThenResultShows() throws Exception {
        // This test runs with the second operator account and its terminal.
        PreAuthActivity preAuth = openPreAuth("op02", "654321"); // Gprinter terminal
        // Auth way "2" makes submit open the channel dialog instead of the scan screen.
        app.getUser().setAuthWay("2"); // 主扫预授权, as chosen in the settings
        keys(preAuth, R.id.receive_btn5, R.id.receive_btn11);
        click(preAuth, R.id.receive_btn);
        Dialog channels = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) channels.findViewById(R.id.applytype_gv);
        // Picking position 0 starts the show-code screen, whose text then names Alipay.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        PreAuthShowCodeActivity showCode = follow(preAuth, PreAuthShowCodeActivity.class);
        assertEquals("￥50", text(showCode, R.id.pay_money));
        assertTrue(text(showCode, R.id.pay_text).contains("支付宝"));
        // 60 rounds of a 10 ms idle plus a 50 ms sleep last about 3.6 s, which is past the first
        // poll at 2 s; the order still waits, so the screen must stay open.
        for (int i = 0; i < 60; i++) { // a poll (after 2 s) while the order still waits opens nothing
            idle(10);
            Thread.sleep(50);
        }
        assertFalse(showCode.isFinishing());

        Thread.sleep(5500); // a poll (one each 5 s) has been answered, the answer not yet handled
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(showCode); // the screen is left: no more polls until it shows again
        // The qr_code extra is a URL containing a /stub/ path; fetching that path marks the order
        // paid, as the wallet's payment would.
        String qr = showCode.getIntent().getStringExtra("qr_code");
        stub(qr.substring(qr.indexOf("/stub/"))); // the customer's wallet scans the code and pays
        // Another 3.6 s pass while the screen is paused, and the paid order must not open the
        // result screen yet.
        for (int i = 0; i < 60; i++) {
            idle(10);
            Thread.sleep(50);
        }
        assertFalse(showCode.isFinishing());
        // After the resume, polling restarts and the next answer opens the result screen.
        host.callActivityOnResume(showCode);
        PreAuthResultActivity result = follow(showCode, PreAuthResultActivity.class);
        assertEquals("50.00 (元)", text(result, R.id.pay_sucess_money));
        assertEquals(showCode.getIntent().getStringExtra("out_request_no"), text(result, R.id.tradedetail_order_id));
        await(() -> printed().contains("RMB 50.00"));
    }

    @Test
    @SuppressWarnings("rawtypes")
    public void preAuthRepliesWithoutResultOrDataAreReportedAsFailures() throws Exception {
        // Each pre-auth call must report a failure starting with 服务异常 both for an empty reply and
        // for a SUCCESS result that carries no data.
        login("op01", "123456");
        AppActionImpl action = new AppActionImpl(app);
        // The LinkedHashMap keeps the endpoints in insertion order, so they are tried in a fixed
        // sequence; the assertion message names the endpoint and the reply that failed.
        Map<String, Consumer<Callback>> calls = new LinkedHashMap<>();
        calls.put("/fundauth/freeze", cb -> action.freezePreAuth(app.getUser(), "1.00", CODE, null, cb));
        calls.put("/fundauth/create", cb -> action.createGuestOrder(app.getUser(), "1.00", "1", null, null, cb));
        calls.put("/fundauth/unfreeze", cb -> action.unfreezePreAuth(app.getUser(), "1", "1.00", cb));
        calls.put("/fundauth/pay", cb -> action.payPreAuth(app.getUser(), "1", "1.00", cb));
        calls.put("/fundauth/refund", cb -> action.refundPreAuth(app.getUser(), "1", "1.00", cb));
        calls.put("/fundauth/sendSms", cb -> action.sendPreAuthSms(app.getUser(), "13800000000", "", "1", cb));
        for (Map.Entry<String, Consumer<Callback>> call : calls.entrySet()) {
            for (String reply : new String[]{"{}", "{\"result\":{\"return_code\":\"SUCCESS\"}}"}) {
                // The endpoint is given the canned reply before its call is made.
                answer(call.getKey(), reply);
                assertTrue(call.getKey() + " " + reply, failure(call.getValue()).startsWith("服务异常"));
            }
        }
        // queryTrades is checked only with the empty reply, and its message must be exactly 服务异常.
        answer("/fundauth/queryTrades", "{}");
        assertEquals("服务异常", failure(cb -> action.queryPrefundOrders(app.getUser(), "", "", "", 1, 1, "1", "", null, "FREEZE", cb)));
    }

    @Test
    public void authWayDrawerLetsMenuTapsThrough() throws Exception {
        login("op01", "123456");
        // The drawer fragment is added with commitNow so that it is attached before the menu
        // click.
        DrawerHost host = Robolectric.buildActivity(DrawerHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(new PreAuthNavigationDrawerFragment(), "drawer").commitNow();
        // clickMenuItem returns true only when the item was handled; the host finishing shows the
        // return item still reaches the activity while the drawer is present.
        assertTrue(shadow(host).clickMenuItem(R.id.action_return));
        assertTrue(host.isFinishing());
    }

    /** A screen that holds the auth way drawer. */
    public static class DrawerHost extends BaseActivity implements PreAuthNavigationDrawerFragment.NavigationDrawerCallbacks {
        /**
         * Drawer selections are ignored here; the test checks only that menu taps go through.
         */
        @Override
        public void onNavigationDrawerItemSelected(int position) {
        }
    }

    private PreAuthActivity openPreAuth() throws Exception {
        // The default operator for these tests is op01.
        return openPreAuth("op01", "123456");
    }

    private PreAuthActivity openPreAuth(String account, String password) throws Exception {
        // Logs in, taps the home pre-auth tile and returns the PreAuthActivity it started.
        MainActivity home = login(account, password);
        click(home, R.id.layout_preAuth);
        return follow(home, PreAuthActivity.class);
    }

    private static void keys(Activity a, int... ids) {
        // Clicks the given views in order, which is how keypad amounts are typed.
        for (int id : ids) click(a, id);
    }

    /** The scan screen the app opened returns the code, as the camera would. */
    static void scanned(Activity from, String code) throws Exception {
        // Waits until the activity has started something for result, because the scan screen may
        // be launched after a delay.
        await(() -> shadow(from).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult scan = shadow(from).getNextStartedActivityForResult();
        // A for-result start is also recorded as a plain started activity; it is taken from both
        // lists so that a later follow does not find the scan screen first.
        shadow(from).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The code is returned under the extra "codedContent" with RESULT_OK.
        shadow(from).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("codedContent", code));
    }
}
