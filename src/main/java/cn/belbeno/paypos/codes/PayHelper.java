/*
 * Static helpers for screen measurement, money formatting, click debouncing and turning backend
 * code strings into display labels. The label lookups are chains of equals checks or scans over
 * FreezeStatus and OrderType, each falling back to a default when nothing matches. centToYuan
 * divides by MoneyConstants.HUNDRED. The only mutable state is lastClickTime, shared by all
 * isRepeatClick callers.
 */
package cn.belbeno.paypos.codes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.math.BigDecimal;

public class PayHelper {

    /**
     * Fills a new Point with the display size in pixels via getSize, falling back to getWidth and
     * getHeight when the runtime lacks getSize and throws NoSuchMethodError.
     */
    public static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (NoSuchMethodError ignore) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest instead of truncating: 100 px at
        // density 1.5 gives 66.67 + 0.5 = 67.17, so the result is 67 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Reads the default display's metrics, logs both dimensions in px and dp, and returns only the
     * width converted to dp.
     */
    public static int getScreenWidthDp(Activity activityContext) {
        DisplayMetrics metrics = new DisplayMetrics();
        activityContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        Log.d("examplepay", "width: " + width + "; height: " + height + "; sw-dp: " + pxToDp(activityContext, width) +
                "; hw-dp: " + pxToDp(activityContext, height));
        return pxToDp(activityContext, width);
    }

    /**
     * Converts a cent amount string to a two-decimal string; for example, "12345" becomes "123.45"
     * and "150" becomes "1.50".
     */
    public static String centToYuan(String cent) {
        // Null and empty input both give "0.00"; any other non-numeric text makes the BigDecimal
        // constructor throw NumberFormatException.
        if (cent == null) return "0.00";
        if ("".equals(cent)) return "0.00";
        // Dividing by 100 always terminates, so divide without a scale cannot throw here. setScale
        // then pads or rounds half-up, so "1.005" becomes 0.01005 and then "0.01".
        return new BigDecimal(cent).divide(MoneyConstants.HUNDRED).setScale(2,BigDecimal.ROUND_HALF_UP).toString();
    }


    /**
     * Time of the last click that was let through; shared across all callers and written only by
     * isRepeatClick.
     */
    private static long lastClickTime;

    /**
     * Reports a click as a repeat when it comes less than 500 ms after the last accepted click.
     * Repeats do not move lastClickTime, so the window runs from the accepted click: if a click is
     * accepted at 1000, one at 1300 is a repeat, and one at 1600 (600 ms later) is accepted.
     */
    public static boolean isRepeatClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A zero gap (same millisecond) or a negative one after a clock change counts as a new
        // click, not a repeat.
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Unlisted codes, including null, keep the starting label, which is the same one returned for
     * "1"; only "0" has its own separate fallback label.
     */
    public static String getChannelName(String channelType) {
        String channelName = "支付宝";
        if ("1".equals(channelType)) {
            channelName = "支付宝";
        } else if ("2".equals(channelType)) {
            channelName = "微信支付";
        } else if ("3".equals(channelType)) {
            channelName = "招商银行";
        } else if ("4".equals(channelType)) {
            channelName = "中国工商银行";
        } else if ("5".equals(channelType)) {
            channelName = "中国建设银行";
        } else if ("6".equals(channelType)) {
            channelName = "交通银行";
        } else if ("7".equals(channelType)) {
            channelName = "中国光大银行";
        } else if ("8".equals(channelType)) {
            channelName = "华夏银行";
        } else if ("9".equals(channelType)) {
            channelName = "中国农业银行";
        } else if ("10".equals(channelType)) {
            channelName = "浦发银行";
        }else if ("31".equals(channelType)) {
            channelName = "QQ钱包";
        }else if ("27".equals(channelType)) {
            channelName = "翼支付";
        }else if ("24".equals(channelType)) {
            channelName = "百度钱包";
        }else if ("32".equals(channelType)) {
            channelName = "银联卡";
        }else if ("0".equals(channelType)) {
            channelName = "未知渠道";
        }
        return channelName;
    }

