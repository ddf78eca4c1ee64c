/*
 * Shows a fullscreen, immersive Android dialog that hosts a JavaScript-enabled WebView with a
 * loading overlay and a draggable close button, and passes page events to Unity. The constructor
 * builds one FrameLayout that stacks the web view, the loading overlay and the button. show
 * applies colours set before it, enters immersive mode and registers the dialog as an application
 * listener; close dismisses the dialog and unregisters it. Every navigation goes through
 * shouldOverrideUrlLoading, which turns pipcb: URLs into Unity messages, reloads http(s) pages
 * with a Referer header and hands other schemes to outside activities. File chooser requests start
 * an activity whose result comes back through onActivityResult.
 */
package com.ixnetec.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tordetix.scryer.ApplicationListener;
import com.tordetix.scryer.ScryerApplication;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class WebViewDialog extends Dialog implements View.OnTouchListener, ApplicationListener {
    /**
     * Request code given to startActivityForResult by the file chooser. onActivityResult acts only
     * on results that carry it, so it must differ from other request codes the owner activity
     * uses.
     */
    public static final int CHOOSE_FILE_REQUEST_CODE = 10201;
    private LinearLayout buttonContainer;
    /**
     * Callback of the pending file chooser request. It is non-null only between onShowFileChooser
     * and the matching onActivityResult, and it is answered before it is replaced or cleared.
     */
    private ValueCallback<Uri[]> chooseFileCallback = null;
    private int closeButtonColor = Color.BLACK;
    private ImageView closeButton;
	private int closeButtonTextColor = 0xFFFFFFFF;
	/**
	 * Only whether this is empty matters, in show, where an empty text hides the close button.
	 */
	private String closeButtonText = "关闭";
    /**
     * Default background, the ARGB int 0xFF000000 (opaque black). setBackgroundColor replaces it,
     * but the views pick up the new value only in show.
     */
    private int backgroundColor = Color.BLACK;
    private FrameLayout content;
    /**
     * Margin used when no position is saved or a saved one lies off screen, and the minimum gap
     * when the button snaps to an edge.
     */
    private int defaultMargin = 0;
    /**
     * True once a touch on the close button has moved past the threshold. It decides whether
     * release snaps the button or closes the dialog, and whether updateCloseButtonPos follows the
     * finger or snaps.
     */
    private boolean dragging = false;
    /**
     * Raw screen coordinates of ACTION_DOWN, used to measure how far the finger has travelled.
     */
    private int dragStartX;
    private int dragStartY;
    private LinearLayout loadingContainer;
    private String loadingText = "正在加载...";
    private int loadingTextColor = 0xFFFFFFFF;
    private String name;
    private Activity ownerActivity;
    private WebView webView;
    private LinearLayout webViewContainer;

    public WebViewDialog(Context context, String name){
        super(context, android.R.style.Theme_Holo_NoActionBar_Fullscreen);
        // The context is cast to Activity, so a non-Activity context throws ClassCastException.
        // The activity supplies assets, preferences and display metrics, and it starts outside
        // activities.
        ownerActivity = (Activity) context;
        this.name = name;
        Window window = getWindow();
        // Not cancelable, so the back key and taps outside the dialog do not dismiss it. Only the
        // close button or a pipcb:CLOSE URL closes it.
        setCancelable(false);
        // The window stays non-focusable until show clears this flag.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Reapplies the immersive flags whenever the system bars change visibility, so bars the
        // user or the system reveals are hidden again.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener(){
            public void onSystemUiVisibilityChange(int visibility){
                WebViewDialog.this.getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					|View.SYSTEM_UI_FLAG_FULLSCREEN
					|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
        // Order matters: content must exist before the others add to it. The add order also sets
        // the stacking, with the web view at the bottom, the loading overlay over it and the close
        // button on top.
        createContent();
        createWebView();
        createLoading();
        createButtons();
        addContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void createButtons(){
        buttonContainer = new LinearLayout(getContext());
        buttonContainer.setOrientation(LinearLayout.VERTICAL);
        Bitmap closeImg = null;
        try{
            // A missing or unreadable asset is ignored, leaving closeImg null. The button then
            // shows no image but still receives touches.
            InputStream is = ownerActivity.getAssets().open("webview_closebtn.png");
            closeImg = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch(Exception e){
        }
        closeButton = new ImageView(getContext());
        closeButton.setImageBitmap(closeImg);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);

        Point screenSize = getScreenSize();
        // The button's side is a ninth of the shorter screen side; on 1080x1920 that is 120 px.
        int defaultSize = Math.min(screenSize.x, screenSize.y)/9;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(defaultSize, defaultSize);
        // Saved margins and gravity override the defaults before the params are attached.
        readCloseButtonPos(params);
        closeButton.setLayoutParams(params);
        closeButton.setOnTouchListener(this);
        buttonContainer.addView(closeButton);
        content.addView(buttonContainer);
    }

    private void createContent(){
        content = new FrameLayout(getContext());
        content.setVisibility(View.VISIBLE);
        content.setBackgroundColor(backgroundColor);
    }

    private void createLoading(){
        loadingContainer = new LinearLayout(getContext());
        loadingContainer.setOrientation(LinearLayout.VERTICAL);
        // Semi-transparent black with alpha 0x80, so the page behind stays dimly visible while
        // loading.
        loadingContainer.setBackgroundColor(0x80000000);
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // Centres the bar vertically using the top margin: half the screen height minus half the
        // bar's minimum height. Gravity CENTER handles the horizontal axis.
        params.topMargin = getScreenSize().y/2 - progressBar.getMinimumHeight()/2;
        progressBar.setLayoutParams(params);
        loadingContainer.addView(progressBar);
        // The overlay starts visible and stays so until the first onPageFinished.
        content.addView(loadingContainer);
    }

    private void createWebView(){
        webViewContainer = new LinearLayout(getContext());
        webViewContainer.setOrientation(LinearLayout.VERTICAL);
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new WebViewClient(){
                // URL of the last http(s) page this client loaded itself, used as the source of
                // the Referer header for the next one.
                private String lastPage = null;
                @Override
                public void onPageFinished(WebView view, String url){
                    super.onPageFinished(view, url);
                    // Any finished page hides the overlay, including pages loaded through loadURL.
                    loadingContainer.setVisibility(View.INVISIBLE);
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url){
                    // pipcb:CLOSE closes the dialog and sends CLOSE to the webEvent method of
                    // Unity's ScryerEventReceiver object, the same as a tap on the close button.
                    // Every branch returns true after handling the URL, so the WebView never
                    // loads a pipcb: URL itself.
                    if(url.equals("pipcb:CLOSE")){
                        close();
                        UnityPlayer.UnitySendMessage("ScryerEventReceiver", "webEvent", "CLOSE");
                    }else if (url.startsWith("pipcb:")){
                        UnityPlayer.UnitySendMessage("ScryerEventReceiver", "webEvent", url);
                    }else if(url.startsWith("http://")||url.startsWith("https://")){
                        // Shows the overlay again; onPageFinished hides it once the new page is
                        // done.
                        loadingContainer.setVisibility(View.VISIBLE);
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        if(lastPage != null){
                            int index = lastPage.indexOf('/', 8);
                            extraHeaders.put("Referer", index == -1 ? lastPage : lastPage.substring(0, index));
                        }
                        view.loadUrl(url, extraHeaders);
                        // Recorded after the load so the next navigation sends this page as its
                        // Referer. Pages loaded through loadURL are not recorded.
                        lastPage = url;
                    }else if(url.startsWith("javascript:")){
                        view.loadUrl(url);
                    }else{
                        try{
                            // Any other scheme goes to an outside activity as a browsable VIEW
                            // intent. Clearing the component leaves the choice of handler to the
                            // system, and a missing handler only prints the stack trace.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            ownerActivity.startActivity(intent);
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            });
        webView.setWebChromeClient(new WebChromeClient(){
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result){
                    return super.onJsAlert(view, url, message, result);
                }
                @SuppressLint("NewApi")
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams){
                    try{
                        // A request that is still pending is answered with null first, so it does
                        // not stay waiting when a new chooser opens.
                        if(chooseFileCallback != null){
                            chooseFileCallback.onReceiveValue(null);
                        }
                        chooseFileCallback = filePathCallback;
                        Intent intent;
                        // On API 21 and above the intent comes from the WebView's chooser params;
                        // on either path its type is forced to images.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            intent = fileChooserParams.createIntent();
                            intent.setType("image/*");
                            ownerActivity.startActivityForResult(intent, CHOOSE_FILE_REQUEST_CODE);
                        }else{
                            intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            ownerActivity.startActivityForResult(intent, CHOOSE_FILE_REQUEST_CODE);
                        }
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                    // Returning true claims the request even when starting the activity failed. In
                    // that case the callback stays pending until the next chooser call or a
                    // matching result.
                    return true;
                }
            });
        webView.setVisibility(View.VISIBLE);
        webView.setBackgroundColor(backgroundColor);
        webViewContainer.addView(webView);
        content.addView(webViewContainer);
    }

    private Point getScreenSize(){
        DisplayMetrics metric = new DisplayMetrics();
        // Pixel size of the default display. It is queried fresh on each call, so it follows
        // rotation.
        ownerActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        return new Point(metric.widthPixels, metric.heightPixels);
    }

    public void close(){
        // Dismisses first. Removal from the WebViewPlugin registry and from the listener list runs
        // only when ScryerApplication.instance exists, matching the registration in show.
        dismiss();
        if(ScryerApplication.instance != null){
            WebViewPlugin.removeDialog(name);
            ScryerApplication.instance.removeListener(this);
        }
    }

    public void loadURL(String url){
        // Loads without a Referer and without showing the overlay again; lastPage is not changed.
        webView.loadUrl(url);
    }

    public void onActivityCreate(){
    }

    public void onActivityDestroy(){
    }

    public void onActivityPause(){
    }

    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Results with another request code, or with no pending chooser, are ignored.
        if(requestCode == CHOOSE_FILE_REQUEST_CODE && chooseFileCallback != null){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // parseResult turns the result code and data into a Uri array, or null when the
                // user cancelled.
                chooseFileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            }else{
                // Before API 21 only the single data URI is read. Cancelled or empty results give
                // null, so the page receives no file.
                Uri result = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;
                chooseFileCallback.onReceiveValue(result == null ? null : new Uri[]{result});
            }
            // Cleared so a later result or chooser never reuses a callback that was already
            // answered.
            chooseFileCallback = null;
        }
    }

    public void onActivityResume(){
    }

    public void onActivityStart(){
    }

    public void onActivityStop(){
    }

    public void onConfigurationChanged(Configuration newConfig){
    }

    public boolean onKeyBackDown(){
        return false;
    }

    public void onNewIntent(Intent intent){
    }

    public void onRestart(){
    }

    public void onSaveInstanceState(Bundle outState){
    }

    public boolean onTouch(View v, MotionEvent event){
        if(v == closeButton){
            // Raw coordinates are relative to the screen, so they stay comparable while the button
            // moves under the finger.
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    dragStartX = x;
                    dragStartY = y;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(!dragging){
                        Point screenSize = getScreenSize();
                        // The drag threshold is a fiftieth of the shorter screen side, 21 px on
                        // 1080x1920, so a small jitter during a tap still counts as a tap.
                        int threshold = Math.min(screenSize.x, screenSize.y)/50;
                        if(Math.abs(x - dragStartX) > threshold || Math.abs(y - dragStartY) > threshold){
                            dragging = true;
                        }
                    }
                    if(dragging){
                        updateCloseButtonPos(x, y);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if(dragging){
                        // dragging is cleared before the final update so updateCloseButtonPos
                        // takes its snapping branch. The snapped position is then saved.
                        dragging = false;
                        updateCloseButtonPos(x, y);
                        saveCloseButtonPos();
                    }else{
                        close();
                        UnityPlayer.UnitySendMessage("ScryerEventReceiver", "webEvent", "CLOSE");
                    }
                    break;
            }
            // Consumes every touch on the button so it receives the full down, move and up
            // sequence.
            return true;
        }else{
            return false;
        }
    }

    public void onWindowFocusChanged(boolean hasFocus){
        // Reapplies the immersive flags on every focus change, because other windows taking focus
        // can bring the system bars back.
        getWindow().getDecorView().setSystemUiVisibility(
			View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			|View.SYSTEM_UI_FLAG_FULLSCREEN
			|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    protected void readCloseButtonPos(LinearLayout.LayoutParams params){
        // The preference file name is fixed, so every dialog shares one saved button position.
        SharedPreferences pref = ownerActivity.getSharedPreferences("webview_close_button_pos",
				Context.MODE_PRIVATE);
        params.leftMargin = pref.getInt("left", defaultMargin);
        params.rightMargin = pref.getInt("right", defaultMargin);
        params.topMargin = pref.getInt("top", defaultMargin);
        // A saved margin larger than the current screen, for example one saved in landscape and
        // read in portrait, falls back to defaultMargin.
        if(params.leftMargin > getScreenSize().x){
            params.leftMargin = defaultMargin;
        }
        if(params.rightMargin > getScreenSize().x){
            params.rightMargin = defaultMargin;
        }
        if(params.topMargin > getScreenSize().y){
            params.topMargin = defaultMargin;
        }
        params.gravity = pref.getInt("gravity", Gravity.LEFT|Gravity.TOP);
    }

    protected void saveCloseButtonPos(){
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) closeButton.getLayoutParams();
        SharedPreferences pref = ownerActivity.getSharedPreferences("webview_close_button_pos",
				Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putInt("left", params.leftMargin);
        ed.putInt("top", params.topMargin);
        ed.putInt("right", params.rightMargin);
        ed.putInt("gravity", params.gravity);
        // commit writes synchronously, here on the UI thread while handling ACTION_UP.
        ed.commit();
    }

    public void setBackgroundColor(int color){
        // Only stored; show applies it to the views, so it must be called before show.
        backgroundColor = color;
    }

    public void setBounds(int x, int y, int width, int height){
        Window window = getWindow();
        // Sizes the window and places its top-left corner at (x, y) through offsets from top-left
        // gravity.
        window.setLayout(width, height);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.LEFT|Gravity.TOP;
        params.x = x;
        params.y = y;
        window.setAttributes(params);
    }

    public void setCloseButtonColor(int color){
        closeButtonColor = color;
    }

    public void setCloseButtonText(String text){
        closeButtonText = text;
    }

    public void setCloseButtonTextColor(int color){
        closeButtonTextColor = color;
    }

    public void setLoadingText(String text){
        loadingText = text;
    }

    public void setLoadingTextColor(int color){
        loadingTextColor = color;
    }

    @Override
    public void show(){
        // Applies a background colour set after construction.
        content.setBackgroundColor(backgroundColor);
        webViewContainer.setBackgroundColor(backgroundColor);
        webView.setBackgroundColor(backgroundColor);
        if(closeButtonText.length() == 0){
            closeButton.setVisibility(View.INVISIBLE);
        }else{
            closeButton.setVisibility(View.VISIBLE);
        }
        super.show();
        getWindow().getDecorView().setSystemUiVisibility(
			View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			|View.SYSTEM_UI_FLAG_FULLSCREEN
			|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // The flag is cleared only after the dialog is shown and its immersive flags are applied,
        // so the window takes focus once the fullscreen flags are in place.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        if(ScryerApplication.instance != null){
            // Registration lets the dialog receive activity callbacks, notably onActivityResult
            // for the file chooser; close removes it.
            ScryerApplication.instance.addListener(this);
        }
    }

    protected void updateCloseButtonPos(int x, int y){
        int newGravity = Gravity.LEFT|Gravity.TOP;
        int newLeftMargin = 0, newRightMargin = 0, newTopMargin = 0;
        if(dragging){
            // While dragging, the button is centred under the finger with top-left gravity, with
            // margins measured from the screen's top-left corner.
            newLeftMargin = x - closeButton.getWidth()/2;
            newTopMargin = y - closeButton.getHeight()/2;
        }else{
            Point screenSize = getScreenSize();
            // On release the button snaps. Side and half are chosen by the screen midpoint, and
            // xRemain and yRemain are the distances to the nearer vertical and horizontal edges,
            // clamped at 0 for points off screen.
            int horizontalGravity = x < screenSize.x/2 ? Gravity.LEFT : Gravity.RIGHT;
            int verticalGravity = y < screenSize.y/2 ? Gravity.TOP : Gravity.BOTTOM;
            int xRemain = Math.min(Math.max(0, x), Math.max(0, screenSize.x - x));
            int yRemain = Math.min(Math.max(0, y), Math.max(0, screenSize.y - y));
            int horizontalMargin;
            // Example on a 1080x1920 screen with a 120 px button and defaultMargin 0, released at
            // (100, 800): the side is LEFT and the half is TOP, xRemain is 100 and yRemain is 800.
            // The button snaps to the left edge with a top margin of 800 - 60 = 740.
            if(xRemain < yRemain){
                // snap to the nearer left/right edge
                horizontalMargin = defaultMargin;
                if(verticalGravity == Gravity.TOP){
                    newTopMargin = Math.max(yRemain - closeButton.getHeight()/2, defaultMargin);
                }else{
                    // In the bottom half the top margin is worked out from the bottom edge: screen
                    // height minus that distance minus the button height. This keeps the button's
                    // centre at its released distance from the bottom.
                    newTopMargin = screenSize.y
						- Math.max(yRemain - closeButton.getHeight()/2, defaultMargin)
						- closeButton.getHeight();
                }
            }else{
                // snap to the nearer top/bottom edge
                horizontalMargin = Math.max(xRemain - closeButton.getWidth()/2, defaultMargin);
                if(verticalGravity == Gravity.TOP){
                    newTopMargin = defaultMargin;
                }else{
                    // Places the button defaultMargin above the bottom edge.
                    newTopMargin = screenSize.y - defaultMargin - closeButton.getHeight();
                }
            }
            if(horizontalGravity == Gravity.LEFT){
                newLeftMargin = horizontalMargin;
            }else{
                // On the right side the margin is measured from the right edge, with gravity
                // RIGHT.
                newRightMargin = horizontalMargin;
            }
            // the vertical position is always expressed through the top margin
            newGravity = horizontalGravity|Gravity.TOP;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) closeButton.getLayoutParams();
        params.gravity = newGravity;
        params.leftMargin = newLeftMargin;
        params.rightMargin = newRightMargin;
        params.topMargin = newTopMargin;
        closeButton.setLayoutParams(params);
        // Lays out the container again so the new margins take effect.
        buttonContainer.requestLayout();
    }

}
