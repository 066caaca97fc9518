/*
 * A plain holder pairing a response code with its text; both start null and the setters store
 * values unchecked.
 */
package cn.belbeno.paypos.model;

public class EbPayResponse {
    private String respCode;
    private String responseText;

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getResponseText() {
        return responseText;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }
}
