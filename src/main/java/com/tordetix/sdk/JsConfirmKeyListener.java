/*
 * Key listener for the JavaScript confirm dialog. It logs every key under the onJsConfirm tag and
 * returns true, consuming it so Back cannot cancel the dialog.
 */
package com.tordetix.sdk;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

class JsConfirmKeyListener implements DialogInterface.OnKeyListener {
    private final PipChromeClient chromeClient;

    JsConfirmKeyListener(PipChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        Log.v("onJsConfirm", "keyCode==" + keyCode + "event=" + event);
        return true;
    }
}
