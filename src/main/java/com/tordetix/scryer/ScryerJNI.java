/*
 * Command and property bridge between the Unity side and Android code, built on static state only.
 * handleCommand answers a few built-in system queries and otherwise hands the command to the first
 * registered listener whose prefix it starts with. Properties live in a string map that
 * setSystemProperty fills and getSystemProperty reads, and sendEvent pushes event numbers to
 * Unity.
 */
package com.tordetix.scryer;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class ScryerJNI {
	
	protected static Map<String, String> registry_map = new HashMap<String, String>();
	protected static Vector<ScryerCommandListener> commandListeners = new Vector<ScryerCommandListener>();

	public static void addCommandListener(ScryerCommandListener listener) {
		// Remove-then-add keeps one entry per listener and puts the listener last in the search
		// order.
		commandListeners.remove(listener);
		commandListeners.add(listener);
	}
	
	public static void exitGame() {
		Platform.invoke(new Runnable() {
			@Override
			public void run() {
				try {
					Platform.mainActivity.finish();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});		
	}


	
	public static String getSystemProperty(String key, String defaultValue) {
		// A key stored with a null value returns null, not defaultValue, because only containsKey
		// is checked.
		if (registry_map.containsKey(key)) {
			return registry_map.get(key);
		} else
			return defaultValue;
	}
	
	@SuppressLint("NewApi")
	public static long getTotalMemory(){
		// Defaults to 512 MiB (536,870,912 bytes) below API 16 or when the lookup fails; from API
		// 16 on, the system-reported total is used.
		long totalMem = 1024*1024*512L;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			try {
				ActivityManager am = (ActivityManager) Platform.mainActivity.getSystemService(Context.ACTIVITY_SERVICE);
				ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
				am.getMemoryInfo(mi);
	        	totalMem = mi.totalMem;
			} catch (Exception e) {
	        }
		}
		return totalMem;
	}
	
	/**
	 * Unknown commands, commands no listener claims and any exception all yield the empty string.
	 */
	public static String handleCommand(String command, String args) {
		try {
			if ("system:wifi_signal_level".equals(command)) {
				// args must be a decimal integer; for example, "5" yields a level from 0 to 4, or
				// -1 when Wi-Fi data is missing.
				int numLevels = Integer.parseInt(args);
				return String.valueOf(Platform.getWifiSignalStrength(numLevels));
			} else if ("system:battery_level".equals(command)) {
				return String.valueOf(Platform.batteryLevel);
			} else if ("system:total_memory".equals(command)) {
				return String.valueOf(ScryerJNI.getTotalMemory());
			} else if ("system:locale".equals(command)) {
				// Language and country joined by an underscore, for example "en_US"; an empty
				// country leaves a trailing underscore.
				return Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
			} else if ("system:openApp".equals(command)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(args));
				Platform.mainActivity.startActivity(intent);
				return String.valueOf(true);
			}else {
				// Listeners are tried in registration order, and only the first whose prefix
				// matches handles the command.
				for (int i = 0; i < commandListeners.size(); i++) {
					if (command.startsWith(commandListeners.get(i).getCommandPrefix())) {
						return commandListeners.get(i).handleCommand(command, args);
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static void removeCommandListener(ScryerCommandListener listener) {
		commandListeners.remove(listener);
	}
	
	/**
	 * param is not used; only the event number is sent, as a string, to the partnerEvent method of
	 * the ScryerEventReceiver object.
	 */
	public static void sendEvent(int event, Object param)
	{
		Log.i("partnerEvent",String.valueOf(event));
		UnityPlayer.UnitySendMessage("ScryerEventReceiver","partnerEvent",String.valueOf(event));
		Log.i("send partnerEvent ok",String.valueOf(event));
	}

	public static void setSystemProperty(String key, String value) {
		if (registry_map != null) {
			Log.i("setSystemProperty",key + value);
			registry_map.put(key, value);
		}
	}

}
