/*
 * Collects the parameters of one refund call as a plain snake_case bean with the same shape as
 * PayRequest, but with refund_fee, refund_subject and out_refund_no in place of the pay fields.
 * Gson's default mapping would use these field names unchanged as keys.
 */
package cn.belbeno.paypos.model;

public class RefundRequest {
	private String busi_id;
	private String operator_id;
	private String terminal_id;
	private String out_order_no;
	private String out_request_no;
	/**
	 * Boxed, so it is null until set, and unboxing it then throws NullPointerException. Nothing
	 * here ties it to any paid amount.
	 */
	private Integer refund_fee;
	private String refund_subject;

	/**
	 * Stored apart from out_order_no and out_request_no; nothing here requires them to match or
	 * differ.
	 */
	private String out_refund_no;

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

	public Integer getRefund_fee() {
		return refund_fee;
	}

	public void setRefund_fee(Integer refund_fee) {
		this.refund_fee = refund_fee;
	}

	public String getRefund_subject() {
		return refund_subject;
	}

	public void setRefund_subject(String refund_subject) {
		this.refund_subject = refund_subject;
	}

	public String getOut_refund_no() {
		return out_refund_no;
	}

	public void setOut_refund_no(String out_refund_no) {
		this.out_refund_no = out_refund_no;
	}
}
