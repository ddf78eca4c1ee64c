/*
 * Turns JavaScript alert, confirm and prompt calls from the activity's WebView into native
 * AlertDialogs, and finishes the activity when the page closes its main window. Each handler
 * returns true, so WebView draws no dialog of its own, and the dialog's button and cancel
 * listeners settle the pending result later. A key listener on each dialog consumes every key.
 */
package com.tordetix.sdk;

import android.app.AlertDialog;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

class PipChromeClient extends WebChromeClient {
    private final PipWebviewActivity activity;

    PipChromeClient(PipWebviewActivity activity) {
        this.activity = activity;
    }

    public void onCloseWindow(WebView window) {
        Log.v("webView1", "onCloseWindow");
        super.onCloseWindow(window);
        // Only closing the activity's own WebView ends the activity; closing any other window
        // leaves it open.
        if (window.equals(activity.webView1)) {
            activity.finish();
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             final JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setMessage(message).setPositiveButton("确定", null);
        builder.setOnKeyListener(new JsAlertKeyListener(this));
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        // Confirming right after show lets the script resume at once instead of waiting; the
        // positive button has no listener and only closes the dialog.
        result.confirm();
        return true;
    }

    //获取js确认框的确认和取消
    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
                               final JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setMessage(message)
                .setPositiveButton("确定", new JsConfirmClickListener(this,result))
                .setNeutralButton("取消", new JsCancelClickListener(this, result));
        builder.setOnCancelListener(new JsCancelListener(this, result));
        builder.setOnKeyListener(new JsConfirmKeyListener(this));
        builder.create().show();
        return true;
    }

    // 获取js输入框的输入内容
    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, final JsPromptResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setMessage(message);
        // Single-line editor filled with the page's default value; JsPromptConfirmListener reads
        // its text only on click.
        final EditText et = new EditText(view.getContext());
        et.setSingleLine();
        et.setText(defaultValue);
        builder.setView(et)
                .setPositiveButton("确定",new JsPromptConfirmListener(this, result,et))
                .setNeutralButton("取消",new JsPromptCancelListener(this, result));
        builder.setOnCancelListener(new JsCancelListener(this, result));
        builder.setOnKeyListener(new JsPromptKeyListener(this));
        builder.create().show();
        return true;
    }
}
