/*
 * Holds one process-wide session record of app id, user id and token; each init call replaces it
 * wholesale, and getInstance returns null until init has run.
 */
package com.tordetix.ui;

/**
 * 关于账号会话的信息。
 */
public class SessionConfig {

	static SessionConfig instance;
	
	String appId;
	
	String userId;
	
	String token;
	
	protected SessionConfig(String appId, String userId, String token) {
		this.appId = appId;
		this.userId = userId;
		this.token = token;
	}

	public static SessionConfig getInstance() { 
		return instance;
	}
	
	public static void init(String appId, String userId, String token) { 
		instance = new SessionConfig(appId, userId, token);
	}
	
	public String getUserId() {
		return this.userId;
	}
	
	public String getToken() {
		return this.token;
	}
}
