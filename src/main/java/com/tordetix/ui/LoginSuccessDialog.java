/*
 * Shows a title-less banner pinned to the top of the screen after login, with the given message
 * followed by a welcome string and an optional upgrade button. The layout, view ids and strings
 * are looked up by name in the host app's package when the dialog is created. show() starts an
 * AutoDismissThread that polls the running flag. dismiss() clears that flag, whether the user or
 * the thread calls it, and this ends the thread. Upgrade taps go through UpgradeClickListener to
 * the CallbackDataListener.
 */
package com.tordetix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * 在登录成功时显示的弹出提示。
 */
public class LoginSuccessDialog extends Dialog {

	/**
	 * 游戏内回传需要用到的回调接口
	 */
	CallbackDataListener callback = null;

	/**
	 * 显示的字符串信息
	 */
	private String message;
	
	private LayoutInflater inflater;
	
	/**
	 * 是否显示升级按钮。
	 */
	private boolean showUpgradeButton;
	
	/**
	 * Read by AutoDismissThread on each tick and set false only in dismiss().
	 */
	boolean running = true;
	
	/**
	 * With these values the thread sleeps five 1000 ms steps and dismisses once elapsed time
	 * reaches 5000, about 5 s after show().
	 */
	static int TIMEOUT_MS = 5000;
	static int INTERVAL_MS = 1000;

	private ViewGroup contentView;

	private Context context;
	
	private View.OnClickListener upgradeClickListener = new UpgradeClickListener(this);

	public LoginSuccessDialog(Context context, int themeId, final String message, boolean showUpButton, CallbackDataListener callback) {
		super(context, themeId);
		// The context must be an Activity, or this cast throws ClassCastException.
		setOwnerActivity((Activity) context);
		this.context = context;
		this.message = message;
		this.showUpgradeButton = showUpButton;
		this.callback = callback;
	}
	
	@Override
	public void dismiss() { 
		super.dismiss();
		running = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Resources res = context.getResources();
		String pkgName = context.getPackageName();
		int layoutResId = res.getIdentifier("pip_login_success", "layout", pkgName);
		int textViewId = res.getIdentifier("textInfo", "id", pkgName);
		int buttonId = res.getIdentifier("btnUpdateUser", "id", pkgName);
		int welcomeStrId = res.getIdentifier("pip_login_success_welcome", "string", pkgName);
		int upgradeBtnStrId = res.getIdentifier("pip_login_success_btn_text", "string", pkgName);
		
		inflater = getLayoutInflater();
		contentView = (ViewGroup) inflater.inflate(layoutResId, null);
		setContentView(contentView);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.TOP;
		lp.dimAmount = 0f;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);

		if (message != null) { 
			TextView tv = (TextView) findViewById(textViewId);
			if (tv != null) { 
				String welcome = res.getString(welcomeStrId);
				tv.setText(message+", "+welcome);
			}
		}
		
		Button b = (Button) findViewById(buttonId);
		if (showUpgradeButton) { 
			b.setVisibility(Button.VISIBLE);
			b.setText(upgradeBtnStrId);
			b.setOnClickListener(upgradeClickListener);
		}
		else { 
			b.setVisibility(Button.GONE);
			b.setText("Exit");
		}
	}
	
	/**
	 * 显示登录提示
	 */
	@Override
	public void show() { 
		super.show();
		// timerThread is created once per dialog, so a second show() on the same instance throws
		// IllegalThreadStateException.
		timerThread.start();
	}

	private Thread timerThread = new AutoDismissThread(this);
}
