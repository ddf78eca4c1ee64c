/*
 * Cancel handler for the confirm and prompt dialogs: when a dialog is cancelled rather than closed
 * by a button, it cancels the stored JsResult so the waiting script call resumes.
 */
package com.tordetix.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

class ConfirmCancelListener implements DialogInterface.OnCancelListener {

    final PipWebChromeClient chromeClient;
    private final JsResult result;

    ConfirmCancelListener(PipWebChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        result.cancel();
    }

}
