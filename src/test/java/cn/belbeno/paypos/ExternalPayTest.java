/*
 * Simulates another app's call by opening the cashier or pre-auth screen straight from an intent
 * carrying amt and orderId. The screen starts the scan by itself, charges or freezes through the
 * stub gateway, and finishes with the outcome as string extras of the activity result. Each test
 * then opens the shop's own screen from home, to show that the call's pending state, held in
 * CodePayActivity's statics, is not carried over to it.
 */
package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import cn.belbeno.paypos.activity.CaptureActivity;
import cn.belbeno.paypos.activity.CodePayActivity;
import cn.belbeno.paypos.activity.PayResultActivity;
import cn.belbeno.paypos.activity.PreAuthActivity;

/** Job 25: another app has the cashier charge its order and gets the outcome back as the activity result. */
public class ExternalPayTest extends PayTestBase {

    @Test
    public void otherAppsOrderIsChargedAndItsResultReturned() throws Exception {
        MainActivity home = login("op01", "123456");
        Intent call = new Intent().setClassName(app, CodePayActivity.class.getName())
                .putExtra("amt", "8.80").putExtra("orderId", "EXT-20240501-01");
        CodePayActivity pay = open(call, CodePayActivity.class);
        // The amt extra is shown in the amount field just as it was given.
        assertEquals("8.80", text(pay, R.id.receive_mone_input));

        scanQrCode(pay, "280000000000000012");   // scanning starts at once
        await(pay::isFinishing);

        assertEquals(Activity.RESULT_OK, shadow(pay).getResultCode());
        // success, channel, amt and transId all come back as strings, and the stub's state must
        // record the caller's orderId as CHARGE_CODE, which ties the charge to the external order.
        Intent back = shadow(pay).getResultIntent();
        assertEquals("true", back.getStringExtra("success"));
        assertEquals("支付宝", back.getStringExtra("channel"));
        assertEquals("8.80", back.getStringExtra("amt"));
        assertTrue(back.getStringExtra("transId"), back.getStringExtra("transId").startsWith("2088"));
        assertTrue(stub("/stub/state").contains("\"CHARGE_CODE\": \"EXT-20240501-01\""));

        // A request over the single-charge limit is refused; the other app gets RESULT_CANCELED.
        CodePayActivity refused = open(new Intent(call).putExtra("amt", "20000"), CodePayActivity.class);
        // 20000 is above the 10000 limit, so the scanned code leads to the refusal toast instead
        // of a charge.
        scanQrCode(refused, "280000000000000012");
        await(() -> "超出单笔限额 10000 元".equals(toast()));
        // Backing out of a refused call must report RESULT_CANCELED to the calling app.
        refused.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadow(refused).getResultCode());

        // The cashier opened from home afterwards is the shop's own: empty, no scanning, its result shown.
        click(home, R.id.layout_codePay);
        CodePayActivity own = open(next(home, CodePayActivity.class), CodePayActivity.class);
        assertEquals("0", text(own, R.id.receive_mone_input));
        // assertNotStarted drains the started-screens queue, so the scanQrCode below sees only the
        // scan screen started by the receive button.
        assertNotStarted(own, CaptureActivity.class);
        // For the shop's own cashier the scan starts only after an amount is keyed and the receive
        // button is pressed.
        keys(own, "5");
        click(own, R.id.receive_btn);
        scanQrCode(own, "280000000000000012");
        // The shop's own charge ends on the result screen instead of finishing with an activity
        // result.
        next(own, PayResultActivity.class);
    }

    @Test
    public void otherAppsPreAuthIsFrozenAndItsResultReturned() throws Exception {
        MainActivity home = login("op01", "123456");
        Intent call = new Intent().setClassName(app, PreAuthActivity.class.getName())
                .putExtra("amt", "200").putExtra("orderId", "EXT-20240501-02");
        PreAuthActivity preAuth = open(call, PreAuthActivity.class);
        scanQrCode(preAuth, "280000000000000013");
        assertNotStarted(preAuth, CaptureActivity.class); // the scan screen opens once
        await(preAuth::isFinishing);

        assertEquals(Activity.RESULT_OK, shadow(preAuth).getResultCode());
        Intent back = shadow(preAuth).getResultIntent();
        assertEquals("true", back.getStringExtra("success"));
        // The amount sent as "200" comes back formatted with two decimals, as "200.00".
        assertEquals("200.00", back.getStringExtra("amt"));
        // The returned transId must appear in the stub's state, so the freeze was recorded under
        // that id.
        assertTrue(stub("/stub/state").contains(back.getStringExtra("transId")));

        // A call left at its scan screen is not handed on: the shop's own pre-auth from home scans nothing at once.
        PreAuthActivity left = open(call, PreAuthActivity.class);
        // The call's scan screen is started but never opened, and then the call is backed out
        // without a result.
        next(left, CaptureActivity.class);
        left.onBackPressed();
        click(home, R.id.layout_preAuth);
        PreAuthActivity own = open(next(home, PreAuthActivity.class), PreAuthActivity.class);
        assertNotStarted(own, CaptureActivity.class);
    }
}
