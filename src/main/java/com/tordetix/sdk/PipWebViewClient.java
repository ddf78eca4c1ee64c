/*
 * Reveals the page once loading ends and routes each navigation. javascript: URLs and web URLs on
 * the current host load in place, other web URLs open through an ACTION_VIEW intent, and pipcb:
 * callbacks close the activity and hand the URL to the static callback. Every other scheme is
 * dropped.
 */
package com.tordetix.sdk;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordetix.ui.UrlBuilder;

class PipWebViewClient extends WebViewClient {
    private final PipWebviewActivity activity;

    PipWebViewClient(PipWebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // On API levels where setContent held images back, images are enabled here once the page
        // is done.
        if(!activity.webView1.getSettings().getLoadsImagesAutomatically())
            activity.webView1.getSettings().setLoadsImagesAutomatically(true);
        if (activity.progressBar.isShowing()) {
            activity.progressBar.dismiss();
        }
        activity.webView1.setVisibility(View.VISIBLE);
        Log.v("webView1", "webView1 show");
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.v(UrlBuilder.TAG, url);

        if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("javascript:")) {
            // Only the page's own site is loaded here, where PipSDKFunction is reachable; other
            // sites open in the browser.
            if (url.startsWith("javascript:") || Uri.parse(view.getUrl()).getHost().equalsIgnoreCase(Uri.parse(url).getHost()))
                view.loadUrl(url);
            else
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } else if (url.startsWith("pipcb:logininfo:")||url.startsWith("pipcb:switch:") ||url.startsWith("pipcb:pwd_changed:")) {
            // Clearing needNotify first keeps finish() from also sending the close notice, so the
            // listener gets only this callback URL.
            activity.needNotify=false;
            activity.finish();
            if(PipWebviewActivity.callback!=null)
                PipWebviewActivity.callback.handleCallbackData(url);
            return true;
        }

        // Returning true also for unknown schemes means WebView never loads them.
        return true;
    }
}
