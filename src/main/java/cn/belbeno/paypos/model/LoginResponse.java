/*
 * Keeps one process-wide login result behind a static field: a private constructor sets defaults,
 * getInstance returns the current object, and setInstance swaps in another. Because the static
 * field holds a single object, a setter call on it is visible to every later getInstance caller
 * until the instance is replaced. The fields are mostly text, with a channel list and three
 * boolean flags.
 */
package cn.belbeno.paypos.model;

import java.util.ArrayList;
import java.util.List;

/**
 * No annotations are present, so under Gson the upper-case field names are the JSON keys as
 * written; Gson can still create instances through the private no-argument constructor, so a field
 * absent from the JSON keeps its default, for example payWay stays "1".
 */
public class LoginResponse {

    // 商户ID
    private String USER_ID;
    // 商户名称
    private String BUSI_NAME;
    // 商户类型
    private String BUSI_TYPE;
    // 消费限额
    private String AMOUNT_LIMIT;
    // ID
    private String ID;
    // 登录账号
    private String LOGIN_NAME;
    // 登录时间
    private String LOGIN_TIME_STR;
    // 登录密码
    private String LOGIN_PWD;
    // 终端操作员名
    private String OP_NAME;
    // 登录时间
    private String LOGIN_TIME;
    // 设备号
    private String IMEI;
    // 终端类别
    private String TE_TYPE;
    // 终端程序版本
    private String APP_VER;
    // 所属商铺ID
    private String BUSI_ID;
    // 商户用户类型
    private String USER_TYPE;
    // 用户状态
    private String USER_STATE;
    // 现场退款
    private String REFUND_AT_SCENE;
    // 结算模式
    private String CHARGE_MODE;
    // 最低分润
    private String PROFIT;
    // 商户支持的扫码时间段
    private String TIME_LIMIT;

    // 返回的支付渠道列表
    private List<PayChannel> BUSI_PAY_CHANNELS;

    // 加密码
    private String CODE;
    private String KEY;

    // 支付方式
    private String payWay;

    /**
     * bluetooth, verify and initiative start false in the constructor and change only through
     * their setters in this class.
     */
    private boolean bluetooth;

    private boolean verify;
    private boolean initiative;

    /**
     * Created eagerly when the class loads, so getInstance returns this object until setInstance
     * runs; its null branch only matters after setInstance(null).
     */
    private static LoginResponse instance = new LoginResponse();

    /**
     * Private, so other classes cannot call new LoginResponse(); it starts the channel list as an
     * empty ArrayList, which lets callers add channels or iterate without a null check until
     * setBUSI_PAY_CHANNELS replaces it, and payWay starts at "1".
     */
    private LoginResponse() {
        this.BUSI_PAY_CHANNELS = new ArrayList<PayChannel>();
        this.payWay = "1";
        this.bluetooth = false;
        this.verify = false;
        this.initiative = false;
    }

    /**
     * Example: after setInstance(null), the next call builds a fresh object with an empty channel
     * list, payWay "1", false flags and null text fields, and later calls return that same object.
     */
    public static LoginResponse getInstance() {
        if (instance == null) {
            instance = new LoginResponse();
        }
        return instance;
    }

    /**
     * Replaces the shared object wholesale rather than copying fields into it, so references
     * obtained earlier from getInstance keep pointing at the old object and do not see the new
     * values.
     */
    public static void setInstance(LoginResponse response) {
        instance = response;
    }


    public String getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(String USER_ID) {
        this.USER_ID = USER_ID;
    }

    public String getBUSI_NAME() {
        return BUSI_NAME;
    }

    public void setBUSI_NAME(String BUSI_NAME) {
        this.BUSI_NAME = BUSI_NAME;
    }

    public String getBUSI_TYPE() {
        return BUSI_TYPE;
    }

    public void setBUSI_TYPE(String BUSI_TYPE) {
        this.BUSI_TYPE = BUSI_TYPE;
    }

    public String getAMOUNT_LIMIT() {
        return AMOUNT_LIMIT;
    }

