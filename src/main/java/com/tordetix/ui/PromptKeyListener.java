/*
 * Key handler for the prompt dialog: it logs each key and returns true, which consumes the event,
 * so back and other keys never reach the dialog's default handling.
 */
package com.tordetix.ui;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

class PromptKeyListener implements DialogInterface.OnKeyListener {

    final PipWebChromeClient chromeClient;

    PromptKeyListener(PipWebChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        Log.v("onJsPrompt", "keyCode==" + keyCode + "event=" + event);
        return true;
    }

}