    /**
     * "103" and "9001" share a label, and any unmatched code, including null, returns an empty
     * string.
     */
    public static String getVoucherName(String type) {
        if ("00".equals(type)) {
            return "支付宝红包";
        } else if ("10".equals(type)) {
            return "支付宝余额";
        } else if ("60".equals(type)) {
            return "支付宝预存卡";
        } else if ("30".equals(type)) {
            return "支付宝集分宝";
        } else if ("32".equals(type)) {
            return "天猫宝";
        } else if ("70".equals(type)) {
            return "支付宝信用支付";
        } else if ("40".equals(type)) {
            return "折扣券/支付宝优惠";
        } else if ("80".equals(type)) {
            return "预付卡";
        } else if ("90".equals(type)) {
            return "信用支付（消费信贷）";
        } else if ("11".equals(type)) {
            return "微信支付";
        } else if ("41".equals(type)) {
            return "微信现金券支付";
        }else if ("100".equals(type)) {
            return "支付宝理财专户";
        }else if ("101".equals(type)) {
            return "商户店铺卡";
        }else if ("102".equals(type)) {
            return "商户优惠券";
        }else if ("103".equals(type)) {
            return "银行卡";
        }else if ("104".equals(type)) {
            return "商户红包";
        }else if ("9001".equals(type)) {
            return "银行卡";
        }else if ("9002".equals(type)) {
            return "随机减";
        }else if ("9003".equals(type)) {
            return "免单";
        }else if ("9004".equals(type)) {
            return "满立减";
        }else if ("9005".equals(type)) {
            return "单品优惠";
        }else if ("42".equals(type)) {
            return "QQ钱包优惠";
        }else if ("12".equals(type)) {
            return "QQ钱包支付";
        }else if ("13".equals(type)) {
            return "百度钱包支付";
        }else if ("43".equals(type)) {
            return "百度钱包优惠";
        } else if ("14".equals(type)) {
            return "翼支付";
        } else if ("44".equals(type)) {
            return "翼支付优惠";
        } else {
            return "";
        }
    }

    /**
     * String.valueOf(n) compares against plain decimal text, so "01" or " 1" do not match and fall
     * to the default label; codes such as 7 and 9 have no entry.
     */
    public static String getOrderStatusName(String status) {
        String operateName = "未知";
        if (String.valueOf(1).equals(status)) {
            operateName = "已付款";
        } else if (String.valueOf(2).equals(status)) {
            operateName = "已撤单";
        } else if (String.valueOf(3).equals(status)) {
            operateName = "申请撤单";
        } else if (String.valueOf(4).equals(status)) {
            operateName = "部分退款";
        } else if (String.valueOf(5).equals(status)) {
            operateName = "已退款";
        } else if (String.valueOf(6).equals(status)) {
            operateName = "交易关闭";
        } else if (String.valueOf(8).equals(status)) {
            operateName = "退款中";
        } else if (String.valueOf(10).equals(status)) {
            operateName = "待退款";
        } else if (String.valueOf(11).equals(status)) {
            operateName = "退款成功";
        } else if (String.valueOf(12).equals(status)) {
            operateName = "退款失败";
        } else if (String.valueOf(13).equals(status)) {
            operateName = "退款取消";
        } else if (String.valueOf(14).equals(status)) {
            operateName = "撤单成功";
        } else if (String.valueOf(15).equals(status)) {
            operateName = "撤单申请";
        } else if (String.valueOf(0).equals(status)) {
            operateName = "待付款";
        } else if (String.valueOf(99).equals(status)) {
            operateName = "退款";
        } else if (String.valueOf(98).equals(status)) {
            operateName = "交易";
        }
        return operateName;
    }

    /**
     * True only for exactly "10", "11" or "99"; null gives false.
     */
    public static boolean isRefundStatus(String status) {
        return String.valueOf(10).equals(status) || String.valueOf(11).equals(status) || String.valueOf(99).equals(status);
    }

    /**
     * True only for exactly "1", "4" or "5"; null gives false.
     */
    public static boolean isPaidStatus(String status) {
        return String.valueOf(1).equals(status) || String.valueOf(4).equals(status) || String.valueOf(5).equals(status);
    }

    /**
     * Returns the label of the first constant whose status equals the input. Because equals is
     * called on the constant's value, a null input just yields the default label.
     */
    public static String getFreezeStatusName(String status) {
        String operateName = "未知";
        for(FreezeStatus freezeStatus : FreezeStatus.values()) {
            if (freezeStatus.getStatus().equals(status)) {
                operateName = freezeStatus.getName();
                break;
            }
        }
        return operateName;
    }

    /**
     * Same scan-and-default lookup over OrderType, matching on getCode() and returning the first
     * hit's getName().
     */
    public static String getOrderTypeName(String type) {
        String operateName = "未知";
        for(OrderType orderType : OrderType.values()) {
            if (orderType.getCode().equals(type)) {
                operateName = orderType.getName();
                break;
            }
        }
        return operateName;
    }

    /**
     * Several codes share one label: "4", "5", "10" and "11" all map to the same text, while null
     * or unlisted codes return the default.
     */
    public static String getTradeTypeName(String operate) {
        String operateName = "未知";
        if ("1".equals(operate)) {
            operateName = "消费";
        } else if ("2".equals(operate)) {
            operateName = "撤单";
        } else if ("3".equals(operate)) {
            operateName = "申请撤单";
        } else if ("4".equals(operate)
                || "5".equals(operate)
                || "11".equals(operate)
                || "10".equals(operate)
                ) {
            operateName = "退款";
        } else if ("6".equals(operate)) {
            operateName = "交易关闭";
        } else if ("12".equals(operate)) {
            operateName = "退款失败";
        } else if ("13".equals(operate)) {
            operateName = "退款取消";
        } else if ("0".equals(operate)) {
            operateName = "待付款";
        }
        return operateName;
    }
}
