/*
 * Drives the trade statistics screen through the AppTestBase helpers. The first test makes two
 * payments and a partial refund, opens the screen from home, and checks the counts, the amounts,
 * the per-channel list and the printed receipt. The second test switches the screen to yesterday
 * and back to today, and checks that the totals are replaced each time. The private helpers read
 * the channel ListView and render one adapter row as the text "channel amount share".
 */
package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.format.DateFormat;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import cn.belbeno.paypos.activity.TradeStatisticsActivity;
import cn.belbeno.paypos.model.ChargeInfo;

/** Job 11: pay and refund totals of a chosen range, the per-channel breakdown, and their printout. */
public class TradeStatisticsTest extends AppTestBase {

    @Test
    public void todaysTotalsByChannelArePrinted() throws Exception {
        MainActivity home = login("op01", "123456");
        ChargeInfo alipay = pay(home, "10.00", "280000000000000001");
        pay(home, "5.00", "130000000000000001");
        refund(home, alipay, "2.00");

        click(home, R.id.layout_statistics);
        TradeStatisticsActivity stats = follow(home, TradeStatisticsActivity.class);
        // The totals appear only after the screen's load, so the pay count is awaited before any
        // other field is read.
        await(() -> "2".equals(text(stats, R.id.tv_payCount)));
        assertEquals("15.00", text(stats, R.id.tv_payAmt));
        assertEquals("1", text(stats, R.id.tv_refundCount));
        assertEquals("2.00", text(stats, R.id.tv_refundAmt));
        // The total is net: 15.00 paid minus the 2.00 refunded gives 13.00.
        assertEquals("￥13.00", text(stats, R.id.tv_totalAmt));
        assertEquals(2, channels(stats).getAdapter().getCount());
        // Shares come from pay amounts, not net ones: 10.00 of 15.00 is 66.67% and 5.00 of 15.00
        // is 33.33%.
        assertEquals("支付宝 10.00 66.67%", channel(stats, 0));
        assertEquals("微信支付 5.00 33.33%", channel(stats, 1));

        click(stats, R.id.print_btn);
        String today = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
        // Blank lines are collapsed, so the multi-line contains checks below match however the
        // receipt spaces its sections.
        String receipt = printed().replace("\n\n", "\n");
        assertTrue(receipt.contains("统计日期：" + today));
        assertTrue(receipt.contains("支付渠道：微信支付\n笔数：1\n消费金额：5.00元"));
        assertTrue(receipt.contains("合计消费金额：15.00元"));
        // Refunds are printed in their own per-channel section, separate from the payments.
        assertTrue(receipt.contains("退货渠道：支付宝\n笔数：1\n退款金额：2.00元"));
    }

    @Test
    public void chosenDayReplacesTheTotals() throws Exception {
        MainActivity home = login("op01", "123456");
        click(home, R.id.layout_statistics);
        TradeStatisticsActivity stats = follow(home, TradeStatisticsActivity.class);
        await(() -> "0".equals(text(stats, R.id.tv_payCount)));
        // The seeded data holds one 35.50 payment for yesterday, so this shows one payment and a
        // single channel row at 100%.
        click(stats, R.id.statistis_last_day);
        await(() -> "1".equals(text(stats, R.id.tv_payCount)));
        assertEquals("昨日收入", text(stats, R.id.tv_titleName));
        assertEquals("￥35.50", text(stats, R.id.tv_totalAmt));
        assertEquals("微信支付 35.50 100.00%", channel(stats, 0));
        // Today is tapped while yesterday loads again: today's totals come.
        stats.findViewById(R.id.statistis_last_day).performClick();
        click(stats, R.id.statistis_current_day);
        await(() -> "0".equals(text(stats, R.id.tv_payCount)));
        assertEquals("今日收入", text(stats, R.id.tv_titleName));
        // Today has no trades in this test, so the breakdown list is empty.
        assertEquals(0, channels(stats).getAdapter().getCount());
    }

    private static ListView channels(Activity a) {
        return (ListView) a.findViewById(R.id.statistic_list_view);
    }

    /** One breakdown row as shown: channel, amount and its share of the total. */
    private static String channel(Activity a, int row) {
        // Passing a null convertView makes the adapter build a fresh row view for the requested
        // position.
        android.view.View v = channels(a).getAdapter().getView(row, null, channels(a));
        return ((TextView) v.findViewById(R.id.channel)).getText() + " " + ((TextView) v.findViewById(R.id.amt)).getText()
                + " " + ((TextView) v.findViewById(R.id.amt_ratio)).getText();
    }
}
