/*
 * Neutral-button handler of the JavaScript prompt dialog. Cancelling the JsPromptResult makes the
 * page's prompt() call return null, as if the user dismissed it.
 */
package com.tordetix.sdk;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

class JsPromptCancelListener implements DialogInterface.OnClickListener {
    private final PipChromeClient chromeClient;
    private final JsPromptResult result;

    JsPromptCancelListener(PipChromeClient chromeClient, JsPromptResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }
}
