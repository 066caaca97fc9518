/*
 * Drives the trade list screen. Payments are made first where a test needs them. The list is then
 * narrowed by begin date, channel, order number and status, and paged by scrolling to its footer.
 * Row counts leave out the footer, cells are read from freshly built row views, and each change is
 * awaited because the list fills from server replies. Two checks also wait half a second of real
 * time and idle the looper, to show that a late or repeated reply neither adds nor restores rows.
 */
package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import cn.belbeno.paypos.activity.TradeDetailActivity;
import cn.belbeno.paypos.activity.TradeQueryActivity;
import cn.belbeno.paypos.model.ChargeInfo;

/** Job 9: the trade list by date range, channel and order number, page by page, opening a trade. */
public class TradeQueryTest extends AppTestBase {

    @Test
    public void dateRangeListsTwoPagesAndOpensATrade() throws Exception {
        MainActivity home = login("op01", "123456");
        // Seven charges today, from 1.01 to 1.07, each with a code ending in its loop index.
        for (int i = 1; i <= 7; i++) pay(home, "1.0" + i, "28000000000000000" + i);
        click(home, R.id.layout_query);
        TradeQueryActivity query = follow(home, TradeQueryActivity.class);
        // The list opens on today's trades only, hence the seven new ones.
        await(() -> rows(query) == 7);
        pickBeginDate(query, 2);
        // Going two days back adds older seed trades. Eight rows under a load-more footer show
        // that only a first page came.
        await(() -> rows(query) == 8);
        assertEquals("加载更多数据", footer(query));
        scrollToEnd(query);
        // Scrolling stops at the footer once more before the page arrives: it comes once.
        ListView list = (ListView) query.findViewById(R.id.flow_list);
        // A second idle report while the page is loading must not fetch it again.
        query.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> rows(query) >= 9);
        // Real time lets a repeated request come back and idling delivers it, so the exact count
        // that follows would catch it.
        Thread.sleep(500);
        idle(10);
        assertEquals(9, rows(query));
        assertEquals("没有更多的数据可以显示", footer(query));
        // Row 8, the ninth, is the 10000-fen seed charge, shown as +100.00.
        assertEquals("+100.00", cell(query, 8, R.id.amt));
        list.performItemClick(list.getAdapter().getView(8, null, list), 8, 8);
        TradeDetailActivity detail = follow(query, TradeDetailActivity.class);
        // The opened detail is that same seed charge, matched by its receipt code.
        assertEquals(RefundLookupTest.receiptCode("10000"), text(detail, R.id.tradedetail_order_id));
    }

    @Test
    public void channelAndOrderNumberNarrowTheList() throws Exception {
        MainActivity home = login("op01", "123456");
        click(home, R.id.layout_query);
        TradeQueryActivity query = follow(home, TradeQueryActivity.class);
        pickBeginDate(query, 2);
        // No payments are made in this test, so two days back lists the two seed trades.
        await(() -> rows(query) == 2);
        click(query, R.id.tv_channel);
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.applytype_gv);
        // Choosing grid item 1 leaves one row, whose channel label is checked next.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        await(() -> rows(query) == 1);
        assertEquals("微信支付", cell(query, 0, R.id.channel));
        // The clear icon drops the channel filter, and both rows return.
        click(query, R.id.iv_channel);
        await(() -> rows(query) == 2);
        click(query, R.id.tv_channel);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        await(() -> rows(query) == 1);
        // A touch outside the dialog drops the channel, as its close button does.
        click(query, R.id.tv_channel);
        ShadowDialog.getLatestDialog().cancel();
        await(() -> rows(query) == 2);
        String code = RefundLookupTest.receiptCode("10000");
        // A full receipt code narrows the list to that one trade, shown after the order label.
        type(query, R.id.flow_order_id, code);
        click(query, R.id.flow_order_search);
        await(() -> rows(query) == 1 && ("订单号:" + code).equals(cell(query, 0, R.id.orderId)));
    }

    @Test
    public void statusPicksRefunds() throws Exception {
        MainActivity home = login("op01", "123456");
        ChargeInfo paid = pay(home, "3.00", "280000000000000021");
        // The 1.00 refund adds a second row, so today's list shows the payment and its refund.
        refund(home, paid, "1.00");
        click(home, R.id.layout_query);
        TradeQueryActivity query = follow(home, TradeQueryActivity.class);
        await(() -> rows(query) == 2);
        click(query, R.id.radio_refund);
        await(() -> rows(query) == 1);
        // Refund rows carry a minus sign.
        assertEquals("-1.00", cell(query, 0, R.id.amt));
        click(query, R.id.radio_all);
        await(() -> rows(query) == 2);
        // Refunds, then all again before the answer: only the last choice's rows show.
        query.findViewById(R.id.radio_refund).performClick();
        click(query, R.id.radio_all);
        await(() -> rows(query) >= 2);
        // Half a second lets a late refund-only answer arrive and idling delivers it; the count
        // must still be 2.
        Thread.sleep(500);
        idle(10);
        assertEquals(2, rows(query));
    }

    private static void pickBeginDate(Activity a, int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        click(a, R.id.flow_date);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar and updateDate both count months from 0, so the month passes through unchanged.
        d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Only the positive button applies the chosen date to the query.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    /** The user scrolls the list to its end (its last row: the footer cannot be selected) and lets go. */
    private static void scrollToEnd(TradeQueryActivity a) {
        ListView list = (ListView) a.findViewById(R.id.flow_list);
        // getCount includes the footer: with 8 rows the count is 9, and position 7, the last row,
        // is selected.
        list.setSelection(list.getCount() - 2);
        idle(100);
        // The idle scroll state is reported by calling the screen's listener directly, as when a
        // user's scroll comes to rest.
        a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static int rows(Activity a) {
        ListView list = (ListView) a.findViewById(R.id.flow_list);
        // With a footer added, the adapter counts it, so footers are subtracted to give the data
        // rows.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static String cell(Activity a, int row, int id) {
        ListView list = (ListView) a.findViewById(R.id.flow_list);
        // A new view is built for the row instead of reading one on screen, so rows out of view
        // can still be read.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static String footer(Activity a) {
        ListView list = (ListView) a.findViewById(R.id.flow_list);
        // The last adapter position is the footer, whose text says whether more pages remain.
        return cell(a, list.getAdapter().getCount() - 1, R.id.load_more_data_content);
    }
}
