package cn.belbeno.paypos.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import java.text.ParseException;
import java.util.Date;

import cn.belbeno.paypos.AppTestBase;

public class UtilRulesTest extends AppTestBase {

    @Test
    public void datesConvertBetweenGatewayAndScreenFormatsAndABadDateIsRefused() throws Exception {
        assertEquals("2024-05-01 08:30:05", DateUtils.convertDateFormat("20240501083005", "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
        assertEquals("20240501000000", DateUtils.convertDateFormat("2024-05-01", "yyyy-MM-dd", "yyyyMMddHHmmss"));
        assertEquals(1.5, DateUtils.daysBetween(new Date(0), new Date(36 * 3600 * 1000L)), 1e-9);
        assertThrows(ParseException.class, () -> DateUtils.convertDateFormat("", "yyyy-MM-dd", "yyyyMMddHHmmss"));
    }

    @Test
    public void qrCodeBitmapScansBackToItsText() throws Exception {
        String url = "https://www.pay-gateway.example/stub/pay?code=202405010830050001";
        Bitmap qr = QrCodeEncoder.encode(url, 300, 300, Color.BLACK);
        int[] pixels = new int[300 * 300];
        qr.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        BinaryBitmap scanned = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels)));
        assertEquals(url, new QRCodeReader().decode(scanned).getText());
        assertNull(QrCodeEncoder.encode("", 300, 300, Color.BLACK));
    }
}
