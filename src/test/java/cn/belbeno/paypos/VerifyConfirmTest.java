/*
 * Covers confirming a verification order and the verify-check call beneath it. The first test
 * starts OrderConfirmActivity with a VerifyOrder and a code as extras, checks the shown fields,
 * confirms, and reads the stub server's state to see what the server received. The second test
 * calls AppActionImpl.queryVerifyOrder directly against canned replies and checks one failure and
 * one success.
 */
package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import cn.belbeno.paypos.action.AppActionImpl;
import cn.belbeno.paypos.activity.OrderConfirmActivity;
import cn.belbeno.paypos.activity.VerifyResultActivity;
import cn.belbeno.paypos.model.VerifyOrder;

public class VerifyConfirmTest extends AppTestBase {

    @Test
    public void orderPassedInIsShownAndConfirmedWithTheServer() throws Exception {
        MainActivity home = login("op01", "123456");
        VerifyOrder order = new VerifyOrder();
        order.setGoodsName("双人套餐");
        order.setAmount("98.00");
        order.setGoodsCount("1");
        order.setGoodsSpec("标准");
        order.setRemarks("周末可用");
        // Nothing in the app starts this screen (it is deprecated); its caller passes the order and the code.
        OrderConfirmActivity confirm = start(new Intent(home, OrderConfirmActivity.class).putExtra("verifyOrder", order)
                .putExtra("verifyCode", "880000000001"), OrderConfirmActivity.class);
        // The five fields are joined with spaces so that one assertion covers them all.
        assertEquals("双人套餐 98.00 1 标准 周末可用", text(confirm, R.id.order_name_text) + " " + text(confirm, R.id.order_amount_text)
                + " " + text(confirm, R.id.order_count_text) + " " + text(confirm, R.id.order_spec_text)
                + " " + text(confirm, R.id.order_desc_text));

        click(confirm, R.id.order_confirm);
        follow(confirm, VerifyResultActivity.class);
        // The confirm screen finishes itself once the result screen opens.
        assertTrue(confirm.isFinishing());
        JSONArray verified = new JSONObject(stub("/stub/state")).getJSONArray("verifyOrders");
        JSONObject first = verified.getJSONObject(0);
        // The device code sent is the same value that ResponseParserTest passes as imei at login.
        assertEquals("880000000001 a1b2c3d4e5f60718", first.getString("verifyCode") + " " + first.getString("deviceCode"));
        // The serial is generated per verification, so only its presence is checked.
        assertTrue(first.getString("verifySerial").length() > 0);
    }

    @Test
    public void replyWithoutResultFailsAndImmediateConfirmWithoutGoodsStillSucceeds() throws Exception {
        MainActivity home = login("op01", "123456");
        AppActionImpl action = new AppActionImpl(home);
        answer("/verify/check", "{}");
        // Reading the absent "result" key makes org.json throw "No value for result", and the
        // action reports that message after the 异常： prefix.
        assertEquals("异常：No value for result", failure(cb -> action.queryVerifyOrder(app.getUser(), "880000000001", "", "0", cb)));
        answer("/verify/check", "{\"result\":{\"code\":\"SUCCESS\"}}");
        // With a SUCCESS result and no goods fields, this call ("1" rather than "0" as last
        // argument) still succeeds, and the goods name is empty rather than null.
        assertEquals("", ((VerifyOrder) succeed(cb -> action.queryVerifyOrder(app.getUser(), "880000000001", "", "1", cb))).getGoodsName());
    }
}
