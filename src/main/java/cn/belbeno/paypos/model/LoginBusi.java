/*
 * A plain holder for four text values with the same names as fields in LoginResponse; it has no
 * shared instance, defaults or annotations, and every field starts null.
 */
package cn.belbeno.paypos.model;

public class LoginBusi {
    private String BUSI_NAME;
    private String BUSI_TYPE;
    /**
     * AMOUNT_LIMIT is text, so any limit comparison needs parsing by the caller.
     */
    private String AMOUNT_LIMIT;
    private String ID;

    public String getBUSI_NAME() {
        return BUSI_NAME;
    }

    public void setBUSI_NAME(String BUSI_NAME) {
        this.BUSI_NAME = BUSI_NAME;
    }

    public String getBUSI_TYPE() {
        return BUSI_TYPE;
    }

    public void setBUSI_TYPE(String BUSI_TYPE) {
        this.BUSI_TYPE = BUSI_TYPE;
    }

    public String getAMOUNT_LIMIT() {
        return AMOUNT_LIMIT;
    }

    public void setAMOUNT_LIMIT(String AMOUNT_LIMIT) {
        this.AMOUNT_LIMIT = AMOUNT_LIMIT;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }
}
