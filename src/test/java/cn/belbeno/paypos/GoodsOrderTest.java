/*
 * Walks a goods order from manual code entry through the order list to payment, with op02 as the
 * login. Goods are added by bar code or goods code, repeated codes merge into one counted row, and
 * the list's counters, note and price dialogs change the order. Payment goes either through a
 * scanned code, ending on the result screen, or through a QR code the cashier shows. The stub's
 * state is read afterwards to check the amount in hundredths and the note.
 */
package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.belbeno.paypos.activity.BarCodeActivity;
import cn.belbeno.paypos.activity.CaptureActivity;
import cn.belbeno.paypos.activity.CodePayActivity;
import cn.belbeno.paypos.activity.PayResultActivity;
import cn.belbeno.paypos.activity.ShowCodeActivity;
import cn.belbeno.paypos.activity.SkuListActivity;
import cn.belbeno.paypos.model.Sku;

/** Job 7: a goods order (the seed company has a goods URL): goods typed in, counted, edited on the order list, paid. */
public class GoodsOrderTest extends PayTestBase {

    /**
     * Reaches manual entry by logging in, opening the cashier, picking the add-goods menu (which
     * starts the scan screen) and tapping its input button; each next() consumes one started
     * screen in order.
     */
    private BarCodeActivity goodsEntry() throws Exception {
        MainActivity home = login("op02", "654321");
        click(home, R.id.layout_codePay);
        CodePayActivity pay = open(next(home, CodePayActivity.class), CodePayActivity.class);
        shadow(pay).clickMenuItem(R.id.action_add_sku);
        CaptureActivity scanner = open(next(pay, CaptureActivity.class), CaptureActivity.class);
        click(scanner, R.id.btn_input);
        return open(next(scanner, BarCodeActivity.class), BarCodeActivity.class);
    }

    /**
     * The wait lets each lookup finish before the next code is typed, so the counts build up in
     * the order the codes are given.
     */
    private static void add(BarCodeActivity entry, String code) throws Exception {
        type(entry, R.id.et_code, code);
        click(entry, R.id.layout_btn_right);
        await(() -> text(entry, R.id.et_code).isEmpty());   // cleared once the good is added
    }

