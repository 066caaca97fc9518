/*
 * Drives the home refund tile end to end under Robolectric. Each test logs in, taps the tile, and
 * hands home a result as the scanner or the typed-code screen would. It then checks the trade
 * detail that opens, or the toast that appears. Receipt codes are looked up from the stub's seeded
 * charges by receiptCode, which TradeDetailTest and TradeQueryTest also call, so the seed amounts
 * act as keys shared by the suite.
 */
package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.Toolbar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import cn.belbeno.paypos.activity.CaptureActivity;
import cn.belbeno.paypos.activity.InputCodeActivity;
import cn.belbeno.paypos.activity.TradeDetailActivity;

/** Job 8: the home refund tile finds a trade by its receipt code and opens it ready to refund. */
public class RefundLookupTest extends AppTestBase {

    @Test
    public void scannedReceiptOpensTheTradeReadyToRefund() throws Exception {
        MainActivity home = login("op01", "123456");
        // The code of the 10000-fen seed charge is looked up, not written in, so the test follows
        // whatever code the stub seeded.
        String code = receiptCode("10000");
        click(home, R.id.layout_refund);
        Intent scan = next(home, CaptureActivity.class);
        // The scanner never runs: its result goes straight back to home, with the code under
        // codedContent and a blank 160x120 bitmap under codedBitmap.
        shadow(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", code)
                .putExtra("codedBitmap", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
        TradeDetailActivity detail = follow(home, TradeDetailActivity.class);
        assertEquals(code, text(detail, R.id.tradedetail_order_id));
        assertEquals("已付款", text(detail, R.id.tradedetail_trade_status));
        // A paid trade must offer the refund action as a visible toolbar item, not merely have it
        // in the menu.
        assertTrue(((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_refund).isVisible());
    }

    @Test
    public void typedReceiptCodeOpensTheTradeWhenScanWayIsInput() throws Exception {
        MainActivity home = login("op01", "123456");
        // Scan way "2" is set on the in-memory user before the tap, which routes the tile to
        // InputCodeActivity instead of CaptureActivity.
        app.getUser().setScanWay("2");
        String code = receiptCode("3550");
        click(home, R.id.layout_refund);
        Intent ask = next(home, InputCodeActivity.class);
        InputCodeActivity input = start(ask, InputCodeActivity.class);
        // Spaces around the code check that the typed value is trimmed, since the detail screen
        // must show the bare code.
        type(input, R.id.et_code, " " + code + " ");
        click(input, R.id.layout_btn);
        // The input screen's own result code and intent are handed back to home, as Android does
        // when that screen finishes.
        shadow(home).receiveResult(ask, shadow(input).getResultCode(), shadow(input).getResultIntent());
        TradeDetailActivity detail = follow(home, TradeDetailActivity.class);
        assertEquals(code, text(detail, R.id.tradedetail_order_id));
        assertEquals("微信支付", text(detail, R.id.tradedetail_bank_type));
    }

    @Test
    public void unknownCodeShowsTheServersMessage() throws Exception {
        MainActivity home = login("op01", "123456");
        click(home, R.id.layout_refund);
        shadow(home).receiveResult(next(home, CaptureActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("codedContent", "999999999999999999"));
        // The message comes with the server's reply, so the condition goes to await as a lambda
        // that can be checked again.
        await(() -> "订单不存在".equals(toast()));
    }

    /** The started screen's intent, checked for its class, without opening it. */
    private static Intent next(Activity from, Class<?> cls) throws Exception {
        // getNextStartedActivity takes the oldest recorded start off the shadow's queue, so each
        // started screen is returned once.
        Intent i = shadow(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Receipt code (CHARGE_DOWN_CODE) of the seed charge of this amount in fen. */
    static String receiptCode(String fen) throws Exception {
        JSONArray charges = new JSONObject(stub("/stub/state")).getJSONArray("charges");
        for (int i = 0; i < charges.length(); i++) {
            // AMT is compared as text, so the argument must match the seed exactly, for example
            // "10000" and not "100.00". With several charges of one amount, the first listed wins.
            if (fen.equals(charges.getJSONObject(i).getString("AMT"))) {
                return charges.getJSONObject(i).getString("CHARGE_DOWN_CODE");
            }
        }
        // An amount with no seeded charge fails the calling test here instead of passing a null
        // code on.
        throw new AssertionError("no charge of " + fen);
    }
}
