/*
 * Static checks made before a payment: whether the caller runs on a thread named main, whether the
 * app's manifest requests every required permission, and whether a payment channel is in the
 * supported list. The permission list and the channel list are filled once in the static
 * initializer.
 */
package pay.plugin.core.check;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class PayEnvironment {
	
	/**
	 * For each required permission, scans the requested ones case-insensitively and counts the
	 * first match. The method returns true only when the count equals the list size, for example 6
	 * of 6. Any exception returns false, including the one thrown when requestedPermissions is
	 * null because the app requests no permissions.
	 */
	public static boolean hasRequiredPermissions(Activity activity) {
		try {
			String packageName = activity.getPackageName();
			PackageManager packageManager = activity.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					packageName, PackageManager.GET_PERMISSIONS);
			String permissions[] = packageInfo.requestedPermissions;
			int matchCount = 0;
			Iterator i = requiredPermissions.iterator();
			String requiredPermission;
			do {
				if (!i.hasNext())
					break;
				requiredPermission = (String) i.next();
				int length = permissions.length;
				int index = 0;
				do {
					if (index >= length)
						break;
					String permission = permissions[index];
					if (!permission.equalsIgnoreCase(requiredPermission)) {
						index++;
						continue;
					}
					matchCount++;
					// Stops at the first match, so a permission listed twice in the manifest is
					// counted once.
					break;
				} while (true);
			} while (true);
			return matchCount == requiredPermissions.size();
		} catch (Exception exception) {
			return false;
		}
	}

	/**
	 * A map without payChannelType counts as supported; otherwise the value must be in the list,
	 * so "13" is accepted and "12" is not.
	 */
	public static boolean isSupportedChannel(HashMap params) {
		String payChannelType;
		if (params.containsKey("payChannelType")) {
			payChannelType = (String) params.get("payChannelType");
			if (supportedChannels.contains(payChannelType))
				return true;
			return false;
		} else {
			return true;
		}
	}

	public static boolean isMainThread() {
		// Decides by the thread's name alone, so any thread named "main", in any letter case,
		// passes.
		String threadName = Thread.currentThread().getName();
		if (threadName.equalsIgnoreCase("main"))
			return true;
		return false;
	}

	/**
	 * Declared after the methods but filled by the static initializer before any method can run.
	 */
	private static ArrayList requiredPermissions = new ArrayList();
	private static ArrayList supportedChannels;

	static {
		supportedChannels = new ArrayList();
		requiredPermissions.add("android.permission.INTERNET");
		requiredPermissions.add("android.permission.ACCESS_NETWORK_STATE");
		requiredPermissions.add("android.permission.CHANGE_NETWORK_STATE");
		requiredPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
		requiredPermissions.add("android.permission.READ_PHONE_STATE");
		requiredPermissions.add("android.permission.ACCESS_WIFI_STATE");
		supportedChannels.add("13");
	}
}
