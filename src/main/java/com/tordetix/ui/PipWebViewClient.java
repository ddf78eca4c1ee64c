/*
 * Drives page loading for PipWebviewDialog. When a page finishes, it re-enables images, removes
 * the loading spinner and shows the WebView that loadPage hid. Navigations are routed by scheme:
 * http, https and javascript URLs either load in place or open through an ACTION_VIEW intent.
 * pipcb callback URLs go to the dialog's callback handler, and then the dialog closes.
 */
package com.tordetix.ui;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PipWebViewClient extends WebViewClient {

    final PipWebviewDialog dialog;

    PipWebViewClient(PipWebviewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        // Turns image loading back on for the older API levels where loadPage switched it off
        // before the load.
        if(!dialog.webView.getSettings().getLoadsImagesAutomatically()){
            dialog.webView.getSettings().setLoadsImagesAutomatically(true);
        }

        if (dialog.loadingDialog.isShowing()) {
            dialog.loadingDialog.dismiss();
        }

        dialog.webView.setVisibility(View.VISIBLE);
        Log.v("webView1", "webView1 show");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.v(UrlBuilder.TAG, url);
        if (url.startsWith("http:")||url.startsWith("https:")||url.startsWith("javascript:")) {
            // Only the page's own site is loaded here, where PipSDKFunction is reachable; other
            // sites open in the browser.
            if (url.startsWith("javascript:") || Uri.parse(view.getUrl()).getHost().equalsIgnoreCase(Uri.parse(url).getHost()))
                view.loadUrl(url);
            else
                dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else if (url.startsWith("pipcb:logininfo:")||url.startsWith("pipcb:switch:")||url.startsWith("pipcb:pwd_changed:")) {
            if (this.dialog.callbackHandler != null) {
                this.dialog.callbackHandler.handleCallbackData(url);
            }
            // The dialog closes after each pipcb URL even with no handler; its dismiss() then
            // sends a close-webview notice as well.
            this.dialog.dismiss();
        }

        // Returning true stops WebView from loading the URL itself, so URLs with any other scheme
        // go nowhere.
        return true;
    }


}
