/*
 * Holds one account record as twelve strings, each read and written through its own getter and
 * setter without checks or conversion.
 */
package cn.belbeno.paypos.model;

public class AccessAccount {
	private String ID;
	private String LOGIN_NAME;
	/**
	 * Holds whatever string the setter was given; nothing in this class changes or clears it.
	 */
	private String LOGIN_PWD;
	private String OP_NAME;
	/**
	 * LOGIN_TIME and LOGIN_TIME_STR are separate strings, so setting one leaves the other as it
	 * was and code that reads both has to fill both.
	 */
	private String LOGIN_TIME;
	private String LOGIN_TIME_STR;
	private String IMEI;
	private String TE_TYPE;
	private String APP_VER;
	private String BUSI_ID;
	private String USER_TYPE;
	private String USER_STATE;

	/**
	 * Each getter returns the stored reference and each setter replaces it; there is no
	 * constructor, so a field that was never set reads as null.
	 */
	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getLOGIN_NAME() {
		return LOGIN_NAME;
	}

	public void setLOGIN_NAME(String lOGIN_NAME) {
		LOGIN_NAME = lOGIN_NAME;
	}

	public String getLOGIN_PWD() {
		return LOGIN_PWD;
	}

	public void setLOGIN_PWD(String lOGIN_PWD) {
		LOGIN_PWD = lOGIN_PWD;
	}

	public String getOP_NAME() {
		return OP_NAME;
	}

	public void setOP_NAME(String oP_NAME) {
		OP_NAME = oP_NAME;
	}

	public String getLOGIN_TIME() {
		return LOGIN_TIME;
	}

	public void setLOGIN_TIME(String lOGIN_TIME) {
		LOGIN_TIME = lOGIN_TIME;
	}

	public String getLOGIN_TIME_STR() {
		return LOGIN_TIME_STR;
	}

	public void setLOGIN_TIME_STR(String lOGIN_TIME_STR) {
		LOGIN_TIME_STR = lOGIN_TIME_STR;
	}

	public String getIMEI() {
		return IMEI;
	}

	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}

	public String getTE_TYPE() {
		return TE_TYPE;
	}

	public void setTE_TYPE(String tE_TYPE) {
		TE_TYPE = tE_TYPE;
	}

	public String getAPP_VER() {
		return APP_VER;
	}

	public void setAPP_VER(String aPP_VER) {
		APP_VER = aPP_VER;
	}

	public String getBUSI_ID() {
		return BUSI_ID;
	}

	public void setBUSI_ID(String bUSI_ID) {
		BUSI_ID = bUSI_ID;
	}

	public String getUSER_TYPE() {
		return USER_TYPE;
	}

	public void setUSER_TYPE(String uSER_TYPE) {
		USER_TYPE = uSER_TYPE;
	}

	public String getUSER_STATE() {
		return USER_STATE;
	}

	public void setUSER_STATE(String uSER_STATE) {
		USER_STATE = uSER_STATE;
	}

}
