/*
 * Collects the parameters of one unfreeze call as a plain snake_case bean with the same shape as
 * RefundRequest, but with unfreeze_fee, unfreeze_subject and out_unfreeze_no in place of the
 * refund fields. Gson's default mapping would use the field names unchanged as keys, and no setter
 * validates its input.
 */
package cn.belbeno.paypos.model;

public class UnfreezeRequest {

	private String busi_id;
	private String operator_id;
	private String terminal_id;
	private String out_order_no;
	private String out_request_no;
	private String unfreeze_subject;

	/**
	 * Independent of out_order_no and out_request_no; nothing here links the three numbers.
	 */
	private String out_unfreeze_no;
	/**
	 * Boxed, so it is null until set, and unboxing it then throws NullPointerException.
	 */
	private Integer unfreeze_fee;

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

	public Integer getUnfreeze_fee() {
		return unfreeze_fee;
	}

	public void setUnfreeze_fee(Integer unfreeze_fee) {
		this.unfreeze_fee = unfreeze_fee;
	}

	public String getUnfreeze_subject() {
		return unfreeze_subject;
	}

	public void setUnfreeze_subject(String unfreeze_subject) {
		this.unfreeze_subject = unfreeze_subject;
	}

	public String getOut_unfreeze_no() {
		return out_unfreeze_no;
	}

	public void setOut_unfreeze_no(String out_unfreeze_no) {
		this.out_unfreeze_no = out_unfreeze_no;
	}
}
