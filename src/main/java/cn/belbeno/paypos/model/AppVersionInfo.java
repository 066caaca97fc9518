/*
 * Holds four strings, each with a plain getter and setter; there is no constructor, so each field
 * stays null until its setter runs.
 */
package cn.belbeno.paypos.model;

public class AppVersionInfo {
	/**
	 * APP_TYPE:App类型
	 * APP_URL：App下载地址
	 * APP_VER：App版本
	 * APP_VER_RM: 更新点
	 */
	private String APP_TYPE;
	private String APP_URL;
	private String APP_VER;
	private String APP_VER_RM;
	
	public String getAPP_TYPE() {
		return APP_TYPE;
	}
	public void setAPP_TYPE(String aPPTYPE) {
		APP_TYPE = aPPTYPE;
	}
	public String getAPP_URL() {
		return APP_URL;
	}
	public void setAPP_URL(String aPPURL) {
		APP_URL = aPPURL;
	}
	public String getAPP_VER() {
		return APP_VER;
	}
	public void setAPP_VER(String aPPVER) {
		APP_VER = aPPVER;
	}
	public String getAPP_VER_RM() {
		return APP_VER_RM;
	}
	public void setAPP_VER_RM(String aPPVERRM) {
		APP_VER_RM = aPPVERRM;
	}
}
