/*
 * Callback pair through which IxneTecProxy reports a login's outcome.
 */
package com.tordetix.sdk;

public interface IPipOnLoginResult {
	void onLoginOk(String pipid, String token, String userInfo, boolean switchAccount);
	void onLoginFail();
}
