/*
 * Static helpers that a Unity game calls to read device identity and a storage path through the
 * current Unity activity. getDeviceID tries several identifier sources in order and caches the
 * first acceptable one in a public static field, so later calls skip the lookups. The other
 * methods query system services on every call and return an empty string or null instead of
 * throwing. Every method depends on UnityPlayer.currentActivity being set, and all logging goes to
 * standard output through PrintLog.
 */
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;

public class UnityAndroidLib 
{
	static public void PrintLog(String msg)
	{
		System.out.println("UnityLib : " + msg);
	}

	/**
	 * Cache for getDeviceID, where null means not yet resolved; once it is set, even to "", the
	 * lookups are never run again.
	 */
	static public String deviceID = null;
	static public String getDeviceID()
	{
		if(deviceID == null)
		{
			try
			{
				TelephonyManager telephonyManager = (TelephonyManager)UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
				if(telephonyManager != null)
				{
					deviceID = telephonyManager.getDeviceId();
				}
			}catch(Throwable e)
			{
			}
			
			// Telephony IDs that are short or contain a run of zeros are rejected, so
			// "000000000000000" fails both tests and the lookup falls through to ANDROID_ID.
			if(deviceID == null || (deviceID.length() < 10 || deviceID.contains("000000")))
			{
				deviceID = null;
			}
			
			if(deviceID == null)
			{
				deviceID = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
				
				// An empty ANDROID_ID or the one fixed rejected value falls through to the serial
				// number.
				if(deviceID == null || (deviceID.length() == 0 || deviceID.equals("9774d56d682e549c")))
				{
					deviceID = null;
				}
			}
			
			if(deviceID == null)
			{
				try
				{
					// Build.SERIAL is read by reflection so that a missing field or a denied read
					// is swallowed, as with the telephony lookup.
					Class cls=Class.forName("android.os.Build");
					Field field=cls.getDeclaredField("SERIAL");
					deviceID=(String)field.get(null);
				}catch(Throwable e)
				{
				}
			}
			
			// Stores "" when every source failed, which keeps the field non-null so the cache
			// still short-circuits later calls.
			if(deviceID == null)
			{
				deviceID = "";
			}
		}
		
		PrintLog("getDeviceID " + deviceID);
		return deviceID;
	}
	
	static public String getMacAddress()
	{
		String macAddress = null;
		
		try
		{
			// Preset so that a missing Wi-Fi manager or connection info returns ""; null comes
			// back only when the connection info reports no address.
			macAddress = "";
			WifiManager wifiMgr = (WifiManager) UnityPlayer.currentActivity.getSystemService(Context.WIFI_SERVICE); 
			WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
			if(wifiMgr != null)
			{
				if(wifiInfo != null)
				{
					macAddress = wifiInfo.getMacAddress();
					
					if(macAddress != null)
					{
						macAddress = macAddress.toUpperCase();
						// Uppercases and strips colons, so "aa:bb:cc:dd:ee:ff" becomes
						// "AABBCCDDEEFF".
						macAddress = macAddress.replaceAll(":", "");
					}
					else
					{
						PrintLog("getMacAddress macAddr is null");
					}
				}
				else
				{
					PrintLog("getMacAddress wifi info is null");
				}
			}
			else
			{
				PrintLog("getMacAddress wifiMgr is null");
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			PrintLog("getMacAddress error " + e.toString());
		}
		return macAddress;
	}
	
	static public String getPhoneNumber()
	{
		String phoneNumber = "";
		
		try
		{
			TelephonyManager tm = (TelephonyManager)UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
			if(null == tm)
			{
				PrintLog("TelephonyManager is null");
			}
			else
			{
				phoneNumber = tm.getLine1Number();
				if(phoneNumber == null) 
				{
					PrintLog("getLine1Number is null");
					phoneNumber = "";
				}
				else
				{
					PrintLog("getLine1Number is [" + phoneNumber + "]");
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			PrintLog("getLine1Number error " + e.toString());
		}
		return phoneNumber;
	}
	
	static public String persistentDataPath()
	{
		String filePath = "";
		try
		{
			File strg = UnityPlayer.currentActivity.getApplicationContext().getExternalFilesDir(null);
			// Uses the internal files directory when external storage gives no directory or the
			// directory does not exist; any exception returns "".
			if(strg == null || strg.exists() == false)
				strg = UnityPlayer.currentActivity.getApplicationContext().getFilesDir();
			filePath = strg.getAbsolutePath();
		}catch(Exception e)
		{
			filePath = "";
			e.printStackTrace();
		}
		return filePath;
	}
}
