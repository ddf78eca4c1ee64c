/*
 * Key listener that logs each key code and event, then returns true, so every key press, Back
 * included, is consumed before the dialog can act on it.
 */
package com.tordetix.sdk;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

class AlertKeyListener implements DialogInterface.OnKeyListener{
    private final JavaScriptInterface jsInterface;

    AlertKeyListener(JavaScriptInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        Log.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);
        return true;
    }
}
