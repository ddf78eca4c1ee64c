/*
 * Lifecycle dispatcher that an activity forwards its callbacks to, fanning each one out to a
 * shared list of ApplicationListener objects. The first instance constructed becomes instance.
 * Most callbacks return early on any other instance, and such an instance's postCreate relaunches
 * the main activity and finishes itself. Each listener call is wrapped on its own, so a throwing
 * listener is logged and the rest still run. The class also sets up Platform state in preCreate
 * and postCreate, records the pause time for postResume, and handles the back, menu and volume
 * keys.
 */
package com.tordetix.scryer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;

import com.tordetix.scryer.partner.PartnerInterface;
import com.tordetix.scryer.partner.SDKManager;

import java.util.Vector;

public class ScryerApplication {
	
	public Bundle savedInstanceState;
	/**
	 * Set by the first constructor call only; later instances are compared against it to decide
	 * whether to act.
	 */
	public static ScryerApplication instance;
	/**
	 * Static, so all instances share the listeners; callbacks reach them in insertion order.
	 */
	protected static Vector<ApplicationListener> listeners = new Vector<ApplicationListener>();
	
	public Activity context;
	protected BroadcastReceiver broadcastReceiver;
	/**
	 * Starts at construction time, so the first postResume measures from there; prePause updates
	 * it.
	 */
	protected long lastPauseTime = System.currentTimeMillis();
	
	public ScryerApplication(Activity context) {
		if(instance==null){
			instance = this;
		}
		this.context = context;
		new SDKManager();
	}
	
