/*
 * Cancel handler shared by the confirm and prompt dialogs. Cancelling the JsResult ends the page's
 * waiting call with confirm() false or prompt() null.
 */
package com.tordetix.sdk;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsCancelListener implements DialogInterface.OnCancelListener {
    private final PipChromeClient chromeClient;
    private final JsResult result;

    JsCancelListener(PipChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        result.cancel();
    }
}
