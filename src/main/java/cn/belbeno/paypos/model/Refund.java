/*
 * Holds one refund as a mutable bean whose fields Gson maps to the upper-case keys in each
 * @SerializedName, so Java names and wire names differ. Every field is a String, including
 * chargeRefundFee, so the fee travels as text and nothing here checks it. The class also
 * implements Serializable, and because every field is a String, Java serialization needs nothing
 * else from its contents.
 */
package cn.belbeno.paypos.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Refund implements Serializable {

	/**
	 * Fixed at 1; changing it makes Refund instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	@SerializedName("OPER_ID")
	private String operId;
	@SerializedName("OUT_REFUND_NO")
	private String outRefundNo;
	@SerializedName("CHARGE_REFUND_FEE")
	private String chargeRefundFee;
	@SerializedName("REFUND_SUBJECT")
	private String refundSubject;
	@SerializedName("DEV_ID")
	private String devId;
	@SerializedName("BUSI_ID")
	private String busiId;
	@SerializedName("CHARGE_CODE")
	private String chargeCode;
	/**
	 * Sent under CHARGE_DOWN_CODE, a key separate from CHARGE_CODE; the two are set independently.
	 */
	@SerializedName("CHARGE_DOWN_CODE")
	private String chargeDownCode;

	public String getRefundSubject() {
		return refundSubject;
	}

	public void setRefundSubject(String refundSubject) {
		this.refundSubject = refundSubject;
	}

	public String getBusiId() {
		return busiId;
	}

	public void setBusiId(String busiId) {
		this.busiId = busiId;
	}

	public String getOperId() {
		return operId;
	}

	public void setOperId(String operId) {
		this.operId = operId;
	}

	public String getOutRefundNo() {
		return outRefundNo;
	}

	public void setOutRefundNo(String outRefundNo) {
		this.outRefundNo = outRefundNo;
	}

	public String getChargeRefundFee() {
		return chargeRefundFee;
	}

	public void setChargeRefundFee(String chargeRefundFee) {
		this.chargeRefundFee = chargeRefundFee;
	}

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public String getChargeCode() {
		return chargeCode;
	}

	public void setChargeCode(String chargeCode) {
		this.chargeCode = chargeCode;
	}

	public String getChargeDownCode() {
		return chargeDownCode;
	}

	public void setChargeDownCode(String chargeDownCode) {
		this.chargeDownCode = chargeDownCode;
	}

}