	public void addListener(ApplicationListener listener) {
		// Removing first keeps one entry per listener and moves a re-added listener to the end of
		// the order.
		listeners.remove(listener);
		listeners.add(listener);
	}
	protected void activeStateChanged(boolean isActive) {
	}
	protected String getLogoAnimateName() {
		return "piplogo_512.ctn";
	}
	protected int getLogoMinFrame() {
		return 200;
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(instance!=this){
			return ;
		}
		for (int i = 0; i < listeners.size(); i++) {
			try {
				listeners.get(i).onActivityResult(requestCode, resultCode, data);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Listeners are asked in order, and the first to return true consumes the key. Otherwise a
	 * cancelable exit confirmation dialog is shown, and the key is still reported as handled.
	 */
	protected boolean onKeyBackDown() {
		for (int i = 0; i < listeners.size(); i++) {
			try {
				if (listeners.get(i).onKeyBackDown()) return true;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("退出");
		builder.setMessage("确定退出游戏？");
		builder.setCancelable(true);
		DialogInterface.OnClickListener quitDialogListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button finishes the activity; the negative button just closes
				// the dialog.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					context.finish();
				}
			}
		};
		builder.setPositiveButton("确定", quitDialogListener);
		builder.setNegativeButton("取消", quitDialogListener);
		AlertDialog dialog = builder.create();
		dialog.show();
		return true;
	}
	protected boolean onKeyBackUp() {
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(instance!=this){
			return false;
		}
		// Back and menu are consumed by default. Volume keys are not, so the system can still
		// change the volume.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return onKeyBackDown();
		}
		
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return onKeyMenuDown();
		}
		
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return onKeyVolumeDownDown();
		}
		
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return onKeyVolumeUpDown();
		}
		// Returning true here means StandardUnityPlayerActivity never passes other keys on to the
		// base activity.
		return true;
	}
	
	protected boolean onKeyMenuDown() {
		return true;
	}
	protected boolean onKeyMenuUp() {
		return true;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(instance!=this){
			return false;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return onKeyBackUp();
		}
		
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return onKeyMenuUp();
		}
		
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return onKeyVolumeDownUp();
		}
		
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return onKeyVolumeUpUp();
		}
		return true;
	}

	protected boolean onKeyVolumeDownDown() {
		return false;
	}

	protected boolean onKeyVolumeDownUp() {
		return false;
	}

	protected boolean onKeyVolumeUpDown() {
		return false;
	}

	protected boolean onKeyVolumeUpUp() {
		return false;
	}

	/**
	 * Unlike most callbacks, this one and the configuration, save-state and start callbacks also
	 * run on a non-primary instance.
	 */
	public void onNewIntent(Intent intent) {
		for (int i = 0; i < listeners.size(); i++) {
			try {
				listeners.get(i).onNewIntent(intent);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		for (int i = 0; i < listeners.size(); i++) {
			try {
				listeners.get(i).onSaveInstanceState(outState);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public void postConfigurationChanged(Configuration newConfig) {
		for (int i = 0; i < listeners.size(); i++) {
			try {
				listeners.get(i).onConfigurationChanged(newConfig);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	public void postCreate(Bundle savedInstanceState) {
		if(instance!=this){
			// A second instance does not start its own session: it brings the existing main
			// activity to the front with REORDER_TO_FRONT and finishes itself.
			Intent intent = new Intent(context, Platform.mainActivity.getClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(intent);
			context.finish();
			return;
		}
		// Runs from onCreate, so handler and eventThread belong to the UI thread; Platform.invoke
		// depends on both being set here.
		Platform.handler = new Handler();
		Platform.eventThread = Thread.currentThread();
		// savedInstanceState can only be read while the onActivityCreate callbacks run; it is
		// cleared right after them.
		this.savedInstanceState = savedInstanceState;

		for (int i = 0; i < listeners.size(); i++) {
			try {
				listeners.get(i).onActivityCreate();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		this.savedInstanceState = null;
	}

	public void postDestroy() {
		if(instance!=this){
			return;
		}
		// Exiting the process here means nothing of this app keeps running after the activity is
		// destroyed.
		context.unregisterReceiver(broadcastReceiver);
		System.exit(0);
	}

	public void postLowMemory() {
		if(instance!=this){
			return;
		}
	}

	public void postPause() {
		if(instance!=this){
			return;
		}
	}

	public void postRestart() {
		if(instance!=this){
			return;
		}
		for (int i = 0; i < listeners.size(); i++) {
			try {
				listeners.get(i).onRestart();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public void postResume() {
		if(instance!=this){
			return;
		}
		// isActive stays true from postResume until the next prePause.
		Platform.isActive = true;
		for (int i = 0; i < listeners.size(); i++) {
			try {
				listeners.get(i).onActivityResume();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		// Time since the last prePause; for example, a pause at 10000 ms and a resume at 13500 ms
		// gives "3500". It is stored as a property before the event is sent, so the value is in
		// place when the event goes out.
		long sleepTimeInMillis = System.currentTimeMillis() - lastPauseTime;

		ScryerJNI.setSystemProperty("PAUSE_TIME_IN_MILLIS", String.valueOf(sleepTimeInMillis));
		ScryerJNI.sendEvent(PartnerInterface.EVENT_APP_RESUME, null);
	}

	public void postStart() {
		for (int i = 0; i < listeners.size(); i++) {
			try {
				listeners.get(i).onActivityStart();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public void postStop() {
		if(instance!=this){
			return;
		}
		for (int i = 0; i < listeners.size(); i++) {
			try {
				listeners.get(i).onActivityStop();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public void postWindowFocusChanged(boolean hasFocus) {
		if(instance!=this){
			return;
		}
	}

	public void preCreate(Bundle savedInstanceState) {
		if(instance!=this){
			return;
		}
		// Called before the activity's own onCreate, so Platform.mainActivity is set before
		// anything else uses it.
		Platform.init(context);
		broadcastReceiver = Platform.batteryReceiver;
	}
	
	public void preCreateOptionsMenu(Menu menu) {
	}

	public void preDestory() {
		if(instance!=this){
			return;
		}
		for (int i = 0; i < listeners.size(); i++) {
			try {
				listeners.get(i).onActivityDestroy();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public void prePause() {
		if(instance!=this){
			return;
		}
		// Stamps lastPauseTime before the listeners are notified, so postResume can compute the
		// length of the pause.
		Platform.isActive = false;
		lastPauseTime = System.currentTimeMillis();
		for (int i = 0; i < listeners.size(); i++) {
			try {
				listeners.get(i).onActivityPause();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears every notification this app shows, on each resume.
	 */
	public void preResume() {
		((NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE)).cancelAll();
	}

	public void removeListener(ApplicationListener listener) {
		listeners.remove(listener);
	}

}
