/*
 * Full-screen dialog that hosts a WebView showing one of several portal pages, chosen by an
 * integer type. The constructor only stores the type, config and credentials. onCreate inflates a
 * layout found by resource name and calls loadPage. loadPage builds the URL, configures the
 * WebView, attaches PipWebViewClient, PipWebChromeClient and a JavaScript interface named
 * PipSDKFunction, then starts the load behind a progress dialog. Those clients share this dialog's
 * webView, loadingDialog and callbackHandler fields. Every dismissal reports a close-webview
 * string to callbackHandler when one is set.
 */
package com.tordetix.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tordetix.sdk.JavaScriptInterface;
import com.tordetix.sdk.IxneTecConfig;

import java.net.MalformedURLException;
import java.net.URL;

public class PipWebviewDialog extends Dialog {

    WebView webView;
    private int urlType;
    private String username;
    private String password;
    private IxneTecConfig gameConfig;

    CallbackDataListener callbackHandler;
    ProgressDialog loadingDialog;

    /**
     * Maps the type to the URL from the matching UrlBuilder method: 0, 3, 4 and 5 need only the
     * config and stored credentials, while 1 and 2 also read SessionConfig. Any other type, a
     * missing SessionConfig instance or a malformed string gives null.
     */
    public URL buildUrl(int type, IxneTecConfig cfg) {
        URL ret = null;
        try {
            switch (type) {
                case 0:
                    ret = new URL(UrlBuilder.buildSignInUrl(cfg));
                    break;
                case 1:
                    if(SessionConfig.getInstance() != null)
                    ret = new URL(UrlBuilder.buildUserInfoUrl(cfg, SessionConfig.getInstance().getUserId()));
                    break;
                case 2:
                    if(SessionConfig.getInstance() != null)
                    ret = new URL(UrlBuilder.buildChangePasswordUrl(cfg, SessionConfig.getInstance().getToken(), SessionConfig.getInstance().getUserId()));
                    break;
                case 3:
                    ret = new URL(UrlBuilder.buildChooseGameUrl(cfg));
                    break;
                case 4:
                    ret = new URL(UrlBuilder.buildFeedbackUrl(cfg));
                    break;
                case 5:
                    ret = new URL(UrlBuilder.buildSignInUrlWithCredentials(cfg, username, password));
                    break;
                default:
                    break;
            }
        } catch (MalformedURLException e) {
            // A malformed URL is only logged; ret stays null, and loadPage then does nothing.
            Log.e(UrlBuilder.TAG, e.getMessage());
        }
        return ret;
    }

    /**
     * 加载页面
     */
    public void loadPage() {
        // onCreate assigns webView before calling this, so a call made before the dialog is
        // created returns without effect.
        if (webView == null) {
            return;
        }

        URL accessURL = buildUrl(this.urlType, this.gameConfig);
        // With a null URL, the WebView keeps its default settings, no clients or spinner are
        // attached, and nothing loads.
        if (accessURL != null) {
            //设置Web视图
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);//实现h5 storage
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            //KITKAT以下先不自动加载图片，页面加载完成后再开启
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.getSettings().setLoadsImagesAutomatically(true);
            } else {
                webView.getSettings().setLoadsImagesAutomatically(false);
            }
            //使用软件渲染
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            }

            //查询参数中可能含有密码和token，不写入日志
            String urlText = accessURL.toString();
            int queryStart = urlText.indexOf('?');
            Log.i("scryer", (queryStart >= 0 ? urlText.substring(0, queryStart) : urlText));

            webView.setFocusable(true);
            webView.setFocusableInTouchMode(true);

            // The spinner stays up and the WebView stays hidden until
            // PipWebViewClient.onPageFinished dismisses the one and shows the other.
            loadingDialog=  ProgressDialog.show(getContext(), null, "正在加载...");
            webView.setVisibility(View.GONE);
            webView.setWebViewClient(new PipWebViewClient(this));
            //chrome client
            PipWebChromeClient wcClient = new PipWebChromeClient(this);
            //jsinterface
            JavaScriptInterface jsJavaInterface = new JavaScriptInterface(this);
            // The interface object holds this dialog, and page scripts reach its exposed methods
            // through the global name PipSDKFunction.
            webView.addJavascriptInterface(jsJavaInterface, "PipSDKFunction");

            webView.setWebChromeClient(wcClient);

            // Settings and clients are all attached before this call, so the first page already
            // loads with them.
            webView.loadUrl(accessURL.toString());
        }
    }

    @Override
    public void dismiss() {
        if (callbackHandler != null) {
            // Runs on every dismissal path, so after a pipcb callback the handler receives this
            // close string as a second call.
            callbackHandler.handleCallbackData("piplocalreq:closewebview");
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        Context mContext = getContext();

        // The layout and view ids are looked up by name in the host app's package at run time;
        // getIdentifier returns 0 when a name is absent.
        int layout_id = mContext.getResources().getIdentifier(
                "pip_webview2", "layout", mContext.getPackageName());
        int webview_id = mContext.getResources().getIdentifier(
                "webView1", "id", mContext.getPackageName());

        setContentView(layout_id);
        webView = (WebView)findViewById(webview_id);

        loadPage();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // These window attributes make the dialog fill the screen from the top with no dimming
        // behind it.
        LayoutParams attribs = getWindow().getAttributes();
        attribs.gravity = Gravity.TOP;
        attribs.dimAmount = 0;
        attribs.width = LayoutParams.FILL_PARENT;
        attribs.height = LayoutParams.FILL_PARENT;
        getWindow().setAttributes(attribs);
    }

    /**
     * Nothing is built here; buildUrl reads these fields in onCreate, which runs when the dialog
     * is first shown.
     */
    protected PipWebviewDialog(Context context, int urlType, IxneTecConfig gameConfig, String username, String password) {
        super(context);
        this.urlType = urlType;
        this.gameConfig = gameConfig;
        this.username = username;
        this.password = password;
    }
}
