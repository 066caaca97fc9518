/*
 * Checks the verification records list. It opens on today's first page of five orders plus a
 * footer row, and a date chosen in the picker reloads it. Dragging to the end loads the next page,
 * a row opens its detail, and repeated scroll stops or search taps while a page is loading add
 * that page only once. The helpers open the screen, pick a day through the DatePickerDialog,
 * render the list as text and simulate a finger drag.
 */
package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import cn.belbeno.paypos.activity.VerifyActivity;
import cn.belbeno.paypos.activity.VerifyDetailActivity;

public class VerifyRecordsTest extends AppTestBase {

    @Test
    public void verifiedOrdersFromAChosenDayComePageByPageAndOneOpens() throws Exception {
        VerifyActivity records = openRecords();
        ListView list = (ListView) records.findViewById(R.id.record_list);
        // Pages hold five orders; the footer text says more data can be loaded.
        assertEquals("健身卡 奶茶券 电影票 午餐券 蛋糕券 |加载更多数据", rows(list));

        // From yesterday on: the seed's order verified yesterday comes as the second page.
        pickDay(records, 1);
        // Six entries means the chosen day's first page of five orders has replaced the list,
        // footer included.
        await(() -> list.getAdapter().getCount() == 6);
        // Dragging past the last row is what requests the next page.
        dragUp(list);
        await(() -> list.getCount() == 7);
        // The second page brought one order, and the footer now says there is nothing more.
        assertEquals("健身卡 奶茶券 电影票 午餐券 蛋糕券 洗车卡 |没有更多的数据可以显示", rows(list));

        // Position 5 is the sixth row, the order that came with the second page.
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
        VerifyDetailActivity detail = follow(records, VerifyDetailActivity.class);
        assertEquals("洗车卡 30.00 1 单次", text(detail, R.id.order_name_text) + " " + text(detail, R.id.order_amount_text)
                + " " + text(detail, R.id.order_count_text) + " " + text(detail, R.id.order_spec_text));
    }

    @Test
    public void aPastDayListsItsOwnOrdersEachPageOnce() throws Exception {
        VerifyActivity records = openRecords();
        ListView list = (ListView) records.findViewById(R.id.record_list);
        // Nothing was verified three days ago.
        pickDay(records, 3);
        // A day without orders leaves only the footer, already saying there is nothing more.
        await(() -> rows(list).equals("|没有更多的数据可以显示"));

        // Scrolling stops at the footer twice before the second page arrives: it comes once.
        pickDay(records, 1);
        await(() -> rows(list).endsWith("|加载更多数据"));
        // Scrolls the last order row, next to the footer, into place, so that a scroll stop counts
        // as reaching the end.
        list.setSelection(list.getCount() - 2);
        idle(100);
        // The fragment in verify_container is the list's scroll listener. Calling it directly
        // sends two stops before the first page request is answered.
        AbsListView.OnScrollListener fragment = (AbsListView.OnScrollListener) records.getSupportFragmentManager()
                .findFragmentById(R.id.verify_container);
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> list.getCount() >= 7);
        // The sleep and idle give a duplicate page time to arrive, so the assertion below would
        // catch it.
        Thread.sleep(500);
        idle(10);
        assertEquals("健身卡 奶茶券 电影票 午餐券 蛋糕券 洗车卡 |没有更多的数据可以显示", rows(list));

        // Search is tapped twice before the answer: the rows come once.
        records.findViewById(R.id.flow_order_search).performClick();
        // Search reloads from the first page, so the two pages shown before are replaced by five
        // rows and a footer offering more.
        click(records, R.id.flow_order_search);
        await(() -> list.getCount() >= 6);
        Thread.sleep(500);
        idle(10);
        assertEquals("健身卡 奶茶券 电影票 午餐券 蛋糕券 |加载更多数据", rows(list));
    }

    /** Logs in and opens the verify records, waiting for today's first page. */
    private VerifyActivity openRecords() throws Exception {
        MainActivity home = login("op01", "123456");
        click(home, R.id.layout_verify);
        VerifyActivity records = follow(home, VerifyActivity.class);
        ListView list = (ListView) records.findViewById(R.id.record_list);
        // Six entries are five orders plus the footer.
        await(() -> list.getCount() == 6);
        return records;
    }

    private static void pickDay(VerifyActivity records, int daysAgo) {
        click(records, R.id.flow_date);
        Calendar day = Calendar.getInstance();
        // Calendar.add crosses months and years: one day back from the first of a month gives the
        // previous month's last day.
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // Tapping the date field opens a DatePickerDialog, which is taken as the latest dialog
        // shown.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button confirms the day, and the idle lets the reload start.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /** The goods names of the rows as shown, then the footer's text. */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        // The loop stops one short because the last entry is the footer, not an order.
        for (int i = 0; i < list.getCount() - 1; i++) {
            sb.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.goodsName)).getText()).append(' ');
        }
        return sb.append('|').append(((TextView) list.getAdapter().getView(list.getCount() - 1, null, list)
                .findViewById(R.id.load_more_data_content)).getText()).toString();
    }

    /** A finger drags the list up to its end and lets go. */
    private static void dragUp(ListView list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // The finger goes down 10 px above the list's bottom edge.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, list.getHeight() - 10, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 100 ms apart, each 100 px higher than the last: from height-10 up to
            // height-1010.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, list.getHeight() - 10 - i * 100, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, list.getHeight() - 1010, 0));
        // The idle lets the release settle and the page request go out.
        idle(1000);
    }
}
