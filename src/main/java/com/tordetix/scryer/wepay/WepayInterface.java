/*
 * Routes "wepay:" commands from the JNI bridge to a payment plugin and maps the returned result
 * intent to the same game events the UnionPay adapter uses. charge receives Base64 order text,
 * decodes it as UTF-8 and starts the payment inside a runnable posted to Platform.invoke. The
 * constructor registers the object as command and application listener so onActivityResult is
 * called; the other lifecycle hooks do nothing.
 */
package com.tordetix.scryer.wepay;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Base64;

import pay.plugin.core.launch.PayStarter;

import com.tordetix.scryer.ApplicationListener;
import com.tordetix.scryer.Platform;
import com.tordetix.scryer.ScryerApplication;
import com.tordetix.scryer.ScryerCommandListener;
import com.tordetix.scryer.ScryerJNI;

/**
 * 微信接口
 * */
public class WepayInterface implements ApplicationListener, ScryerCommandListener {
	
	public WepayInterface() {
		ScryerJNI.addCommandListener(this);
		ScryerApplication.instance.addListener(this);
	}
	
	protected String charge(final String orderInfo) {
		Platform.invoke(new Runnable() {
			
			@Override
			public void run() {
				// Base64.DEFAULT accepts padded input with line breaks; the bytes are then read as
				// UTF-8.
				byte[] orderInfoB = Base64.decode(orderInfo, Base64.DEFAULT);
				try {
					String orderString = new String(orderInfoB, "UTF-8");
					PayStarter.startPay(Platform.mainActivity, orderString);
				} catch (Exception e) {
					// The game already got true, so it hears of the failure as a failed payment.
					e.printStackTrace();
					// The error text is stored before 30012 is sent so the failure handler can
					// read it.
					ScryerJNI.setSystemProperty("partner:errormessage", e.toString());
					ScryerJNI.sendEvent(30012, null);
				}
			}
		});
		
		return "true";
	}
	
	
	public String getCommandPrefix() {
		return "wepay:";
	}

	public String handleCommand(String config, String content) {
		try {
			// Same prefix stripping as the UnionPay adapter: "wepay:support" gives "support", and
			// a too-short config throws into the catch below.
			String cmd = config.substring(getCommandPrefix().length());
			if ("support".equals(cmd)) {
				return "true";
			} else if ("charge".equals(cmd)) {
				return charge(content);
			} else {
				return "false";
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return e.toString();
		}
	}

	public void onNewIntent(Intent intent) {
		
	}

	public void onActivityCreate() {}

	public void onActivityPause() {}

	public void onActivityResume() {}

	public void onActivityStart() {}

	public void onActivityStop() {}

	public void onSaveInstanceState(Bundle outState) {}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with result code 1 is handled.
		if (requestCode == 0 && resultCode == 1) {
			// 支付回调结果，成功、失败、取消
			if (data == null) {
				return;
			}
			// 返回的支付结果信息
			String respCode = data.getStringExtra("respCode");
			String errorCode = data.getStringExtra("errorCode");
			String respMsg = data.getStringExtra("respMsg");
			// respCode "00" sends 30011, "02" sends 30013, "01" or "03" store respMsg as the error
			// message and send 30012; any other or null code sends nothing.
			if ("00".equals(respCode)) {
				ScryerJNI.sendEvent(30011, null);
			} else if ("02".equals(respCode)) {
				ScryerJNI.sendEvent(30013, null);
			} else if ("01".equals(respCode) || "03".equals(respCode)) {
				ScryerJNI.setSystemProperty("partner:errormessage", respMsg);
				ScryerJNI.sendEvent(30012, null);
			}
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {}

	public void onRestart() {}

	public boolean onKeyBackDown() {
		return false;
	}

	public void onActivityDestroy() {}
}
