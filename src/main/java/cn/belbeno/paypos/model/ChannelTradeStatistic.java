/*
 * Trade totals for one payment channel: amount and count, each with a ratio. Every value is held
 * as a string, so sums or percentages must be parsed first, and a missing value stays null rather
 * than zero.
 */
package cn.belbeno.paypos.model;

public class ChannelTradeStatistic {
    private String channel_type;
    private String amt;
    private String amt_ratio;
    private String count;
    private String count_ratio;

    public String getChannel_type() {
        return channel_type;
    }

    public void setChannel_type(String channel_type) {
        this.channel_type = channel_type;
    }

    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getAmt_ratio() {
        return amt_ratio;
    }

    public void setAmt_ratio(String amt_ratio) {
        this.amt_ratio = amt_ratio;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getCount_ratio() {
        return count_ratio;
    }

    public void setCount_ratio(String count_ratio) {
        this.count_ratio = count_ratio;
    }
}
