/*
 * Drives a web-based login flow. init registers menu items and hands this proxy and its config to
 * PipWebviewActivity through static fields, and showLoginPage launches that activity. Results come
 * back as strings to handleCallbackData, which saves credentials, notifies the IPipOnLoginResult
 * and opens the top-info and menu dialogs. The logined flag, set only by a login-info result and
 * cleared by showLoginPage, gates the menu, upgrade, top-info and charge pages. Dialog work runs
 * through DelayedUiThread with an optional delay in milliseconds.
 */
package com.tordetix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.tordetix.ui.CallbackDataListener;
import com.tordetix.ui.MenuBarDialog;
import com.tordetix.ui.MenuItemRegistry;
import com.tordetix.ui.SessionConfig;
import com.tordetix.ui.UrlBuilder;

public class IxneTecProxy implements CallbackDataListener {
	/**
	 * showMenu does nothing while this is null; releaseResource dismisses and clears it.
	 */
	MenuBarDialog menuDialog;
	Activity loginActivity = null;
	IxneTecConfig gameConfig = null;
	
	protected Context appContext;
    protected int dlgStyleId;
    
    private IPipOnLoginResult resultProcess = null;
	
    private boolean logined = false;
    /**
     * Decide which menu items init registers; PipInterface passes false for both, so only the
     * user-center item is added.
     */
    private boolean surpportCharge = false;
    private boolean surpportBBS = false;
    
    public IxneTecProxy(Activity loginActivity, IxneTecConfig gameConfig, IPipOnLoginResult process, boolean supportCharge, boolean supportBBS) {
		this.gameConfig = gameConfig;
		this.loginActivity = loginActivity;
		this.surpportCharge = supportCharge;
		this.surpportBBS = supportBBS;
		
		this.resultProcess = process;
	}
	
	public void releaseResource() {
		if(this.menuDialog != null) {
			this.menuDialog.dismiss();
			this.menuDialog = null;
		}
	}
	
	public void init() {
		appContext = loginActivity.getApplicationContext();
		// getIdentifier returns 0 when no style of that name exists in the package.
		dlgStyleId = appContext.getResources().getIdentifier("pip_dialog_fullscreen", "style", this.appContext.getPackageName());
		
		MenuItemRegistry.register(1, "用户中心");
		if(surpportCharge) MenuItemRegistry.register(3, "充值");
		if(surpportBBS) MenuItemRegistry.register(4, "论坛");
		
		PipWebviewActivity.callback = this;
		PipWebviewActivity.config = gameConfig;
		
		Log.i(UrlBuilder.TAG, "init()");
	}
	
	private String showMenubarPage() {
		if (gameConfig == null) return "false";
		if (!logined) return "false";
		
		runOnUIThread(new MenuDialogRunnable(this), 0);
		return "true";
	}

	public boolean showLoginPage() {
		Log.i(UrlBuilder.TAG, "login()");
		if (gameConfig == null) return false;
		// Clearing the flag makes the other page methods return "false" until a new login-info
		// result arrives.
		logined = false;

		int op = 0;	//请求登录
		// The pip id and token saved by the last login-info result; op 5 needs both, otherwise op
		// 0 opens the plain login page.
		SharedPreferences spf = loginActivity.getSharedPreferences("login_userinfo", Context.MODE_PRIVATE);
		String pipid = spf.getString("pipid", null);
		String token = spf.getString("token", null);

		if (pipid != null && token != null) {
			op = 5;	//用已保存的账号登录
			Bundle extras = new Bundle();
			extras.putInt("op", op);
			extras.putString("userid", pipid);
			extras.putString("token", token);
			UrlBuilder.startWebviewActivity(loginActivity, extras);
		}

        if (op == 0) {
        	Bundle extras = new Bundle();
        	extras.putInt("op", op);
        	UrlBuilder.startWebviewActivity(loginActivity, extras);
        }

		return true;
	}
	
	private String showUpgradePage() {
		if (gameConfig == null) return "false";
		if (!logined) return "false";

		Bundle extras = new Bundle();
		extras.putInt("op", 2);
		UrlBuilder.startWebviewActivity(loginActivity, extras);

		return "true";
	}
	
	private String showTopinfoPage(String account) {
		if (gameConfig == null) return "false";
		if (!logined) return "false";
		
		// Accounts starting with "guest" or "游客" are passed to the dialog as guests.
		boolean isGuest = account.startsWith("guest") || account.startsWith("游客");
		runOnUIThread(new DialogShowRunnable(this, account, isGuest), 0);
		return "true";
	}
	
	private String showChargePage() {
		if (gameConfig == null) return "false";
		if (!logined) return "false";

		Bundle extras = new Bundle();
		extras.putInt("op", 3);
		UrlBuilder.startWebviewActivity(loginActivity, extras);

		return "true";
	}
	
	
	private void runOnUIThread(Runnable task, long delay) {
		// Each call starts a new thread that runs the task after the given delay.
		new DelayedUiThread(this, delay, task).start();
    }
	
	@Override
	public void handleCallbackData(String result) {
		boolean switchAccount = false;
		boolean changePWD = false;
		// Switch and password-changed results are rewritten to the login-info prefix so one branch
		// parses them, e.g. "pipcb:switch:X" becomes "pipcb:logininfo:X" with switchAccount true.
		if(result.startsWith("pipcb:switch:")) {
			switchAccount = true;
			result = result.replaceFirst("pipcb:switch:", "pipcb:logininfo:");
		}else if(result.startsWith("pipcb:pwd_changed:")) {
			changePWD = true;
			result = result.replaceFirst("pipcb:pwd_changed:", "pipcb:logininfo:");
		}
		if (result.startsWith("pipcb:logininfo:")) {
			logined = true;
			
			// At least three lines are needed: lines[0] is the pip id, lines[1] is saved as
			// "token" and passed as userInfo, lines[2] is passed as the token argument.
			String lines[] = UrlBuilder.decodeBase64Lines(result);
			
			SessionConfig.init(lines[0], lines[2], lines[1]);
			SharedPreferences spf = this.loginActivity.getSharedPreferences("login_userinfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = spf.edit();
			editor.putString("pipid", lines[0]);
			editor.putString("token", lines[1]);
			editor.apply();
			
			// After a password change the credentials are saved, but the game is not told and no
			// dialogs reopen.
			if(changePWD == false) {	//密码修改时不回调给游戏
				if (null != resultProcess) {
					resultProcess.onLoginOk(lines[0], lines[2], lines[1], switchAccount);
				}
				showTopinfoPage(lines[0]);
				showMenubarPage();
			}
		} else if (result.startsWith("localreq:upgrade:")) {
			showUpgradePage();
		} else if (result.startsWith("piplocalreq:closewebview")) {
			// Closing the web view counts as a failed login only while no session exists.
			if (SessionConfig.getInstance() == null) {
				if (null != resultProcess) {
					resultProcess.onLoginFail();
				}
			}
		}
	}
    
    public void showMenu(boolean show) {
        if (null != this.menuDialog) {
            if (show) {
                // Showing waits 50 ms on the runnable, while hiding happens at once on the
                // caller's thread and saves the dialog position.
                runOnUIThread(new MenuShowRunnable(this), 50);
            } else {
                this.menuDialog.hide();
                this.menuDialog.savePosition();
            }
        }
    }
    
    public void updateGameConfig(IxneTecConfig newConfig) {
		// Replaces the config only when one is already held; a null argument would then clear it
		// and make the page methods return "false".
		if (null != this.gameConfig) {
			this.gameConfig = newConfig;
		}
	}
}
