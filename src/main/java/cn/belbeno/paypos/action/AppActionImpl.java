/*
 * Implements the PayApi operations of a point-of-sale client by turning each call into one
 * asynchronous Volley request to the payment gateway and reporting the outcome through the
 * supplied Callback. Most methods fill a model object, serialize it with Gson and sign it with an
 * MD5 built from a millisecond nonce, the user's key and the whitespace-stripped JSON, putting
 * that signature in the URL. Login, logout, password reset, refund authorization and the charge
 * queries send unsigned requests instead. Every request goes through the NetworkHelper singleton
 * obtained from the stored Context. Each response listener maps the gateway's success flags to
 * onSuccess, or to onFailure with ACTION_FAILED, ACTION_ERROR or SERVER_ERROR, and the User
 * supplies the merchant code, login name, device IMEI and signing keys shared by all calls.
 */
package cn.belbeno.paypos.action;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.belbeno.paypos.KApplication;
import cn.belbeno.paypos.codes.OrderType;
import cn.belbeno.paypos.model.ChargeInfo;
import cn.belbeno.paypos.model.CreateRequest;
import cn.belbeno.paypos.model.FreezeRequest;
import cn.belbeno.paypos.model.Goods;
import cn.belbeno.paypos.model.GuestInfo;
import cn.belbeno.paypos.model.Order;
import cn.belbeno.paypos.model.PayRequest;
import cn.belbeno.paypos.model.PrefundOrder;
import cn.belbeno.paypos.model.QueryRequest;
import cn.belbeno.paypos.model.Refund;
import cn.belbeno.paypos.model.RefundRequest;
import cn.belbeno.paypos.model.SendSmsRequest;
import cn.belbeno.paypos.model.ServiceResult;
import cn.belbeno.paypos.model.Sku;
import cn.belbeno.paypos.model.TradeStatistic;
import cn.belbeno.paypos.model.UnfreezeRequest;
import cn.belbeno.paypos.model.User;
import cn.belbeno.paypos.model.VerifyOrder;
import cn.belbeno.paypos.util.CommonUtils;
import cn.belbeno.paypos.util.DateUtils;
import cn.belbeno.paypos.util.JsonParamRequest;
import cn.belbeno.paypos.util.LoadingJsonObjectRequest;
import cn.belbeno.paypos.util.NetworkHelper;
import cn.belbeno.paypos.util.ResponseParser;
import cn.belbeno.paypos.util.StringBodyRequest;
import cn.belbeno.paypos.util.TextUtil;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state of its own: each method builds a fresh request object and fresh
 * anonymous listeners, so one call's data never leaks into another's handler. The only shared
 * state touched is the application-wide SKU map, which the order methods clear.
 */
