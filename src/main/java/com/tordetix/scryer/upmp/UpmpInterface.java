/*
 * Routes "upmp:" commands from the JNI bridge to a UnionPay payment and turns the payment
 * activity's result into game events. The constructor registers the object as both command and
 * application listener, so onActivityResult sees the payment result. Of the lifecycle hooks only
 * onActivityResult does work.
 */
package com.tordetix.scryer.upmp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.tordetix.scryer.ApplicationListener;
import com.tordetix.scryer.Platform;
import com.tordetix.scryer.ScryerApplication;
import com.tordetix.scryer.ScryerCommandListener;
import com.tordetix.scryer.ScryerJNI;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

/**
 * 银联接口
 * */
public class UpmpInterface implements ApplicationListener, ScryerCommandListener {
	
	public UpmpInterface() {
		ScryerJNI.addCommandListener(this);
		ScryerApplication.instance.addListener(this);
	}

	/**
	 * Returns "true" before the payment UI appears; the outcome arrives later through
	 * onActivityResult.
	 */
	protected String charge(final String orderID) {
		Platform.invoke(new Runnable(){
			public void run() {
				UPPayAssistEx.startPayByJAR(Platform.mainActivity, PayActivity.class, null, null, orderID, "00");
			}
		});
		
		return "true";
	}
	
	
	public String getCommandPrefix() {
		return "upmp:";
	}

	public String handleCommand(String config, String content) {
		try {
			// Strips the prefix by length, e.g. "upmp:charge" gives "charge"; a config shorter
			// than the prefix throws and is caught below.
			String cmd = config.substring(getCommandPrefix().length());
			if("support".equals(cmd)) {
				return "true";
			}else if("charge".equals(cmd)) {
				return charge(content);
			}else {
				return "false";
			}
		}catch(Throwable e) {
			// Any throwable is returned as its text in place of "true" or "false".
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
		// Only request code 10 is handled; other results are ignored.
		if (requestCode == 10) {
			// 支付回调结果，成功、失败、取消
			if (data == null) {
				return;
			}
			String str = data.getExtras().getString("pay_result");// 银联返回的支付结果信息
			
			int eventid = 0;
			// Compared ignoring case: success sends 30011, fail sets an empty error message and
			// sends 30012, cancel sends 30013; any other or null value sends nothing.
			if ("success".equalsIgnoreCase(str)) {
				eventid = 30011;
			} else if ("fail".equalsIgnoreCase(str)) {
				ScryerJNI.setSystemProperty("partner:errormessage", "");
				eventid = 30012;
			} else if ("cancel".equalsIgnoreCase(str)) {
				eventid = 30013;
			}else {
				return;
			}
			ScryerJNI.sendEvent(eventid, null);
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {}

	public void onRestart() {}

	public boolean onKeyBackDown() {
		return false;
	}

	public void onActivityDestroy() {}
}
