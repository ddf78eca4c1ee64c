/*
 * Starts the plug-ins that register themselves with ScryerApplication and ScryerJNI; made by
 * ScryerApplication's constructor once its instance is set.
 */
package com.tordetix.scryer.partner;

import com.tordetix.scryer.BrightnessAdjustment;
import com.tordetix.scryer.upmp.UpmpInterface;
import com.tordetix.scryer.wepay.WepayInterface;

public class SDKManager {

	public SDKManager() {
		new UpmpInterface();
		new WepayInterface();
		new BrightnessAdjustment(0.6f);
	}
}
