/*
 * Turns JSON response text from the payment back end into the app's model objects: login users
 * with their pay channels, charge orders, pre-authorisation (freeze) orders, cancel and refund
 * results, and trade statistics. Every method is a static, stateless parse over org.json, so calls
 * need no order and share no state. Where the server sends either one object or an array under the
 * same key, getJsonType picks the branch first and the list parsers handle both forms. A
 * JSONException, or a ParseException from date conversion, is printed and swallowed. The caller
 * then gets null, an empty or partly filled list, or an object filled only up to the point of
 * failure.
 */
package cn.belbeno.paypos.util;

import android.text.TextUtils;

import cn.belbeno.paypos.codes.FreezeStatus;
import cn.belbeno.paypos.codes.PayHelper;
import cn.belbeno.paypos.model.AppVersionInfo;
import cn.belbeno.paypos.model.CancelTradeAlipay;
import cn.belbeno.paypos.model.CancelTradeAlipayResponse;
import cn.belbeno.paypos.model.ChargeInfo;
import cn.belbeno.paypos.model.PayChannel;
import cn.belbeno.paypos.model.PrefundOrder;
import cn.belbeno.paypos.model.ServiceResult;
import cn.belbeno.paypos.model.TradeFundBill;
import cn.belbeno.paypos.model.TradeStatistic;
import cn.belbeno.paypos.model.User;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility holder with static methods only. Each parse method builds its result from one response
 * and keeps nothing between calls.
 */
public class ResponseParser {
    /**
     * Sorts the value under key into three codes: 1 when it is a JSON object, 2 when it is an
     * array with at least one element, and 0 otherwise. The 0 case covers a missing key, an empty
     * array and a scalar. For example, {"charges":{...}} gives 1, {"charges":[{},{}]} gives 2, and
     * {"charges":[]} or {"charges":"x"} gives 0. The list parsers switch on this code, so 0 always
     * yields an empty result.
     */
    public static int getJsonType(JSONObject jsonObject, String key) {
        final int ONE_JSONOBJECT = 1;
        final int MORE_JSONARRAY = 2;
        final int JSON_ERROR = 0;
        int type = JSON_ERROR;
        // The object test runs first. optJSONObject returns null for an array, so an array falls
        // through to the second test.
        if (jsonObject.optJSONObject(key) != null) {
            type = ONE_JSONOBJECT;
        } else if (jsonObject.optJSONArray(key) != null
                && jsonObject.optJSONArray(key).length() > 0) {
            // An empty array is left as 0 here, so callers treat it the same as an absent key.
            type = MORE_JSONARRAY;
        }
        return type;
    }

