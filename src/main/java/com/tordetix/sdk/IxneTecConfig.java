/*
 * Carries the settings the proxy hands to the web view: game id, version text, hardware model,
 * billing code and debug flag fixed at construction, a gamecode always "pipsdk", and a platform
 * user id (pn). pn starts as an empty string and is the only field with a setter, used after role
 * info arrives.
 */
package com.tordetix.sdk;

public class IxneTecConfig {
	private String gameId;	//游戏id
	private String gamecode = "pipsdk";	//固定值
	private String pn;	//用户的平台id
	private String version;	//版本号，包括渠道号
	private String model;	//硬件代号
	private int billingcode = 0;	//计费点
	
	private boolean debug;
	
	public IxneTecConfig(String gameId, String version, String hardwareModel, int billingcode, boolean debug) {
		this.gameId = gameId;
		
		this.version = version;
		this.model = hardwareModel;
		this.pn = "";
		this.billingcode = billingcode;
		this.debug = debug;
	}

	public String getGameId() {
		return gameId;
		
	}

	public String getPn() {
		return pn;
	}
	
	public void setPn(String pn) {
		this.pn = pn;
	}

	public String getVersion() {
		return version;
	}

	public String getModel() {
		return model;
	}
	
	public int getBillingcode() {
		return billingcode;
	}

	public boolean isDebug() {
		return debug;
	}

	public String getGamecode() {
		return gamecode;
	}
}
