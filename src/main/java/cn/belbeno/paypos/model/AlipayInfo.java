/*
 * Holds six strings, each with a plain getter and setter. Being Serializable, an instance can be
 * written to a stream or passed between components, for example as an Intent extra.
 */
package cn.belbeno.paypos.model;

import java.io.Serializable;

public class AlipayInfo implements Serializable {

	/**
	 * A fixed id keeps earlier serialized instances readable after recompiling, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = -3035860221212419069L;

	// 商户内部流水号
	private String out_trade_no;
	// 大图
	private String pic_url;
	// 二维码
	private String qr_code;
	// 返回结果状态码
	private String result_code;
	// 小图
	private String small_pic_url;
	// 凭证类型
	private String voucher_type;

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getQr_code() {
		return qr_code;
	}

	public void setQr_code(String qr_code) {
		this.qr_code = qr_code;
	}

	public String getResult_code() {
		return result_code;
	}

	public void setResult_code(String result_code) {
		this.result_code = result_code;
	}

	public String getSmall_pic_url() {
		return small_pic_url;
	}

	public void setSmall_pic_url(String small_pic_url) {
		this.small_pic_url = small_pic_url;
	}

	public String getVoucher_type() {
		return voucher_type;
	}

	public void setVoucher_type(String voucher_type) {
		this.voucher_type = voucher_type;
	}

}