    public void setAMOUNT_LIMIT(String AMOUNT_LIMIT) {
        this.AMOUNT_LIMIT = AMOUNT_LIMIT;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getLOGIN_NAME() {
        return LOGIN_NAME;
    }

    public void setLOGIN_NAME(String LOGIN_NAME) {
        this.LOGIN_NAME = LOGIN_NAME;
    }

    public String getLOGIN_TIME_STR() {
        return LOGIN_TIME_STR;
    }

    public void setLOGIN_TIME_STR(String LOGIN_TIME_STR) {
        this.LOGIN_TIME_STR = LOGIN_TIME_STR;
    }

    public String getLOGIN_PWD() {
        return LOGIN_PWD;
    }

    public void setLOGIN_PWD(String LOGIN_PWD) {
        this.LOGIN_PWD = LOGIN_PWD;
    }

    public String getOP_NAME() {
        return OP_NAME;
    }

    public void setOP_NAME(String OP_NAME) {
        this.OP_NAME = OP_NAME;
    }

    public String getLOGIN_TIME() {
        return LOGIN_TIME;
    }

    public void setLOGIN_TIME(String LOGIN_TIME) {
        this.LOGIN_TIME = LOGIN_TIME;
    }

    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public String getTE_TYPE() {
        return TE_TYPE;
    }

    public void setTE_TYPE(String TE_TYPE) {
        this.TE_TYPE = TE_TYPE;
    }

    public String getAPP_VER() {
        return APP_VER;
    }

    public void setAPP_VER(String APP_VER) {
        this.APP_VER = APP_VER;
    }

    public String getBUSI_ID() {
        return BUSI_ID;
    }

    public void setBUSI_ID(String BUSI_ID) {
        this.BUSI_ID = BUSI_ID;
    }

    public String getUSER_TYPE() {
        return USER_TYPE;
    }

    public void setUSER_TYPE(String USER_TYPE) {
        this.USER_TYPE = USER_TYPE;
    }

    public String getUSER_STATE() {
        return USER_STATE;
    }

    public void setUSER_STATE(String USER_STATE) {
        this.USER_STATE = USER_STATE;
    }

    public String getREFUND_AT_SCENE() {
        return REFUND_AT_SCENE;
    }

    public void setREFUND_AT_SCENE(String REFUND_AT_SCENE) {
        this.REFUND_AT_SCENE = REFUND_AT_SCENE;
    }

    public String getCHARGE_MODE() {
        return CHARGE_MODE;
    }

    public void setCHARGE_MODE(String CHARGE_MODE) {
        this.CHARGE_MODE = CHARGE_MODE;
    }

    public String getPROFIT() {
        return PROFIT;
    }

    public void setPROFIT(String PROFIT) {
        this.PROFIT = PROFIT;
    }

    public String getTIME_LIMIT() {
        return TIME_LIMIT;
    }

    public void setTIME_LIMIT(String TIME_LIMIT) {
        this.TIME_LIMIT = TIME_LIMIT;
    }

    public List<PayChannel> getBUSI_PAY_CHANNELS() {
        return BUSI_PAY_CHANNELS;
    }

    /**
     * Stores the given list as is; passing null undoes the constructor's empty-list default, and
     * later getters return null.
     */
    public void setBUSI_PAY_CHANNELS(List<PayChannel> BUSI_PAY_CHANNELS) {
        this.BUSI_PAY_CHANNELS = BUSI_PAY_CHANNELS;
    }

    public String getCODE() {
        return CODE;
    }

    public void setCODE(String CODE) {
        this.CODE = CODE;
    }

    public String getKEY() {
        return KEY;
    }

    public void setKEY(String KEY) {
        this.KEY = KEY;
    }

    public String getPayWay() {
        return payWay;
    }

    /**
     * Any string is accepted; nothing here checks it against a set of allowed values.
     */
    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public boolean isBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(boolean bluetooth) {
        this.bluetooth = bluetooth;
    }

    public boolean isVerify() {
        return verify;
    }

    public void setVerify(boolean verify) {
        this.verify = verify;
    }

    public boolean isInitiative() {
        return initiative;
    }

    public void setInitiative(boolean initiative) {
        this.initiative = initiative;
    }
}
