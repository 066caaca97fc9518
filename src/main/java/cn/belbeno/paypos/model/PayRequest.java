/*
 * Collects the parameters of one pay call as a plain bean: busi_id, operator_id and terminal_id
 * for the caller, plus the order and request numbers, subject and fee. The names are snake_case,
 * so Gson's default mapping would emit them unchanged, and no setter validates what it stores.
 */
package cn.belbeno.paypos.model;

public class PayRequest {
	private String busi_id;
	private String operator_id;
	private String terminal_id;
	private String out_order_no;
	private String out_request_no;
	private String pay_subject;

	/**
	 * Set separately from out_order_no and out_request_no; nothing here links or checks the three
	 * numbers.
	 */
	private String out_pay_no;

	/**
	 * Integer rather than int, so an unset fee stays null instead of 0, and unboxing it then
	 * throws NullPointerException.
	 */
	private Integer pay_fee;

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
	public String getOut_order_no() {
		return out_order_no;
	}
	public void setOut_order_no(String out_order_no) {
		this.out_order_no = out_order_no;
	}
	public String getOut_request_no() {
		return out_request_no;
	}
	public void setOut_request_no(String out_request_no) {
		this.out_request_no = out_request_no;
	}
	public String getPay_subject() {
		return pay_subject;
	}
	public void setPay_subject(String pay_subject) {
		this.pay_subject = pay_subject;
	}
	public Integer getPay_fee() {
		return pay_fee;
	}
	public void setPay_fee(Integer pay_fee) {
		this.pay_fee = pay_fee;
	}

	public String getOut_pay_no() {
		return out_pay_no;
	}
	public void setOut_pay_no(String out_pay_no) {
		this.out_pay_no = out_pay_no;
	}

}