    /**
     * Copies the four version fields into a new AppVersionInfo. The result is null only when the
     * text itself is not valid JSON. Missing fields become the optString defaults instead of
     * failing.
     */
    public static AppVersionInfo parseAppVersion(String json) {

        AppVersionInfo info = null;
        try {
            JSONObject jsonRoot = new JSONObject(json);
            // appType alone has an explicit fallback of "1" when absent. The other three fields
            // fall back to optString's default.
            String APP_TYPE = jsonRoot.optString("appType", "1");
            String APP_URL = jsonRoot.optString("appUrl");
            String APP_VER = jsonRoot.optString("appVer");
            String APP_VER_RM = jsonRoot.optString("appVerRm");
            info = new AppVersionInfo();
            info.setAPP_TYPE(APP_TYPE);
            info.setAPP_URL(APP_URL);
            info.setAPP_VER(APP_VER);
            info.setAPP_VER_RM(APP_VER_RM);
        } catch (JSONException e) {
            // info is still null here, because the constructor runs only after the JSON text has
            // parsed.
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Accepts a query reply wrapped in either QUERY_RESP or ServiceResult and reduces it to a
     * ServiceResult. Success means RESULT.CODE equals "SUCCESS" exactly. Any other code is copied
     * with RESULT.INFO as the error message. When neither wrapper is present, the result is marked
     * failed with no code or message.
     */
    public static ServiceResult parseQueryResult(String json) {
        ServiceResult ret = new ServiceResult();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            // Both wrappers are looked up up front. If a reply carries both, QUERY_RESP wins
            // because it is tested first.
            JSONObject jsonROOT = jsonObject.optJSONObject("QUERY_RESP");
            JSONObject serviceResult = jsonObject.optJSONObject("ServiceResult");
            if (jsonROOT != null) {
                JSONObject jsonRESULT = jsonROOT.optJSONObject("RESULT");
                String respCode = jsonRESULT.optString("CODE");
                if (!TextUtils.isEmpty(respCode) && "SUCCESS".equals(respCode)) {
                    ret.setIsSucc(true);
                } else {
                    String err_msg = jsonRESULT.optString("INFO");
                    ret.setIsSucc(false);
                    ret.setErrCode(respCode);
                    ret.setErrMsg(err_msg);
                }

            } else if (serviceResult != null) {
                // Same rule as the QUERY_RESP branch: an exact "SUCCESS" sets success, and
                // anything else, including an empty CODE, records the code and INFO.
                JSONObject jsonRESULT = serviceResult.optJSONObject("RESULT");
                String respCode = jsonRESULT.optString("CODE");
                if (!TextUtils.isEmpty(respCode) && "SUCCESS".equals(respCode)) {
                    ret.setIsSucc(true);
                } else {
                    String err_msg = jsonRESULT.optString("INFO");
                    ret.setIsSucc(false);
                    ret.setErrCode(respCode);
                    ret.setErrMsg(err_msg);
                }
            } else {
                // Neither wrapper exists, so the result is a failure without an error code or
                // message.
                ret.setIsSucc(false);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When the text is not valid JSON, ret is returned without setIsSucc having been called.
        // It carries whatever a fresh ServiceResult starts with.
        return ret;
    }

    /**
     * Behaves exactly like parseServiceResult(json, "REFUND_RESP"): RESULT.CODE must equal
     * "SUCCESS", otherwise CODE and INFO become the error. A missing REFUND_RESP gives a plain
     * failure.
     */
    public static ServiceResult parseRefundResult(String json) {
        ServiceResult ret = new ServiceResult();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            JSONObject jsonROOT = jsonObject.optJSONObject("REFUND_RESP");
            if (jsonROOT != null) {
                JSONObject jsonRESULT = jsonROOT.optJSONObject("RESULT");

                String respCode = jsonRESULT.optString("CODE");
                if (!TextUtils.isEmpty(respCode)
                        && "SUCCESS".equals(respCode)) {
                    ret.setIsSucc(true);
                } else {
                    String err_msg = jsonRESULT.optString("INFO");
                    ret.setIsSucc(false);
                    ret.setErrCode(respCode);
                    ret.setErrMsg(err_msg);
                }

            } else {
                ret.setIsSucc(false);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Behaves exactly like parseServiceResult(json, "CANCELTRADE_RESP"). The wrapper key is the
     * only difference from the refund parser.
     */
    public static ServiceResult parseCancelTradeResult(String json) {
        ServiceResult ret = new ServiceResult();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            JSONObject jsonROOT = jsonObject.optJSONObject("CANCELTRADE_RESP");
            if (jsonROOT != null) {
                JSONObject jsonRESULT = jsonROOT.optJSONObject("RESULT");
                String respCode = jsonRESULT.optString("CODE");
                if (!TextUtils.isEmpty(respCode)
                        && "SUCCESS".equals(respCode)) {
                    ret.setIsSucc(true);
                } else {
                    String err_msg = jsonRESULT.optString("INFO");
                    ret.setIsSucc(false);
                    ret.setErrCode(respCode);
                    ret.setErrMsg(err_msg);
                }

            } else {
                ret.setIsSucc(false);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * General form of the refund and cancel parsers, with the wrapper name passed in as key. For
     * example, {"X":{"RESULT":{"CODE":"FAIL","INFO":"m"}}} with key "X" gives a failed result with
     * errCode "FAIL" and errMsg "m".
     */
    public static ServiceResult parseServiceResult(String json, String key) {

        ServiceResult ret = new ServiceResult();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            // A missing or non-object value under key falls through to the plain failure branch
            // below.
            JSONObject jsonROOT = jsonObject.optJSONObject(key);
            if (jsonROOT != null) {
                // RESULT has to be an object inside the wrapper. Its CODE and INFO are the only
                // fields read.
                JSONObject jsonRESULT = jsonROOT.optJSONObject("RESULT");

                String respCode = jsonRESULT.optString("CODE");
                if (!TextUtils.isEmpty(respCode)
                        && "SUCCESS".equals(respCode)) {
                    ret.setIsSucc(true);
                } else {
                    String err_msg = jsonRESULT.optString("INFO");
                    ret.setIsSucc(false);
                    ret.setErrCode(respCode);
                    ret.setErrMsg(err_msg);
                }

            } else {
                // The key is absent, so no code or message is set.
                ret.setIsSucc(false);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Builds a User from a login reply that is already parsed. It reads the "user" object, its
     * nested "company" object, the "remote" key block and the "channels" entry. Channels are
     * decoded according to getJsonType, so a reply with none gives an empty list rather than null.
     * A JSONException while reading a channel array element discards the whole user and returns
     * null.
     */
    public static User parseUser(JSONObject json) {
        User user = null;
        try {
            JSONObject userObject = json.optJSONObject("user");
            JSONObject companyObject = userObject.optJSONObject("company");
            JSONObject remoteObject = json.optJSONObject("remote");

            // The channel shape is classified before the User exists, and the switch below
            // consumes it.
            int channelType = getJsonType(json, "channels");
            user = new User();
            // busiKey and verifyKey come from the separate "remote" object, not from "user" or
            // "company".
            user.setKey(remoteObject.optString("busiKey"));
            user.setVerifyKey(remoteObject.optString("verifyKey"));

            user.setBusiId(companyObject.optString("id"));
            user.setBusiName(companyObject.optString("name"));
            user.setBusiType(companyObject.optInt("type"));
            user.setChargeMode(companyObject.optInt("chargeMode"));
            user.setProfit(companyObject.optString("profit"));
            user.setAmountLimit(companyObject.optInt("amountLimit"));
            user.setRefundAtScene(companyObject.optInt("refundAtScene"));
            user.setTimeLimit(companyObject.optInt("timeLimit"));
            user.setCode(companyObject.optString("code"));
            user.setRefundPeroid(companyObject.optString("refundPeroid"));
            user.setPreAuth(companyObject.optString("preAuth"));
            user.setInvoice(companyObject.optString("invoice"));
            user.setSkuGetUrl(companyObject.optString("skuGetUrl"));

            // The same user.id value is stored twice, as both id and userId.
            user.setId(userObject.optInt("id"));
            user.setUserId(userObject.optInt("id"));
            user.setLoginName(userObject.optString("loginName"));
            user.setLoginPwd(userObject.optString("password"));
            user.setOpName(userObject.optString("name"));
            user.setLoginTime(userObject.optString("loginDate"));
            user.setImei(userObject.optString("imei"));
            user.setTeType(userObject.optInt("teType"));
            user.setAppVer(userObject.optInt("appVer"));
            user.setUserType(userObject.optInt("userType"));
            user.setUserState(userObject.optInt("loginStatus"));
            user.setRegisterId(userObject.optString("registerId"));

            List<PayChannel> channelList;
            PayChannel payChannel;
            // 0 means no channels or an empty array, 1 means a single object, and 2 means a
            // non-empty array, following getJsonType.
            switch (channelType) {
                // An empty list is stored, so callers can iterate channels without a null check in
                // this case.
                case 0:
                    channelList = new ArrayList<PayChannel>();
                    user.setChannels(channelList);
                    break;
                // Single-object form. The outer entry supplies id, busiId and sortNo, while the
                // nested "channel" object supplies paymentName, paymentType and its own id, which
                // is stored as the pay channel id.
                case 1:
                    JSONObject channelsObject = json.optJSONObject("channels");
                    if (channelsObject != null) {
                        channelList = new ArrayList<PayChannel>();
                        JSONObject channelObject = channelsObject.optJSONObject("channel");
                        payChannel = new PayChannel();

                        // Two different ids are kept apart: the outer entry id goes to ID, and
                        // channel.id goes to PAY_CHANNEL_ID below.
                        payChannel.setID(channelsObject.optString("id"));
                        payChannel.setBUSI_ID(channelsObject.optString("busiId"));

                        payChannel.setPAYMENT_NAME(channelObject.optString("paymentName"));
                        payChannel.setPAYMENT_TYPE(channelObject.optString("paymentType"));
                        payChannel.setPAY_CHANNEL_ID(channelObject.optString("id"));
                        payChannel.setSORT_NO(channelsObject.optString("sortNo"));
                        channelList.add(payChannel);
                        user.setChannels(channelList);
                    }
                    break;
                // Array form. Each element is split the same way as the single-object form, and
                // list order follows the array order.
                case 2:
                    JSONArray channelsArray = json.optJSONArray("channels");
                    if (channelsArray != null) {
                        channelList = new ArrayList<PayChannel>();
                        for (int i = 0; i < channelsArray.length(); i++) {
                            // getJSONObject throws JSONException if an element is not an object.
                            // That aborts the whole parse into the catch below.
                            JSONObject channelObject = channelsArray.getJSONObject(i).optJSONObject("channel");
                            payChannel = new PayChannel();

                            payChannel.setBUSI_ID(channelsArray.getJSONObject(i).optString("busiId"));
                            payChannel.setID(channelsArray.getJSONObject(i).optString("id"));
                            payChannel.setPAYMENT_NAME(channelObject.optString("paymentName"));
                            payChannel.setPAYMENT_TYPE(channelObject.optString("paymentType"));
                            payChannel.setPAY_CHANNEL_ID(channelObject.optString("id"));
                            payChannel.setSORT_NO(channelsArray.getJSONObject(i).optString("sortNo"));
                            channelList.add(payChannel);
                        }
                        user.setChannels(channelList);
                    }
                    break;
                default:
                    break;
            }


        } catch (JSONException e) {
            // Nulling here keeps a half-filled User from reaching the caller when the channel
            // array is malformed.
            e.printStackTrace();
            user = null;
        }
        return user;
    }

    /**
     * Reads an order reply from ORDER_RESP into a ChargeInfo. The result is null if the text is
     * invalid or ORDER_RESP is missing, because getJSONObject throws before the object is created.
     * Base fields come first. The "weixin" and "ali" blocks follow, and values set earlier may be
     * overwritten by them. The POS fields come last.
     */
    public static ChargeInfo parseChargeOrder(String json) {
        ChargeInfo charge = null;
        JSONObject root = null;
        try {
            JSONObject jsonRoot = new JSONObject(json);
            // getJSONObject, unlike optJSONObject, throws on a missing key, so a reply without
            // ORDER_RESP ends in the catch with charge still null.
            root = jsonRoot.getJSONObject("ORDER_RESP");

            charge = new ChargeInfo();
            String PAY_SUBJECT = root.optString("PAY_SUBJECT");
            // Fund bills are read only when FUND_BILL_LIST holds a non-empty TRADEFUNDBILL array.
            // A single TRADEFUNDBILL object is not picked up here, and trade fund bills stay
            // unset.
            JSONObject FUND_BILL_LIST = root.optJSONObject("FUND_BILL_LIST");
            if (FUND_BILL_LIST != null) {
                // optJSONArray returns null when TRADEFUNDBILL is an object rather than an array.
                JSONArray FUND_BILL_LISTArray = FUND_BILL_LIST.optJSONArray("TRADEFUNDBILL");
                if (FUND_BILL_LISTArray != null && FUND_BILL_LISTArray.length() > 0) {
                    TradeFundBill tfb;
                    List<TradeFundBill> tfbList = new ArrayList<>();
                    for (int i = 0; i < FUND_BILL_LISTArray.length(); i++) {
                        JSONObject TRADEFUNDBILL = FUND_BILL_LISTArray.optJSONObject(i);
                        if (TRADEFUNDBILL != null) {
                            tfb = new TradeFundBill();
                            // The raw FUND_CHANNEL value goes through PayHelper.getVoucherName
                            // before storing. The amount is kept as the raw string.
                            String FUND_CHANNEL = PayHelper.getVoucherName(TRADEFUNDBILL.optString("FUND_CHANNEL"));
                            String AMOUNT = TRADEFUNDBILL.optString("AMOUNT");
                            tfb.setFund_channel(FUND_CHANNEL);
                            tfb.setAmount(AMOUNT);
                            tfbList.add(tfb);
                        }
                    }
                    charge.setTradeFundBills(tfbList);
                }
            }


            // Every base field uses optString, so a missing field never fails the parse.
            String AMT = root.optString("AMT");
            String BUSI_ID = root.optString("BUSI_ID");
            String CHARGE_CODE = root.optString("CHARGE_CODE");
            String BEGIN_TIME = root.optString("BEGIN_TIME", "");
            String CODE_SCAN_TYPE = root.optString("CODE_SCAN_TYPE");
            String END_TIME = root.optString("END_TIME", "");
            String CHARGE_DOWN_CODE = root.optString("CHARGE_DOWN_CODE");
            String OP_ID = root.optString("OPER_ID");
            // OP_IMEI comes from DEV_ID, and both OP_ID and OP_NAME are read from OPER_ID.
            String OP_IMEI = root.optString("DEV_ID", "");
            String OP_NAME = root.optString("OPER_ID", "");
            String PAYMENT_TERM = root.optString("CHANNEL_TYPE");
            charge.setTotal_fee(AMT);
            charge.setBUSI_ID(BUSI_ID);
            charge.setOut_trade_no(CHARGE_DOWN_CODE);
            charge.setOP_ID(OP_ID);
            charge.setOP_IMEI(OP_IMEI);
            charge.setOP_NAME(OP_NAME);
            charge.setPAYMENT_TERM(PAYMENT_TERM);
            charge.setChargeCode(CHARGE_CODE);
            charge.setSUBJECT(PAY_SUBJECT);
            charge.setBEGIN_TIME(BEGIN_TIME);
            // The same raw BEGIN_TIME string fills both BEGIN_TIME and BEGIN_TIME_STR. No date
            // conversion is done in this parser.
            charge.setBEGIN_TIME_STR(BEGIN_TIME);
            charge.setEND_TIME_STR(END_TIME);
            charge.setCHARGE_TYPE(CODE_SCAN_TYPE);

            // Filled only when a "weixin" object is present. Otherwise these fields keep
            // ChargeInfo's defaults.
            JSONObject weixin = root.optJSONObject("weixin");

            if (weixin != null) {
                charge.setAppid(weixin.optString("appid"));
                charge.setBANK_TYPE(weixin.optString("BANK_TYPE"));
                charge.setBody(weixin.optString("body"));
                charge.setFEE_TYPE(weixin.optString("FEE_TYPE"));
                charge.setIS_SUBSCRIBE(weixin.optString("IS_SUBSCRIBE"));
                charge.setMch_id(weixin.optString("mch_id"));
                charge.setNotify_url(weixin.optString("notify_url"));
                charge.setOpenid(weixin.optString("openid"));
                charge.setSpbill_create_ip(weixin.optString("spbill_create_ip"));
                charge.setTime_start(weixin.optString("time_start"));
                charge.setTime_expire(weixin.optString("time_expire"));
                charge.setTrade_type(weixin.optString("trade_type"));
                charge.setTRANSACTION_ID(weixin.optString("transaction_id"));
                // transaction_id fills both TRANSACTION_ID and trade_no. The "ali" block below can
                // replace trade_no again.
                charge.setTrade_no(weixin.optString("transaction_id"));
                charge.setCoupon_fee(weixin.optString("COUPON_FEE"));
            }


            // Runs after the weixin block, so when both are present the ali trade_no and SUBJECT
            // win. For example, weixin transaction_id "W" followed by ali trade_no "A" leaves
            // trade_no as "A". SUBJECT here also replaces PAY_SUBJECT set above.
            JSONObject alipay = root.optJSONObject("ali");
            if (alipay != null) {
                charge.setPAY_EMAIL(alipay.optString("buyer_logon_id", ""));
                charge.setPAY_ID(alipay.optString("buyer_user_id", ""));
                charge.setSUBJECT(alipay.optString("SUBJECT"));
                charge.setTrade_no(alipay.optString("trade_no"));
            }

            // The POS_* fields are read directly from their own keys. parseCharges fills the same
            // setters from OPER_ID and DEV_ID instead.
            String POS_ID = root.optString("POS_ID");
            String POS_OP_ID = root.optString("POS_OP_ID");
            String POS_OP_NAME = root.optString("POS_OP_NAME");
            String POS_DEV_ID = root.optString("POS_DEV_ID");
            charge.setPOS_ID(POS_ID);
            charge.setPOS_OP_ID(POS_OP_ID);
            charge.setPOS_OP_NAME(POS_OP_NAME);
            charge.setPOS_DEV_ID(POS_DEV_ID);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return charge;

    }

    /**
     * Reads one pre-authorisation order from the "data" object. The object is created before any
     * field is read, so a ParseException from the begin-time conversion returns a partly filled
     * order. In that case amount, order numbers, operator and terminal are set, but begin time,
     * status, out request number and channel type are not.
     */
    public static PrefundOrder parsePrefundOrder(String json) {
        PrefundOrder trade_prefund = null;
        JSONObject root;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing "data" object throws, and the method returns null.
            root = jsonObject.getJSONObject("data");

            trade_prefund = new PrefundOrder();
            String begin_time = root.optString("begin_time");
            String terminal_id = root.optString("terminal_id", "");
            String operator_id = root.optString("operator_id", "");
            String order_no = root.optString("order_no");
            String out_order_no = root.optString("out_order_no");
            String status = root.optString("status");
            String out_request_no = root.optString("out_request_no");

            String amount = root.optString("amount");
            // The amount is stored only after going through TextUtil.fenToYuan. The raw string is
            // not kept.
            String newAmount = TextUtil.fenToYuan(amount);
            trade_prefund.setAmount(newAmount);

            trade_prefund.setOrderNo(order_no);
            trade_prefund.setOutOrderNo(out_order_no);
            trade_prefund.setOperatorId(operator_id);
            trade_prefund.setTerminalId(terminal_id);
            // begin_time is expected in the compact pattern yyyyMMddHHmmss and is rewritten as
            // yyyy-MM-dd HH:mm:ss. Text that does not fit that pattern raises the ParseException
            // caught below.
            String newBeginTime = DateUtils.convertDateFormat(begin_time, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
            trade_prefund.setBeginTime(newBeginTime);
            trade_prefund.setStatus(status);
            trade_prefund.setOutRequestNo(out_request_no);
            String channel_type = root.optString("channel_type");
            trade_prefund.setChannelType(channel_type);


        } catch (JSONException e) {
            // After a JSONException, trade_prefund is either still null, when "data" was missing
            // or the text was invalid, or already built with some fields set.
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return trade_prefund;
    }

    /**
     * Like parseChargeOrder, but reads from QUERY_RESP and returns a ChargeInfo only when STATE is
     * the string "1" or "4". Any other state, including a missing one, returns null. Fund bills
     * accept both the array and the single-object form of TRADEFUNDBILL. The STATE value is stored
     * on the result.
     */
    public static ChargeInfo parseChargeQuery(String json) {
        ChargeInfo charge = null;
        JSONObject root;
        try {
            JSONObject jsonObject = new JSONObject(json);
            root = jsonObject.getJSONObject("QUERY_RESP");

            String STATE = root.optString("STATE");
            // String.valueOf turns the ints into "1" and "4". Comparison is by exact text, so a
            // STATE of "01" does not match.
            if (String.valueOf(1).equals(STATE) || String.valueOf(4).equals(STATE)) {

                charge = new ChargeInfo();
                // When FUND_BILL_LIST exists, a list is always stored, even an empty one. Without
                // it, trade fund bills are left unset.
                JSONObject fbl = root.optJSONObject("FUND_BILL_LIST");
                if (fbl != null) {
                    // A null array here means TRADEFUNDBILL is absent or is a single object, and
                    // the else branch tries the object form.
                    JSONArray fblArrary = fbl.optJSONArray("TRADEFUNDBILL");
                    TradeFundBill tfb;
                    List<TradeFundBill> getBill = new ArrayList<>();
                    if (fblArrary != null) {
                        for (int i = 0; i < fblArrary.length(); i++) {
                            JSONObject TRADEFUNDBILL = fblArrary.optJSONObject(i);
                            if (TRADEFUNDBILL != null) {
                                tfb = new TradeFundBill();
                                String FUND_CHANNEL = PayHelper.getVoucherName(TRADEFUNDBILL.optString("FUND_CHANNEL"));
                                String AMOUNT = TRADEFUNDBILL.optString("AMOUNT");
                                tfb.setFund_channel(FUND_CHANNEL);
                                tfb.setAmount(AMOUNT);
                                getBill.add(tfb);
                            }
                        }
                    } else {
                        // Single-bill form. At most one TradeFundBill is added. If TRADEFUNDBILL
                        // is absent altogether, the stored list stays empty.
                        JSONObject TRADEFUNDBILL = fbl.optJSONObject("TRADEFUNDBILL");
                        if (TRADEFUNDBILL != null) {
                            tfb = new TradeFundBill();
                            String FUND_CHANNEL = PayHelper.getVoucherName(TRADEFUNDBILL.optString("FUND_CHANNEL"));
                            String AMOUNT = TRADEFUNDBILL.optString("AMOUNT");
                            tfb.setFund_channel(FUND_CHANNEL);
                            tfb.setAmount(AMOUNT);
                            getBill.add(tfb);
                        }
                    }

                    // For example, FUND_BILL_LIST
                    // {"TRADEFUNDBILL":{"FUND_CHANNEL":c,"AMOUNT":"5"}} stores a one-element list,
                    // while FUND_BILL_LIST {} stores an empty list.
                    charge.setTradeFundBills(getBill);

                }

                String PAY_SUBJECT = root.optString("PAY_SUBJECT");
                String AMT = root.optString("AMT");
                String BUSI_ID = root.optString("BUSI_ID");
                String CHARGE_CODE = root.optString("CHARGE_CODE");
                String BEGIN_TIME = root.optString("BEGIN_TIME", "");
                String CODE_SCAN_TYPE = root.optString("CODE_SCAN_TYPE");
                String END_TIME = root.optString("END_TIME", "");
                String CHARGE_DOWN_CODE = root.optString("CHARGE_DOWN_CODE");
                String OP_ID = root.optString("OPER_ID");
                String OP_IMEI = root.optString("DEV_ID", "");
                String OP_NAME = root.optString("OPER_ID", "");
                String PAYMENT_TERM = root.optString("CHANNEL_TYPE");
                charge.setTotal_fee(AMT);
                charge.setBUSI_ID(BUSI_ID);
                charge.setOut_trade_no(CHARGE_DOWN_CODE);
                charge.setOP_ID(OP_ID);
                charge.setOP_IMEI(OP_IMEI);
                charge.setOP_NAME(OP_NAME);
                charge.setPAYMENT_TERM(PAYMENT_TERM);
                charge.setChargeCode(CHARGE_CODE);
                // Only this query parser and parseCharges set STATE. parseChargeOrder leaves it
                // unset.
                charge.setSTATE(STATE);
                charge.setSUBJECT(PAY_SUBJECT);
                charge.setBEGIN_TIME(BEGIN_TIME);
                charge.setBEGIN_TIME_STR(BEGIN_TIME);
                charge.setEND_TIME_STR(END_TIME);
                charge.setCHARGE_TYPE(CODE_SCAN_TYPE);
                // Same override order as parseChargeOrder: weixin sets trade_no from
                // transaction_id, then a present "ali" object replaces trade_no and SUBJECT.
                JSONObject weixin = root.optJSONObject("weixin");
                if (weixin != null) {
                    charge.setAppid(weixin.optString("appid"));
                    charge.setBANK_TYPE(weixin.optString("BANK_TYPE"));
                    charge.setBody(weixin.optString("body"));
                    charge.setFEE_TYPE(weixin.optString("FEE_TYPE"));
                    charge.setIS_SUBSCRIBE(weixin.optString("IS_SUBSCRIBE"));
                    charge.setMch_id(weixin.optString("mch_id"));
                    charge.setNotify_url(weixin.optString("notify_url"));
                    charge.setOpenid(weixin.optString("openid"));
                    charge.setSpbill_create_ip(weixin.optString("spbill_create_ip"));
                    charge.setTime_start(weixin.optString("time_start"));
                    charge.setTime_expire(weixin.optString("time_expire"));
                    charge.setTrade_type(weixin.optString("trade_type"));
                    charge.setTRANSACTION_ID(weixin.optString("transaction_id"));
                    charge.setTrade_no(weixin.optString("transaction_id"));
                    charge.setCoupon_fee(weixin.optString("COUPON_FEE"));
                }

                // The ali buyer fields fall back to "" when absent. SUBJECT and trade_no use
                // optString's default.
                JSONObject alipay = root.optJSONObject("ali");
                if (alipay != null) {
                    charge.setPAY_EMAIL(alipay.optString("buyer_logon_id", ""));
                    charge.setPAY_ID(alipay.optString("buyer_user_id", ""));
                    charge.setSUBJECT(alipay.optString("SUBJECT"));
                    charge.setTrade_no(alipay.optString("trade_no"));
                }

                String POS_ID = root.optString("POS_ID");
                String POS_OP_ID = root.optString("POS_OP_ID");
                String POS_OP_NAME = root.optString("POS_OP_NAME");
                String POS_DEV_ID = root.optString("POS_DEV_ID");
                charge.setPOS_ID(POS_ID);
                charge.setPOS_OP_ID(POS_OP_ID);
                charge.setPOS_OP_NAME(POS_OP_NAME);
                charge.setPOS_DEV_ID(POS_DEV_ID);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return charge;
    }

    /**
     * Reads a freeze order from "data" and returns it only when its status matches
     * FreezeStatus.FREEZE. For any other or missing status the result is null. The monetary fields
     * pass through TextUtil.fenToYuan. The order is filled in sequence, so a ParseException at the
     * begin-time step returns it without begin time, amount, title, channel type, order type or
     * the parameter fields.
     */
    public static PrefundOrder parseFreezeOrder(String json) {
        PrefundOrder freezeOrder = null;
        JSONObject root;
        try {
            JSONObject jsonObject = new JSONObject(json);
            root = jsonObject.getJSONObject("data");
            String status = root.optString("status");        //冻结状态
            // This status check is the single gate for building the object. Nothing is parsed from
            // a non-frozen order.
            if (FreezeStatus.FREEZE.getStatus().equals(status)) {
                freezeOrder = new PrefundOrder();
                String operation_type = root.optString("operation_type");        //操作类型
                String out_order_no = root.optString("out_order_no");          //商家订单号
                String out_request_no = root.optString("out_request_no");        //商家交易号
                String order_no = root.optString("order_no");              //预授权订单号
                String totalFreezeAmount = root.optString("totalFreezeAmount");   //冻结总额
                String restAmount = root.optString("restAmount");
                String totalPayAmount = root.optString("totalPayAmount");
                String begin_time = root.optString("begin_time", "");
                freezeOrder.setOperationType(operation_type);
                freezeOrder.setOutOrderNo(out_order_no);
                freezeOrder.setOutRequestNo(out_request_no);
                freezeOrder.setOrderNo(order_no);
                // The three totals each go through TextUtil.fenToYuan on their own. Absent values
                // reach it as optString's default.
                String newFreezeAmount = TextUtil.fenToYuan(totalFreezeAmount);
                freezeOrder.setTotalFreezeAmount(newFreezeAmount);
                String newRestAmount = TextUtil.fenToYuan(restAmount);
                freezeOrder.setRestAmount(newRestAmount);
                String newPayFreezeAmount = TextUtil.fenToYuan(totalPayAmount);
                freezeOrder.setTotalPayAmount(newPayFreezeAmount);
                freezeOrder.setStatus(status);
                // begin_time falls back to "" when absent before conversion. Whatever
                // convertDateFormat does with that string decides whether the catch runs.
                String newBeginTime = DateUtils.convertDateFormat(begin_time, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
                freezeOrder.setBeginTime(newBeginTime);
                // The order amount comes from total_fee here, while parsePrefundOrder reads it
                // from "amount".
                String amount = root.optString("total_fee");
                String newAmount = TextUtil.fenToYuan(amount);
                freezeOrder.setAmount(newAmount);

                String order_title = root.optString("order_title");
                freezeOrder.setOrderTitle(order_title);
                String channel_type = root.optString("channel_type");
                freezeOrder.setChannelType(channel_type);
                String order_type = root.optString("order_type");
                freezeOrder.setOrderType(order_type);
                String extend_params = root.optString("extend_params");
                freezeOrder.setExtension(extend_params);
                String merchant_param = root.optString("merchant_param");
                freezeOrder.setExtraParam(merchant_param);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return freezeOrder;
    }

    /**
     * Reads ServiceResult.charges into a list of ChargeInfo, accepting one object or an array. An
     * absent key, an empty array or a scalar all give an empty list. Invalid text or a missing
     * ServiceResult also returns an empty list. An array element that is not an object stops the
     * loop, and the charges parsed before it are returned.
     */
    public static List<ChargeInfo> parseCharges(String json) {
        List<ChargeInfo> container = new ArrayList<ChargeInfo>();
        JSONObject jsonRoot;
        try {
            // ServiceResult has to be present as an object. Otherwise getJSONObject throws and the
            // empty container is returned.
            jsonRoot = new JSONObject(json).getJSONObject("ServiceResult");
            final int ONE_CHARGE = 1, MORE_CHARGES = 2;
            // ONE_CHARGE and MORE_CHARGES mirror getJsonType's codes 1 and 2, and 0 reaches the
            // default branch.
            int type = getJsonType(jsonRoot, "charges");
            switch (type) {
                case ONE_CHARGE:
                    JSONObject singleCharge = jsonRoot.getJSONObject("charges");
                    ChargeInfo charge = new ChargeInfo();
                    // Fund bills work as in parseChargeQuery: an array or a single TRADEFUNDBILL
                    // object, with an empty list stored when FUND_BILL_LIST exists but holds
                    // neither.
                    JSONObject FUND_BILL_LIST_Obj = singleCharge.optJSONObject("FUND_BILL_LIST");
                    if (FUND_BILL_LIST_Obj != null) {
                        JSONArray FUND_BILL_LIST_Array = FUND_BILL_LIST_Obj.optJSONArray("TRADEFUNDBILL");
                        TradeFundBill tfb;
                        List<TradeFundBill> getBill = new ArrayList<>();
                        // Array entries that are not objects are skipped by optJSONObject instead
                        // of raising an error.
                        if (FUND_BILL_LIST_Array != null) {
                            for (int j = 0; j < FUND_BILL_LIST_Array.length(); j++) {
                                JSONObject TRADEFUNDBILL = FUND_BILL_LIST_Array.optJSONObject(j);
                                if (TRADEFUNDBILL != null) {
                                    tfb = new TradeFundBill();
                                    String fund_channel = PayHelper.getVoucherName(TRADEFUNDBILL.optString("FUND_CHANNEL"));
                                    String amount = TRADEFUNDBILL.optString("AMOUNT");
                                    tfb.setFund_channel(fund_channel);
                                    tfb.setAmount(amount);
                                    getBill.add(tfb);
                                }
                            }
                        } else {
                            // Fallback for a single bill sent as an object rather than a
                            // one-element array.
                            JSONObject TRADEFUNDBILL = FUND_BILL_LIST_Obj.optJSONObject("TRADEFUNDBILL");
                            if (TRADEFUNDBILL != null) {
                                tfb = new TradeFundBill();
                                String fund_channel = PayHelper.getVoucherName(TRADEFUNDBILL.optString("FUND_CHANNEL"));
                                String amount = TRADEFUNDBILL.optString("AMOUNT");
                                tfb.setFund_channel(fund_channel);
                                tfb.setAmount(amount);
                                getBill.add(tfb);
                            }
                        }

                        charge.setTradeFundBills(getBill);
                    }

                    String AMT = singleCharge.optString("AMT");
                    String BEGIN_TIME = singleCharge.optString("BEGIN_TIME", "");
                    String BUSI_ID = singleCharge.optString("BUSI_ID");
                    String CODE_SCAN_TYPE = singleCharge.optString("CODE_SCAN_TYPE");
                    String END_TIME = singleCharge.optString("END_TIME", "");
                    String CHARGE_CODE = singleCharge.optString("CHARGE_CODE");
                    // This parser also keeps CHARGE_OLD_CODE and PAY_SUBJECT. The order and query
                    // parsers do not set them.
                    String CHARGE_OLD_CODE = singleCharge.optString("CHARGE_OLD_CODE");
                    String CHARGE_DOWN_CODE = singleCharge.optString("CHARGE_DOWN_CODE");
                    String OP_ID = singleCharge.optString("OPER_ID");
                    String OP_IMEI = singleCharge.optString("DEV_ID", "");
                    String OP_NAME = singleCharge.optString("OPER_ID", "");
                    String PAYMENT_TERM = singleCharge.optString("CHANNEL_TYPE");
                    String PAY_SUBJECT = singleCharge.optString("PAY_SUBJECT");
                    String STATE = singleCharge.optString("STATE");
                    charge.setTotal_fee(AMT);
                    charge.setBEGIN_TIME(BEGIN_TIME);
                    charge.setBEGIN_TIME_STR(BEGIN_TIME);
                    charge.setBUSI_ID(BUSI_ID);
                    charge.setCHARGE_TYPE(CODE_SCAN_TYPE);
                    charge.setEND_TIME_STR(END_TIME);
                    charge.setChargeCode(CHARGE_CODE);
                    charge.setChargeOldCode(CHARGE_OLD_CODE);
                    charge.setOut_trade_no(CHARGE_DOWN_CODE);
                    charge.setOP_ID(OP_ID);
                    charge.setOP_IMEI(OP_IMEI);
                    charge.setOP_NAME(OP_NAME);
                    charge.setPAYMENT_TERM(PAYMENT_TERM);
                    charge.setPAY_SUBJECT(PAY_SUBJECT);

                    // The payment sub-objects here use the keys ALIPAY_CHARGE, WEIXIN_CHARGE and
                    // bankCharge, not the "ali" and "weixin" keys of the order and query replies.
                    JSONObject alipay = singleCharge.optJSONObject("ALIPAY_CHARGE");
                    if (alipay != null) {
                        charge.setPAY_EMAIL(alipay.optString("PAY_EMAIL", ""));
                        charge.setPAY_ID(alipay.optString("PAY_ID", ""));
                        charge.setSeller_email(alipay.optString("SELLER_EMAIL"));
                        charge.setSeller_id(alipay.optString("SELLER_ID"));
                        charge.setTrade_no(alipay.optString("TRADE_NO"));
                    }

                    charge.setSTATE(STATE);
                    charge.setSUBJECT(singleCharge.optString("PAY_SUBJECT", ""));
                    // The four POS fields are filled from OPER_ID and DEV_ID of the same charge,
                    // since this reply is not read for POS_* keys.
                    charge.setPOS_ID(singleCharge.optString("OPER_ID"));
                    charge.setPOS_OP_ID(singleCharge.optString("OPER_ID"));
                    charge.setPOS_OP_NAME(singleCharge.optString("DEV_ID"));
                    charge.setPOS_DEV_ID(singleCharge.optString("DEV_ID"));
                    // Applied after ALIPAY_CHARGE, so when both are present the transaction_id
                    // replaces TRADE_NO as trade_no.
                    JSONObject weixin = singleCharge.optJSONObject("WEIXIN_CHARGE");
                    if (weixin != null) {
                        charge.setAppid(weixin.optString("appid"));
                        charge.setBANK_TYPE(weixin.optString("BANK_TYPE"));
                        charge.setBody(weixin.optString("body"));
                        charge.setFEE_TYPE(weixin.optString("FEE_TYPE"));
                        charge.setIS_SUBSCRIBE(weixin.optString("IS_SUBSCRIBE"));
                        charge.setMch_id(weixin.optString("mch_id"));
                        charge.setNotify_url(weixin.optString("notify_url"));
                        charge.setOpenid(weixin.optString("openid"));
                        charge.setSpbill_create_ip(weixin.optString("spbill_create_ip"));
                        charge.setTime_start(weixin.optString("time_start"));
                        charge.setTime_expire(weixin.optString("time_expire"));
                        charge.setTrade_type(weixin.optString("trade_type"));
                        charge.setTRANSACTION_ID(weixin.optString("transaction_id"));
                        charge.setTrade_no(weixin.optString("transaction_id"));
                        charge.setCoupon_fee(weixin.optString("COUPON_FEE"));
                    }

                    // Applied last, so a bankCharge entry's bankOrderNo wins over both earlier
                    // trade_no values. With all three present, trade_no ends as bankOrderNo.
                    JSONObject bankCharge = singleCharge.optJSONObject("bankCharge");
                    if (bankCharge != null) {
                        charge.setTrade_no(bankCharge.optString("bankOrderNo"));
                    }
                    String MERCHANTPARA = singleCharge.optString("MERCHANTPARA");
                    charge.setMerchantPara(MERCHANTPARA);

                    // The single-object case always adds exactly one charge, even if every field
                    // was missing.
                    container.add(charge);
                    break;
                case MORE_CHARGES:
                    // getJsonType already confirmed a non-empty array, so getJSONArray does not
                    // throw here.
                    JSONArray manyCharges = jsonRoot.getJSONArray("charges");
                    // Each element gets the same field mapping as the single-object case,
                    // including the trade_no override order alipay, then weixin, then bankCharge.
                    // Charges are added in array order.
                    for (int i = 0; i < manyCharges.length(); i++) {
                        JSONObject chargeObj = manyCharges.getJSONObject(i);
                        charge = new ChargeInfo();

                        JSONObject FUND_BILL_LIST_ = chargeObj.optJSONObject("FUND_BILL_LIST");
                        if (FUND_BILL_LIST_ != null) {
                            JSONArray FUND_BILL_LIST_Array = FUND_BILL_LIST_.optJSONArray("TRADEFUNDBILL");
                            TradeFundBill tfb;
                            List<TradeFundBill> getBill = new ArrayList<>();
                            if (FUND_BILL_LIST_Array != null) {
                                for (int j = 0; j < FUND_BILL_LIST_Array.length(); j++) {
                                    JSONObject TRADEFUNDBILL = FUND_BILL_LIST_Array.optJSONObject(j);
                                    if (TRADEFUNDBILL != null) {
                                        tfb = new TradeFundBill();
                                        String fund_channel = PayHelper.getVoucherName(TRADEFUNDBILL.optString("FUND_CHANNEL"));
                                        String amount = TRADEFUNDBILL.optString("AMOUNT");
                                        tfb.setFund_channel(fund_channel);
                                        tfb.setAmount(amount);
                                        getBill.add(tfb);
                                    }
                                }
                            } else {
                                JSONObject TRADEFUNDBILL = FUND_BILL_LIST_.optJSONObject("TRADEFUNDBILL");
                                if (TRADEFUNDBILL != null) {
                                    tfb = new TradeFundBill();
                                    String fund_channel = PayHelper.getVoucherName(TRADEFUNDBILL.optString("FUND_CHANNEL"));
                                    String amount = TRADEFUNDBILL.optString("AMOUNT");
                                    tfb.setFund_channel(fund_channel);
                                    tfb.setAmount(amount);
                                    getBill.add(tfb);
                                }
                            }

                            charge.setTradeFundBills(getBill);
                        }

                        String AMT_ = chargeObj.optString("AMT");
                        String BEGIN_TIME_ = chargeObj.optString("BEGIN_TIME", "");
                        String BUSI_ID_ = chargeObj.optString("BUSI_ID");
                        String CODE_SCAN_TYPE_ = chargeObj.optString("CODE_SCAN_TYPE");
                        String END_TIME_ = chargeObj.optString("END_TIME", "");
                        String CHARGE_CODE_ = chargeObj.optString("CHARGE_CODE");
                        String CHARGE_OLD_CODE_ = chargeObj.optString("CHARGE_OLD_CODE");
                        String CHARGE_DOWN_CODE_ = chargeObj.optString("CHARGE_DOWN_CODE");
                        String OP_ID_ = chargeObj.optString("OPER_ID");
                        String OP_IMEI_ = chargeObj.optString("DEV_ID", "");
                        String OP_NAME_ = chargeObj.optString("OPER_ID", "");
                        String PAYMENT_TERM_ = chargeObj.optString("CHANNEL_TYPE");
                        String PAY_SUBJECT_ = chargeObj.optString("PAY_SUBJECT");

                        String STATE_ = chargeObj.optString("STATE");
                        charge.setTotal_fee(AMT_);
                        charge.setBEGIN_TIME(BEGIN_TIME_);
                        charge.setBEGIN_TIME_STR(BEGIN_TIME_);
                        charge.setBUSI_ID(BUSI_ID_);
                        charge.setCHARGE_TYPE(CODE_SCAN_TYPE_);
                        charge.setEND_TIME_STR(END_TIME_);
                        charge.setChargeCode(CHARGE_CODE_);
                        charge.setChargeOldCode(CHARGE_OLD_CODE_);
                        charge.setOut_trade_no(CHARGE_DOWN_CODE_);
                        charge.setOP_ID(OP_ID_);
                        charge.setOP_IMEI(OP_IMEI_);
                        charge.setOP_NAME(OP_NAME_);
                        charge.setPAYMENT_TERM(PAYMENT_TERM_);
                        charge.setPAY_SUBJECT(PAY_SUBJECT_);

                        JSONObject alipay_ = chargeObj.optJSONObject("ALIPAY_CHARGE");
                        if (alipay_ != null) {
                            charge.setPAY_EMAIL(alipay_.optString("PAY_EMAIL", ""));
                            charge.setPAY_ID(alipay_.optString("PAY_ID", ""));
                            charge.setSeller_email(alipay_.optString("SELLER_EMAIL"));
                            charge.setSeller_id(alipay_.optString("SELLER_ID"));
                            charge.setTrade_no(alipay_.optString("TRADE_NO"));
                        }

                        charge.setSTATE(STATE_);
                        charge.setSUBJECT(chargeObj.optString("PAY_SUBJECT", ""));
                        charge.setPOS_ID(chargeObj.optString("OPER_ID"));
                        charge.setPOS_OP_ID(chargeObj.optString("OPER_ID"));
                        charge.setPOS_OP_NAME(chargeObj.optString("DEV_ID"));
                        charge.setPOS_DEV_ID(chargeObj.optString("DEV_ID"));
                        JSONObject weixin_ = chargeObj.optJSONObject("WEIXIN_CHARGE");
                        if (weixin_ != null) {
                            charge.setAppid(weixin_.optString("appid"));
                            charge.setBANK_TYPE(weixin_.optString("BANK_TYPE"));
                            charge.setBody(weixin_.optString("body"));
                            charge.setFEE_TYPE(weixin_.optString("FEE_TYPE"));
                            charge.setIS_SUBSCRIBE(weixin_.optString("IS_SUBSCRIBE"));
                            charge.setMch_id(weixin_.optString("mch_id"));
                            charge.setNotify_url(weixin_.optString("notify_url"));
                            charge.setOpenid(weixin_.optString("openid"));
                            charge.setSpbill_create_ip(weixin_.optString("spbill_create_ip"));
                            charge.setTime_start(weixin_.optString("time_start"));
                            charge.setTime_expire(weixin_.optString("time_expire"));
                            charge.setTrade_type(weixin_.optString("trade_type"));
                            charge.setTRANSACTION_ID(weixin_.optString("transaction_id"));
                            charge.setTrade_no(weixin_.optString("transaction_id"));
                            charge.setCoupon_fee(weixin_.optString("COUPON_FEE"));
                        }

                        JSONObject bankCharge_ = chargeObj.optJSONObject("bankCharge");
                        if (bankCharge_ != null) {
                            charge.setTrade_no(bankCharge_.optString("bankOrderNo"));
                        }
                        String MERCHANTPARA_ = chargeObj.optString("MERCHANTPARA");
                        charge.setMerchantPara(MERCHANTPARA_);
                        container.add(charge);
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return container;
    }

    /**
     * Reads data.list into pre-authorisation orders, accepting one object or an array. All amounts
     * go through TextUtil.fenToYuan, and begin and end times are rewritten from yyyyMMddHHmmss to
     * yyyy-MM-dd HH:mm:ss. A ParseException or JSONException ends parsing. Orders already added
     * stay in the list, and the one being built is dropped.
     */
    public static List<PrefundOrder> parsePrefundOrders(String json) {
        List<PrefundOrder> container = new ArrayList<PrefundOrder>();
        JSONObject jsonRoot;
        try {
            // A missing "data" object throws and leaves the list empty.
            jsonRoot = new JSONObject(json).getJSONObject("data");
            final int ONE_PREFUND = 1, MORE_PREFUND = 2;
            // An empty array, a missing "list" key or a non-container value gives type 0 and an
            // empty result.
            int type = getJsonType(jsonRoot, "list");
            switch (type) {
                case ONE_PREFUND:
                    // The order is added only after every field is set, so a ParseException at
                    // either date step means this single order never enters the list.
                    JSONObject singlePrefund = jsonRoot.getJSONObject("list");

                    PrefundOrder prefund = new PrefundOrder();
                    String amount = singlePrefund.optString("total_fee");
                    // The amount comes from total_fee, as in parseFreezeOrder.
                    String newAmount = TextUtil.fenToYuan(amount);
                    prefund.setAmount(newAmount);

                    String begin_time = singlePrefund.optString("begin_time", "");
                    // Both begin_time and end_time default to "" when absent before conversion.
                    // Each conversion can raise ParseException.
                    String newBeginTime = DateUtils.convertDateFormat(begin_time, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
                    prefund.setBeginTime(newBeginTime);

                    String end_time = singlePrefund.optString("end_time", "");
                    String newEndTime = DateUtils.convertDateFormat(end_time, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
                    prefund.setEndTime(newEndTime);

                    String order_no = singlePrefund.optString("order_no");
                    prefund.setOrderNo(order_no);

                    String out_request_no = singlePrefund.optString("out_request_no");
                    prefund.setOutRequestNo(out_request_no);

                    String operator_id = singlePrefund.optString("operator_id");
                    prefund.setOperatorId(operator_id);

                    String terminal_id = singlePrefund.optString("terminal_id", "");
                    prefund.setTerminalId(terminal_id);

                    String status = singlePrefund.optString("status");
                    prefund.setStatus(status);

                    String merchant_param = singlePrefund.optString("merchant_param");
                    prefund.setExtraParam(merchant_param);

                    String original_order_no = singlePrefund.optString("original_order_no");//原预授权订单号
                    prefund.setOriginalOrderNo(original_order_no);

                    String totalFreezeAmount = singlePrefund.optString("totalFreezeAmount");//冻结总额
                    String newFreezeAmount = TextUtil.fenToYuan(totalFreezeAmount);
                    prefund.setTotalFreezeAmount(newFreezeAmount);

                    String restAmount = singlePrefund.optString("restAmount");  //剩余冻结
                    String newRestAmount = TextUtil.fenToYuan(restAmount);
                    prefund.setRestAmount(newRestAmount);

                    String totalPayAmount = singlePrefund.optString("totalPayAmount");  //总 付款
                    String newPayFreezeAmount = TextUtil.fenToYuan(totalPayAmount);
                    prefund.setTotalPayAmount(newPayFreezeAmount);

                    String totalRefundAmount = singlePrefund.optString("totalRefundAmount"); //总 退款额
                    String newTotalRefundAmount = TextUtil.fenToYuan(totalRefundAmount);
                    prefund.setTotalRefundAmount(newTotalRefundAmount);

                    String order_title = singlePrefund.optString("order_title");
                    prefund.setOrderTitle(order_title);
                    String channel_type = singlePrefund.optString("channel_type");
                    prefund.setChannelType(channel_type);
                    String order_type = singlePrefund.optString("order_type");
                    prefund.setOrderType(order_type);
                    String extend_params = singlePrefund.optString("extend_params");
                    prefund.setExtension(extend_params);

                    // This is the only add in this branch, so the list holds zero or one order.
                    container.add(prefund);

                    break;
                case MORE_PREFUND:
                    // getJsonType guaranteed a non-empty array. Despite its name, manyCharges
                    // holds pre-authorisation orders.
                    JSONArray manyCharges = jsonRoot.getJSONArray("list");

                    for (int i = 0; i < manyCharges.length(); i++) {
                        // getJSONObject throws for a non-object element. The orders built before
                        // it remain in the container.
                        JSONObject chargeObj = manyCharges.getJSONObject(i);

                        PrefundOrder prefundOrder = new PrefundOrder();
                        String amount_ = chargeObj.optString("total_fee");
                        String newAmount_ = TextUtil.fenToYuan(amount_);
                        prefundOrder.setAmount(newAmount_);

                        String begin_time_ = chargeObj.optString("begin_time", "");
                        String newBeginTime_ = DateUtils.convertDateFormat(begin_time_, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
                        prefundOrder.setBeginTime(newBeginTime_);

                        String end_time_ = chargeObj.optString("end_time", "");
                        String newEndTime_ = DateUtils.convertDateFormat(end_time_, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
                        prefundOrder.setEndTime(newEndTime_);

                        String order_no_ = chargeObj.optString("order_no");
                        prefundOrder.setOrderNo(order_no_);

                        String out_request_no_ = chargeObj.optString("out_request_no");
                        prefundOrder.setOutRequestNo(out_request_no_);

                        String operator_id_ = chargeObj.optString("operator_id");
                        prefundOrder.setOperatorId(operator_id_);

                        String terminal_id_ = chargeObj.optString("terminal_id", "");
                        prefundOrder.setTerminalId(terminal_id_);

                        String status_ = chargeObj.optString("status");
                        prefundOrder.setStatus(status_);

                        String merchant_param_ = chargeObj.optString("merchant_param");
                        prefundOrder.setExtraParam(merchant_param_);

                        String original_order_no_ = chargeObj.optString("original_order_no");//原预授权订单号
                        prefundOrder.setOriginalOrderNo(original_order_no_);

                        String totalFreezeAmount_ = chargeObj.optString("totalFreezeAmount");//冻结总额
                        String newFreezeAmount_ = TextUtil.fenToYuan(totalFreezeAmount_);
                        prefundOrder.setTotalFreezeAmount(newFreezeAmount_);

                        String restAmount_ = chargeObj.optString("restAmount");  //剩余冻结
                        String newRestAmount_ = TextUtil.fenToYuan(restAmount_);
                        prefundOrder.setRestAmount(newRestAmount_);

                        String totalPayAmount_ = chargeObj.optString("totalPayAmount");  //总 付款
                        String newPayFreezeAmount_ = TextUtil.fenToYuan(totalPayAmount_);
                        prefundOrder.setTotalPayAmount(newPayFreezeAmount_);

                        String totalRefundAmount_ = chargeObj.optString("totalRefundAmount"); //总 退款额
                        String newTotalRefundAmount_ = TextUtil.fenToYuan(totalRefundAmount_);
                        prefundOrder.setTotalRefundAmount(newTotalRefundAmount_);

                        String order_title_ = chargeObj.optString("order_title");
                        prefundOrder.setOrderTitle(order_title_);
                        String channel_type_ = chargeObj.optString("channel_type");
                        prefundOrder.setChannelType(channel_type_);
                        String order_type_ = chargeObj.optString("order_type");
                        prefundOrder.setOrderType(order_type_);
                        String extend_params_ = chargeObj.optString("extend_params");
                        prefundOrder.setExtension(extend_params_);

                        container.add(prefundOrder);
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return container;
    }

    /**
     * Builds a CancelTradeAlipay from a REFUND_RESP reply only when RESULT.CODE is "SUCCESS" and
     * an "ali" object is present. It returns null otherwise: on another code, or when REFUND_RESP,
     * CODE or "ali" is missing, since those lookups use the throwing get methods.
     */
    public static CancelTradeAlipay parseCancelTradeAlipay(String json) {
        CancelTradeAlipay cta = null;
        JSONObject refundResp;
        JSONObject result;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing REFUND_RESP throws, and cta stays null.
            refundResp = jsonObject.getJSONObject("REFUND_RESP");
            result = refundResp.optJSONObject("RESULT");
            // getString throws when CODE is absent, so a RESULT without CODE returns null rather
            // than an unsuccessful object.
            String code = result.getString("CODE");
            if (!TextUtils.isEmpty(code) && "SUCCESS".equals(code)) {
                // A success reply without "ali" throws here and returns null.
                JSONObject ali = refundResp.getJSONObject("ali");

                String result_code = ali.optString("result_code");
                String out_trade_no = ali.optString("out_trade_no");
                String retry_flag = ali.optString("retry_flag", "");
                String trade_no = ali.optString("trade_no", "");

                CancelTradeAlipayResponse cancelResponse = new CancelTradeAlipayResponse();
                cancelResponse.setResult_code(result_code);
                cancelResponse.setOut_trade_no(out_trade_no);
                cancelResponse.setRetry_flag(retry_flag);
                cancelResponse.setTrade_no(trade_no);

                cta = new CancelTradeAlipay();
                // code is known to be "SUCCESS" at this point, so is_success always holds that
                // exact string.
                cta.setIs_success(code);
                cta.setCancelTradeResponse(cancelResponse);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cta;
    }

    /**
     * Reads TRADE_STATISTIC_RESPONSE.STATISTIC_LIST into per-channel totals, accepting one object
     * or an array. Every field uses getString, so one missing field throws. A single object then
     * yields an empty list, while in an array the entries before the bad one are kept. getString
     * also turns numeric values into their string form.
     */
    public static List<TradeStatistic> parseTradeStatistics(String json) {
        List<TradeStatistic> tradeStatistics = new ArrayList<>();
        JSONObject maxRoot;
        try {
            // A missing TRADE_STATISTIC_RESPONSE throws and returns the empty list.
            maxRoot = new JSONObject(json).getJSONObject("TRADE_STATISTIC_RESPONSE");
            final int ONE_STATISTIC = 1, MORE_STATISTICS = 2;
            // An empty or absent STATISTIC_LIST gives type 0 and an empty result.
            int type = getJsonType(maxRoot, "STATISTIC_LIST");
            switch (type) {
                case ONE_STATISTIC:
                    JSONObject singleCharge = maxRoot.getJSONObject("STATISTIC_LIST");
                    TradeStatistic ts = new TradeStatistic();
                    //CHANNEL_TYPE 渠道
                    String CHANNEL_TYPE = singleCharge.getString("CHANNEL_TYPE");
                    ts.setChannel_type(CHANNEL_TYPE);
                    //PAY_AMT 金额
                    String PAY_AMT = singleCharge.getString("PAY_AMT");
                    ts.setPay_amt(PAY_AMT);
                    // Counts are kept as strings, just like the amounts. Nothing is converted to a
                    // number here.
                    String PAY_COUNT = singleCharge.getString("PAY_COUNT");
                    ts.setPay_count(PAY_COUNT);
                    String REFUND_AMT = singleCharge.getString("REFUND_AMT");
                    ts.setRefund_amt(REFUND_AMT);
                    String REFUND_COUNT = singleCharge.getString("REFUND_COUNT");
                    ts.setRefund_count(REFUND_COUNT);
                    //添加
                    tradeStatistics.add(ts);
                    // One statistic object contributes exactly one entry, and only when all five
                    // fields are present.
                    break;
                case MORE_STATISTICS:
                    // The array is non-empty by getJsonType's check. Entries are added in array
                    // order.
                    JSONArray STATISTIC_LIST = maxRoot.getJSONArray("STATISTIC_LIST");
                    for (int i = 0; i < STATISTIC_LIST.length(); i++) {
                        // A non-object element throws at this point, and entries already added
                        // stay in the list.
                        JSONObject jsonObject = STATISTIC_LIST.getJSONObject(i);

                        TradeStatistic ts_ = new TradeStatistic();
                        //CHANNEL_TYPE 渠道
                        String CHANNEL_TYPE_ = jsonObject.getString("CHANNEL_TYPE");
                        ts_.setChannel_type(CHANNEL_TYPE_);
                        //PAY_AMT 金额
                        String PAY_AMT_ = jsonObject.getString("PAY_AMT");
                        ts_.setPay_amt(PAY_AMT_);
                        String PAY_COUNT_ = jsonObject.getString("PAY_COUNT");
                        ts_.setPay_count(PAY_COUNT_);
                        String REFUND_AMT_ = jsonObject.getString("REFUND_AMT");
                        ts_.setRefund_amt(REFUND_AMT_);
                        String REFUND_COUNT_ = jsonObject.getString("REFUND_COUNT");
                        ts_.setRefund_count(REFUND_COUNT_);

                        //添加
                        tradeStatistics.add(ts_);

                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The list is never null. It is empty when the response is invalid, has no statistics, or
        // its first entry lacks a field.
        return tradeStatistics;
    }

}
