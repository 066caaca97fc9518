/*
 * A mutable holder for another flat set of request parameters, shaped like CreateRequest but
 * adding auth_code and the two payee fields and lacking notify_url, order_type and extend_params.
 * Nothing is validated or defaulted, so every field starts null until set.
 */
package cn.belbeno.paypos.model;

/**
 * Neither Serializable nor annotated, so under Gson the keys are the snake_case field names as
 * written.
 */
public class FreezeRequest {
    private String busi_id;
    private String operator_id;
    private String terminal_id;
    private String store_id;
    /**
     * Boxed Integer that may be null; an expression like int fee = req.getTotal_fee() throws
     * NullPointerException when it was never set, so check before use.
     */
    private Integer total_fee;
    /**
     * auth_code is stored exactly as given, with no trimming or format check.
     */
    private String auth_code;
    private String out_order_no;
    private String order_title;
    /**
     * payee_logon_id and payee_user_id are independent; nothing here requires one or the other to
     * be set.
     */
    private String payee_logon_id;
    private String payee_user_id;
    private String pay_timeout;
    private String merchant_param;
    /**
     * Also a boxed Integer, so the same null check applies before unboxing.
     */
    private Integer channel_type;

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

    public String getAuth_code() {
        return auth_code;
    }

    public void setAuth_code(String auth_code) {
        this.auth_code = auth_code;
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

    public String getPayee_logon_id() {
        return payee_logon_id;
    }

    public void setPayee_logon_id(String payee_logon_id) {
        this.payee_logon_id = payee_logon_id;
    }

    public String getPayee_user_id() {
        return payee_user_id;
    }

    public void setPayee_user_id(String payee_user_id) {
        this.payee_user_id = payee_user_id;
    }

    public String getPay_timeout() {
        return pay_timeout;
    }

    public void setPay_timeout(String pay_timeout) {
        this.pay_timeout = pay_timeout;
    }

    public String getMerchant_param() {
        return merchant_param;
    }

    public void setMerchant_param(String merchant_param) {
        this.merchant_param = merchant_param;
    }

    public Integer getChannel_type() {
        return channel_type;
    }

    public void setChannel_type(Integer channel_type) {
        this.channel_type = channel_type;
    }
}
