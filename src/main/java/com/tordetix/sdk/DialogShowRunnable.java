/*
 * Builds a LoginSuccessDialog from the proxy's activity and dialog style, passing the given
 * message and upgrade-button flag, then shows it and logs the show. A new dialog is made on every
 * run.
 */
package com.tordetix.sdk;

import android.util.Log;

import com.tordetix.ui.LoginSuccessDialog;
import com.tordetix.ui.UrlBuilder;

class DialogShowRunnable implements Runnable {
    private final IxneTecProxy proxy;
    private final String message;
    private final boolean showUpgradeButton;

    DialogShowRunnable(IxneTecProxy proxy, String message, boolean showUpgradeButton) {
        this.proxy = proxy;
        this.message = message;
        this.showUpgradeButton = showUpgradeButton;
    }

    @Override
    public void run() {
        LoginSuccessDialog dialog = new LoginSuccessDialog(proxy.loginActivity, proxy.dlgStyleId, message, showUpgradeButton, proxy);
        dialog.show();
        Log.i(UrlBuilder.TAG, "dlgshow()");
    }
}
