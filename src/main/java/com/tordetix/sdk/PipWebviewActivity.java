/*
 * Hosts a WebView for account pages. onCreate reads an op code and old credentials from the intent
 * extras, getRegisterURL maps op to a URL built from the static config, and setContent sets up the
 * WebView and loads that URL behind a progress dialog until PipWebViewClient shows the page. Page
 * results go to the static callback, and finish() sends a close notice unless a pipcb: URL already
 * did.
 */
package com.tordetix.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tordetix.ui.CallbackDataListener;
import com.tordetix.ui.SessionConfig;
import com.tordetix.ui.UrlBuilder;

import java.net.MalformedURLException;
import java.net.URL;

public class PipWebviewActivity extends Activity{
    WebView webView1 = null;
    public static IxneTecConfig config;
    /**
     * Stays -1 without intent extras; -1 matches no case in getRegisterURL, so nothing loads.
     */
    private int op=-1;//operate code
    private String oldUser;
    private String oldAuthStr;
    ProgressDialog progressBar;
    public static CallbackDataListener callback;
    final Handler myHandler = new Handler();
    /**
     * Cleared by PipWebViewClient before it finishes for a pipcb: URL, so finish() sends no second
     * notice.
     */
    boolean needNotify = true;


    public void finish() {
        // Any finish not caused by a pipcb: callback tells the listener with
        // piplocalreq:closewebview.
        if(needNotify){
            if(PipWebviewActivity.callback!=null)
                PipWebviewActivity.callback.handleCallbackData("piplocalreq:closewebview");
        }

        super.finish();
    }

    public int getOp() {
        return op;
    }

    /**
     * Ops 0 to 5 select a page. Ops 1 and 2 yield null without a session, and op 5 uses oldUser
     * and oldAuthStr. Any other op, or a malformed URL, also yields null, and setContent then
     * loads nothing.
     */
    public URL getRegisterURL(int op, IxneTecConfig config){

        try {
            switch (op){
                case 0:
                    return new URL(UrlBuilder.buildSignInUrl(config));
                case 1:
                    return SessionConfig.getInstance()!=null? new URL(UrlBuilder.buildUserInfoUrl(config, SessionConfig.getInstance().getUserId())):null;
                case 2:
                    return SessionConfig.getInstance()!=null? new URL(UrlBuilder.buildChangePasswordUrl(config, SessionConfig.getInstance().getToken(), SessionConfig.getInstance().getUserId())):null;
                case 3:
                    return new URL(UrlBuilder.buildChooseGameUrl(config));
                case 4:
                    return new URL(UrlBuilder.buildFeedbackUrl(config));
                case 5:
                    return new URL(UrlBuilder.buildSignInUrlWithCredentials(config, oldUser, oldAuthStr));
            }

        }catch (MalformedURLException e){
            Log.e(UrlBuilder.TAG, e.getMessage());
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        Bundle bd = intent.getExtras();
        if(bd!=null){
            // getInt returns 0 when the key is absent, so a bundle without op opens the sign-in
            // page.
            op=bd.getInt("op");
            oldUser = bd.getString("userid");
            oldAuthStr = bd.getString("token");
        }

        // Resizing the window for the soft keyboard keeps the page's input fields visible.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Resources are looked up by name at run time, so the host app must ship a pip_webview2
        // layout with a webView1 view; getIdentifier gives 0 when a name is missing.
        int layoutId = getResources().getIdentifier("pip_webview2", "layout", getPackageName());
        int webViewId = getResources().getIdentifier("webView1", "id", getPackageName());

        setContentView(layoutId);
        webView1 = (WebView)findViewById(webViewId);
        setContent();
        setFinishOnTouchOutside(false);

    }

    public void setContent() {
        // Nothing can load if the layout held no WebView.
        if(webView1 == null)
            return;

        URL url = getRegisterURL(op, config);

        if(url!=null){
            WebSettings settings = webView1.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);

            settings.setJavaScriptCanOpenWindowsAutomatically(true);

            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);


            // older versions load images only after the page has finished
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
                webView1.getSettings().setLoadsImagesAutomatically(true);
            }else{
                webView1.getSettings().setLoadsImagesAutomatically(false);
            }

            // 硬件加速
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
                // setLayerType exists only from API 11, hence the version check; the view is
                // forced to software layering.
                webView1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            // The query may hold the token or password, which stay out of the log.
            Log.i("scryer", url.toString().split("\\?")[0]);

            webView1.setFocusable(true);
            webView1.setFocusableInTouchMode(true);

            // The page stays invisible behind this progress dialog until onPageFinished dismisses
            // it and shows the WebView.
            progressBar = ProgressDialog.show(this, null, "正在加载...");
            webView1.setVisibility(View.INVISIBLE);

            webView1.setWebViewClient(new PipWebViewClient(this));
            // Page scripts reach JavaScriptInterface as the global PipSDKFunction; adding it
            // before loadUrl makes it available to the first page.
            webView1.addJavascriptInterface(new JavaScriptInterface(this), "PipSDKFunction");
            webView1.setWebChromeClient(new PipChromeClient(this));
            webView1.loadUrl(url.toString());
        }
    }

    /**
     * Changing op rebuilds and reloads the WebView at once, so set oldUser and oldAuthStr first
     * when switching to op 5.
     */
    public void setOp(int op) {
        this.op = op;
        setContent();
    }

    public void setOldUser(String oldUser) {
        this.oldUser = oldUser;
    }

    public void setOldAuthStr(String oldAuthStr) {
        this.oldAuthStr = oldAuthStr;
    }




}
