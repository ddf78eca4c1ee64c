/*
 * Positive-button handler for the confirm dialog: it confirms the JsResult it was built with, so
 * the page's confirm() call returns true; each dialog gets its own instance.
 */
package com.tordetix.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    final PipWebChromeClient chromeClient;
    private final JsResult result;

    ConfirmClickListener(PipWebChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
