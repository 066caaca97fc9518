/*
 * Describes one item as seven text fields that Gson maps from upper-case JSON keys through
 * @SerializedName, with a public no-argument constructor for it to use.
 */
package cn.belbeno.paypos.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Goods implements Serializable {
    private static final long serialVersionUID = 1L;

    public Goods() {

    }

    @SerializedName("GOOD_ID")
    private String goodId;

    @SerializedName("GOOD_NAME")
    private String goodName;

    @SerializedName("GOOD_CLASS")
    private String goodClass;

    /**
     * Price and quantity are Strings, so values such as "1.50" and "2" stay as text and any
     * numeric check or arithmetic happens outside this class.
     */
    @SerializedName("GOOD_PRICE")
    private String goodPrice;

    @SerializedName("GOOD_SUBJECT")
    private String goodSubject;

    /**
     * Accessor names follow the field spelling, getGoodquantity rather than getGoodQuantity, so
     * callers must use that exact case.
     */
    @SerializedName("GOOD_QUANTITY")
    private String goodquantity;

    @SerializedName("GOOD_SHOWURL")
    private String goodshowurl;

    public String getGoodId() {
        return goodId;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public String getGoodClass() {
        return goodClass;
    }

    public void setGoodClass(String goodClass) {
        this.goodClass = goodClass;
    }

    public String getGoodPrice() {
        return goodPrice;
    }

    public void setGoodPrice(String goodPrice) {
        this.goodPrice = goodPrice;
    }

    public String getGoodSubject() {
        return goodSubject;
    }

    public void setGoodSubject(String goodSubject) {
        this.goodSubject = goodSubject;
    }

    public String getGoodquantity() {
        return goodquantity;
    }

    public void setGoodquantity(String goodquantity) {
        this.goodquantity = goodquantity;
    }

    public String getGoodshowurl() {
        return goodshowurl;
    }

    public void setGoodshowurl(String goodshowurl) {
        this.goodshowurl = goodshowurl;
    }

}
