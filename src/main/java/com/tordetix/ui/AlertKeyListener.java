/*
 * Key handler for the alert dialog built by PipWebChromeClient.onJsAlert: it logs each key and
 * returns true, which consumes the event, so the dialog's own key handling, including back, never
 * runs.
 */
package com.tordetix.ui;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

class AlertKeyListener implements DialogInterface.OnKeyListener {

    final PipWebChromeClient chromeClient;

    AlertKeyListener(PipWebChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        Log.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);
        return true;
    }

}
