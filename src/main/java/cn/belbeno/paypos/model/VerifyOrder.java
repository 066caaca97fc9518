/*
 * Holds one order's goods details, trade code, order dates and verification results as plain
 * strings, with a getter and setter for each field and no checks or conversions. Because it is
 * Serializable, an instance can be written with standard Java serialization, for example into a
 * Bundle or Intent extra.
 */
package cn.belbeno.paypos.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing or
 * retyping a field changes that value, and bytes written with the old shape then fail to
 * deserialize.
 */
public class VerifyOrder implements Serializable {

    private String goodsName;
    /**
     * Amount and count are kept as text and nothing here parses them, so their numeric format is
     * whatever the setter received.
     */
    private String amount;
    private String goodsCount;
    private String goodsSpec;
    private String remarks;

    private String tradeCode;

    private String orderDate;
    private String orderValidity;

    private String verifySerial;
    private String verifyDate;
    private String verifyCode;

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(String goodsCount) {
        this.goodsCount = goodsCount;
    }

    public String getGoodsSpec() {
        return goodsSpec;
    }

    public void setGoodsSpec(String goodsSpec) {
        this.goodsSpec = goodsSpec;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getTradeCode() {
        return tradeCode;
    }

    public void setTradeCode(String tradeCode) {
        this.tradeCode = tradeCode;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderValidity() {
        return orderValidity;
    }

    public void setOrderValidity(String orderValidity) {
        this.orderValidity = orderValidity;
    }

    public String getVerifySerial() {
        return verifySerial;
    }

    public void setVerifySerial(String verifySerial) {
        this.verifySerial = verifySerial;
    }

    public String getVerifyDate() {
        return verifyDate;
    }

    public void setVerifyDate(String verifyDate) {
        this.verifyDate = verifyDate;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
