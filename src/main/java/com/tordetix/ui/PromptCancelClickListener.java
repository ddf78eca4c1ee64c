/*
 * Neutral-button handler for the prompt dialog: clicking it cancels the JsPromptResult, so the
 * page's prompt() call resumes and returns null instead of any typed text.
 */
package com.tordetix.ui;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

class PromptCancelClickListener implements DialogInterface.OnClickListener {

    final PipWebChromeClient chromeClient;
    private final JsPromptResult result;

    PromptCancelClickListener(PipWebChromeClient chromeClient, JsPromptResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }
}
