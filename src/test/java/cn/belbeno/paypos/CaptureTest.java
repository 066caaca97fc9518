/*
 * Drives the camera scan screen with frames built by PayTestBase.scan and checks what the screen
 * does with a decoded code. Opened from the refund tile, it returns the first code it reads and
 * closes. Opened from the cashier's goods menu, it stays open, counts each good it reads and
 * ignores the same code until a pause has passed.
 */
package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;

import org.junit.Test;

import cn.belbeno.paypos.activity.CaptureActivity;
import cn.belbeno.paypos.activity.CodePayActivity;

/** Issue 8: the camera scanner decodes real preview frames handed over by the camera. */
public class CaptureTest extends PayTestBase {

    @Test
    public void receiptBarCodeHeldLevelIsReadFromTheFrameAndReturned() throws Exception {
        MainActivity home = login("op01", "123456");
        click(home, R.id.layout_refund);   // the refund tile scans a receipt's code
        CaptureActivity capture = open(next(home, CaptureActivity.class), CaptureActivity.class);

        // A blank frame decodes to nothing, so the screen must neither finish nor set a result;
        // only a real code may end the scan.
        scan(capture, null, null, false);   // nothing in front of the camera
        assertFalse(capture.isFinishing());

        // With across true the bar code lies turned a quarter in the sensor frame, and the scanner
        // must still read it.
        scan(capture, BarcodeFormat.CODE_128, "202405011230450001", true);
        assertTrue(capture.isFinishing());
        // The decoded text and the scanned image both come back as extras of a RESULT_OK intent.
        assertEquals(Activity.RESULT_OK, shadow(capture).getResultCode());
        assertEquals("202405011230450001", shadow(capture).getResultIntent().getStringExtra("codedContent"));
        Bitmap frame = shadow(capture).getResultIntent().getParcelableExtra("codedBitmap");
        assertEquals(160, frame.getWidth());
    }

    @Test
    public void scannedGoodIsCountedOnceAndAgainAfterThePause() throws Exception {
        MainActivity home = login("op02", "654321");
        click(home, R.id.layout_codePay);
        CodePayActivity pay = open(next(home, CodePayActivity.class), CodePayActivity.class);
        shadow(pay).clickMenuItem(R.id.action_add_sku);   // TYPE=SKU
        CaptureActivity capture = open(next(pay, CaptureActivity.class), CaptureActivity.class);

        scan(capture, BarcodeFormat.EAN_13, "6901234567892", false);
        await(() -> "矿泉水 已添加".equals(toast()));
        assertEquals(1, app.getSkuMap().get("SKU001").getQuantity());

        // The good still in front of the camera is not counted again at once ...
        scan(capture, BarcodeFormat.EAN_13, "6901234567892", false);
        // The real-time wait and idle(0) give any count from the repeated frame time to land
        // before the quantity is checked, so a second count would show here.
        Thread.sleep(1000);
        idle(0);
        assertEquals(1, app.getSkuMap().get("SKU001").getQuantity());
        // ... but is after the 1.5 s pause.
        idle(1500);
        scan(capture, BarcodeFormat.EAN_13, "6901234567892", false);
        await(() -> app.getSkuMap().get("SKU001").getQuantity() == 2);
        // Unlike the refund scan, the goods scan keeps the screen open after each count.
        assertFalse(capture.isFinishing());
    }
}
