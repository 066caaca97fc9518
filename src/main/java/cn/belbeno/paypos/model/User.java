/*
 * Holds one signed-in user's settings as a mutable bean: busiName, busiType and busiId, the
 * allowed PayChannel list, refund limits, a set of String options, login fields, and imei and
 * teType. Six of the String options start at "1" and every other field starts null, so a fresh
 * User reads "1" for those six and unset for the rest. Two methods derive flags from the preAuth
 * string: isPreAuthOn parses it as a number, and isPreAuthRemoteOn matches it against two fixed
 * values. The setters store values as given, with no checks or conversion.
 */
package cn.belbeno.paypos.model;

import cn.belbeno.paypos.util.TextUtil;

import java.util.List;

public class User {

    private Integer id;
    private String code;
    private String busiName;
    private String opName;

    private Integer busiType; //商户类型
    /**
     * Null until setChannels runs. The setter keeps the caller's list itself, so later changes to
     * that list show through getChannels.
     */
    private List<PayChannel> channels;

    private Integer chargeMode; //费率
    private String profit;
    /**
     * These three limits are boxed, so each is null until set, and unboxing any of them before
     * then throws NullPointerException.
     */
    private Integer refundAtScene; //现场退款
    private Integer amountLimit; //现场退款金额限制
    private Integer timeLimit;   //现场退款时间限制

    /**
     * The default of "1" applies to payWay, authWay, scanWay, verifyWay, bluetooth and
     * priceChange, so those six read "1" until a setter replaces them, while preAuth, skuGetUrl
     * and the other Strings stay null.
     */
    private String payWay = "1"; //自主收款
    private String authWay = "1"; //自主授权
    private String scanWay = "1"; //自主扫码
    private String verifyWay = "1";
    /**
     * Unlike the options around it, this has no "1" default. Both flag methods read it as text, so
     * its exact format decides their results.
     */
    private String preAuth;
    private String skuGetUrl;
    private String bluetooth = "1";
    private String priceChange = "1";

    private String loginName;
    private String loginPwd;
    private String loginTime;

    private String imei;
    private Integer teType;
    private String invoice;

    private Integer appVer;
    private String busiId;

    private String key;
    private Integer userId;
    private Integer userState;
    private Integer userType;

    private String verifyKey;
    private String refundPeroid;

    private String registerId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBusiName() {
        return busiName;
    }

    public void setBusiName(String busiName) {
        this.busiName = busiName;
    }

    public Integer getBusiType() {
        return busiType;
    }

    public void setBusiType(Integer busiType) {
        this.busiType = busiType;
    }


    public List<PayChannel> getChannels() {
        return channels;
    }

    public void setChannels(List<PayChannel> channels) {
        this.channels = channels;
    }


    public Integer getChargeMode() {
        return chargeMode;
    }

    public void setChargeMode(Integer chargeMode) {
        this.chargeMode = chargeMode;
    }

    public String getProfit() {
        return profit;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    public Integer getAmountLimit() {
        return amountLimit;
    }

    public void setAmountLimit(Integer amountLimit) {
        this.amountLimit = amountLimit;
    }


    public Integer getRefundAtScene() {
        return refundAtScene;
    }

    public void setRefundAtScene(Integer refundAtScene) {
        this.refundAtScene = refundAtScene;
    }

    public Integer getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(Integer timeLimit) {
        this.timeLimit = timeLimit;
    }


    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public Integer getTeType() {
        return teType;
    }

    public void setTeType(Integer teType) {
        this.teType = teType;
    }

    public Integer getAppVer() {
        return appVer;
    }

    public void setAppVer(Integer appVer) {
        this.appVer = appVer;
    }

    public String getBusiId() {
        return busiId;
    }

    public void setBusiId(String busiId) {
        this.busiId = busiId;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public Integer getUserState() {
        return userState;
    }

    public void setUserState(Integer userState) {
        this.userState = userState;
    }


    public String getVerifyWay() {
        return verifyWay;
    }

    public void setVerifyWay(String verifyWay) {
        this.verifyWay = verifyWay;
    }

    public String getBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(String bluetooth) {
        this.bluetooth = bluetooth;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setAuthWay(String authWay) {
        this.authWay = authWay;
    }

    public String getAuthWay() {
        return authWay;
    }

    public String getScanWay() {
        return scanWay;
    }

    public void setScanWay(String scanWay) {
        this.scanWay = scanWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public String getVerifyKey() {
        return verifyKey;
    }

    public void setVerifyKey(String verifyKey) {
        this.verifyKey = verifyKey;
    }

    public String getRefundPeroid() {
        return refundPeroid;
    }

    public void setRefundPeroid(String refundPeroid) {
        this.refundPeroid = refundPeroid;
    }

    public String getPreAuth() {
        return preAuth;
    }

    public void setPreAuth(String preAuth) {
        this.preAuth = preAuth;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public String getSkuGetUrl() {
        return skuGetUrl;
    }

    public void setSkuGetUrl(String skuGetUrl) {
        this.skuGetUrl = skuGetUrl;
    }

    public String getPriceChange() {
        return priceChange;
    }

    public void setPriceChange(String priceChange) {
        this.priceChange = priceChange;
    }

    public String getRegisterId() {
        return registerId;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }

    /**
     * True only when TextUtil.isNotBlank accepts preAuth and it parses to a positive int; the &&
     * keeps parseInt from running when the first test fails. For example, "1", "2", "4" and "02"
     * give true, and "0" and "-1" give false. A non-numeric value such as "a", or one with
     * surrounding spaces such as " 2", makes parseInt throw NumberFormatException instead of
     * returning false.
     */
    public boolean isPreAuthOn() {
        return TextUtil.isNotBlank(preAuth)
                && Integer.parseInt(preAuth) > 0;
    }

    /**
     * Compares preAuth as a string to exactly "2" or "4", so "02" gives false here even though
     * isPreAuthOn treats it as on. It never parses, so a non-numeric value returns false rather
     * than throwing. Any value that makes this true also makes isPreAuthOn true, since both pass
     * the same isNotBlank test and parse to a positive number.
     */
    public boolean isPreAuthRemoteOn() {
        return TextUtil.isNotBlank(preAuth)
                && ("2".equals(preAuth) || "4".equals(preAuth));
    }
}
