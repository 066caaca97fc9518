/*
 * A cancel-trade answer: a success flag held as a string, plus the nested response with the trade
 * numbers and result code.
 */
package cn.belbeno.paypos.model;

public class CancelTradeAlipay {
    private String is_success;
    private CancelTradeAlipayResponse cancelTradeResponse;

    public void setIs_success(String is_success) {
        this.is_success = is_success;
    }

    public CancelTradeAlipayResponse getCancelTradeResponse() {
        return cancelTradeResponse;
    }

    public void setCancelTradeResponse(CancelTradeAlipayResponse cancelTradeResponse) {
        this.cancelTradeResponse = cancelTradeResponse;
    }
}
