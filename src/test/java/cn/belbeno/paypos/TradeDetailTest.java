/*
 * Runs the trade detail's refund menu against the stub server. Trades are opened through the home
 * refund tile, and refunds are typed into the refund dialog with an authoriser account and
 * password. Outcomes are read from dialogs, toasts and the STATE of the stub's stored charge. Seed
 * trades are found by amount through RefundLookupTest.receiptCode, and same-day trades come from
 * pay. Dialog text goes through a null-tolerant helper, so await conditions can be evaluated
 * before a dialog exists.
 */
package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.belbeno.paypos.activity.TradeDetailActivity;
import cn.belbeno.paypos.model.ChargeInfo;

/**
 * Job 10: refund after the authoriser check, apply to cancel, reprint, the refunded sum, the two mistakes, and the
 * authoriser and same-day rules the refund rests on.
 */
public class TradeDetailTest extends AppTestBase {

    @Test
    public void partRefundAfterAuthoriserCheckShowsTheRefundedSum() throws Exception {
        MainActivity home = login("op02", "654321");
        String code = RefundLookupTest.receiptCode("10000");
        TradeDetailActivity detail = open(home, code);
        menu(detail, R.id.action_refund);
        Dialog refund = ShadowDialog.getLatestDialog();
        // The dialog opens filled with the whole refundable sum: 10000 fen shown as 100.00.
        assertEquals("100.00", text(refund, R.id.dialog_content));
        refund(refund, "30", "op02", "654321");
        // Success brings a confirmation dialog, so the latest dialog is read afresh on each check.
        await(() -> "撤单退款成功！".equals(text(ShadowDialog.getLatestDialog(), R.id.dialog_confirm_trade_content)));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_apply).performClick();
        // Confirming finishes the detail screen with RESULT_OK for the screen that opened it.
        assertEquals(Activity.RESULT_OK, shadow(detail).getResultCode());

