/*
 * Sends the fixed string "localreq:upgrade:" to the dialog's callback when the upgrade button is
 * clicked, and does nothing if no callback was given.
 */
package com.tordetix.ui;

import android.view.View;

/**
 * 升级按钮
 */
class UpgradeClickListener implements View.OnClickListener { 

	final LoginSuccessDialog dialog;
	
	UpgradeClickListener(LoginSuccessDialog ref) { 
		this.dialog = ref;
	}
	
	@Override
	public void onClick(View view) {
		if (dialog.callback != null) { 
			dialog.callback.handleCallbackData("localreq:upgrade:");
		}
	}
}
