/*
 * Holds one payment channel entry as a plain bean with no @SerializedName, so Gson's default
 * mapping would use these upper-case field names verbatim as keys, and renaming a field changes
 * its wire name.
 */
package cn.belbeno.paypos.model;

public class PayChannel {

    private String BUSI_ID;
    private String ID;
    private String PAYMENT_NAME;
    private String PAYMENT_TYPE;
    private String PAY_CHANNEL_ID;
    /**
     * Kept as text, so any ordering on it is by characters unless it is parsed first: "10" comes
     * before "9".
     */
    private String SORT_NO;
    /**
     * The only primitive field here: it reads 0, not null, when never set.
     */
    private int RES_ID;

    public String getBUSI_ID() {
        return BUSI_ID;
    }

    public void setBUSI_ID(String bUSI_ID) {
        BUSI_ID = bUSI_ID;
    }

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getPAYMENT_NAME() {
        return PAYMENT_NAME;
    }

    public void setPAYMENT_NAME(String pAYMENT_NAME) {
        PAYMENT_NAME = pAYMENT_NAME;
    }

    public String getPAYMENT_TYPE() {
        return PAYMENT_TYPE;
    }

    public void setPAYMENT_TYPE(String pAYMENT_TYPE) {
        PAYMENT_TYPE = pAYMENT_TYPE;
    }

    public String getPAY_CHANNEL_ID() {
        return PAY_CHANNEL_ID;
    }

    public void setPAY_CHANNEL_ID(String pAY_CHANNEL_ID) {
        PAY_CHANNEL_ID = pAY_CHANNEL_ID;
    }

    public String getSORT_NO() {
        return SORT_NO;
    }

    public void setSORT_NO(String sORT_NO) {
        SORT_NO = sORT_NO;
    }

    public int getRES_ID() {
        return RES_ID;
    }

    public void setRES_ID(int rES_ID) {
        RES_ID = rES_ID;
    }

}
