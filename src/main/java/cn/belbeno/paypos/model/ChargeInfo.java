/*
 * Holds one payment record as a serializable set of text fields with plain getters and setters,
 * plus a check, isPreAuthOrder, that reads PAY_SUBJECT. Apart from the fund-bill list, every
 * instance field is a String, amounts and times included. No setter validates, trims or converts
 * what it receives, so null, empty or malformed input is stored as given and any parsing falls to
 * the code that reads it. The fund-bill list is held by reference.
 */
package cn.belbeno.paypos.model;

import java.io.Serializable;
import java.util.List;

public class ChargeInfo implements Serializable {
    /**
     * Fixed stream version for Java serialization, so adding or removing fields keeps older
     * streams readable, with absent fields left null; changing the number makes those streams fail
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 2048238718132406846L;

    /**
     * The fields from appid to spbill_create_ip are free-form text with no format enforced here;
     * time_start and time_expire are strings too, so any ordering or expiry comparison needs the
     * caller to parse them in a shared format.
     */
    private String appid;
    private String mch_id;
    private String trade_type;
    private String body;
    private String time_start;
    private String time_expire;

    private String notify_url;
    private String openid;
    private String spbill_create_ip;
    /**
     * Amounts such as refunded_fee, coupon_fee and total_fee are kept as text with no unit or
     * decimal rule applied here, so arithmetic on them needs parsing, and a null or non-numeric
     * value passes through unchanged.
     */
    private String refunded_fee;

    private String coupon_fee;

    /**
     * isPreAuthOrder compares this field to a fixed literal, so any change to the exact text
     * stored here, spacing included, changes which records count as pre-authorized.
     */
    private String PAY_SUBJECT;
    private String out_trade_no;
    private String total_fee;
    private String PAY_ID;
    /**
     * chargeCode and chargeOldCode are independent fields; nothing here keeps them in step or
     * copies one into the other.
     */
    private String chargeCode;
    private String chargeOldCode;
    private String FEE_TYPE;// 标价币种

    private String POS_ID;

    private String OP_IMEI;
    private String OP_ID;
    private String OP_NAME;
    private String PAY_EMAIL;
    private String POS_OP_ID;
    private String POS_OP_NAME;
    private String POS_DEV_ID;

    private String SUBJECT;
    private String CHARGE_TYPE;
    private String BUSI_ID;
    private String STATE;

    private String TRANSACTION_ID;
    private String IS_SUBSCRIBE;
    private String BANK_TYPE;
    private String seller_id;
    private String seller_email;
    private String trade_no;
    /**
     * BEGIN_TIME and BEGIN_TIME_STR are set separately and neither is derived from the other, so
     * they can disagree if only one is updated.
     */
    private String BEGIN_TIME;
    private String BEGIN_TIME_STR;
    private String PAYMENT_TERM;
    private String END_TIME_STR;
    /**
     * Serializing an instance whose list is non-null also needs the list implementation and each
     * TradeFundBill element to be serializable, or writeObject throws NotSerializableException.
     */
    private List<TradeFundBill> tradeFundBills;
    private String merchantPara;

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public String getRefunded_fee() {
        return refunded_fee;
    }

    public void setRefunded_fee(String refunded_fee) {
        this.refunded_fee = refunded_fee;
    }

    public String getBEGIN_TIME() {
        return BEGIN_TIME;
    }

    public void setBEGIN_TIME(String BEGIN_TIME) {
        this.BEGIN_TIME = BEGIN_TIME;
    }

    public String getBEGIN_TIME_STR() {
        return BEGIN_TIME_STR;
    }

    public void setBEGIN_TIME_STR(String BEGIN_TIME_STR) {
        this.BEGIN_TIME_STR = BEGIN_TIME_STR;
    }

