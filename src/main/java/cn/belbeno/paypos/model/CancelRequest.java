/*
 * Holds six strings, each with a plain getter and setter and no constructor, so an instance is
 * filled by calling the setters one by one, and any field left unset stays null.
 */
package cn.belbeno.paypos.model;

public class CancelRequest {

	private String busi_id;
	private String operator_id;
	private String terminal_id;
	/**
	 * out_order_no, out_request_no and out_cancel_no are three independent fields, and nothing in
	 * this class links them or checks them against each other.
	 */
	private String out_order_no;
	private String out_request_no;
	private String out_cancel_no;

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

	public String getOut_cancel_no() {
		return out_cancel_no;
	}

	public void setOut_cancel_no(String out_cancel_no) {
		this.out_cancel_no = out_cancel_no;
	}
}
