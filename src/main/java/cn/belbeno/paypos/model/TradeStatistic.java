/*
 * Holds pay and refund counts and amounts for one channel_type, all as Strings.
 */
package cn.belbeno.paypos.model;

public class TradeStatistic {
    /**
     * A String here, while PayNotifyRequest and PrePayRequest hold channel_type as int, so
     * comparing across them needs a conversion.
     */
    private String channel_type;
    /**
     * Counts and amounts are text, so totals need parsing first: "12" + "3" concatenates to "123"
     * rather than summing to 15.
     */
    private String pay_count;
    private String pay_amt;
    private String refund_count;
    private String refund_amt;

    public String getChannel_type() {
        return channel_type;
    }

    public void setChannel_type(String channel_type) {
        this.channel_type = channel_type;
    }

    public String getPay_amt() {
        return pay_amt;
    }

    public void setPay_amt(String pay_amt) {
        this.pay_amt = pay_amt;
    }

    public String getPay_count() {
        return pay_count;
    }

    public void setPay_count(String pay_count) {
        this.pay_count = pay_count;
    }

    public String getRefund_amt() {
        return refund_amt;
    }

    public void setRefund_amt(String refund_amt) {
        this.refund_amt = refund_amt;
    }

    public String getRefund_count() {
        return refund_count;
    }

    public void setRefund_count(String refund_count) {
        this.refund_count = refund_count;
    }
}
