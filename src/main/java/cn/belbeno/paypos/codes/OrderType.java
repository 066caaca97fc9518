/*
 * Two fixed pre-auth order types, each pairing a string code with a display name.
 */
package cn.belbeno.paypos.codes;

/**
 * Pre-auth order types; the code is the gateway's order_type value. PayHelper.getOrderTypeName
 * looks names up by code.
 */
public enum OrderType {
    LOCALE("1","现场预授权"),
    REMOTE("2","远程预授权");

    private String code;
    private String name;

    /**
     * The codes are strings, so compare them with equals.
     */
    private OrderType(String code ,String name){
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
