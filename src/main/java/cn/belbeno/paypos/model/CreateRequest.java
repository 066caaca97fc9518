/*
 * A mutable holder for a flat set of request parameters, filled through setters and read through
 * getters. Nothing is validated or defaulted, so every field starts null; unlike the text fields,
 * total_fee and channel_type are boxed Integers.
 */
package cn.belbeno.paypos.model;

/**
 * Has no annotations, so under Gson the keys are these snake_case field names verbatim; unlike
 * ChargeInfo, the class is not Serializable.
 */
public class CreateRequest {
    private String busi_id;
    private String operator_id;
    private String terminal_id;
    private String merchant_param;
    private String store_id;
    /**
     * total_fee is an Integer and may be null; unboxing it, as in int fee = req.getTotal_fee(),
     * throws NullPointerException when it was never set, so callers must check before arithmetic.
     * Its unit is not fixed here.
     */
    private Integer total_fee;
    private String out_order_no;
    private String order_title;
    private String notify_url;
    private String pay_timeout;
    /**
     * channel_type is boxed as well, so the same null check applies before comparing it as an int
     * or switching on it.
     */
    private Integer channel_type;
    private String order_type;
    private String extend_params;

    public String getBusi_id() {
        return busi_id;
    }

    public void setBusi_id(String busi_id) {
        this.busi_id = busi_id;
    }

    public String getOperator_id() {
        return operator_id;
    }

    public void setOperator_id(String operator_id) {
        this.operator_id = operator_id;
    }

    public String getTerminal_id() {
        return terminal_id;
    }

    public void setTerminal_id(String terminal_id) {
        this.terminal_id = terminal_id;
    }

    public String getMerchant_param() {
        return merchant_param;
    }

    public void setMerchant_param(String merchant_param) {
        this.merchant_param = merchant_param;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public Integer getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(Integer total_fee) {
        this.total_fee = total_fee;
    }

    public String getOut_order_no() {
        return out_order_no;
    }

    public void setOut_order_no(String out_order_no) {
        this.out_order_no = out_order_no;
    }

    public String getOrder_title() {
        return order_title;
    }

    public void setOrder_title(String order_title) {
        this.order_title = order_title;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public String getPay_timeout() {
        return pay_timeout;
    }

    public void setPay_timeout(String pay_timeout) {
        this.pay_timeout = pay_timeout;
    }

    public Integer getChannel_type() {
        return channel_type;
    }

    public void setChannel_type(Integer channel_type) {
        this.channel_type = channel_type;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getExtend_params() {
        return extend_params;
    }

    public void setExtend_params(String extend_params) {
        this.extend_params = extend_params;
    }
}
