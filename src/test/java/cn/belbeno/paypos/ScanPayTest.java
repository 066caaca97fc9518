/*
 * Drives the scan-to-pay cashier. cashier logs in, saves pay way "1" on the user and opens
 * CodePayActivity from the home tile. Tests then key an amount, submit it and hand back a scanned
 * or typed code. They check the result screen, the charge stored by the stub and the printed
 * receipts. The last two tests call AppActionImpl directly with canned server replies, and check
 * the keypad's rules on the amount text and on when submit is enabled.
 */
package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import cn.belbeno.paypos.action.AppActionImpl;
import cn.belbeno.paypos.activity.CodePayActivity;
import cn.belbeno.paypos.activity.InputCodeActivity;
import cn.belbeno.paypos.activity.PayResultActivity;

/** Job 5: scan-to-pay, from the keypad to the result screen and its receipt on each terminal's printer. */
public class ScanPayTest extends PayTestBase {

    private CodePayActivity cashier(String account, String password) throws Exception {
        MainActivity home = login(account, password);
        // The pay way is set and saved before the tile is tapped, because the tile's target is
        // expected to be CodePayActivity.
        user().setPayWay("1");
        saveUser();
        click(home, R.id.layout_codePay);
        return open(next(home, CodePayActivity.class), CodePayActivity.class);
    }

    @Test
    public void scannedCodeIsChargedShownAndPrintedTwiceOnLandi() throws Exception {
        CodePayActivity pay = cashier("op01", "123456");   // teType 5: Landi
        keys(pay, "12.5");
        click(pay, R.id.remark_btn);
        Dialog remark = ShadowDialog.getLatestDialog();
        ((TextView) remark.findViewById(R.id.note_edit)).setText("午餐");
        remark.findViewById(R.id.dialog_button).performClick();
        click(pay, R.id.receive_btn);

        scanQrCode(pay, "280000000000000012");

        PayResultActivity result = open(next(pay, PayResultActivity.class), PayResultActivity.class);
        // The keyed 12.5 is shown with two decimals; startsWith allows any text after the number.
        assertTrue(text(result, R.id.pay_sucess_money).startsWith("12.50"));
        assertEquals("支付宝", text(result, R.id.tradedetail_bank_type));
        // The remark reached the server, which recorded it under MERCHANTPARA for this charge.
        assertTrue(stub("/stub/state").contains("\"MERCHANTPARA\": \"午餐\""));
        // The customer's copy prints at once, the merchant's five seconds later.
        await(() -> printed().contains("商户联"));
        // printed() is also passed as the failure message, so a failing check shows the whole
        // printout.
        assertTrue(printed(), printed().contains("示例收款 \n收款单  \n客户联"));
        assertTrue(printed(), printed().contains(text(result, R.id.tradedetail_order_id)));
    }

    @Test
    public void typedCodeIsChargedAndPrintedOnGprinterAndOnSunmi() throws Exception {
        CodePayActivity pay = cashier("op02", "654321");   // teType 2: Gprinter
        // The scan way is changed after the cashier screen opened and still applies, so it is read
        // when receive is tapped.
        user().setScanWay("2");
        saveUser();
        keys(pay, "35");
        click(pay, R.id.receive_btn);

        Intent typing = next(pay, InputCodeActivity.class);
        InputCodeActivity input = open(typing, InputCodeActivity.class);
        // Spaces around the code exercise trimming on the input screen.
        type(input, R.id.et_code, " 130000000000000018 ");
        click(input, R.id.layout_btn);
        giveBack(pay, typing, input);

        Intent shown = next(pay, PayResultActivity.class);
        PayResultActivity result = open(shown, PayResultActivity.class);
        assertEquals("微信支付", text(result, R.id.tradedetail_bank_type));
        // The keyed 35 prints as 35.0 after RMB, so the receipt formats the amount instead of
        // copying the keypad text.
        await(() -> printed().contains("RMB 35.0"));
        assertTrue(printed(), printed().contains("示例支付 \n商户联\n\n---------------------------\n"));

        // The same result on a Sunmi terminal (teType 4) prints through the Sunmi service, both copies.
        user().setTeType(4);
        saveUser();
        ShadowLog.clear();
        open(shown, PayResultActivity.class);
        await(() -> printed().contains("商户联"));
        assertTrue(printed(), printed().contains("示例支付 \n客户联"));
    }

