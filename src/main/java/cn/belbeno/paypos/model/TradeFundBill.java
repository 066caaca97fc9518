package cn.belbeno.paypos.model;

import java.io.Serializable;

public class TradeFundBill implements Serializable {
    private static final long serialVersionUID = 1L;
    private String fund_channel;
    private String amount;

    public String getFund_channel() {
        return fund_channel;
    }

    public void setFund_channel(String fund_channel) {
        this.fund_channel = fund_channel;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
