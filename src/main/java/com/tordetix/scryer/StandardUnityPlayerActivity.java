/*
 * Unity player activity that forwards every lifecycle, key and result callback to a
 * ScryerApplication, and offers static entry points for properties, commands and local
 * notifications. The order around each super call matters. preCreate runs before super.onCreate,
 * so Platform is set up first, and prePause runs before super.onPause, so the pause time and the
 * inactive flag are set before the base class handles the pause. Key events go to the Unity player
 * first, then to the application, and only then to the base activity. The static methods work
 * through Platform.mainActivity, so Platform.init must have run.
 */
package com.tordetix.scryer;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;

import com.tordetix.scryer.notification.LocalNotificationService;
import com.unity3d.player.UnityPlayerActivity;

public class StandardUnityPlayerActivity extends UnityPlayerActivity {


	/**
	 * Receives every forwarded callback; all overrides dereference it.
	 */
	protected ScryerApplication application;

	/**
	 * The static wrappers below act on Platform.mainActivity rather than on this instance.
	 */
	public static void cancelAllLocalNotifications() {
		Log.i("scryer", "cancelAllLocalNotifications");
		LocalNotificationService.cancelAllNotifications(Platform.mainActivity);
	}

	public static void cancelLocalNotification(int id) {
		Log.i("scryer", "cancelLocalNotification " + id);
		LocalNotificationService.cancelNotification(Platform.mainActivity, id);
	}

	public static String getCommandPrefix() {
		return null;
	}

	public static String getScryerVersion() {
		return "1.0";
	}

	public static String getSystemProperty(String key, String defaultValue) {
		return ScryerJNI.getSystemProperty(key, defaultValue);
	}

	public static String handlerCommand(String command, String args) {
		return ScryerJNI.handleCommand(command, args);
	}

	/**
	 * time is in seconds and is multiplied as a long, so 3,000,000 s becomes 3,000,000,000 ms
	 * without int overflow. period 0 schedules once, 1 repeats every 86,400,000 ms (24 hours), and
	 * any other value repeats every 604,800,000 ms (7 days).
	 */
	public static void sendLocalNotification(int id, String title, int index, int time, int period) {
		Log.i("scryer", "sendLocalNotification " + id + ":" + title + ":" + index + ":" + time + ":" + period);
		if (period == 0) {
			LocalNotificationService.sendNotification(Platform.mainActivity, id, title, index, time * 1000L);
		} else {
			if (period == 1) {
				LocalNotificationService.sendNotification(Platform.mainActivity, id, title, index, time * 1000L, DateUtils.DAY_IN_MILLIS);
			} else {
				LocalNotificationService.sendNotification(Platform.mainActivity, id, title, index, time * 1000L, DateUtils.WEEK_IN_MILLIS);
			}
		}
	}

	public static void setSystemProperty(String key, String value) {
		ScryerJNI.setSystemProperty(key, value);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The application's listeners see the result before the base activity does.
		application.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("scryer", "onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);
		application.postConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("scryer", "onCreate()");
		application.preCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		// postCreate runs after the base setup and may finish this activity if its application is
		// not the primary instance.
		application.postCreate(savedInstanceState);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		application.preCreateOptionsMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		Log.i("scryer", "onDestroy()");
		// Listeners get onActivityDestroy before the base teardown; postDestroy then exits the
		// process.
		application.preDestory();
		super.onDestroy();
		application.postDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Unity player gets the key first. The application returns true for unhandled keys, so
		// super is reached only when the application returns false, as for the volume keys.
		if (mUnityPlayer.onKeyDown(keyCode, event))
			return true;
		if (application.onKeyDown(keyCode, event))
			return true;

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mUnityPlayer.onKeyUp(keyCode, event))
			return true;
		if (application.onKeyUp(keyCode, event))
			return true;
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void onLowMemory() {
		Log.i("scryer", "onLowMemory()");
		super.onLowMemory();
		application.postLowMemory();
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		application.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		Log.i("scryer", "onPause()");
		application.prePause();
		super.onPause();
		application.postPause();
	}

	@Override
	protected void onRestart() {
		Log.i("scryer", "onRestart()");
		super.onRestart();
		application.postRestart();
	}


	@Override
	protected void onResume() {
		Log.i("scryer", "onResume()");
		// Notifications are cleared before the base resume.
		application.preResume();
		super.onResume();
		application.postResume();
		
		// postCreate made the UI thread the event thread, so this runnable runs inline, including
		// its 100 ms sleep, before onResume returns.
		Platform.invoke(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(100L);
				} catch (Exception e) {
				}
				mUnityPlayer.resume();
				mUnityPlayer.requestFocus();
				// Calling onWindowFocusChanged(true) directly also forwards to
				// postWindowFocusChanged, as if focus had been gained.
				onWindowFocusChanged(true);
			}
		});		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		application.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onStart() {
		Log.i("scryer", "onStart()");
		super.onStart();
		application.postStart();
		// The player is resumed and focus reported here as well, before onResume's own resume.
		mUnityPlayer.resume();	
		onWindowFocusChanged(true);
	}
	
	@Override
	protected void onStop() {
		Log.i("scryer", "onStop()");
		super.onStop();
		application.postStop();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.i("scryer", "onWindowFocusChanged(" + hasFocus + ")");
		super.onWindowFocusChanged(hasFocus);
		application.postWindowFocusChanged(hasFocus);
	}
	
}
