/*
 * Static string helpers: blank checks, conversion between cent and yuan amounts, width-based
 * truncation for mixed CJK and Latin text, regex character filters, and a mobile-number check. The
 * amount conversions and the number check swallow errors and return null or false instead of
 * throwing.
 */
package cn.belbeno.paypos.util;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.belbeno.paypos.codes.MoneyConstants;

public class TextUtil {
    /**
     * Returns true for null, for empty, or when every character passes Character.isWhitespace. For
     * example, " \t" is blank and " a" is not.
     */
    public static boolean isBlank(CharSequence cs) {
        int strLen;
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }
    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }

    /**
     * Divides to two decimal places, rounding half up. With HUNDRED as 100, "1234" gives "12.34".
     * Null or unparsable input returns null.
     */
    public static String fenToYuan(String fen){
        String result = null;
        try {
            if(fen != null)
                result = new BigDecimal(fen).divide(MoneyConstants.HUNDRED,2, RoundingMode.HALF_UP).toPlainString();
        }catch (Exception e) {
        }
        return result;
    }
    /**
     * Rounds to two decimals first, then multiplies and truncates to int: "12.345" becomes 12.35,
     * then 1235 when HUNDRED is 100. Null or unparsable input returns null.
     */
    public static Integer yuanToFen(String yuan)  {
        Integer result = null;
        try {
            if(yuan != null)
                result = new BigDecimal(yuan).setScale(2, RoundingMode.HALF_UP).multiply(MoneyConstants.HUNDRED).intValue();
        }catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns the index of the last character that fits in maxLength units. A char taking three or
     * more UTF-8 bytes counts as 1 and any other as 0.5. For example, "abcdef" with 2 returns 3,
     * and "中文字" with 1.5 overshoots at index 1 and returns 0. If the limit is never reached, it
     * returns the last index, or -1 for an empty string.
     */
    public static int truncateByWidth(final String name, final double maxLength){
        int truncatePos = 0;
        double strLen = 0;
        for (int i = 0; i < name.length(); i++) {
            String s = String.valueOf(name.charAt(i));
            byte[] b = new byte[0];
            try {
                b = s.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            int len = b.length;
            if (len >= 3) {
                strLen += 1;
            } else {
                strLen += 0.5;
            }
            if (strLen >= maxLength) {
                truncatePos = i;
                if (strLen - maxLength == 0.5) {
                    truncatePos--;
                }
                break;
            }
        }
        if (strLen < maxLength) {//没有到达最大值
            truncatePos = name.length() - 1;
        }
        return truncatePos;
    }

    public static String removeSpecialChars(String name){
        // Keeps ASCII letters, digits and CJK ideographs U+4E00–U+9FA5. Spaces are deleted too.
        String pattern = "[^a-zA-Z0-9\u4E00-\u9FA5]";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(name);
        return m.replaceAll("").trim();
    }

    public static String removeNonLetters(String name){
        String regEx = "[^a-zA-Z\u4E00-\u9FA5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(name);
        return m.replaceAll("").trim();
    }

    public static String cleanName(final String name){
        // keeps letters, CJK characters, dots, hyphens and whitespace
        String regEx = "[^a-zA-Z\u4E00-\u9FA5\\.\\-\\s]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(name);
        return m.replaceAll("").trim();
    }

    public static boolean isMobileNumber(String number) {
        boolean flag = false;
        try{
            // Accepts exactly 11 digits, where the first is 1 and the second is 3, 4, 5, 7, 8 or
            // 9. Null input throws inside the try and yields false.
            Pattern regex = Pattern.compile("^1[345789]\\d{9}$");

            Matcher matcher = regex.matcher(number);

            flag = matcher.matches();
        }catch(Exception e){
            flag = false;
        }
        return flag;
    }

}
