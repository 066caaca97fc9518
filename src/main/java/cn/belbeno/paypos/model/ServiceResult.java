/*
 * The success flag, error code and error message of a service call.
 */
package cn.belbeno.paypos.model;

public class ServiceResult {
    /**
     * A boolean defaults to false, so a result whose flag was never set reads as a failure.
     */
    private boolean isSucc;
    private String errCode;
    private String errMsg;

    public boolean getIsSucc() {
        return isSucc;
    }

    public void setIsSucc(boolean isSucc) {
        this.isSucc = isSucc;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