public class AppActionImpl implements PayApi {
    /**
     * Used only to look up the NetworkHelper singleton when each request is queued.
     */
    private Context context;
    /**
     * Scale factor from yuan strings to integer fen for the pre-authorization requests. For
     * example, "12.34" multiplied by HUNDRED is 1234.00, whose intValue is 1234.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    public AppActionImpl(Context context) {
        this.context = context;
    }

    /**
     * Posts the credential map as request parameters. It succeeds only when the reply has success
     * equal to "true" and contains a user object, in which case ResponseParser builds the User
     * from the whole reply. A false flag reports the server's message as ACTION_FAILED, any
     * exception thrown while parsing becomes ACTION_ERROR, and transport errors map to
     * SERVER_ERROR with a fixed message.
     */
    @Override
    public void login(Map<String, String> params, final Callback<User> callback) {
        JsonParamRequest request = new JsonParamRequest("https://www.pay-gateway.example/posOpen/login?_type=ajax", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("paypos", response.toString());
                try {
                    // optJSONObject yields null rather than throwing when user is absent, so such
                    // a reply falls to the failure branch even if success is true.
                    JSONObject userObj = response.optJSONObject("user");
                    // optString returns the flag as text, so both a JSON boolean true and the
                    // string "true" compare equal here.
                    String state = response.optString("success");

                    if ("true".equals(state) && userObj != null) {
                        User user = ResponseParser.parseUser(response);

                        if (callback != null) {
                            callback.onSuccess(user);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure("ACTION_FAILED", response.optString("message"));
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure("ACTION_ERROR", e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errMsg = error.getMessage();
                if (callback != null) {
                    callback.onFailure("SERVER_ERROR", "服务异常，请重试");
                }
            }
        }, params);
        // Gives login a single attempt with a 100000 ms timeout. Zero retries and a backoff
        // multiplier of 1.0 mean a slow server is waited on rather than sent the login a second
        // time.
        request.setRetryPolicy(new DefaultRetryPolicy(100000, 0, 1.0F));
        NetworkHelper.getInstance(context).sendRequest(request, 1, "loginReq");
    }

    /**
     * Sends busiId and loginName as GET query parameters exactly as passed, with no signature.
     * Success equal to "true" calls onSuccess with null because there is no payload. Text that
     * does not parse as JSON reports SERVER_ERROR with a fixed message rather than the parser's
     * message.
     */
    @Override
    public void logout(String busiId, String loginName, final Callback<Void> callback) {
        String logout_url = "https://www.pay-gateway.example/posOpen/logout?busiId=" + busiId + "&loginName=" + loginName;
        StringBodyRequest request = new StringBodyRequest(Request.Method.GET, logout_url
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("paypos", response);
                try {
                    // The response arrives as raw text, so malformed JSON throws here and goes to
                    // the catch below.
                    JSONObject obj = new JSONObject(response);
                    String state = obj.optString("success");
                    if ("true".equals(state)) {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure("ACTION_FAILED", obj.optString("message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure("SERVER_ERROR", "退出异常，请重试");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFailure("SERVER_ERROR", "服务异常，请重试");
                }
            }
        });
        NetworkHelper.getInstance(context).sendRequest(request, 1, "logoutReq");
    }


    /**
     * Posts the old and new passwords with the login name as form parameters. The outcome depends
     * only on the success flag, and the reply carries no payload, so onSuccess receives null.
     */
    @Override
    public void resetPassword(String loginName, String password, String newPassword, final Callback<Void> callback) {
        Map<String, String> params = new HashMap<String, String>();
        // The login name travels under the parameter name username.
        params.put("username", loginName);
        params.put("newPassword", newPassword);
        params.put("password", password);
        JsonParamRequest request = new JsonParamRequest("https://www.pay-gateway.example/posOpen/reset", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("paypos", response.toString());
                String state = response.optString("success");
                if ("true".equals(state)) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure("ACTION_FAILED", response.optString("message"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFailure("SERVER_ERROR", "服务异常，请重试");
                }
            }
        }, params);
        NetworkHelper.getInstance(context).sendRequest(request, 1, "resetReq");
    }


    /**
     * Creates a prepaid charge order for a scanned payment code. The Order is filled from the User
     * and the arguments, optionally given goods lines from skuList, then serialized, signed and
     * posted to preOrder. When ORDER_RESP.RESULT.CODE is SUCCESS, ResponseParser builds the
     * ChargeInfo from the full reply before onSuccess is called.
     */
    @Override
    public void createChargeOrder(User user, String totalFee, String dynamicId, String merchantParam, String outOrderNo,
                                  final Callback<ChargeInfo> callback, List<Sku> skuList) {
        String operatorId = user.getLoginName();
        String busiId = user.getCode();
        Order order = new Order();
        // Channel type "0" and dynamic id type "1" are fixed here. createSkuOrder takes its
        // channel type from the caller instead.
        order.setChannelType("0");
        order.setDynamicId(dynamicId);
        order.setDynamicIdType("1");
        order.setAmt(totalFee);
        order.setBusiId(busiId);
        order.setDevId(user.getImei());
        order.setOperId(operatorId);
        Date now = new Date();
        // The caller's outOrderNo becomes the charge code when it is non-empty. Otherwise the code
        // is the current epoch milliseconds followed by a random number from 0 to 999 without zero
        // padding: a time of 5000 with a draw of 42 gives "500042", while a draw of 7 gives
        // "50007". The same pattern generates out numbers elsewhere in this class.
        if (TextUtils.isEmpty(outOrderNo)) {
            order.setChargeCode(String.valueOf(now.getTime()) + String.valueOf((int) (Math.random() * 1000)));
        } else {
            order.setChargeCode(outOrderNo);
        }
        // REGISTER_ID is set only when the user has a non-blank register id; otherwise the field
        // stays unset on the Order.
        if (TextUtil.isNotBlank(user.getRegisterId())) {
            order.setREGISTER_ID(user.getRegisterId());
        }
        order.setMerchantPara(merchantParam);
        // Each Sku becomes one Goods entry. Its code fills both class and id, its name fills both
        // name and subject, its quantity is turned into text, and its list price string is copied
        // unchanged. A null or empty list leaves goods unset and leaves the application SKU map
        // untouched.
        if (skuList != null && !skuList.isEmpty()) {
            List<Goods> goodsList = new ArrayList<Goods>();
            for (Sku sku : skuList) {
                Goods goods = new Goods();
                goods.setGoodName(sku.getName());
                goods.setGoodClass(sku.getCode());
                goods.setGoodquantity(String.valueOf(sku.getQuantity()));
                goods.setGoodSubject(sku.getName());
                goods.setGoodId(sku.getCode());
                goods.setGoodPrice(sku.getListPrice());
                goods.setGoodshowurl("WWW.PAY-GATEWAY.EXAMPLE");
                goodsList.add(goods);
            }
            order.setGoods(goodsList);

            // The application-wide SKU map is reset only after the goods list has been built from
            // skuList.
            KApplication.getInstance().setSkuMap(null);
        }

        try {
            Gson gson = new Gson();
            String json = gson.toJson(order);
            // Signing uses the text with every whitespace character removed. Gson's default output
            // is already compact, so this only changes whitespace inside values. A goods name
            // "Green Tea" is signed as "GreenTea", while the request body still carries "Green
            // Tea".
            String jsonData = json.replaceAll("\\s", "");
            long nonce_str = System.currentTimeMillis();
            Log.d("paypos", jsonData);
            // The signature is md5(nonce + key + stripped JSON), followed by a colon and the
            // nonce. With nonce 123, key "k" and data {"a":"b"}, the sign parameter is the MD5 of
            // 123k{"a":"b"} followed by ":123". Because the nonce is the current time, identical
            // orders still get different signatures.
            String reqSign = CommonUtils.md5(nonce_str + user.getKey() + jsonData) + ":" + nonce_str;
            String prepaid_url = "https://www.pay-gateway.example/openGateway/openService/preOrder?_type=json&sign=" + reqSign;
            StringBodyRequest request = new StringBodyRequest(Request.Method.POST, prepaid_url, "xml",  json
                    , new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("paypos", response);
                    try {
                        JSONObject obj = new JSONObject(response);
                        // getJSONObject throws when either ORDER_RESP or RESULT is missing, and
                        // the catch below reports that as ACTION_ERROR. A present RESULT with any
                        // CODE other than SUCCESS reports its INFO text.
                        JSONObject result = obj.getJSONObject("ORDER_RESP").getJSONObject("RESULT");
                        if (result != null && "SUCCESS".equals(result.optString("CODE"))) {
                            ChargeInfo info = ResponseParser.parseChargeOrder(response);
                            // The state is set to "1" locally whatever parseChargeOrder read, so
                            // callers see every successful pre-order with state "1".
                            info.setSTATE("1");
                            if (callback != null) {
                                callback.onSuccess(info);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure("ACTION_FAILED", result.optString("INFO"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure("ACTION_ERROR", e.getMessage());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        callback.onFailure("SERVER_ERROR", "服务异常，请重试");
                    }
                }
            });
            NetworkHelper.getInstance(context).sendRequest(request, 1, "prepaidReq");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places a goods order with a caller-chosen channel type and charge type "1", always
     * generating its own charge code. It is signed the same way as createChargeOrder but posted to
     * the order endpoint through LoadingJsonObjectRequest. The listener therefore receives parsed
     * JSON and hands the whole ORDER_RESP object to onSuccess rather than a parsed model.
     */
    @Override
    public void createSkuOrder(User user, String totalFee, String channelType, String merchantParam
            , final Callback<JSONObject> callback, List<Sku> skuList) {
        String operatorId = user.getLoginName();
        String busiId = user.getCode();
        String deviceId = user.getImei();

        Order order = new Order();
        order.setAmt(totalFee);
        order.setBusiId(busiId);
        order.setChannelType(channelType);
        order.setDevId(deviceId);
        order.setOperId(operatorId);
        // There is no outOrderNo parameter here, so the charge code is always the millisecond time
        // plus an unpadded random number from 0 to 999.
        order.setChargeCode(String.valueOf(System.currentTimeMillis()) + String.valueOf((int) (Math.random() * 1000)));
        if (TextUtil.isNotBlank(user.getRegisterId())) {
            order.setREGISTER_ID(user.getRegisterId());
        }
        order.setChargeType("1");
        order.setMerchantPara(merchantParam);
        // Uses the same Sku-to-Goods field mapping as createChargeOrder, including clearing the
        // application SKU map only when goods were built.
        if (skuList != null && !skuList.isEmpty()) {
            List<Goods> goodsList = new ArrayList<Goods>();
            for (Sku sku : skuList) {
                Goods goods = new Goods();
                goods.setGoodName(sku.getName());
                goods.setGoodClass(sku.getCode());
                goods.setGoodquantity(String.valueOf(sku.getQuantity()));
                goods.setGoodSubject(sku.getName());
                goods.setGoodId(sku.getCode());
                goods.setGoodPrice(sku.getListPrice());
                goods.setGoodshowurl("WWW.PAY-GATEWAY.EXAMPLE");
                goodsList.add(goods);
            }
            order.setGoods(goodsList);

            KApplication.getInstance().setSkuMap(null);
        }
        try {
            Gson gson = new Gson();
            String json = gson.toJson(order);
            String jsonData = json.replaceAll("\\s", "");
            Log.d("paypos", jsonData);
            long initTime = System.currentTimeMillis();
            // The nonce here is named initTime but plays the same role: md5(time + key + stripped
            // JSON), then a colon and the time.
            String sign = CommonUtils.md5(initTime + user.getKey() + jsonData) + ":" + initTime;
            Log.d("paypos", sign);
            String order_url = "https://www.pay-gateway.example/openGateway/openService/order?_type=json&sign=" + sign;
            LoadingJsonObjectRequest request = new LoadingJsonObjectRequest(Request.Method.POST, order_url, json
                    , new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("paypos", response.toString());
                    // optJSONObject is used at both levels, so a missing ORDER_RESP or RESULT
                    // becomes ACTION_FAILED with a fixed message rather than an exception.
                    JSONObject orderResp = response.optJSONObject("ORDER_RESP");
                    if (orderResp != null) {
                        JSONObject result = orderResp.optJSONObject("RESULT");
                        if (result != null && "SUCCESS".equals(result.optString("CODE"))) {
                            if (callback != null) {
                                callback.onSuccess(orderResp);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure("ACTION_FAILED", result != null ? result.optString("INFO") : "服务异常");
                            }
                        }
                    } else if (callback != null) {
                        callback.onFailure("ACTION_FAILED", "服务异常");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        callback.onFailure("ACTION_ERROR", "服务异常");
                    }
                }
            });
            NetworkHelper.getInstance(context).sendRequest(request, 1, "prepaidReq");
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure("SERVER_ERROR", e.getMessage());
            }
        }
    }


    /**
     * Lists charges through an unsigned GET query string. Charge code, trade status and channel
     * type are added only when non-blank, user fields only when a user is given, and page number
     * and size only when non-null. beginDate and endDate are always appended, so a null date
     * becomes the text null. For example, chargeCode C1, user op with code B1, channel 0, dates S
     * and E and no paging give
     * &chargeCode=C1&userId=op&busiCode=B1&channelType=0&beginDate=S&endDate=E.
     */
    @Override
    public void queryChargeList(User user, String querySTime, String queryETime, String tradeStatus
            , Integer pageNum, Integer pageSize, String chargeCode, String channelType
            , final Callback<List<ChargeInfo>> callback) {
        // Every fragment starts with &, which fits because the base URL already has _type=json as
        // its first parameter.
        StringBuffer strBuilder = new StringBuffer();
        if (TextUtil.isNotBlank(chargeCode)) {
            strBuilder.append("&chargeCode=").append(chargeCode);
        }
        if (user != null) {
            // userId and busiCode come from the same User fields that the signed methods send as
            // operator id and busi id.
            strBuilder.append("&userId=").append(user.getLoginName()).append("&busiCode=").append(user.getCode());
        }
        if (TextUtil.isNotBlank(tradeStatus)) {
            strBuilder.append("&states=").append(tradeStatus);
        }
        if (TextUtil.isNotBlank(channelType)) {
            strBuilder.append("&channelType=").append(channelType);
        }
        strBuilder.append("&beginDate=").append(querySTime).append("&endDate=").append(queryETime);
        if (pageNum != null) {
            strBuilder.append("&pageNum=").append(pageNum);
        }
        if (pageSize != null) {
            strBuilder.append("&pageSize=").append(pageSize);
        }
        Log.d("paypos", "https://www.pay-gateway.example/openGateway/openService/queryTrades?_type=json" + strBuilder.toString());
        String query_url = "https://www.pay-gateway.example/openGateway/openService/queryTrades?_type=json" + strBuilder.toString();
        StringBodyRequest request = new StringBodyRequest(Request.Method.GET, query_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("paypos", "QueryTrades:" + response);
                // Success is decided by parseQueryResult. Only then is the same response text
                // parsed again into the ChargeInfo list.
                ServiceResult queryResult = ResponseParser.parseQueryResult(response);
                if (queryResult.getIsSucc()) {
                    List<ChargeInfo> chargeList = ResponseParser.parseCharges(response);
                    if (callback != null) {
                        callback.onSuccess(chargeList);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure("ACTION_FAILED", queryResult.getErrMsg());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFailure("SERVER_ERROR", "服务异常，请重试");
                }
            }
        });

        NetworkHelper.getInstance(context).sendRequest(request, 1, "queryReq");
    }

    /**
     * Cancels a trade with a signed GET request. The signed text is the form string
     * chargeCode=...&busiCode=..., not JSON. The URL carries the same two values as path segments,
     * with opType and the signature as query parameters, so opType is not part of the signed text.
     * Success calls onSuccess with null, and a failed result is reported as SERVER_ERROR with the
     * parsed message.
     */
    @Override
    public void cancelTrade(User user, String chargeCode, String opType, final Callback<String> callback) {
        StringBuilder sbParams = new StringBuilder();
        sbParams.append("chargeCode=").append(chargeCode).append("&busiCode=").append(user.getCode());
        long initTime = System.currentTimeMillis();
        try {
            // For charge code C1, merchant code B1 and time 123, this signs 123 + key +
            // "chargeCode=C1&busiCode=B1" and appends ":123".
            String sign = CommonUtils.md5(initTime + user.getKey() + sbParams.toString()) + ":" + initTime;
            String cancel_url = "https://www.pay-gateway.example/openGateway/openService/cancelTrade/" + chargeCode + "/" + user.getCode() + "?_type=json&opType=" + opType + "&sign=" + sign;
            StringBodyRequest request = new StringBodyRequest(Request.Method.GET, cancel_url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("paypos", response);
                    ServiceResult voidResult = ResponseParser.parseCancelTradeResult(response);
                    if (voidResult.getIsSucc()) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailure("SERVER_ERROR", voidResult.getErrMsg());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        callback.onFailure("SERVER_ERROR", "服务异常，请重试");
                    }
                }
            });
            NetworkHelper.getInstance(context).sendRequest(request, 1, "cancelReq");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refunds a charge by posting a signed Refund built from the user's code, IMEI and login name,
     * the charge code, the refund amount and a fixed subject. A parsed success calls onSuccess
     * with null. Otherwise the parsed error message is reported as ACTION_FAILED, and transport
     * errors are reported as ACTION_ERROR.
     */
    @Override
    public void refundOrder(User user, String chargeCode,
                            String refundAmt, String opType, final Callback<String> callback) {
        Refund refund = new Refund();
        refund.setBusiId(user.getCode());
        refund.setChargeCode(chargeCode);
        // The amount is passed through as the caller's string, unlike the pre-authorization
        // methods, which convert yuan to integer fen.
        refund.setChargeRefundFee(refundAmt);
        refund.setDevId(user.getImei());
        refund.setOperId(user.getLoginName());
        refund.setRefundSubject("退款");
        try {
            Gson gson = new Gson();
            String json = gson.toJson(refund);
            String jsonData = json.replaceAll("\\s", "");
            long initTime = System.currentTimeMillis();
            String sign = CommonUtils.md5(initTime + user.getKey() + jsonData) + ":" + initTime;
            String refund_url = "https://www.pay-gateway.example/openGateway/openService/refund?_type=json&sign=" + sign;
            StringBodyRequest request = new StringBodyRequest(Request.Method.POST, refund_url, "json", json
                    , new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("paypos", response);
                    ServiceResult result = ResponseParser.parseRefundResult(response);
                    if (result.getIsSucc()) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailure("ACTION_FAILED", result.getErrMsg());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        callback.onFailure("ACTION_ERROR", "服务异常");
                    }
                }
            });
            NetworkHelper.getInstance(context).sendRequest(request, 1, "refundReq");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the caller's prebuilt params string as the raw body, without a signature, to check
     * refund authorization. On success it passes the user's refundPermission text to onSuccess.
     * That value is null when the reply has no user object, and an empty string when the user
     * object lacks the field, because optString defaults to "".
     */
    @Override
    public void authorizeRefund(User user, String params, final Callback<String> callback) {
        Log.d("paypos", "auth url:" + "https://www.pay-gateway.example/posOpen/auth?_type=ajax");
        StringBodyRequest request = new StringBodyRequest(Request.Method.POST, "https://www.pay-gateway.example/posOpen/auth?_type=ajax", params
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("paypos", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    String state = obj.optString("success");
                    if ("true".equals(state)) {
                        JSONObject userObj = obj.optJSONObject("user");
                        String refundPermission = null;
                        if (userObj != null) {
                            refundPermission = userObj.optString("refundPermission");
                        }
                        if (callback != null) {
                            callback.onSuccess(refundPermission);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure("ACTION_FAILED", obj.optString("message"));
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure here is reported as ACTION_FAILED, not ACTION_ERROR as in
                    // most other handlers.
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure("ACTION_FAILED", e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFailure("SERVER_ERROR", "服务异常，请重试");
                }
            }
        });
        NetworkHelper.getInstance(context).sendRequest(request, 1, "authReq");
    }


    /**
     * Fetches trade statistics for the user over a date range with an unsigned GET; the dates and
     * user fields go into the URL as given. The success flag is read from the
     * TRADE_STATISTIC_RESPONSE section through parseServiceResult before the list is parsed from
     * the same text.
     */
    @Override
    public void queryTradeStatistics(User user, String querySTime, String queryETime, final Callback<List<TradeStatistic>> callback) {
        String url = "https://www.pay-gateway.example/openGateway/openService/tradeStatisticQuery?_type=json&beginDate=" + querySTime
                + "&endDate=" + queryETime + "&busiCode=" + user.getCode() + "&userId=" + user.getLoginName();
        Log.d("paypos", url);
        StringBodyRequest request = new StringBodyRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("paypos", "QueryTradeStatistic:" + response);
                ServiceResult queryResult = ResponseParser.parseServiceResult(response, "TRADE_STATISTIC_RESPONSE");
                if (queryResult.getIsSucc()) {
                    List<TradeStatistic> tradeStatistics = ResponseParser.parseTradeStatistics(response);
                    if (callback != null) {
                        callback.onSuccess(tradeStatistics);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure("ACTION_FAILED", queryResult.getErrMsg());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFailure("SERVER_ERROR", "服务异常，请重试");
                }
            }
        });
        NetworkHelper.getInstance(context).sendRequest(request, 1, "queryReq");
    }

    /**
     * Looks up one charge by its charge code and merchant code, placed in the URL path, with
     * serType as a query parameter. It needs no User and no signature. A successful query whose
     * detail parses to null is turned into ACTION_FAILED with a fixed message, so onSuccess always
     * receives a non-null ChargeInfo.
     */
    @Override
    public void queryChargeInfo(String chargeCode, String busiCode, int serType, final Callback<ChargeInfo> callback) {
        String query_url = "https://www.pay-gateway.example/openGateway/openService/query/" + chargeCode + "/" + busiCode + "?_type=json&serType=" + serType;
        Log.d("paypos", query_url);
        StringBodyRequest request = new StringBodyRequest(Request.Method.GET, query_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("paypos", response);
                ServiceResult result = ResponseParser.parseQueryResult(response);
                if (result.getIsSucc()) {
                    ChargeInfo chargeInfo = ResponseParser.parseChargeQuery(response);
                    if (chargeInfo != null) {
                        if (callback != null) {
                            callback.onSuccess(chargeInfo);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure("ACTION_FAILED", "此条码不可退款，请重试");
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure("ACTION_FAILED", result.getErrMsg());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFailure("SERVER_ERROR", "服务异常，请重试");
                }
            }
        });
        NetworkHelper.getInstance(context).sendRequest(request, 1, "queryReq");
    }


    /**
     * Checks a verification code for the user's device, sending the immediately flag as
     * immedyConfirm. When the reply's result.code is SUCCESS and immediately is "1", the goods
     * details are copied into a VerifyOrder. For any other immediately value, onSuccess receives
     * null.
     */
    @Override
    public void queryVerifyOrder(User user, String verifyCode, String serial, final String immediately, final Callback<VerifyOrder> callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("verifyCode", verifyCode);
            json.put("deviceCode", user.getImei());
            json.put("immedyConfirm", immediately);
            // The stripped text is both signed and sent as the body, so here the signature and the
            // body match byte for byte, unlike the Gson-based methods.
            String jsonData = json.toString().replaceAll("\\s", "");
            long initTime = System.currentTimeMillis();
            String sign = CommonUtils.md5(initTime + user.getKey() + jsonData) + ":" + initTime;
            String verify_url = "https://www.pay-gateway.example/openGateway/openService/verify/check?sign=" + sign;
            StringBodyRequest request = new StringBodyRequest(Request.Method.POST, verify_url, "json", jsonData
                    , new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.d("paypos", response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // getJSONObject throws when result is missing, and the catch reports that
                        // as ACTION_FAILED with the parser's message appended to a fixed prefix.
                        JSONObject result = json.getJSONObject("result");
                        String code = result.optString("code");
                        if ("SUCCESS".equals(code)) {
                            // Compares against the final parameter captured by the listener, so
                            // the branch is fixed when the call is made.
                            if ("1".equals(immediately)) {
                                // isNull is true both for a missing key and for JSON null. In
                                // either case an empty object is used, so every field read below
                                // becomes an empty string.
                                JSONObject goods = json.isNull("goodsINFO") ? new JSONObject() : json.getJSONObject("goodsINFO");

                                VerifyOrder vo = new VerifyOrder();
                                String goodsName = goods.optString("goodsName");
                                String goodsCount = goods.optString("goodsCount");
                                String goodSpec = goods.optString("goodsSpec");
                                String amount = goods.optString("amount");
                                String remarks = goods.optString("remarks");
                                vo.setAmount(amount);
                                vo.setGoodsCount(goodsCount);
                                vo.setGoodsName(goodsName);
                                vo.setGoodsSpec(goodSpec);
                                vo.setRemarks(remarks);
                                if (callback != null) {
                                    callback.onSuccess(vo);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onSuccess(null);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure("ACTION_FAILED", result.optString("info"));
                            }
                        }
                    } catch (JSONException e) {
                        if (callback != null) {
                            callback.onFailure("ACTION_FAILED", "异常：" + e.getMessage());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        callback.onFailure("SERVER_ERROR", "异常：" + error.getMessage());
                    }
                }
            });
            NetworkHelper.getInstance(context).sendRequest(request, 1, "verifyReq");
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure("SERVER_ERROR", "异常：" + e.getMessage());
            }
        }
    }

    /**
     * Lists verification records for the user's merchant code and device between two times, adding
     * verifyCode and verifySerial to the body only when they are non-empty. This is the only
     * request signed with the user's verify key rather than the general key. The page number and
     * size travel as URL parameters outside the signed body.
     */
    @Override
    public void queryVerifyOrders(User user, String verifyCode, String startTime, String endTime, String serial
            , int pageNum, int pageSize, final Callback<List<VerifyOrder>> callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("busiCode", user.getCode());
            if (!TextUtils.isEmpty(verifyCode)) {
                json.put("verifyCode", verifyCode);
            }
            if (!TextUtils.isEmpty(serial)) {
                json.put("verifySerial", serial);
            }
            json.put("deviceCode", user.getImei());
            json.put("beginVerDate", startTime);
            json.put("endVerDate", endTime);
            String jsonData = json.toString().replaceAll("\\s", "");
            long initTime = System.currentTimeMillis();
            String sign = CommonUtils.md5(initTime + user.getVerifyKey() + jsonData) + ":" + initTime;
            // pageNum is sent under the parameter name pageNo.
            String verify_url = "https://www.pay-gateway.example/openGateway/openService/verify/queryResults?pageNo=" + pageNum + "&pageSize=" + pageSize
                    + "&sign=" + sign;
            Log.d("paypos", "query verify url:" + verify_url);
            StringBodyRequest request = new StringBodyRequest(Request.Method.POST, verify_url, "json", jsonData
                    , new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("paypos", response);
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONObject result = json.getJSONObject("result");
                        String code = result.optString("code");
                        if ("SUCCESS".equals(code)) {
                            // optJSONArray returns null for a missing or non-array value. The loop
                            // is then skipped, and an empty list is still delivered on SUCCESS.
                            JSONArray results = json.optJSONArray("results");
                            List<VerifyOrder> voList = new ArrayList<VerifyOrder>();
                            if (results != null) {
                                for (int i = 0; i < results.length(); i++) {
                                    JSONObject item = results.optJSONObject(i);
                                    VerifyOrder verifyOrder = new VerifyOrder();
                                    String verifySerial = item.optString("verifySerial");
                                    String verifyDate = item.optString("verifyDate");
                                    String verifyCode = item.optString("verifyCode");
                                    verifyOrder.setVerifySerial(verifySerial);
                                    verifyOrder.setVerifyDate(verifyDate);
                                    verifyOrder.setVerifyCode(verifyCode);
                                    // Without tradeInfo, the record keeps only its serial, date
                                    // and code, and its goods, amount and order fields stay unset.
                                    JSONObject tradeInfo = item.optJSONObject("tradeInfo");
                                    if (tradeInfo != null) {
                                        String remarks = tradeInfo.optString("remarks");
                                        String goodsSpec = tradeInfo.optString("goodsSpec");
                                        String goodsName = tradeInfo.optString("goodsName");
                                        String goodsCount = tradeInfo.optString("goodsCount");
                                        String amount = tradeInfo.optString("amount");
                                        String orderDate = tradeInfo.optString("orderDate");
                                        String orderValidity = tradeInfo.optString("orderValidity");
                                        String tradeCode = tradeInfo.optString("tradeCode");
                                        verifyOrder.setRemarks(remarks);
                                        verifyOrder.setGoodsSpec(goodsSpec);
                                        verifyOrder.setGoodsName(goodsName);
                                        verifyOrder.setGoodsCount(goodsCount);
                                        verifyOrder.setAmount(amount);
                                        verifyOrder.setOrderDate(orderDate);
                                        verifyOrder.setOrderValidity(orderValidity);
                                        verifyOrder.setTradeCode(tradeCode);
                                    }
                                    voList.add(verifyOrder);
                                }
                            }
                            if (callback != null) {
                                callback.onSuccess(voList);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure("ACTION_FAILED", result.optString("info"));
                            }
                        }
                    } catch (JSONException e) {
                        if (callback != null) {
                            callback.onFailure("ACTION_FAILED", "异常：" + e.getMessage());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        callback.onFailure("SERVER_ERROR", "异常：" + error.getMessage());
                    }
                }
            });
            NetworkHelper.getInstance(context).sendRequest(request, 1, "verifyReq");
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure("SERVER_ERROR", "异常：" + e.getMessage());
            }
        }
    }

    /**
     * Queries pre-authorization orders on the fund gateway with a signed POST of a QueryRequest.
     * Dates are converted from yyyy-MM-dd to yyyyMMddHHmmss, and the out request number and order
     * number are set, only when non-blank. Status, operation type and paging are set as given,
     * even when null. Success requires result.return_code SUCCESS, after which parsePrefundOrders
     * reads the list from the same text; otherwise return_msg is reported.
     */
    @Override
    public void queryPrefundOrders(User user, String querySTime, String queryETime, String tradeStatus, Integer pageNum, Integer pageSize,
            String outRequestNo, String orderNo, String channelType, String operationType, final Callback<List<PrefundOrder>> callback) {

        try {
            final String operatorId = user.getLoginName();
            final String busiId = user.getCode();
            final String deviceId = user.getImei();

            QueryRequest queryRequest = new QueryRequest();
            queryRequest.setBusi_id(busiId);
            queryRequest.setTerminal_id(deviceId);
            queryRequest.setOperator_id(operatorId);
            if (TextUtil.isNotBlank(querySTime)) {
                queryRequest.setBeginDate(DateUtils.convertDateFormat(querySTime, "yyyy-MM-dd", "yyyyMMddHHmmss"));
            }
            if (TextUtil.isNotBlank(queryETime)) {
                queryRequest.setEndDate(DateUtils.convertDateFormat(queryETime, "yyyy-MM-dd", "yyyyMMddHHmmss"));
            }
            queryRequest.setPageNum(pageNum);
            queryRequest.setPageSize(pageSize);
            if (TextUtil.isNotBlank(outRequestNo)) {
                queryRequest.setOut_request_no(outRequestNo);
            }
            if (TextUtil.isNotBlank(orderNo)) {
                queryRequest.setOrder_no(orderNo);
            }
            queryRequest.setStatus(tradeStatus);
            queryRequest.setOperation_type(operationType);

            Gson gson = new Gson();
            String json = gson.toJson(queryRequest);
            String jsonData = json.replaceAll("\\s", "");
            Log.d("paypos", jsonData);
            long initTime = System.currentTimeMillis();
            String sign = CommonUtils.md5(initTime + user.getKey() + jsonData) + ":" + initTime;
            String query_url = "https://www.pay-gateway.example/fundgateway/fundauth/queryTrades?sign=" + sign;
            StringBodyRequest request = new StringBodyRequest(Request.Method.POST, query_url, "json", json, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("paypos", "QueryTrades: " + response);
                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONObject result = obj.optJSONObject("result");
                        // optJSONObject leaves result null for a reply without it, which selects
                        // the fixed-message failure below instead of throwing.
                        if (result != null && "SUCCESS".equals(result.optString("return_code"))) {
                            List<PrefundOrder> prefundOrders = ResponseParser.parsePrefundOrders(response);
                            if (callback != null) {
                                callback.onSuccess(prefundOrders);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure("ACTION_FAILED", result != null ? result.optString("return_msg") : "服务异常");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure("ACTION_ERROR", e.getMessage());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        callback.onFailure("ACTION_ERROR", "服务异常");
                    }
                }
            });
            NetworkHelper.getInstance(context).sendRequest(request, 1, "");
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure("SERVER_ERROR", e.getMessage());
            }
        }
    }

    /**
     * Freezes funds on the customer's payment code for an on-site pre-authorization. The amount is
     * converted from yuan to fen, the channel type is 0, and an out order number is generated when
     * none is given. Success needs both result.return_code SUCCESS and data.sub_code SUCCESS.
     * ResponseParser then builds the PrefundOrder from the whole reply.
     */
    @Override
    public void freezePreAuth(User user, String amount,
            String authCode, String outOrderNo, final Callback<PrefundOrder> callback) {

        final String operatorId = user.getLoginName();
        final String busiId = user.getCode();
        final String deviceId = user.getImei();
        FreezeRequest request = new FreezeRequest();
        // new BigDecimal throws NumberFormatException for non-numeric text and
        // NullPointerException for null. This happens before the try block, so the exception
        // reaches the caller and no request is sent.
        BigDecimal bdTotalFee = new BigDecimal(amount);
        // intValue drops any fraction below one fen: "0.015" becomes 1.500 and then 1. Values
        // beyond the int range keep only the low 32 bits.
        int fee = bdTotalFee.multiply(HUNDRED).intValue();
        request.setTotal_fee(fee);
        request.setBusi_id(busiId);
        request.setTerminal_id(deviceId);
        request.setAuth_code(authCode);
        request.setOperator_id(operatorId);
        request.setOrder_title("现场预授权冻结");
        request.setChannel_type(0);
        Date now = new Date();
        if (TextUtils.isEmpty(outOrderNo)) {
            request.setOut_order_no(String.valueOf(now.getTime()) + String.valueOf((int) (Math.random() * 1000)));
        } else {
            request.setOut_order_no(outOrderNo);
        }
        try {
            Gson gson = new Gson();
            String json = gson.toJson(request);
            String jsonData = json.replaceAll("\\s", "");
            long nonce_str = System.currentTimeMillis();
            Log.d("paypos", jsonData);
            String reqSign = CommonUtils.md5(nonce_str + user.getKey() + jsonData) + ":" + nonce_str;
            String freeze_url = "https://www.pay-gateway.example/fundgateway/fundauth/freeze?sign=" + reqSign;
            StringBodyRequest stringRequest = new StringBodyRequest(Request.Method.POST, freeze_url, "json", json, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("paypos", "Freeze: " + response);
                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONObject result = obj.optJSONObject("result");
                        JSONObject data = obj.optJSONObject("data");
                        if (result != null && "SUCCESS".equals(result.optString("return_code"))) {
                            // This handler checks sub_code in data, whereas the create, unfreeze,
                            // pay, refund and SMS handlers check data.return_code.
                            if (data != null && "SUCCESS".equals(data.optString("sub_code"))) {
                                PrefundOrder po = ResponseParser.parsePrefundOrder(response);
                                if (callback != null) {
                                    callback.onSuccess(po);
                                }
                            } else {
                                if (callback != null) {
                                    // The message starts from data.return_msg, or from a fixed
                                    // text when data is absent. A return_msg of
                                    // INVALID_PAYMENT_CHANNEL is replaced by a fixed text. When
                                    // data exists, its sub_msg is appended after a colon, so
                                    // return_msg X with sub_msg Y becomes "X: Y".
                                    String subMsg = data != null ? data.optString("return_msg") : "服务异常，请重试";
                                    if ("INVALID_PAYMENT_CHANNEL".equals(subMsg)) {
                                        subMsg = "不支持此支付渠道";
                                    }
                                    callback.onFailure("ACTION_FAILED", data != null ? subMsg + ": " + data.optString("sub_msg") : subMsg);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure("ACTION_FAILED", result != null ? result.optString("return_msg") : "服务异常，请重试");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure("ACTION_ERROR", e.getMessage());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        callback.onFailure("SERVER_ERROR", "服务异常，请重试");
                    }
                }
            });
            NetworkHelper.getInstance(context).sendRequest(stringRequest, 1, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a pre-authorization order with an amount converted by TextUtil.yuanToFen, a pay
     * timeout of "10m", and the merchant parameter only when it is non-blank. With no GuestInfo it
     * is a LOCALE order; with one it is a REMOTE order whose guest details go into extend_params.
     * The reply arrives as parsed JSON, and the data object itself is passed to onSuccess.
     */
    @Override
    public void createGuestOrder(User user, String amount
            , String channelType, GuestInfo guestInfo, String merchantParam, final Callback<JSONObject> callback) {
        final String operatorId = user.getLoginName();
        final String busiId = user.getCode();
        final String deviceId = user.getImei();
        CreateRequest request = new CreateRequest();
        int fee = TextUtil.yuanToFen(amount);
        request.setTotal_fee(fee);
        request.setBusi_id(busiId);
        request.setTerminal_id(deviceId);
        request.setOperator_id(operatorId);
        // Integer.valueOf throws NumberFormatException for non-numeric channelType before the try
        // block, so such input reaches the caller and no request is sent.
        request.setChannel_type(Integer.valueOf(channelType));
        request.setPay_timeout("10m");
        if (TextUtil.isNotBlank(merchantParam)) {
            request.setMerchant_param(merchantParam);
        }
        if (guestInfo == null) {
            request.setOrder_type(OrderType.LOCALE.getCode());
            request.setOrder_title("现场预授权冻结");
        } else {
            request.setOrder_type(OrderType.REMOTE.getCode());
            // A separate Gson configured with the yyyy-MM-dd date format serializes the guest
            // info's Date fields as plain dates. The result is stored as a string field, so the
            // outer request JSON carries it escaped.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
            request.setExtend_params(gson.toJson(guestInfo));
            request.setOrder_title("远程预授权冻结");
        }

        Date now = new Date();
        // The out order number is always generated here; this method has no parameter for a
        // caller-supplied one.
        request.setOut_order_no(String.valueOf(now.getTime()) + String.valueOf((int) (Math.random() * 1000)));
        try {
            Gson gson = new Gson();
            String json = gson.toJson(request);
            String jsonData = json.replaceAll("\\s", "");
            long nonce_str = System.currentTimeMillis();
            Log.d("paypos", jsonData);
            String reqSign = CommonUtils.md5(nonce_str + user.getKey() + jsonData) + ":" + nonce_str;
            String create_url = "https://www.pay-gateway.example/fundgateway/fundauth/create?sign=" + reqSign;
            LoadingJsonObjectRequest jsonRequest = new LoadingJsonObjectRequest(Request.Method.POST, create_url, json, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject obj) {
                    Log.d("paypos", obj.toString());
                    JSONObject result = obj.optJSONObject("result");
                    JSONObject data = obj.optJSONObject("data");
                    // Both levels are checked through return_code, and data itself, not a parsed
                    // model, is handed to onSuccess, so callers read its fields directly.
                    if (result != null && "SUCCESS".equals(result.optString("return_code"))) {
                        if (data != null && "SUCCESS".equals(data.optString("return_code"))) {
                            if (callback != null) {
                                callback.onSuccess(data);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure("ACTION_FAILED", data != null ? data.optString("return_msg") + ": " + data.optString("sub_msg") : "服务异常");
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure("ACTION_FAILED", result != null ? result.optString("return_msg") : "服务异常");
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        callback.onFailure("ACTION_ERROR", "服务异常");
                    }
                }
            });
            NetworkHelper.getInstance(context).sendRequest(jsonRequest, 1, "");
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure("SERVER_ERROR", e.getMessage());
            }
        }
    }


    /**
     * Releases part or all of a frozen amount. originFreezeNo goes into out_request_no to identify
     * the freeze, a fresh out_unfreeze_no is generated for this operation, and cancelTotalFee is
     * converted from yuan to fen. Success requires return_code SUCCESS in both result and data,
     * and the data object is then delivered.
     */
    @Override
    public void unfreezePreAuth(User user, String originFreezeNo, String cancelTotalFee, final Callback<JSONObject> callback) {
        final String operatorId = user.getLoginName();
        final String busiId = user.getCode();
        final String deviceId = user.getImei();
        UnfreezeRequest request = new UnfreezeRequest();
        request.setBusi_id(busiId);
        request.setOperator_id(operatorId);
        request.setTerminal_id(deviceId);
        // Uses the same conversion as freezePreAuth: "50" gives 5000, and a malformed string
        // throws before any request is made.
        BigDecimal bdTotalFee = new BigDecimal(cancelTotalFee);
        int total_fee = bdTotalFee.multiply(HUNDRED).intValue();
        request.setUnfreeze_fee(total_fee);
        request.setOut_request_no(originFreezeNo);
        request.setUnfreeze_subject("预授权解冻");
        Date now = new Date();
        request.setOut_unfreeze_no(String.valueOf(now.getTime()) + String.valueOf((int) (Math.random() * 1000)));
        try {
            Gson gson = new Gson();
            String json = gson.toJson(request);
            String jsonData = json.replaceAll("\\s", "");
            long nonce_str = System.currentTimeMillis();
            Log.d("paypos", jsonData);
            String reqSign = CommonUtils.md5(nonce_str + user.getKey() + jsonData) + ":" + nonce_str;
            String unfreeze_url = "https://www.pay-gateway.example/fundgateway/fundauth/unfreeze?sign=" + reqSign;
            StringBodyRequest stringRequest = new StringBodyRequest(Request.Method.POST, unfreeze_url, "json", json, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("paypos", "Unfreeze: " + response);
                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONObject result = obj.optJSONObject("result");
                        JSONObject data = obj.optJSONObject("data");
                        if (result != null && "SUCCESS".equals(result.optString("return_code"))) {
                            if (data != null && "SUCCESS".equals(data.optString("return_code"))) {
                                callback.onSuccess(data);
                            } else {
                                if (callback != null) {
                                    // Joins data.return_msg and data.sub_msg with a colon, so
                                    // return_msg X with sub_msg Y gives "X: Y". A missing data
                                    // object gives a fixed text instead.
                                    callback.onFailure("ACTION_FAILED", data != null ? data.optString("return_msg") + ": " + data.optString("sub_msg") : "服务异常");
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure("ACTION_FAILED", result != null ? result.optString("return_msg") : "服务异常");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure("ACTION_ERROR", e.getMessage());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        callback.onFailure("ACTION_ERROR", "服务异常");
                    }
                }
            });
            NetworkHelper.getInstance(context).sendRequest(stringRequest, 1, "unfreezeReq");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a frozen amount into a payment. freezeNo identifies the freeze through out_request_no,
     * payAmount is converted to fen, and a new out_pay_no is generated on every call. Repeating
     * the call therefore produces a different request number each time. Reply handling matches
     * unfreezePreAuth.
     */
    @Override
    public void payPreAuth(User user, String freezeNo, String payAmount, final Callback<JSONObject> callback) {
        final String operatorId = user.getLoginName();
        final String busiId = user.getCode();
        final String deviceId = user.getImei();
        PayRequest request = new PayRequest();
        request.setBusi_id(busiId);
        request.setOperator_id(operatorId);
        request.setTerminal_id(deviceId);
        BigDecimal bdTotalFee = new BigDecimal(payAmount);
        // Truncates like the other conversions: "9.999" becomes 999.900 and then 999 fen.
        int pay_fee = bdTotalFee.multiply(HUNDRED).intValue();
        request.setPay_fee(pay_fee);
        request.setOut_request_no(freezeNo);
        request.setPay_subject("预授权支付");
        Date now = new Date();
        request.setOut_pay_no(String.valueOf(now.getTime()) + String.valueOf((int) (Math.random() * 1000)));
        try {
            Gson gson = new Gson();
            String json = gson.toJson(request);
            String jsonData = json.replaceAll("\\s", "");
            long nonce_str = System.currentTimeMillis();
            Log.d("paypos", jsonData);
            String reqSign = CommonUtils.md5(nonce_str + user.getKey() + jsonData) + ":" + nonce_str;
            String pay_url = "https://www.pay-gateway.example/fundgateway/fundauth/pay?sign=" + reqSign;
            StringBodyRequest stringRequest = new StringBodyRequest(Request.Method.POST, pay_url, "json", json, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("paypos", "Pay: " + response);
                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONObject result = obj.optJSONObject("result");
                        JSONObject data = obj.optJSONObject("data");
                        if (result != null && "SUCCESS".equals(result.optString("return_code"))) {
                            if (data != null && "SUCCESS".equals(data.optString("return_code"))) {
                                callback.onSuccess(data);
                            } else {
                                if (callback != null) {
                                    callback.onFailure("ACTION_FAILED", data != null ? data.optString("return_msg") + ": " + data.optString("sub_msg") : "服务异常");
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure("ACTION_FAILED", result != null ? result.optString("return_msg") : "服务异常");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure("ACTION_ERROR", e.getMessage());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        callback.onFailure("ACTION_ERROR", "服务异常");
                    }
                }
            });
            NetworkHelper.getInstance(context).sendRequest(stringRequest, 1, "payReq");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Refunds against a pre-authorization identified by freezeNo, converting refundAmount to fen
     * and generating a new out_refund_no on every call. Reply handling is the same as in
     * payPreAuth and unfreezePreAuth: both result and data must carry return_code SUCCESS,
     * otherwise the messages are joined with a colon.
     */
    @Override
    public void refundPreAuth(User user, String freezeNo, String refundAmount, final Callback<JSONObject> callback) {
        final String operatorId = user.getLoginName();
        final String busiId = user.getCode();
        final String deviceId = user.getImei();
        RefundRequest request = new RefundRequest();
        request.setBusi_id(busiId);
        request.setOperator_id(operatorId);
        request.setTerminal_id(deviceId);
        BigDecimal bdTotalFee = new BigDecimal(refundAmount);
        int refund_fee = bdTotalFee.multiply(HUNDRED).intValue();
        request.setRefund_fee(refund_fee);
        request.setOut_request_no(freezeNo);
        request.setRefund_subject("预授权退款");
        Date now = new Date();
        request.setOut_refund_no(String.valueOf(now.getTime()) + String.valueOf((int) (Math.random() * 1000)));
        try {
            Gson gson = new Gson();
            String json = gson.toJson(request);
            String jsonData = json.replaceAll("\\s", "");
            long nonce_str = System.currentTimeMillis();
            Log.d("paypos", jsonData);
            String reqSign = CommonUtils.md5(nonce_str + user.getKey() + jsonData) + ":" + nonce_str;
            String refund_url = "https://www.pay-gateway.example/fundgateway/fundauth/refund?sign=" + reqSign;
            StringBodyRequest stringRequest = new StringBodyRequest(Request.Method.POST, refund_url, "json", json, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("paypos", "Refund: " + response);
                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONObject result = obj.optJSONObject("result");
                        JSONObject data = obj.optJSONObject("data");
                        if (result != null && "SUCCESS".equals(result.optString("return_code"))) {
                            if (data != null && "SUCCESS".equals(data.optString("return_code"))) {
                                callback.onSuccess(data);
                            } else {
                                if (callback != null) {
                                    callback.onFailure("ACTION_FAILED", data != null ? data.optString("return_msg") + ": " + data.optString("sub_msg") : "服务异常");
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure("ACTION_FAILED", result != null ? result.optString("return_msg") : "服务异常");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure("ACTION_ERROR", e.getMessage());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        callback.onFailure("ACTION_ERROR", "服务异常");
                    }
                }
            });
            NetworkHelper.getInstance(context).sendRequest(stringRequest, 1, "refundReq");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the fund gateway to send an SMS with the given content to a mobile number, linked to
     * outRequestNo. Only the merchant code from the User goes into the body, but the user's key
     * still signs it. Reply handling matches the other fund-gateway calls.
     */
    @Override
    public void sendPreAuthSms(User user, String mobile, String contents, String outRequestNo, final Callback<JSONObject> callback) {
        final String busiId = user.getCode();
        SendSmsRequest request = new SendSmsRequest();
        request.setBusi_id(busiId);
        request.setMobile(mobile);
        request.setContent(contents);
        request.setOut_request_no(outRequestNo);
        try {
            Gson gson = new Gson();
            String json = gson.toJson(request);
            String jsonData = json.replaceAll("\\s", "");
            long nonce_str = System.currentTimeMillis();
            Log.d("paypos", jsonData);
            String reqSign = CommonUtils.md5(nonce_str + user.getKey() + jsonData) + ":" + nonce_str;
            String sms_url = "https://www.pay-gateway.example/fundgateway/fundauth/sendSms?sign=" + reqSign;
            StringBodyRequest stringRequest = new StringBodyRequest(Request.Method.POST, sms_url, "json", json, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("paypos", "SendSms: " + response);
                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONObject result = obj.optJSONObject("result");
                        JSONObject data = obj.optJSONObject("data");
                        if (result != null && "SUCCESS".equals(result.optString("return_code"))) {
                            if (data != null && "SUCCESS".equals(data.optString("return_code"))) {
                                callback.onSuccess(data);
                            } else {
                                if (callback != null) {
                                    callback.onFailure("ACTION_FAILED", data != null ? data.optString("return_msg") + ": " + data.optString("sub_msg") : "服务异常");
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure("ACTION_FAILED", result != null ? result.optString("return_msg") : "服务异常");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure("ACTION_ERROR", e.getMessage());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        callback.onFailure("ACTION_ERROR", "服务异常");
                    }
                }
            });
            NetworkHelper.getInstance(context).sendRequest(stringRequest, 1, "sendSmsReq");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up one SKU at a URL taken from the user, using its own signing scheme. It signs the
     * MD5 of merchant code, key, SKU text and nonce in that order, and sends the nonce as a
     * separate nonce_str parameter instead of after a colon. For code B1, key k, sku S and nonce
     * 123, the signed text is B1kS123. On success the result object becomes a Sku.
     */
    @Override
    public void querySku(User user, String sku, final Callback<Sku> callback) {
        long initTime = System.currentTimeMillis();
        try {
            String sign = CommonUtils.md5(user.getCode() + user.getKey() + sku + initTime);
            String sku_url = user.getSkuGetUrl() + "?p=" + sku + "&code=" + user.getCode() + "&nonce_str=" + initTime + "&sign=" + sign;
            StringBodyRequest request = new StringBodyRequest(Request.Method.GET, sku_url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("paypos", "sku: " + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // getBoolean accepts a JSON boolean or the strings true and false. It
                        // throws when success is absent, which leads to the catch and ACTION_ERROR
                        // rather than to the failure branch.
                        if (json.getBoolean("success")) {
                            JSONObject sku = json.getJSONObject("result");
                            Sku skuObj = new Sku();
                            skuObj.setContentCode(sku.optString("contentCode"));
                            skuObj.setCode(sku.optString("code"));
                            // isValid is read with getBoolean, so a missing or non-boolean value
                            // throws and is reported as ACTION_ERROR; the other fields use
                            // optString and default to empty strings.
                            skuObj.setValid(sku.getBoolean("isValid"));
                            skuObj.setName(sku.optString("name"));
                            skuObj.setListPrice(sku.optString("listPrice"));
                            callback.onSuccess(skuObj);
                        } else {
                            if (callback != null) {
                                callback.onFailure("ACTION_FAILED", json.optString("error"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure("ACTION_ERROR", e.getMessage());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        callback.onFailure("SERVER_ERROR", "服务异常，请重试");
                    }
                }
            });
            NetworkHelper.getInstance(context).sendRequest(request, 1, "skuReq");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
