/*
 * One pre-auth order record, with its numbers, channel, operator, status and running amounts.
 * Being Serializable lets it go into an Intent extra between screens. Every value, amounts
 * included, is a String, so callers must parse before doing arithmetic and must allow for null.
 * Most fields have both a getter and a setter, but the end time, operation type and the original
 * and out order numbers can be written without being read back here.
 */
package cn.belbeno.paypos.model;

import java.io.Serializable;

public class PrefundOrder implements Serializable {
    /**
     * Fixed at 1 so that serialized copies stay readable after fields are added or removed.
     * Changing it makes older serialized objects fail to load.
     */
    private static final long serialVersionUID = 1L;
    private String amount;
    private String beginTime;
    private String channelType;
    private String extension;
    private String extraParam;
    private String operatorId;
    private String orderNo;
    private String orderTitle;
    /**
     * A string code, not an OrderType; OrderType.getCode() gives the values to compare with.
     */
    private String orderType;
    private String outRequestNo;
    /**
     * The amount fields from here to autoUnfreezeAmount are independent strings, and nothing here
     * keeps them consistent with each other.
     */
    private String restAmount;
    /**
     * A raw status string that is not checked against any fixed set here.
     */
    private String status;
    private String terminalId;
    private String totalFreezeAmount;
    private String totalPayAmount;
    private String totalRefundAmount;
    private String autoUnfreezeAmount;
    private String endTime;
    private String operationType;
    private String originalOrderNo;
    private String outOrderNo;
    /**
     * Nothing writes it (the gateway answer carries no such key), so the trade id row stays hidden.
     * operationType is the operation kind (e.g. FREEZE), not an id.
     */
    private String operationId;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getExtraParam() {
        return extraParam;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderTitle() {
        return orderTitle;
    }

    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOutRequestNo() {
        return outRequestNo;
    }

    public void setOutRequestNo(String outRequestNo) {
        this.outRequestNo = outRequestNo;
    }

    public String getRestAmount() {
        return restAmount;
    }

    public void setRestAmount(String restAmount) {
        this.restAmount = restAmount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getTotalFreezeAmount() {
        return totalFreezeAmount;
    }

    public void setTotalFreezeAmount(String totalFreezeAmount) {
        this.totalFreezeAmount = totalFreezeAmount;
    }

    public String getTotalPayAmount() {
        return totalPayAmount;
    }

    public void setTotalPayAmount(String totalPayAmount) {
        this.totalPayAmount = totalPayAmount;
    }

    public String getTotalRefundAmount() {
        return totalRefundAmount;
    }

    public void setTotalRefundAmount(String totalRefundAmount) {
        this.totalRefundAmount = totalRefundAmount;
    }

    public String getAutoUnfreezeAmount() {
        return autoUnfreezeAmount;
    }

    public void setAutoUnfreezeAmount(String autoUnfreezeAmount) {
        this.autoUnfreezeAmount = autoUnfreezeAmount;
    }

    /**
     * This value and the three below are stored but never returned by this class, so setting them
     * matters only to serialization.
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public void setOriginalOrderNo(String originalOrderNo) {
        this.originalOrderNo = originalOrderNo;
    }

    public void setOutOrderNo(String outOrderNo) {
        this.outOrderNo = outOrderNo;
    }

    public String getOperationId() {
        return operationId;
    }
}
