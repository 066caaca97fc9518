package cn.belbeno.paypos.codes;

/**
 * Pre-auth order types; the status code is the gateway's order_type value. PayHelper.getOrderTypeName
 * looks names up by code.
 */
public enum OrderType {
    LOCALE("1","现场预授权"),
    REMOTE("2","远程预授权");

    private String status;
    private String name;

    private OrderType(String status ,String name){
        this.status = status;
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }
}
