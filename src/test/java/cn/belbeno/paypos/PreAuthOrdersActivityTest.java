/*
 * Tests the pre-auth order list. Orders frozen today through AppActionImpl appear newest first,
 * eight to a page, and the next page loads once when scrolling reaches the footer. Picking an
 * earlier date widens the range to include the seed order from the day before. A request number
 * narrows the list to one order, which opens in the detail screen. freeze is static and
 * package-visible so other tests can create orders the same way.
 */
package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import cn.belbeno.paypos.action.AppActionImpl;
import cn.belbeno.paypos.activity.PreAuthOrderDetailActivity;
import cn.belbeno.paypos.activity.PreAuthOrdersActivity;

/** Job 15: the pre-auth list by date range and request number, page by page, opening an order. */
public class PreAuthOrdersActivityTest extends AppTestBase {

    @Test
    public void todaysOrdersComePageByPage() throws Exception {
        MainActivity home = login("op01", "123456");
        // Nine orders of 1 to 9 yuan: the first page shows eight, 9.00 down to 2.00, which leaves
        // 1.00 for page two.
        freeze(home, "1", "2", "3", "4", "5", "6", "7", "8", "9");
        PreAuthOrdersActivity list = openList(home);
        await(() -> rows(list).size() == 8);
        assertEquals(Arrays.asList("9.00", "8.00", "7.00", "6.00", "5.00", "4.00", "3.00", "2.00"), rows(list));
        assertEquals("加载更多数据", text(list, R.id.load_more_data_content));

        scrollToEnd(list);
        ListView lv = (ListView) list.findViewById(R.id.flow_list);
        // scrollToEnd has already reported one stop; this second stop comes before the page is
        // back and must not fetch the page again, so the list ends with 9 rows.
        list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // stopped again before the page is back
        await(() -> rows(list).size() >= 9);
        Thread.sleep(500); // a second answer for the page would be in by now
        idle(10);
        assertEquals(9, rows(list).size());
        assertEquals("1.00", rows(list).get(8)); // yesterday's seed order stays out of today's range
        // Once the last page is in, the footer text changes to say there is no more data.
        assertEquals("没有更多的数据可以显示", text(list, R.id.load_more_data_content));
    }

    @Test
    public void dateRangeAndRequestNumberNarrowTheListAndAnOrderOpens() throws Exception {
        String seedNo = new JSONObject(stub("/stub/state")).getJSONArray("fundauth").getJSONObject(0).getString("out_request_no");
        MainActivity home = login("op01", "123456");
        freeze(home, "20");
        PreAuthOrdersActivity list = openList(home);
        await(() -> rows(list).size() == 1);

        // A start date one day back brings in the seed order (500.00), which is listed after
        // today's 20.00.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        click(list, R.id.flow_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> rows(list).size() == 2);
        assertEquals(Arrays.asList("20.00", "500.00"), rows(list));

        // Searching by the seed's request number leaves only that order.
        type(list, R.id.flow_order_id, seedNo);
        click(list, R.id.flow_order_search);
        await(() -> rows(list).size() == 1);
        assertEquals("500.00", rows(list).get(0));

        ListView lv = (ListView) list.findViewById(R.id.flow_list);
        // Tapping the only row opens that order's detail.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        PreAuthOrderDetailActivity detail = follow(list, PreAuthOrderDetailActivity.class);
        assertEquals(seedNo, text(detail, R.id.tradedetail_order_id));
    }

    private PreAuthOrdersActivity openList(MainActivity home) throws Exception {
        click(home, R.id.layout_prefundOrder);
        return follow(home, PreAuthOrdersActivity.class);
    }

    /** Amounts shown in the list's rows, top to bottom. */
    private static List<String> rows(PreAuthOrdersActivity a) {
        ListView lv = (ListView) a.findViewById(R.id.flow_list);
        List<String> out = new ArrayList<>();
        // The footer rows are subtracted from the count, as in the detail log's rows.
        for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.amt)).getText().toString());
        }
        return out;
    }

    /** The operator scrolls the list down to its footer and lets go. */
    private static void scrollToEnd(PreAuthOrdersActivity a) {
        ListView lv = (ListView) a.findViewById(R.id.flow_list);
        // The adapter count includes the footer, so count − 2 selects the last data row with the
        // footer right after it; idling lets the layout settle before the stop is reported.
        lv.setSelection(lv.getAdapter().getCount() - 2);
        idle(100);
        a.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Freezes the given amounts (yuan) today through the app's own pre-auth call, one after another. */
    static void freeze(MainActivity home, String... amounts) throws Exception {
        // One AppActionImpl serves all the freezes, and each one completes before the next, so the
        // last amount given is the newest order.
        AppActionImpl action = new AppActionImpl(home);
        for (String amount : amounts) {
            succeed(cb -> action.freezePreAuth(home.getUser(), amount, PreAuthActivityTest.CODE, null, cb));
        }
    }
}
