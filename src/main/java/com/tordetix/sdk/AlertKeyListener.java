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
    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        Log.v("onJsAlert", "keyCode==" + i + "event=" + keyEvent);
        return true;
    }
}
