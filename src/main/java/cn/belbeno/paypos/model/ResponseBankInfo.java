/*
 * Pairs a bankPayURL with the out_order_no it belongs to, as a Java-serializable bean.
 */
package cn.belbeno.paypos.model;

import java.io.Serializable;

public class ResponseBankInfo implements Serializable {

	/**
	 * Changing this value makes instances serialized under the old one fail to deserialize.
	 */
	private static final long serialVersionUID = 855907718350274297L;

	private String bankPayURL;
	private String out_order_no;

	public String getOut_order_no() {
		return out_order_no;
	}

	public void setOut_order_no(String out_order_no) {
		this.out_order_no = out_order_no;
	}

	public String getBankPayURL() {
		return bankPayURL;
	}

	public void setBankPayURL(String bankPayURL) {
		this.bankPayURL = bankPayURL;
	}
}