    /**
     * The dialog is read back as the latest one Robolectric recorded, so the tap must show a new
     * dialog or an older one is returned.
     */
    private static Dialog dialogAfterClick(SkuListActivity list, int id) {
        click(list, id);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void typedGoodsAreCountedEditedOnTheListAndPaidByScan() throws Exception {
        BarCodeActivity entry = goodsEntry();
        user().setPriceChange("2");   // settings: the order total may be changed
        saveUser();
        add(entry, "6901234567892");   // 矿泉水 2.00, by its bar code
        add(entry, "SKU002");          // 牛奶面包 6.50, by its goods code
        add(entry, "6901234567892");
        shadow(entry).clickMenuItem(R.id.action_pay);

        SkuListActivity list = open(next(entry, SkuListActivity.class), SkuListActivity.class);
        // Two waters and one bread: 2 × 2.00 + 6.50 = 10.50.
        assertEquals("3", text(list, R.id.tv_total_count));
        assertEquals("10.50", text(list, R.id.tv_total));
        ListView rows = (ListView) list.findViewById(R.id.sku_list);
        // The repeated bar code merged into the water row, so two codes give two rows.
        assertEquals(2, rows.getAdapter().getCount());
        View bread = row(rows, "SKU002");
        assertEquals("牛奶面包", ((TextView) bread.findViewById(R.id.name)).getText().toString());
        ((ViewGroup) bread.findViewById(R.id.counter)).getChildAt(2).performClick();   // + : two breads
        assertEquals("4", text(list, R.id.tv_total_count));
        // One more bread: 10.50 + 6.50 = 17.00.
        assertEquals("17.00", text(list, R.id.tv_total));
        // A row the list recycles for the other good reports that good.
        int water = "SKU001".equals(((Sku) rows.getAdapter().getItem(0)).getCode()) ? 0 : 1;
        // Passing the bread row as convertView makes the adapter rebind it to water; its + must
        // then add water, 17.00 + 2.00 = 19.00, whereas a counter still bound to bread would give
        // 23.50.
        View recycled = rows.getAdapter().getView(water, bread, rows);
        ((ViewGroup) recycled.findViewById(R.id.counter)).getChildAt(2).performClick();
        assertEquals("5", text(list, R.id.tv_total_count));
        assertEquals("19.00", text(list, R.id.tv_total));

        Dialog note = dialogAfterClick(list, R.id.layout_add_note);
        ((TextView) note.findViewById(R.id.note_edit)).setText("少冰");
        note.findViewById(R.id.dialog_button).performClick();
        // The saved note shows on the list and is later sent with the charge as MERCHANTPARA.
        assertEquals("少冰", text(list, R.id.note_text));
        dialogAfterClick(list, R.id.layout_price).findViewById(R.id.btn_right).performClick();   // left empty
        // Confirming the price dialog with nothing typed leaves the total at the goods' sum.
        assertEquals("19.00", text(list, R.id.tv_total));
        Dialog price = dialogAfterClick(list, R.id.layout_price);
        ((TextView) price.findViewById(R.id.et_input)).setText("16");
        price.findViewById(R.id.btn_right).performClick();
        // The changed total is shown just as typed, "16", without decimals.
        assertEquals("16", text(list, R.id.tv_total));

        // The order total of 16 is below the goods' sum of 19.00, so paying asks first; the right
        // button goes on to the scan.
        Dialog differs = dialogAfterClick(list, R.id.layout_cash_btn);
        assertEquals("当前订单总金额小于商品总金额，是否继续？", ((TextView) differs.findViewById(R.id.tv_message)).getText().toString());
        differs.findViewById(R.id.btn_right).performClick();
        scanQrCode(list, "130000000000000018");

        PayResultActivity result = open(next(list, PayResultActivity.class), PayResultActivity.class);
        assertTrue(text(result, R.id.pay_sucess_money).startsWith("16.00"));
        String state = stub("/stub/state");
        // AMT is in hundredths, so 16.00 is sent as "1600".
        assertTrue(state.contains("\"AMT\": \"1600\"") && state.contains("\"MERCHANTPARA\": \"少冰\""));
        assertEquals(null, app.getSkuMap());   // the paid goods are not carried into the next order
    }

    @Test
    public void goodsPaidByQrOrderTheirSumWithThePickedChannel() throws Exception {
        BarCodeActivity entry = goodsEntry();
        user().setPayWay("2");   // settings: the cashier shows the order's code
        saveUser();
        add(entry, "SKU002");
        shadow(entry).clickMenuItem(R.id.action_pay);
        SkuListActivity list = open(next(entry, SkuListActivity.class), SkuListActivity.class);
        click(list, R.id.layout_cash_btn);   // the total is the goods' sum: nothing to confirm
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.applytype_gv);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);   // 支付宝

        Intent shown = next(list, ShowCodeActivity.class);
        // The show-code screen gets the amount and channel as extras, and the stub records 6.50 as
        // AMT "650".
        assertEquals("6.50", shown.getStringExtra("money"));
        assertEquals("支付宝", shown.getStringExtra("bank"));
        assertTrue(stub("/stub/state").contains("\"AMT\": \"650\""));
        // The QR content ends with the stub's pay path for the screen's own out_trade_no, so the
        // code shown is bound to that trade.
        assertTrue(shown.getStringExtra("qr_code").endsWith("/stub/pay?code=" + shown.getStringExtra("out_trade_no")));
    }

    @Test
    public void blankOrUnknownGoodsAndPayingWithNoneShowTheAppsMessages() throws Exception {
        BarCodeActivity entry = goodsEntry();
        click(entry, R.id.layout_btn_right);
        // This is read without await, because the empty check answers at once.
        assertEquals("请输入商品码", toast());
        type(entry, R.id.et_code, "6900000000000");
        click(entry, R.id.layout_btn_right);
        // An unknown code needs the lookup's answer, so this toast is awaited.
        await(() -> "商品不存在".equals(toast()));
        shadow(entry).clickMenuItem(R.id.action_pay);
        assertEquals("商品未添加", toast());
        // Paying with no goods is refused on the entry screen, and no list screen is queued.
        assertNotStarted(entry, SkuListActivity.class);
    }

    /**
     * Searches only the rows the ListView has laid out, matching by the end of the code text so
     * any label before the code does not matter. A row that is not found fails with an
     * AssertionError.
     */
    private static View row(ListView rows, String code) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.code)).getText().toString().endsWith(code)) return row;
        }
        throw new AssertionError("no row " + code);
    }
}
