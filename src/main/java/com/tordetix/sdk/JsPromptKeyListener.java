/*
 * Key listener for the JavaScript prompt dialog. It logs every key under the onJsPrompt tag and
 * returns true, consuming it so Back cannot dismiss the prompt.
 */
package com.tordetix.sdk;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

class JsPromptKeyListener implements DialogInterface.OnKeyListener {
    private final PipChromeClient chromeClient;

    JsPromptKeyListener(PipChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        Log.v("onJsPrompt", "keyCode==" + keyCode + "event=" + event);
        return true;
    }
}
