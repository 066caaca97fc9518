/*
 * Static helpers: unboxing a Byte array, checking whether a list has elements, producing a
 * lowercase hex MD5 of a UTF-8 string, mapping a payment type code to a drawable, and converting
 * dp to pixels.
 */
package cn.belbeno.paypos.util;

import android.content.Context;

import cn.belbeno.paypos.R;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class CommonUtils  {

    public static final byte[] EMPTY_BYTES = {};

    /**
     * Null input gives null and empty input gives the shared EMPTY_BYTES; unboxing a null element
     * throws NullPointerException.
     */
    public static byte[] unboxBytes(Byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        if (bytes.length == 0) {
            return EMPTY_BYTES;
        }
        final byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = bytes[i];
        }

        return result;
    }

    /**
     * 如果传入的列表是非空（不为null，非空集合）的话，则返回true
     */
    public static boolean isNotEmpty(List list) {
        return list != null && list.size() > 0;
    }

    public static String md5(String str) {

        MessageDigest md;
        String sign = null;
        try {
            md = MessageDigest.getInstance("MD5");

            // Encodes as UTF-8 explicitly, so the hash does not depend on the platform's default
            // charset.
            md.update(str.getBytes(Charset.forName("UTF-8")));

            // 下面是字节数组变成 16 进制字符串的常用方式
            byte[] b = md.digest();

            StringBuffer buf = new StringBuffer();
            for (int offset = 0; offset < b.length; offset++) {
                int i = b[offset];
                // Turns the signed byte into 0..255, then pads single digits: -1 becomes 255,
                // written "ff"; 10 is written "0a". A 16-byte digest therefore always yields 32
                // characters.
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }

            sign = buf.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Stays null only when MD5 is unavailable.
        return sign;
    }

    public static int getPayIconRes(int payType) {
        int logoRes;
        switch (payType) {
            case 1: //*支付宝*//
                logoRes = R.drawable.ic_zfb_pay;
                break;
            case 2: //*微信*//
                logoRes = R.drawable.ic_weixin_pay;
                break;
            case 3: //*招行*//
                logoRes = R.drawable.ic_zhaoshang_pay;
                break;
            case  4: //*工行*//
                logoRes = R.drawable.ic_pay_icbc;
                break;
            case  5://*建行*//
                logoRes= R.drawable.ic_jianshe_pay;
                break;
            case  6://*交通*//
                logoRes = R.drawable.ic_jiaotong_pay;
                break;
            case  9://*农业*//
                logoRes = R.drawable.ic_nongye_pay;
                break;
            case  10://*浦发*//
                logoRes = R.drawable.ic_pufa_pay;
                break;
            case  24: //*百度*//
                logoRes = R.drawable.ic_baidu_pay;
                break;
            case  27: //*翼支付*//
                logoRes = R.drawable.ic_bestpay;
                break;
            case  31://*QQ*//
                logoRes = R.drawable.ic_qq_pay;
                break;
            case  32://*银联*//
                logoRes = R.drawable.ic_union_pay;
                break;
            case  33:
                logoRes = R.drawable.ic_hz_pay;
                break;
            // Any code not listed falls back to the no-data image.
            default:
                logoRes = R.drawable.no_data_img;
        }

        return logoRes;
    }

    /** dp转PX **/
    public static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5.
        return (int) (dp * scale + 0.5f);
    }

}
