/*
 * Replaces the WebView's built-in JavaScript alert, confirm and prompt boxes with native
 * AlertDialogs, and closes the owning PipWebviewDialog when its page closes its window. Each
 * handler returns true, telling WebView the box is handled here. The handler then hands the
 * JsResult to small listener objects that confirm or cancel it when the user responds. The calling
 * script stays blocked until confirm() or cancel() is called on that result.
 */
package com.tordetix.ui;

import android.app.AlertDialog;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

class PipWebChromeClient extends WebChromeClient {

    final PipWebviewDialog dialog;

    PipWebChromeClient(PipWebviewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setMessage(message)
                .setPositiveButton("确定", null);

        builder.setOnKeyListener(new AlertKeyListener(this));// 不响应返回键
        // Not cancelable, so back and outside touches cannot dismiss the alert; the positive
        // button, which has no listener, just closes it.
        builder.setCancelable(false);

        builder.create().show();
        // The result is confirmed as soon as the dialog is shown, so the script's alert() returns
        // at once while the native dialog stays on screen.
        result.confirm();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
                               final JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setMessage(message)
                .setPositiveButton("确定",
                        new ConfirmClickListener(this, result))
                .setNeutralButton("取消",
                        new ConfirmCancelClickListener(this, result));

        // Resolves the result when the dialog is cancelled without a button press, so the script
        // is not left waiting.
        builder.setOnCancelListener(new ConfirmCancelListener(this, result));
        builder.setOnKeyListener(new ConfirmKeyListener(this));
        builder.create().show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, final JsPromptResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setMessage(message);

        // Single-line input prefilled with the script's default value; PromptClickListener reads
        // its text only when the positive button is clicked.
        final EditText editText = new EditText(view.getContext());
        editText.setSingleLine();
        editText.setText(defaultValue);

        builder.setView(editText)
                .setPositiveButton("确定",
                        new PromptClickListener(this, result, editText))
                .setNeutralButton("取消",
                        new PromptCancelClickListener(this, result));
        // The confirm cancel listener can be reused here because JsPromptResult is a subclass of
        // JsResult.
        builder.setOnCancelListener(new ConfirmCancelListener(this, result));
        builder.setOnKeyListener(new PromptKeyListener(this));
        builder.create().show();
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        Log.v("webView1", "onCloseWindow");

        super.onCloseWindow(window);
        // Only the dialog's own WebView closes the dialog; dismiss() then also sends the
        // close-webview callback.
        if (window.equals(dialog.webView)) {
            dialog.dismiss();
        }
    }
}
