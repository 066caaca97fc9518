/*
 * Feeds hand-written gateway JSON to ResponseParser and checks the models that come out. Wherever
 * the gateway may send a list either as an array or as a single object, both forms must give a
 * list, and a missing list gives an empty one. The last test logs in through AppActionImpl against
 * the stub server and checks the failure text from freezePreAuth. Fixtures use single quotes for
 * readability, and json() turns them into double quotes; answer() waits for a Callback and returns
 * what it received.
 */
package cn.belbeno.paypos.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import cn.belbeno.paypos.AppTestBase;
import cn.belbeno.paypos.action.AppActionImpl;
import cn.belbeno.paypos.action.Callback;
import cn.belbeno.paypos.action.PayApi;
import cn.belbeno.paypos.model.ChargeInfo;
import cn.belbeno.paypos.model.PayChannel;
import cn.belbeno.paypos.model.PrefundOrder;
import cn.belbeno.paypos.model.TradeStatistic;
import cn.belbeno.paypos.model.User;

/** How gateway answers become the app's models, and how the fund gateway's channel refusal reaches the failure callback. */
public class ResponseParserTest extends AppTestBase {

    /**
     * The user fragment is left unclosed, so each test appends its own channels part and the
     * closing brace.
     */
    private static final String USER = "{'user':{'id':1,'loginName':'op01','name':'收银员一','teType':5,"
            + "'company':{'code':'100001','name':'演示商户'}},'remote':{'busiKey':'k1'}";
    private static final String ALIPAY = "{'id':'21','busiId':'10','sortNo':'1','channel':{'id':'1','paymentName':'支付宝','paymentType':'1'}}";
    private static final String WECHAT = "{'id':'22','busiId':'10','sortNo':'2','channel':{'id':'2','paymentName':'微信支付','paymentType':'2'}}";

    @Test
    public void userTakesChannelsAsArrayOrSingleObject() throws Exception {
        // The array form: both channels are kept, in order.
        User many = ResponseParser.parseUser(new JSONObject(json(USER + ",'channels':[" + ALIPAY + "," + WECHAT + "]}")));
        // The code comes from company.code, the key from remote.busiKey, and opName from the
        // user's name.
        assertEquals("100001", many.getCode());
        assertEquals("k1", many.getKey());
        assertEquals("收银员一", many.getOpName());
        assertEquals(2, many.getChannels().size());
        PayChannel wechat = many.getChannels().get(1);
        // ID is the outer id and PAY_CHANNEL_ID the nested channel's id; name and type come from
        // the nested channel.
        assertEquals("22 2 微信支付 2", wechat.getID() + " " + wechat.getPAY_CHANNEL_ID() + " " + wechat.getPAYMENT_NAME() + " " + wechat.getPAYMENT_TYPE());

        // The single-object form gives a one-element list.
        User one = ResponseParser.parseUser(new JSONObject(json(USER + ",'channels':" + ALIPAY + "}")));
        assertEquals(1, one.getChannels().size());
        PayChannel alipay = one.getChannels().get(0);
        assertEquals("21 1 支付宝 1", alipay.getID() + " " + alipay.getPAY_CHANNEL_ID() + " " + alipay.getPAYMENT_NAME() + " " + alipay.getPAYMENT_TYPE());

        // With no channels key the list is empty rather than null.
        assertTrue(ResponseParser.parseUser(new JSONObject(json(USER + "}"))).getChannels().isEmpty());
    }

    @Test
    public void chargeTakesFundBillsAsArrayOrSingleObject() throws Exception {
        String twoBills = "{'TRADEFUNDBILL':[{'FUND_CHANNEL':'10','AMOUNT':'8.00'},{'FUND_CHANNEL':'00','AMOUNT':'2.00'}]}";
        // STATE 4 with a SUCCESS code parses, and the trade number is taken from the ali section.
        ChargeInfo refundable = ResponseParser.parseChargeQuery(json("{'QUERY_RESP':{'RESULT':{'CODE':'SUCCESS'},'STATE':'4',"
                + "'AMT':'1000','FUND_BILL_LIST':" + twoBills + ",'ali':{'trade_no':'2088001'}}}"));
        assertEquals("2088001", refundable.getTrade_no());
        assertEquals(2, refundable.getTradeFundBills().size());
        // The parser turns FUND_CHANNEL codes into display names, so the 00 bill reads 支付宝红包 here
        // and a 10 bill reads 支付宝余额 below.
        assertEquals("支付宝红包 2.00", refundable.getTradeFundBills().get(1).getFund_channel() + " " + refundable.getTradeFundBills().get(1).getAmount());
        // a charge still waiting for the customer (STATE 0) is no charge to show or refund
        assertNull(ResponseParser.parseChargeQuery(json("{'QUERY_RESP':{'STATE':'0','FUND_BILL_LIST':" + twoBills + "}}")));

        // charges, FUND_BILL_LIST and TRADEFUNDBILL are each single objects here, so every nesting
        // level must accept that form.
        List<ChargeInfo> listed = ResponseParser.parseCharges(json("{'ServiceResult':{'RESULT':{'CODE':'SUCCESS'},"
                + "'charges':{'AMT':'1000','STATE':'1','FUND_BILL_LIST':{'TRADEFUNDBILL':{'FUND_CHANNEL':'10','AMOUNT':'10.00'}},"
                + "'WEIXIN_CHARGE':{'transaction_id':'4200001'}}}}"));
        assertEquals(1, listed.size());
        // Without an ali section, the trade number comes from WEIXIN_CHARGE.transaction_id.
        assertEquals("4200001", listed.get(0).getTrade_no());
        assertEquals("支付宝余额 10.00", listed.get(0).getTradeFundBills().get(0).getFund_channel() + " " + listed.get(0).getTradeFundBills().get(0).getAmount());
    }

