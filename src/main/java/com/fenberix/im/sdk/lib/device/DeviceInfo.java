/*
 * Reports the platform API level and whether write access to external storage is granted.
 */
package com.fenberix.im.sdk.lib.device;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceInfo {
    public static int getSdkVersion(){
        return android.os.Build.VERSION.SDK_INT;
    }

    public static boolean hasStoragePermission(Context context)
    {
        // First checks the manifest grant. From API 23 on it also requires the runtime grant,
        // because the manifest grant alone does not suffice there.
        if (context.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED)
        {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                return true;
            }
            return context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }
}
