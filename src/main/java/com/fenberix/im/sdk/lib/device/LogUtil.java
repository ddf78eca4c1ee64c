/*
 * The SDK's logging helper.
 */
package com.fenberix.im.sdk.lib.device;

import android.util.Log;

public class LogUtil {
    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
