/*
 * Positive-button handler for the prompt dialog: it reads the EditText when clicked, not when
 * built, and confirms the JsPromptResult with that text. The text becomes the return value of the
 * page's prompt() call.
 */
package com.tordetix.ui;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

class PromptClickListener implements DialogInterface.OnClickListener {

    final PipWebChromeClient chromeClient;
    private final JsPromptResult result;
    private final EditText editText;

    PromptClickListener(PipWebChromeClient chromeClient, JsPromptResult result, EditText editText) {
        this.chromeClient = chromeClient;
        this.result = result;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm(editText.getText().toString());
    }

}