    @Test
    public void amountOverTheLimitABlankCodeAndARefusedCodeShowTheAppsMessages() throws Exception {
        CodePayActivity pay = cashier("op01", "123456");
        // The fifth digit of 10001 would pass the limit, so it is refused with a toast and the
        // amount stays 1000.
        keys(pay, "10001");
        assertEquals("单笔交易金额不能超过 10000 元！", toast());
        assertEquals("1000", text(pay, R.id.receive_mone_input));

        user().setScanWay("2");
        saveUser();
        click(pay, R.id.receive_btn);
        Intent typing = next(pay, InputCodeActivity.class);
        InputCodeActivity input = open(typing, InputCodeActivity.class);
        // Submitting with no code keeps the input screen open with a prompt, rather than returning
        // an empty code.
        click(input, R.id.layout_btn);
        assertEquals("请输入条码", toast());
        assertFalse(input.isFinishing());

        type(input, R.id.et_code, "280000000000009999");
        click(input, R.id.layout_btn);
        giveBack(pay, typing, input);
        // The server's refusal for this code is shown as a toast, and no result screen is started.
        await(() -> "支付失败：买家余额不足".equals(toast()));
        assertNotStarted(pay, PayResultActivity.class);
    }

    @Test
    public void chargeAndQrOrderRepliesWithoutTheirResultAreReportedAsFailures() throws Exception {
        MainActivity home = login("op01", "123456");
        AppActionImpl action = new AppActionImpl(home);
        // Each reply lacks the result the app reads: first an empty object, then ORDER_RESP with
        // nothing in it.
        for (String reply : new String[]{"{}", "{\"ORDER_RESP\":{}}"}) {
            // Each endpoint is answered just before the call that uses it. createChargeOrder only
            // has to fail; createSkuOrder must fail with this exact message.
            answer("/openService/preOrder", reply);
            failure(cb -> action.createChargeOrder(user(), "1.00", "280000000000000012", "", null, cb, null));
            answer("/openService/order", reply);
            assertEquals("服务异常", failure(cb -> action.createSkuOrder(user(), "1.00", "1", "", cb, null)));
        }
    }

    @Test
    public void keypadKeepsTwoDecimalsAndOffersSubmitOnlyForAWholeAmount() throws Exception {
        CodePayActivity pay = cashier("op01", "123456");
        // Trace: 0, point, 0 and 5 give 0.05, then 7 takes the second decimal's place, giving
        // 0.07.
        keys(pay, "0.057");
        assertEquals("0.07", text(pay, R.id.receive_mone_input));   // a third decimal replaces the second
        // A second decimal point is ignored.
        keys(pay, ".");
        assertEquals("0.07", text(pay, R.id.receive_mone_input));
        assertTrue(pay.findViewById(R.id.receive_btn).isEnabled());
        // Two deletes take 0.07 to 0.0 and then to 0., and a trailing point disables submit.
        click(pay, R.id.receive_btn12);   // delete
        click(pay, R.id.receive_btn12);
        assertEquals("0.", text(pay, R.id.receive_mone_input));
        assertFalse(pay.findViewById(R.id.receive_btn).isEnabled());
        click(pay, R.id.receive_btn13);   // clear
        // After clearing, a lone zero is shown but still cannot be submitted.
        keys(pay, "0");
        assertEquals("0", text(pay, R.id.receive_mone_input));
        assertFalse(pay.findViewById(R.id.receive_btn).isEnabled());
    }
}