        // The trade is opened again by the same code to see the server's new state.
        TradeDetailActivity again = open(home, code);
        assertEquals("部分退款", text(again, R.id.tradedetail_trade_status));
        await(() -> "30.00 (元)".equals(text(again, R.id.tradedetail_refund_money)));
        menu(again, R.id.action_refund);
        // The fill is now what is left: 100.00 minus the 30.00 refunded gives 70.00.
        assertEquals("70.00", text(ShadowDialog.getLatestDialog(), R.id.dialog_content));
        // 80 is above the 70.00 left, so the server refuses and its message names the remaining
        // sum.
        refund(ShadowDialog.getLatestDialog(), "80", "op02", "654321");
        await(() -> "撤单退款失败:退款金额超出可退金额 70.00 元".equals(
                text(ShadowDialog.getLatestDialog(), R.id.dialog_confirm_trade_content)));
    }

    @Test
    public void sameDayTradeRefundsOnlyInFull() throws Exception {
        MainActivity home = login("op02", "654321");
        // A trade paid today for 5.00, stored by the stub as AMT 500.
        ChargeInfo paid = pay(home, "5.00", "280000000000000001");
        TradeDetailActivity detail = open(home, paid.getOut_trade_no());
        menu(detail, R.id.action_refund);
        refund(ShadowDialog.getLatestDialog(), "1.00", "op02", "654321");
        await(() -> "申请退款失败，当日退款仅支持全额退".equals(toast()));
        // STATE stays 1, the same value the untouched seed trade keeps in the wrong-password test.
        assertEquals("1", chargeState("500"));
    }

    @Test
    public void wrongAuthoriserPasswordShowsTheServersMessage() throws Exception {
        MainActivity home = login("op02", "654321");
        TradeDetailActivity detail = open(home, RefundLookupTest.receiptCode("10000"));
        menu(detail, R.id.action_refund);
        // The account is right and the password wrong, so the refusal comes back from the server.
        refund(ShadowDialog.getLatestDialog(), "30", "op02", "000000");
        await(() -> "授权账号或密码错误".equals(toast()));
        assertEquals("1", chargeState("10000"));
    }

    @Test
    public void amountOverTheTradeIsRefused() throws Exception {
        MainActivity home = login("op02", "654321");
        TradeDetailActivity detail = open(home, RefundLookupTest.receiptCode("10000"));
        menu(detail, R.id.action_refund);
        Dialog refund = ShadowDialog.getLatestDialog();
        // One fen over the 100.00 trade is refused at once, without await, and the dialog stays
        // open for a correction.
        refund(refund, "100.01", "op02", "654321");
        assertEquals("退款金额不能为零且不能超过交易金额！", toast());
        assertTrue(refund.isShowing());
    }

    @Test
    public void tradePastTheRefundPeriodIsRefused() throws Exception {
        MainActivity home = login("op02", "654321");
        TradeDetailActivity detail = open(home, RefundLookupTest.receiptCode("6600"));
        menu(detail, R.id.action_refund);
        // The refusal appears as soon as the item is tapped, and the item is then hidden.
        assertEquals("撤单退款失败：超出退款有效期", toast());
        assertFalse(item(detail, R.id.action_refund).isVisible());
    }

    @Test
    public void applyToCancelWhenRefundIsNotAtTheScene() throws Exception {
        MainActivity home = login("op02", "654321");
        // With refund at scene set to 0, the refund action becomes an application to cancel.
        app.getUser().setRefundAtScene(0);
        TradeDetailActivity detail = open(home, RefundLookupTest.receiptCode("1200"));
        menu(detail, R.id.action_refund);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("您的申请撤单需要后台处理，是否确认？", text(prompt, R.id.dialog_prompt_content));
        // The prompt's dialog_prompt_exit button is the one that confirms the application.
        prompt.findViewById(R.id.dialog_prompt_exit).performClick();
        await(() -> "申请撤单成功".equals(text(ShadowDialog.getLatestDialog(), R.id.dialog_confirm_trade_content)));
        // The stub's charge moves to STATE 3 once the application succeeds.
        assertEquals("3", chargeState("1200"));
    }

    @Test
    public void reprintPrintsBothCopiesOnTheTerminal() throws Exception {
        MainActivity home = login("op01", "123456");
        String code = RefundLookupTest.receiptCode("10000");
        TradeDetailActivity detail = open(home, code);
        menu(detail, R.id.action_print);
        // The customer's copy is checked without waiting; only the merchant's copy is awaited.
        assertTrue(printed().contains("客户联"));
        // The receipt carries the scanned code as the order number, and 10000 fen appears as RMB
        // 100.0.
        assertTrue(printed().contains("订单号：" + code));
        assertTrue(printed().contains("RMB 100.0"));
        await(() -> printed().contains("商户联"));
    }

    /** Opens the trade as the home refund tile does with a scanned receipt code. */
    private TradeDetailActivity open(MainActivity home, String code) throws Exception {
        click(home, R.id.layout_refund);
        // Unlike next in RefundLookupTest, the started screen is not checked; the code is sent
        // back for whatever was started.
        Intent scan = shadow(home).getNextStartedActivity();
        shadow(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", code));
        return follow(home, TradeDetailActivity.class);
    }

    private static MenuItem item(Activity a, int id) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** Taps a menu item as the overflow menu does, after checking it is offered. */
    private static void menu(Activity a, int id) {
        // The item must be visible before it is run, so a trade that does not offer it fails here.
        assertTrue(item(a, id).isVisible());
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle(10);
    }

    private static void refund(Dialog d, String amount, String account, String password) {
        ((TextView) d.findViewById(R.id.dialog_content)).setText(amount);
        ((TextView) d.findViewById(R.id.dialog_account)).setText(account);
        ((TextView) d.findViewById(R.id.dialog_password)).setText(password);
        d.findViewById(R.id.dialog_button).performClick();
        idle(10);
    }

    private static String text(Dialog d, int id) {
        // Returns null when there is no dialog or view yet, so an await condition stays false
        // until the dialog appears.
        return d == null || d.findViewById(id) == null ? null : ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String chargeState(String fen) throws Exception {
        JSONArray charges = new JSONObject(stub("/stub/state")).getJSONArray("charges");
        for (int i = 0; i < charges.length(); i++) {
            // Returns the first charge with that AMT text, or null if there is none, where
            // receiptCode would fail instead.
            if (fen.equals(charges.getJSONObject(i).getString("AMT"))) return charges.getJSONObject(i).getString("STATE");
        }
        return null;
    }
}
