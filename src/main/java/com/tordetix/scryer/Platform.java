/*
 * Static helpers that read device and app information through the Activity stored by init, and
 * route work to the UI thread. init must run first, because every getter dereferences
 * mainActivity; invoke also depends on handler and eventThread, which ScryerApplication.postCreate
 * assigns. deviceID and macAddr are filled on the first call and then reused, while batteryLevel
 * is kept current by a receiver that init registers. Most getters fall back to an empty or fixed
 * string when a system service fails instead of throwing.
 */
package com.tordetix.scryer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

public class Platform {

	/**
	 * Set by init and used by every getter; null until init runs.
	 */
	public static Activity mainActivity;
	/**
	 * The thread on which invoke runs work directly; set in ScryerApplication.postCreate.
	 */
	public static Thread eventThread;
	public static Handler handler;
	public static boolean isActive = false;
	public static boolean showingPartnerLogo = false;
	public static int sdkVersion ;
	protected static String macAddr;
	protected static String deviceID;
	/**
	 * Battery charge as a whole percentage; stays 100 until the first battery broadcast arrives.
	 */
	public static int batteryLevel = 100;
	/**
	 * The battery receiver that init registers on mainActivity.
	 */
	public static BroadcastReceiver batteryReceiver;
	
	/**
	 * Returns the mobile network's extra info, or the empty string when there is no mobile network
	 * entry or it has no extra info.
	 */
	public static String getAPN() {
		String apn;

		ConnectivityManager cm = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (info == null)
			return "";

		apn = info.getExtraInfo();
		if (apn == null) {
			apn = "";
		}

		return apn;
	}

	public static String getClientVersion() {
		try {
			// Falls back to a fixed version string if the package lookup throws.
			PackageInfo pinfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
			return pinfo.versionName;
		} catch (Exception e) {
			return "1.0.0";
		}
	}

	/**
	 * Cached after the first call, so later calls return the same value even when it is empty.
	 * Tries the telephony device ID first, then ANDROID_ID, then the empty string.
	 */
	public static String getDeviceID() {
		if (deviceID == null) {
			try {
				deviceID = ((TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			} catch (Throwable e) {
			}
			// Rejects IDs shorter than 10 characters or containing six zeros in a row; for
			// example, "000000000000000" falls through to ANDROID_ID.
			if (deviceID != null
					&& (deviceID.length() < 10 || deviceID.contains("000000")))
				deviceID = null;
			
			if (deviceID == null) {
				deviceID = Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID); 
				// reject a known ANDROID_ID value shared by many devices
				if (deviceID != null && (deviceID.length() == 0 || deviceID.equals("9774d56d682e549c")))
					deviceID = null;
			}

			if (deviceID == null) {
				deviceID = "";
			}
		}
		return deviceID;
	}

	/**
	 * Keeps the greatest GL ES version among the system features by plain string comparison,
	 * starting from "1.0"; for example, features reporting "2.0" and "3.0" give "OpenGL3.0".
	 */
	public static String getGLVersion() {
		PackageManager pm = mainActivity.getPackageManager();
		FeatureInfo[] infos = pm.getSystemAvailableFeatures();
		String version = "1.0";
		if (infos != null && infos.length > 0) {
			for (int i = 0; i < infos.length; i++) {
				String glEsVersion = infos[i].getGlEsVersion();
				if (version.compareTo(glEsVersion) < 0) version = glEsVersion;
			}
		}
		return "OpenGL" + version;
	}

	public static String getMacAddress() {
		// On API 23 and later the fixed value is returned without being stored in macAddr, so this
		// check runs on every call.
		if (macAddr == null) {
			// the real MAC address is not readable from API 23 on
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				return  "020000000000";
			}else{
				try {
					WifiManager manager = (WifiManager) mainActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					if (manager != null) {
						WifiInfo connection = manager.getConnectionInfo();
						if (connection != null) {
							macAddr = connection.getMacAddress();
							// Colons are removed and letters upper-cased, so "aa:bb:cc:dd:ee:ff"
							// becomes "AABBCCDDEEFF". If no address is reported, macAddr stays
							// null and the next call tries again.
							if (macAddr != null) {
								macAddr = macAddr.toUpperCase();
								macAddr = macAddr.replaceAll(":", "");
							}
						}
					}
				} catch (Throwable e) {
					// Any failure caches the empty string, so the lookup is not retried.
					macAddr = "";
				}
			}
		}
		return macAddr;
	}

	public static String getPhoneModel() {
		// Joins model, OS release and GL version; for example, model "X1" on release "9" with GL
		// "3.0" gives "X1-9 OpenGL3.0".
		return Build.MODEL + "-" + Build.VERSION.RELEASE + " " + getGLVersion();
	}

	/**
	 * Returns the empty string when the telephony service is missing, reports no number or throws.
	 */
	public static String getPhoneNumber() {
		String number = "";

		try {
			TelephonyManager manager = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
			if (manager != null) {
				String s = manager.getLine1Number();
				if (s != null) number = s;
			}
		} catch (Throwable e) {
		}

		return number;
	}

	public static Point getScreenSize() {
		Display display = mainActivity.getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		Point size = new Point(dm.widthPixels, dm.heightPixels);
		return size;
	}

	/**
	 * Maps the current RSSI onto levels 0 to numLevels-1, or returns -1 when Wi-Fi information is
	 * unavailable.
	 */
	public static int getWifiSignalStrength(int numLevels) {
		WifiManager wifiManager = (WifiManager)mainActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) return -1;

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) return -1;
        
        return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numLevels);
	}

	public static void init(Activity activity) {
		Log.i("scryer", "Platform.init()");
		
		mainActivity = activity;
		// Any uncaught exception on any thread ends the process with exit status 0 instead of the
		// default crash handling.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				System.exit(0);
			}
		});
		
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		mainActivity.registerReceiver(batteryReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
					int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
					int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

					// Integer percentage: level 37 with scale 50 gives 37*100/50 = 74. Missing
					// extras default to level 0 and scale 100.
					batteryLevel = level * 100 / scale;
				}
			}
		}, ifilter);
	}

	public static void invoke(Runnable runnable) {
		// On the event thread the runnable runs at once and synchronously; from any other thread
		// it is queued on handler, which belongs to the thread that ran postCreate.
		if (Thread.currentThread() == eventThread) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
	}

	/**
	 * Returns the absolute path of the app's internal files directory, or the empty string if it
	 * cannot be read.
	 */
	public static String persistentDataPath() {
		String path = "";		
		try {
			path = mainActivity.getApplicationContext().getFilesDir().getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Only finishes the activity; nothing here starts it again.
	 */
	public static void restart() {
		mainActivity.finish();
	}

}
