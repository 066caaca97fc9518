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

/**
 * Calls return nothing and report only through their Callback. The interface does not fix the
 * thread it runs on.
 */
public interface PayApi {

    void login(Map<String, String> map, Callback<User> callback);

    void queryPayResult(User user, String chargeCode, String opType, Callback<String> callback);

    void requestSmsCode(User user, String phone, Callback<String> callback);

    void queryTradeStatistics(User user, String guns, String STime, Callback<List<TradeStatistic>> callback);

    void querySku(User user, String guns, Callback<Sku> callback);
    /**
     * Here and in createChargeOrder the callback comes before skuList, unlike the other methods.
     * Keep this order when implementing or calling.
     */
    void createSkuOrder(User user, String guns, String price, String authCode, Callback<JSONObject> callback, List<Sku> skuList);

    void createChargeOrder(User user, String guns, String orderNo, String mobile, String fee, Callback<ChargeInfo> callback, List<Sku> skuList);
    void queryChargeList(User user, String guns, String param, String avatar, Integer pageNo, Integer pageSize, String time, String sort, Callback<List<ChargeInfo>> callback);

    /**
     * The only query that takes no User.
     */
    void queryChargeInfo(String guns, String orderNo, int type, Callback<ChargeInfo> callback);

    void queryVerifyOrder(User user, String guns, String orderId, String user_id, Callback<VerifyOrder> callback);

    /**
     * pageNo and PageSize are primitive int here, while the other paged queries take nullable
     * Integer.
     */
    void queryVerifyOrders(User user, String guns, String param, String avatar, String orderTime, int pageNo, int PageSize, Callback<List<VerifyOrder>> callback);

    void createGuestOrder(User user, String guns, String price, GuestInfo guestInfo, String sign, Callback<JSONObject> callback);

    void cancelPayment(User user, String guns, String orderId,Callback<JSONObject> callback);

    void queryPrefundOrder(User user, String guns, String orderId, String orderType, Callback<PrefundOrder> callback);

    void queryPrefundOrders(User user, String guns, String param, String avatar, Integer pageNo, Integer pageSize, String time, String sort, String orderType, String status, Callback<List<PrefundOrder>> callback);

    void unfreezeAmount(User user, String guns, String orderId, Callback<JSONObject> callback);

    void freezeAmount(User user, String guns, String orderId, String price, Callback<JSONObject> callback);

    void closeTrade(User user, String guns, String orderId, Callback<JSONObject> callback);

    void refundOrder(User user, String guns, String orderId, String fee, Callback<String> callback);

    /**
     * Callback<Void>: onSuccess can only receive null.
     */
    void logout(String busiId, String loginName, Callback<Void> callback);

    void unbindDevice(String loginName, String password, String newPassword, Callback<Void> callback);
}
