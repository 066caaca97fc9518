/*
 * Tests QR pay at the cashier. With pay way "2" saved, submitting an amount opens a channel
 * dialog, and the chosen channel's order code is drawn as a QR bitmap. The test decodes that
 * bitmap with ZXing to get the URL the customer's wallet would open. Polling keeps the code on
 * screen while the order is unpaid, and fetching the URL's path from the stub pays it, after which
 * the result screen opens. The second test checks that a poll reply arriving after the screen is
 * paused starts no scheduler.
 */
package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;

import cn.belbeno.paypos.activity.CodePayActivity;
import cn.belbeno.paypos.activity.PayResultActivity;
import cn.belbeno.paypos.activity.ShowCodeActivity;

/** Job 6: QR pay. The customer's wallet reads the QR code on the screen; the screen polls until the order is paid. */
public class QrPayTest extends PayTestBase {

    @Test
    public void pickedChannelsOrderCodeIsShownAndPolledUntilPaid() throws Exception {
        MainActivity home = login("op01", "123456");
        user().setPayWay("2");   // settings: the cashier shows the order's code
        saveUser();
        click(home, R.id.layout_codePay);
        CodePayActivity pay = open(next(home, CodePayActivity.class), CodePayActivity.class);
        // keys here takes the amount as a string, typed key by key.
        keys(pay, "8.8");
        click(pay, R.id.receive_btn);
        Dialog channels = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) channels.findViewById(R.id.applytype_gv);
        // Exactly two channels are offered, and position 1 is WeChat pay.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);   // 微信支付

        ShowCodeActivity shown = open(next(pay, ShowCodeActivity.class), ShowCodeActivity.class);
        assertTrue(text(shown, R.id.pay_text).contains("微信支付"));
        assertEquals("￥8.8", text(shown, R.id.pay_money));
        // The order number is the label text with its prefix removed.
        String orderNo = text(shown, R.id.tv_orderNo).replace("订单编号：", "");
        URL qr = new URL(read(((BitmapDrawable) ((ImageView) shown.findViewById(R.id.pay_code)).getDrawable()).getBitmap()));
        // The URL's query ends with the shown order number, which ties the QR code to this order.
        assertTrue(qr.getQuery().endsWith(orderNo));

        // The first poll (after 2 s) finds the order unpaid: the code stays on screen.
        Thread.sleep(3000);
        idle(100);
        assertTrue(!shown.isFinishing());
        assertNotStarted(shown, PayResultActivity.class);

        // getFile gives the path together with the query, so the stub receives the same request
        // the wallet would send.
        stub(qr.getFile());   // the customer pays
        PayResultActivity result = open(next(shown, PayResultActivity.class), PayResultActivity.class);
        assertTrue(text(result, R.id.pay_sucess_money).startsWith("8.80"));
        assertEquals(orderNo, text(result, R.id.tradedetail_order_id));
        assertEquals("微信支付", text(result, R.id.tradedetail_bank_type));
    }

    @Test
    public void aReplyAfterTheCodeScreenIsLeftStartsNoPolling() throws Exception {
        login("op01", "123456");
        // The screen is built with both extras and then paused, so the message below arrives after
        // it has been left.
        ShowCodeActivity shown = Robolectric.buildActivity(ShowCodeActivity.class,
                new Intent().putExtra("charge_code", "1").putExtra("qr_code", "1")).setup().pause().get();
        // an empty reply, as for a failed request, to the last poll
        ((Handler) ReflectionHelpers.getField(shown, "resultHandler")).sendEmptyMessage(10001);
        idle(10);
        // scheduler is still null, so the paused screen did not schedule another poll.
        assertNull(ReflectionHelpers.getField(shown, "scheduler"));
    }

    private static String read(Bitmap b) throws Exception {
        // getPixels fills the array row by row with width as the stride; the luminance source,
        // binarizer and QRCodeReader turn it into the encoded text, and decode throws if no code
        // is found.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }
}
