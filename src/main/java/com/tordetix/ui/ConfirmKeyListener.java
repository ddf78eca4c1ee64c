/*
 * Key handler for the confirm dialog: it logs each key and returns true, which consumes the event,
 * so back and other keys never reach the dialog's default handling.
 */
package com.tordetix.ui;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

class ConfirmKeyListener implements DialogInterface.OnKeyListener {

    final PipWebChromeClient chromeClient;

    ConfirmKeyListener(PipWebChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        Log.v("onJsConfirm", "keyCode==" + keyCode + "event=" + event);
        return true;
    }

}
