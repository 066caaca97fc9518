/*
 * Holds one order as a mutable bean whose fields Gson maps to the upper-case keys in each
 * @SerializedName, so Java names and wire names differ. Callers fill it through setters, and goods
 * can be set as a whole list or appended one at a time with addGoods. Every value except the goods
 * list is a String, so figures such as amt travel as text and nothing here checks them. It is also
 * Java-serializable, and that serialization carries the goods list with it.
 */
package cn.belbeno.paypos.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Order implements Serializable {

    /**
     * Fixed at 1; changing it makes Order instances serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("OPER_ID")
    private String operId;
    @SerializedName("PAY_SUBJECT")
    private String paySubject;
    @SerializedName("DYNAMIC_ID")
    private String dynamicId;
    /**
     * Java serialization of an Order writes this list too, so every Goods in it must itself be
     * serializable or writeObject fails.
     */
    @SerializedName("GOODS_DETAIL")
    private List<Goods> goods;
    @SerializedName("DEV_ID")
    private String devId;
    @SerializedName("AMT")
    private String amt;
    @SerializedName("CHANNEL_TYPE")
    private String channelType;
    @SerializedName("BUSI_ID")
    private String busiId;
    @SerializedName("DYNAMIC_ID_TYPE")
    private String dynamicIdType;
    @SerializedName("NODIFY_URL")
    private String nodifyUrl;
    @SerializedName("CHARGE_CODE")
    private String chargeCode;
    @SerializedName("REGISTER_ID")
    private String REGISTER_ID;
    @SerializedName("CHARGE_TYPE")
    private String chargeType;
    @SerializedName("MERCHANTPARA")
    private String merchantPara;

    public String getOperId() {
        return operId;
    }

    public void setOperId(String operId) {
        this.operId = operId;
    }

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public String getPaySubject() {
        return paySubject;
    }

    public void setPaySubject(String paySubject) {
        this.paySubject = paySubject;
    }

    public List<Goods> getGoods() {
        return goods;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later addGoods calls add to that same
     * list.
     */
    public void setGoods(List<Goods> goods) {
        this.goods = goods;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getBusiId() {
        return busiId;
    }

    public void setBusiId(String busiId) {
        this.busiId = busiId;
    }

    /**
     * Creates an ArrayList on first use, so it works whether or not setGoods ran. After setGoods
     * it appends to the caller's list, and if that list is unmodifiable, add throws
     * UnsupportedOperationException. A null argument is appended as a null entry.
     */
    public void addGoods(Goods goods) {

        if (this.goods == null)
            this.goods = new ArrayList<Goods>();

        this.goods.add(goods);
    }

    public String getDynamicIdType() {
        return dynamicIdType;
    }

    public void setDynamicIdType(String dynamicIdType) {
        this.dynamicIdType = dynamicIdType;
    }

    public String getNodifyUrl() {
        return nodifyUrl;
    }

    public void setNodifyUrl(String nodifyUrl) {
        this.nodifyUrl = nodifyUrl;
    }

    public String getChargeCode() {
        return chargeCode;
    }

    public void setChargeCode(String chargeCode) {
        this.chargeCode = chargeCode;
    }

    public String getREGISTER_ID() {
        return REGISTER_ID;
    }

    public void setREGISTER_ID(String rEGISTER_ID) {
        REGISTER_ID = rEGISTER_ID;
    }

    public String getChargeType() {
        return chargeType;
    }

    public void setChargeType(String chargeType) {
        this.chargeType = chargeType;
    }

    public String getMerchantPara() {
        return merchantPara;
    }

    public void setMerchantPara(String merchantPara) {
        this.merchantPara = merchantPara;
    }

}