    public String getOP_ID() {
        return OP_ID;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setOP_ID(String OP_ID) {
        this.OP_ID = OP_ID;
    }

    public String getOP_IMEI() {
        return OP_IMEI;
    }

    public void setOP_IMEI(String OP_IMEI) {
        this.OP_IMEI = OP_IMEI;
    }

    public String getOP_NAME() {
        return OP_NAME;
    }

    public void setOP_NAME(String OP_NAME) {
        this.OP_NAME = OP_NAME;
    }

    public String getPAY_EMAIL() {
        return PAY_EMAIL;
    }

    public void setPAY_EMAIL(String PAY_EMAIL) {
        this.PAY_EMAIL = PAY_EMAIL;
    }

    public String getPAY_ID() {
        return PAY_ID;
    }

    public void setPAY_ID(String PAY_ID) {
        this.PAY_ID = PAY_ID;
    }

    public String getPOS_ID() {
        return POS_ID;
    }

    public void setPOS_ID(String POS_ID) {
        this.POS_ID = POS_ID;
    }

    public String getSTATE() {
        return STATE;
    }

    public void setSTATE(String STATE) {
        this.STATE = STATE;
    }

    public String getSUBJECT() {
        return SUBJECT;
    }

    public void setSUBJECT(String SUBJECT) {
        this.SUBJECT = SUBJECT;
    }

    public String getBUSI_ID() {
        return BUSI_ID;
    }

    public void setBUSI_ID(String BUSI_ID) {
        this.BUSI_ID = BUSI_ID;
    }

    public String getCHARGE_TYPE() {
        return CHARGE_TYPE;
    }

    public void setCHARGE_TYPE(String CHARGE_TYPE) {
        this.CHARGE_TYPE = CHARGE_TYPE;
    }

    public String getEND_TIME_STR() {
        return END_TIME_STR;
    }

    public void setEND_TIME_STR(String END_TIME_STR) {
        this.END_TIME_STR = END_TIME_STR;
    }

    public String getPAYMENT_TERM() {
        return PAYMENT_TERM;
    }

    public void setPAYMENT_TERM(String PAYMENT_TERM) {
        this.PAYMENT_TERM = PAYMENT_TERM;
    }

    /**
     * Static accessor for the serialization constant; it reports the class's stream version and
     * touches no instance state.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getSeller_email() {
        return seller_email;
    }

    public void setSeller_email(String seller_email) {
        this.seller_email = seller_email;
    }

    public String getSeller_id() {
        return seller_id;
    }

    public void setSeller_id(String seller_id) {
        this.seller_id = seller_id;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }

    public String getPAY_SUBJECT() {
        return PAY_SUBJECT;
    }

    public void setPAY_SUBJECT(String PAY_SUBJECT) {
        this.PAY_SUBJECT = PAY_SUBJECT;
    }

    public String getPOS_DEV_ID() {
        return POS_DEV_ID;
    }

    public void setPOS_DEV_ID(String POS_DEV_ID) {
        this.POS_DEV_ID = POS_DEV_ID;
    }

    public String getPOS_OP_ID() {
        return POS_OP_ID;
    }

    public void setPOS_OP_ID(String POS_OP_ID) {
        this.POS_OP_ID = POS_OP_ID;
    }

    public String getPOS_OP_NAME() {
        return POS_OP_NAME;
    }

    public void setPOS_OP_NAME(String POS_OP_NAME) {
        this.POS_OP_NAME = POS_OP_NAME;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getBANK_TYPE() {
        return BANK_TYPE;
    }

    public void setBANK_TYPE(String BANK_TYPE) {
        this.BANK_TYPE = BANK_TYPE;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getFEE_TYPE() {
        return FEE_TYPE;
    }

    public void setFEE_TYPE(String FEE_TYPE) {
        this.FEE_TYPE = FEE_TYPE;
    }

    public String getIS_SUBSCRIBE() {
        return IS_SUBSCRIBE;
    }

    public void setIS_SUBSCRIBE(String IS_SUBSCRIBE) {
        this.IS_SUBSCRIBE = IS_SUBSCRIBE;
    }

    public String getMch_id() {
        return mch_id;
    }

    public void setMch_id(String mch_id) {
        this.mch_id = mch_id;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getSpbill_create_ip() {
        return spbill_create_ip;
    }

    public void setSpbill_create_ip(String spbill_create_ip) {
        this.spbill_create_ip = spbill_create_ip;
    }

    public String getTime_start() {
        return time_start;
    }

    public void setTime_start(String time_start) {
        this.time_start = time_start;
    }

    public String getTime_expire() {
        return time_expire;
    }

    public void setTime_expire(String time_expire) {
        this.time_expire = time_expire;
    }

    public String getTrade_type() {
        return trade_type;
    }

    public void setTrade_type(String trade_type) {
        this.trade_type = trade_type;
    }

    public String getTRANSACTION_ID() {
        return TRANSACTION_ID;
    }

    public void setTRANSACTION_ID(String TRANSACTION_ID) {
        this.TRANSACTION_ID = TRANSACTION_ID;
    }

    public String getCoupon_fee() {
        return coupon_fee;
    }

    public void setCoupon_fee(String coupon_fee) {
        this.coupon_fee = coupon_fee;
    }

    public String getChargeCode() {
        return chargeCode;
    }

    public void setChargeCode(String chargeCode) {
        this.chargeCode = chargeCode;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes through it show up in
     * this record and for anyone else holding the same list; it is null if never set.
     */
    public List<TradeFundBill> getTradeFundBills() {
        return tradeFundBills;
    }

    /**
     * Keeps the caller's reference, so later edits the caller makes to that list change this
     * record too.
     */
    public void setTradeFundBills(List<TradeFundBill> tradeFundBills) {
        this.tradeFundBills = tradeFundBills;
    }

    public String getMerchantPara() {
        return merchantPara;
    }

    public void setMerchantPara(String merchantPara) {
        this.merchantPara = merchantPara;
    }

    public String getChargeOldCode() {
        return chargeOldCode;
    }

    public void setChargeOldCode(String chargeOldCode) {
        this.chargeOldCode = chargeOldCode;
    }

    /**
     * Calls equals on the literal, a pre-authorized payment subject, so a null PAY_SUBJECT yields
     * false instead of throwing; the match is exact, so a value with a trailing space also yields
     * false.
     */
    public boolean isPreAuthOrder(){
        return "预授权支付".equals(this.PAY_SUBJECT);
    }
}
