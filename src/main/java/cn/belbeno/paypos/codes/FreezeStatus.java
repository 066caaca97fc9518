/*
 * Lists freeze-order states, each pairing a status code string from "0" to "20" with a display
 * label. PayHelper.getFreezeStatusName scans these constants in declaration order to turn a code
 * into its label.
 */
package cn.belbeno.paypos.codes;

public enum FreezeStatus {
    WAIT_FREEZE("0","待冻结"),
    FREEZING("1","冻结中"),
    FREEZE("2","已冻结"),
    UNFREEZE("3","已全额解冻"),
    PAID("4","已支付"),
    CANCEL("5","已撤销"),
    CLOSED("6","已关闭"),
    WAIT_UNFREEZE("7","待解冻"),
    UNFREEZING("8","解冻中"),
    UNFREEZE_SUCCESS("9","解冻成功"),
    UNFREEZE_FAILED("10","解冻失败"),
    PAYING("11","支付中"),
    PAID_SUCCESS("12","支付成功"),
    PAID_FAILED("13","支付失败"),
    EXCEPTION("14","交易异常"),
    PARTLY_UNFREEZE("15","部分解冻"),
    REFUND_SUCCESS("16","退款成功"),
    REFUND_FAILED("17","退款失败"),
    REFUND_APPLY("18","退款申请"),
    REFUND("19","已全额退款"),
    PARTLY_REFUND("20","已部分退款");


    private String status;
    private String name;

    private FreezeStatus(String status ,String name){
        this.status = status;
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    /**
     * These setters change the shared enum constant itself, so a new value is seen by every later
     * getStatus or getName call, including PayHelper's code lookup.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
