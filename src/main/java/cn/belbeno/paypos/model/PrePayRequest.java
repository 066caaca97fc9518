/*
 * Collects the inputs of a pre-pay call as a plain snake_case bean: busi_id, operator_id,
 * terminal_id and store_id for the caller, and out_trade_no, pay_subject and total_fee for the
 * trade, plus merchant_param and channel_type. No setter validates a field; values are stored as
 * given.
 */
package cn.belbeno.paypos.model;

public class PrePayRequest {
	private String busi_id;
	private String operator_id;
	private String terminal_id;
	private String out_trade_no;
	private String pay_subject;
	/**
	 * Boxed, so null means unset, and unboxing it before setTotal_fee has run throws
	 * NullPointerException.
	 */
	private Integer total_fee;
	private String merchant_param;
	/**
	 * Primitive, unlike total_fee, so it defaults to 0 and an absent channel_type cannot be told
	 * apart from 0.
	 */
	private int channel_type;
	private String store_id;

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

	public Integer getTotal_fee() {
		return total_fee;
	}

	public void setTotal_fee(Integer total_fee) {
		this.total_fee = total_fee;
	}


	public int getChannel_type() {
		return channel_type;
	}

	public void setChannel_type(int channel_type) {
		this.channel_type = channel_type;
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

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public String getPay_subject() {
		return pay_subject;
	}

	public void setPay_subject(String pay_subject) {
		this.pay_subject = pay_subject;
	}

}
