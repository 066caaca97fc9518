/*
 * Declares the payment operations the app calls; each takes its inputs plus a Callback that
 * receives either the typed result or a failure code and message instead of a return value. Most
 * operations take a User as their first argument, and login hands a User to its callback, while
 * queryChargeInfo, logout and resetPassword identify the caller through other parameters. Amounts,
 * times and most codes pass as plain strings.
 */
package cn.belbeno.paypos.action;

import cn.belbeno.paypos.model.ChargeInfo;
import cn.belbeno.paypos.model.GuestInfo;
import cn.belbeno.paypos.model.PrefundOrder;
import cn.belbeno.paypos.model.Sku;
import cn.belbeno.paypos.model.TradeStatistic;
import cn.belbeno.paypos.model.User;
import cn.belbeno.paypos.model.VerifyOrder;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface PayApi {

    void login(Map<String, String> params, Callback<User> callback);

    void cancelTrade(User user, String chargeCode, String opType, Callback<String> callback);

    void authorizeRefund(User user, String params, Callback<String> callback);

    void queryTradeStatistics(User user, String querySTime, String queryETime, Callback<List<TradeStatistic>> callback);

    void querySku(User user, String sku, Callback<Sku> callback);
    /**
     * Unlike most methods here, the callback comes before the trailing skuList, so positional
     * callers must keep that order.
     */
    void createSkuOrder(User user, String totalFee, String channelType, String merchantParam, Callback<JSONObject> callback, List<Sku> skuList);

    /**
     * Same ordering as createSkuOrder: callback first, then skuList last.
     */
    void createChargeOrder(User user, String totalFee, String dynamicId, String merchantParam, String outOrderNo, Callback<ChargeInfo> callback, List<Sku> skuList);
    /**
     * The paging values are boxed Integer and may therefore be null; every other filter is a
     * string.
     */
    void queryChargeList(User user, String querySTime, String queryETime, String tradeStatus, Integer pageNum, Integer pageSize, String chargeCode, String channelType, Callback<List<ChargeInfo>> callback);

    /**
     * Takes no User; the charge is picked out by chargeCode together with busiCode and the int
     * serType.
     */
    void queryChargeInfo(String chargeCode, String busiCode, int serType, Callback<ChargeInfo> callback);

    void queryVerifyOrder(User user, String verifyCode, String serial, String immediately, Callback<VerifyOrder> callback);

    /**
     * pageNum and pageSize are primitive int here, while the other paged queries take nullable
     * Integer.
     */
    void queryVerifyOrders(User user, String verifyCode, String startTime, String endTime, String serial, int pageNum, int pageSize, Callback<List<VerifyOrder>> callback);

    void createGuestOrder(User user, String amount, String channelType, GuestInfo guestInfo, String merchantParam, Callback<JSONObject> callback);

    void unfreezePreAuth(User user, String originFreezeNo, String cancelTotalFee,Callback<JSONObject> callback);

    /**
     * freezePreAuth is the only pre-auth call with a typed PrefundOrder result; unfreeze, pay,
     * refund and SMS calls hand back a raw JSONObject, and pay and refund address the hold by
     * freezeNo.
     */
    void freezePreAuth(User user, String amount, String authCode, String outOrderNo, Callback<PrefundOrder> callback);

    void queryPrefundOrders(User user, String querySTime, String queryETime, String tradeStatus, Integer pageNum, Integer pageSize, String outRequestNo, String orderNo, String channelType, String operationType, Callback<List<PrefundOrder>> callback);

    void payPreAuth(User user, String freezeNo, String payAmount, Callback<JSONObject> callback);

    void sendPreAuthSms(User user, String mobile, String contents, String outRequestNo, Callback<JSONObject> callback);

    void refundPreAuth(User user, String freezeNo, String refundAmount, Callback<JSONObject> callback);

    void refundOrder(User user, String chargeCode, String refundAmt, String opType, Callback<String> callback);

    /**
     * Both logout and resetPassword use Callback<Void>, so onSuccess carries only completion and
     * no usable value.
     */
    void logout(String busiId, String loginName, Callback<Void> callback);

    void resetPassword(String loginName, String password, String newPassword, Callback<Void> callback);
}
