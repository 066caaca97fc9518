package cn.belbeno.paypos.model;

public class StatisticalChargeInfo {
    private String paymentTerm;
    private String transType;
    private String num;
    private String amount;
    private String dtStr;

    public String getPaymentTerm() {
        return paymentTerm;
    }

    public void setPaymentTerm(String paymentTerm) {
        this.paymentTerm = paymentTerm;
    }

    public String getTransType() {
        return transType;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDtStr() {
        return dtStr;
    }
}
