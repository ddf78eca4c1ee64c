/*
 * Positive-button handler of the JavaScript prompt dialog. It reads the EditText made in
 * onJsPrompt at click time and confirms the JsPromptResult with that text, so prompt() returns it,
 * even when it is empty.
 */
package com.tordetix.sdk;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

class JsPromptConfirmListener implements DialogInterface.OnClickListener {
    private final PipChromeClient chromeClient;
    private final JsPromptResult result;
    private final EditText input;

    JsPromptConfirmListener(PipChromeClient chromeClient, JsPromptResult result, EditText input) {
        this.chromeClient = chromeClient;
        this.result = result;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm(input.getText().toString());
    }
}
