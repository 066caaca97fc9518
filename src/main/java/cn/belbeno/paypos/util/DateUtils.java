package cn.belbeno.paypos.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /** 把 fromPattern 格式的日期串转成 toPattern 格式 */
    public static String convertDateFormat(String src, String fromPattern, String toPattern) throws ParseException {
        Date date = new SimpleDateFormat(fromPattern).parse(src);
        return new SimpleDateFormat(toPattern).format(date);
    }

    /** start 到 end 经过的天数（含小数），调用方取整后与退款有效期比较 */
    public static double daysBetween(Date start, Date end) {
        return (end.getTime() - start.getTime()) / (24 * 60 * 60 * 1000d);
    }
}
