/*
 * Checks the home pre-auth scan tile. The code is fed back through the shared scanned helper, and
 * the app either opens the detail of the matching frozen order or shows a not-found toast. The
 * seed order's number is read from the stub state before login.
 */
package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import cn.belbeno.paypos.activity.PreAuthOrderDetailActivity;

/** Job 17: the home pre-auth scan tile finds a frozen order by its code. */
public class PreAuthLookupTest extends AppTestBase {

    @Test
    public void scannedOrderCodeOpensTheFrozenOrder() throws Exception {
        // The first fundauth entry is the seed's frozen order of 500.00.
        String no = new JSONObject(stub("/stub/state")).getJSONArray("fundauth").getJSONObject(0).getString("out_request_no");
        MainActivity home = login("op01", "123456");
        click(home, R.id.layout_preAuth_scan);
        PreAuthActivityTest.scanned(home, no);
        PreAuthOrderDetailActivity detail = follow(home, PreAuthOrderDetailActivity.class);
        assertEquals(no, text(detail, R.id.tradedetail_order_id));
        assertEquals("￥500.00", text(detail, R.id.tradedetail_money));
        assertEquals("现场预授权-已冻结", text(detail, R.id.tradedetail_trade_status));
    }

    @Test
    public void unknownCodeSaysTheOrderIsNotThere() throws Exception {
        MainActivity home = login("op01", "123456");
        click(home, R.id.layout_preAuth_scan);
        // The stub holds no order with this number, so the lookup ends in the not-found toast.
        PreAuthActivityTest.scanned(home, "20240101000000000001");
        await(() -> "预授权订单不存在".equals(toast()));
    }
}
