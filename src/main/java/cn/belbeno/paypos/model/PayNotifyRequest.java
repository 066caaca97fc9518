/*
 * Carries the fields of a payment notification as a plain bean whose snake_case names Gson's
 * default mapping would use unchanged as keys.
 */
package cn.belbeno.paypos.model;

public class PayNotifyRequest {

	private String trade_no;
	private String terminal_id;
	private String operator_id;
	private String busi_id;
	private String merchant_param;
	/**
	 * Primitive, so an unset channel_type reads 0 and cannot be told apart from an explicit 0.
	 */
	private int channel_type;
	/**
	 * Boxed, so it is null when never set, and unboxing getState() into an int then throws
	 * NullPointerException.
	 */
	private Integer state;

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

	public String getTrade_no() {
		return trade_no;
	}

	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

}
