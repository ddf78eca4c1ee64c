/*
 * Reports the platform API level and whether write access to external storage is granted.
 */
package com.fenberix.im.sdk.lib.device;

import android.content.Context;

public class DeviceInfo {
    public static int getSdkVersion(){
        return android.os.Build.VERSION.SDK_INT;
    }

    public static boolean hasStoragePermission(Context context)
    {
        // First checks the manifest grant. From API 23 on it also requires the runtime grant,
        // because the manifest grant alone does not suffice there.
        if (context.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", context.getPackageName()) == 0)
        {
            if (android.os.Build.VERSION.SDK_INT < 23) {
                return true;
            }
            return context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == 0;
        }
        return false;
    }
}
