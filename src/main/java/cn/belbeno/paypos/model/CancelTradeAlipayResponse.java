/*
 * The inner part of a cancel-trade answer. result_code is the only field with a getter, so it is
 * the only one other code can read.
 */
package cn.belbeno.paypos.model;

public class CancelTradeAlipayResponse {
    private String result_code;
    private String out_trade_no;
    private String retry_flag;
    private String trade_no;

    public String getResult_code() {
        return result_code;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setRetry_flag(String retry_flag) {
        this.retry_flag = retry_flag;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }
}