    @Test
    public void prefundOrdersAndStatisticsTakeListAsArrayOrSingleObject() throws Exception {
        // Amounts are in cents and times are fourteen digits: 50000 becomes 500.00, 12345 becomes
        // 123.45, and begin_time is reformatted with dashes, spaces and colons.
        String first = "{'total_fee':'50000','restAmount':'12345','begin_time':'20240501083005','end_time':'20240501083006','out_request_no':'A1'}";
        String second = "{'total_fee':'1','begin_time':'20240502090000','end_time':'20240502090001','out_request_no':'A2'}";
        List<PrefundOrder> two = ResponseParser.parsePrefundOrders(json("{'data':{'list':[" + first + "," + second + "]}}"));
        assertEquals(2, two.size());
        assertEquals("500.00 123.45 2024-05-01 08:30:05", two.get(0).getAmount() + " " + two.get(0).getRestAmount() + " " + two.get(0).getBeginTime());
        // 1 cent becomes 0.01, and the missing restAmount does not stop parsing.
        assertEquals("A2 0.01", two.get(1).getOutRequestNo() + " " + two.get(1).getAmount());
        // A single list object still gives a list.
        assertEquals("A1", ResponseParser.parsePrefundOrders(json("{'data':{'list':" + first + "}}")).get(0).getOutRequestNo());
        // an order with an unreadable time ends the list there; the ones before it stay
        assertEquals(1, ResponseParser.parsePrefundOrders(json("{'data':{'list':[" + first + ",{'begin_time':'2024-05-02'}]}}")).size());

        // PAY_AMT values such as 11200 are in the same cent units.
        String alipay = "{'CHANNEL_TYPE':'1','PAY_AMT':'11200','PAY_COUNT':'2','REFUND_AMT':'0','REFUND_COUNT':'0'}";
        String wechat = "{'CHANNEL_TYPE':'2','PAY_AMT':'3550','PAY_COUNT':'1','REFUND_AMT':'500','REFUND_COUNT':'1'}";
        List<TradeStatistic> stats = ResponseParser.parseTradeStatistics(json("{'TRADE_STATISTIC_RESPONSE':{'STATISTIC_LIST':[" + alipay + "," + wechat + "]}}"));
        assertEquals(2, stats.size());
        TradeStatistic w = stats.get(1);
        // Statistics keep their values as sent: 3550 stays 3550 with no cent conversion, unlike
        // prefund orders.
        assertEquals("2 3550 1 500 1", w.getChannel_type() + " " + w.getPay_amt() + " " + w.getPay_count() + " " + w.getRefund_amt() + " " + w.getRefund_count());
        // A single STATISTIC_LIST object gives a one-element list.
        assertEquals("1", ResponseParser.parseTradeStatistics(json("{'TRADE_STATISTIC_RESPONSE':{'STATISTIC_LIST':" + alipay + "}}")).get(0).getChannel_type());
    }

    @Test
    public void fundGatewaysChannelRefusalReachesTheFailureCallbackInWords() throws Exception {
        PayApi api = new AppActionImpl(app);
        Map<String, String> params = new HashMap<>();
        params.put("username", "op01");
        params.put("password", "123456");
        params.put("imei", "a1b2c3d4e5f60718");
        // These are the login form's parameters; the imei is the device code the stub expects
        // elsewhere.
        params.put("appVer", "1");
        // A real login against the stub supplies the user whose key the next call needs.
        final User user = (User) answer(cb -> api.login(params, cb));
        // The stub cannot recognise the payment code 123; its refusal reaches onFailure, and
        // answer joins the failure code and message with a space.
        assertEquals("ACTION_FAILED 不支持此支付渠道: 无法识别的付款码", answer(cb -> api.freezePreAuth(user, "1.00", "123", null, cb)));
    }

    private static String json(String singleQuoted) {
        // No escaping is done, so fixture text must not contain apostrophes of its own.
        return singleQuoted.replace('\'', '"');
    }

    /** What the callback got: the result, or "code message" on failure. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object answer(Consumer<Callback> call) throws Exception {
        // The array is a holder the callback can write into from inside the anonymous class.
        final Object[] got = new Object[1];
        call.accept(new Callback() {
            // A null success result becomes "success", so that await still sees the callback has
            // fired.
            @Override public void onSuccess(Object t) { got[0] = t == null ? "success" : t; }
            @Override public void onFailure(String code, String msg) { got[0] = code + " " + msg; }
        });
        // Blocks until either callback method has stored a value.
        await(() -> got[0] != null);
        return got[0];
    }
}
