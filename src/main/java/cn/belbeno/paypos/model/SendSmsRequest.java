/*
 * Holds busi_id, the target mobile, the message content and out_request_no for an SMS send. It has
 * setters only, since it is only serialized.
 */
package cn.belbeno.paypos.model;

/**
 * Body of the fundauth SENDSMS call, serialized by Gson: the field names are the JSON keys.
 */
public class SendSmsRequest {
    private String busi_id;
    private String mobile;
    private String content;
    private String out_request_no;

    public void setBusi_id(String busi_id) {
        this.busi_id = busi_id;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setOut_request_no(String out_request_no) {
        this.out_request_no = out_request_no;
    }
}
