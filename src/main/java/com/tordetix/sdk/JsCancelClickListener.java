/*
 * Neutral-button handler of the JavaScript confirm dialog. Cancelling the pending JsResult makes
 * the page's confirm() call return false.
 */
package com.tordetix.sdk;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsCancelClickListener implements DialogInterface.OnClickListener {
    private final PipChromeClient chromeClient;
    private final JsResult result;

    JsCancelClickListener(PipChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }
}
