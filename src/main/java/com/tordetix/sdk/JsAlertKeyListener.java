/*
 * Key listener for the JavaScript alert dialog built in PipChromeClient. It logs each key and
 * returns true, consuming every key so Back cannot close that dialog.
 */
package com.tordetix.sdk;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

class JsAlertKeyListener implements DialogInterface.OnKeyListener {
    private final PipChromeClient chromeClient;

    JsAlertKeyListener(PipChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        Log.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);
        return true;
    }
}
