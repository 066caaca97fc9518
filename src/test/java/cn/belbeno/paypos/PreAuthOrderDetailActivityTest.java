/*
 * Tests the frozen-order detail screen: receipt printing, paying from the frozen amount, a partial
 * unfreeze with its paged operation log, and a refund guarded by an authoriser account check.
 * Screens are reached through openSeedOrder, which logs in once, keeps the seed order number in
 * the fields home and no, and scans that number from the home tile. Dialog amounts are entered
 * through confirm, results are read with awaitResult, and state() reads the seed order back from
 * the stub after each action. Amounts in the stub are in fen; on screen and on receipts they are
 * in yuan.
 */
package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.belbeno.paypos.action.AppActionImpl;
import cn.belbeno.paypos.activity.PreAuthOrderDetailActivity;
import cn.belbeno.paypos.activity.PreAuthOrderDetailListActivity;

/** Job 16: pay from the frozen amount, unfreeze, refund after the authoriser check, print, the operation log. */
public class PreAuthOrderDetailActivityTest extends AppTestBase {

    /**
     * JUnit creates a new instance for each test, so this starts null in every test and is set on
     * the first openSeedOrder or by the refund test itself.
     */
    private MainActivity home;
    private String no;

    @Test
    public void printsAndPaysFromTheFrozenAmount() throws Exception {
        PreAuthOrderDetailActivity detail = openSeedOrder();
        // clickMenuItem returns true only when the print item was handled.
        assertTrue(shadow(detail).clickMenuItem(R.id.action_print_receipt));
        assertTrue(printed().contains("交易类型：已冻结"));
        assertTrue(printed().contains("订单号：" + no));
        assertTrue(printed().contains("RMB 500.00"));

        ShadowLog.clear();
        click(detail, R.id.pay_btn);
        // Paying 300 yuan sets status "4" and totalPayAmount 30000 fen; the receipt shows the
        // amount as typed, "RMB 300", with no decimals.
        confirm(ShadowDialog.getLatestDialog(), "300");
        assertEquals("预授权支付成功！", awaitResult());
        JSONObject order = state();
        assertEquals("4", order.getString("status"));
        assertEquals(30000, order.getInt("totalPayAmount"));
        assertTrue(printed().contains("交易类型：支付成功"));
        assertTrue(printed().contains("RMB 300\n"));
        // Confirming the result dialog finishes the detail screen with RESULT_OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_apply).performClick();
        assertEquals(Activity.RESULT_OK, shadow(detail).getResultCode());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void unfreezesPartAndTheOperationLogListsIt() throws Exception {
        PreAuthOrderDetailActivity detail = openSeedOrder();
        shadow(detail).clickMenuItem(R.id.action_unfreeze);
        Dialog input = ShadowDialog.getLatestDialog();
        // 600 is more than the 500 still frozen, so it is refused locally and the same dialog
        // stays open for the retry with 100.
        confirm(input, "600");
        assertEquals("金额为正数且不能超过剩余冻结金额！", toast());
        confirm(input, "100");
        assertEquals("预授权解冻成功！", awaitResult());
        // 500 − 100 leaves 400 yuan frozen, stored as 40000 fen.
        assertEquals(40000, state().getInt("restAmount"));
        assertTrue(printed().contains("交易类型：解冻成功"));
        assertTrue(printed().contains("RMB 100.00"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_apply).performClick();

        // The detail is opened again by scanning so it shows the state after the unfreeze.
        detail = openSeedOrder();
        assertEquals("现场预授权-部分解冻", text(detail, R.id.tradedetail_trade_status));
        assertEquals("400.00 (元)", text(detail, R.id.tradedetail_rest_freeze));
        click(detail, R.id.order_btn);
        PreAuthOrderDetailListActivity log = follow(detail, PreAuthOrderDetailListActivity.class);
        // The log lists the newest operation first: the unfreeze, then the original freeze.
        await(() -> rows(log).size() == 2);
        assertEquals(Arrays.asList("￥100.00 解冻成功", "￥500.00 已冻结"), rows(log));

        // The 2 existing operations plus 9 more make 11, one more than the log's page of 10.
        for (int i = 0; i < 9; i++) { // 11 operations: more than the log's page of 10
            // Each unfreeze releases 1 yuan through AppActionImpl directly, without the dialog.
            succeed(cb -> new AppActionImpl(home).unfreezePreAuth(home.getUser(), no, "1", cb));
        }
        click(detail, R.id.order_btn);
        PreAuthOrderDetailListActivity longLog = follow(detail, PreAuthOrderDetailListActivity.class);
        await(() -> rows(longLog).size() == 10);
        ListView lv = (ListView) longLog.findViewById(R.id.order_list);
        // Two idle reports in a row must load the next page only once, leaving exactly 11 rows
        // with the oldest one, the freeze, last.
        lv.setSelection(lv.getAdapter().getCount() - 2); // the operator scrolls to the footer, lets go, and again
        idle(100);
        longLog.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        longLog.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> rows(longLog).size() >= 11);
        Thread.sleep(500); // a second answer for the page would be in by now
        idle(10);
        assertEquals(11, rows(longLog).size());
        assertEquals("￥500.00 已冻结", rows(longLog).get(10));
    }

    @Test
    public void refundsAfterTheAuthoriserCheck() throws Exception {
        // The refund test logs in itself and pays the whole 500 first, so the order shows as paid
        // and the pay buttons are hidden.
        home = login("op02", "654321");
        no = state().getString("out_request_no");
        pay(no, "500");
        PreAuthOrderDetailActivity detail = openSeedOrder();
        assertEquals("现场预授权-已支付", text(detail, R.id.tradedetail_trade_status));
        assertEquals(View.GONE, detail.findViewById(R.id.pay_btn_layout).getVisibility());

        click(detail, R.id.refund_btn);
        Dialog input = ShadowDialog.getLatestDialog();
        // The refund dialog is prefilled with the paid amount, 500.00, which is the refund
        // ceiling.
        assertEquals("500.00", ((TextView) input.findViewById(R.id.dialog_content)).getText().toString());
        ((TextView) input.findViewById(R.id.dialog_account)).setText("op02");
        ((TextView) input.findViewById(R.id.dialog_password)).setText("000000");
        // −100 and 600 both fall outside the range above zero and up to 500.00, and are refused
        // with the same toast before any request.
        confirm(input, "-100");
        assertEquals("退款金额不能为零且不能超过500.00", toast());
        confirm(input, "600");
        assertEquals("退款金额不能为零且不能超过500.00", toast());
        // 200 is in range but the password is wrong, so the authoriser check fails and nothing is
        // refunded (totalRefundAmount stays 0).
        confirm(input, "200");
        await(() -> "授权账号或密码错误".equals(toast()));
        assertEquals(0, state().getInt("totalRefundAmount"));

        // The refund dialog is opened again and filled with the correct password for the same
        // operator.
        click(detail, R.id.refund_btn);
        input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.dialog_account)).setText("op02");
        ((TextView) input.findViewById(R.id.dialog_password)).setText("654321");
        confirm(input, "200");
        assertEquals("退款成功！", awaitResult());
        // A 200 yuan refund leaves status "20" and totalRefundAmount 20000 fen.
        assertEquals("20", state().getString("status"));
        assertEquals(20000, state().getInt("totalRefundAmount"));
        assertTrue(printed().contains("交易类型：退款成功"));
        assertTrue(printed().contains("RMB 200\n"));
    }

    /** Opens the seed's frozen order (500.00) by its code through the home pre-auth scan tile (Gprinter terminal). */
    private PreAuthOrderDetailActivity openSeedOrder() throws Exception {
        // The login happens only once per test; later calls reuse home and no.
        if (home == null) {
            home = login("op02", "654321");
            no = state().getString("out_request_no");
        }
        // The Bluetooth setting is set on the user before every opening, so each detail screen
        // sees a connected printer.
        app.getUser().setBluetooth("2"); // a Bluetooth receipt printer is connected (settings)
        click(home, R.id.layout_preAuth_scan);
        PreAuthActivityTest.scanned(home, no);
        return follow(home, PreAuthOrderDetailActivity.class);
    }

    private static JSONObject state() throws Exception {
        // Index 0 of fundauth is the seed order used throughout this class.
        return new JSONObject(stub("/stub/state")).getJSONArray("fundauth").getJSONObject(0);
    }

    private static void confirm(Dialog input, String amount) {
        ((TextView) input.findViewById(R.id.dialog_content)).setText(amount);
        input.findViewById(R.id.dialog_button).performClick();
        idle(10);
    }

    /** Waits for the result dialog and returns its text. */
    private static String awaitResult() throws Exception {
        // The result dialog is the first one holding the trade content view, so waiting for that
        // view skips the input dialog.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_trade_content) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_trade_content)).getText().toString();
    }

    /** Pays the amount from the frozen order through the app's own pre-auth pay call. */
    private void pay(String requestNo, String amount) throws Exception {
        succeed(cb -> new AppActionImpl(home).payPreAuth(home.getUser(), requestNo, amount, cb));
    }

    /** Amount and state of each row of the operation log, top to bottom. */
    private static List<String> rows(PreAuthOrderDetailListActivity a) {
        ListView lv = (ListView) a.findViewById(R.id.order_list);
        List<String> out = new ArrayList<>();
        // The adapter count includes footer views such as the load-more row, so they are
        // subtracted; each row is built fresh with getView and no recycled view.
        for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            out.add(((TextView) row.findViewById(R.id.amt)).getText() + " " + ((TextView) row.findViewById(R.id.state)).getText());
        }
        return out;
    }
}
