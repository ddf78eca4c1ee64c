/*
 * Holds the application context that the SDK's loader and storage classes read; the caller sets
 * it before using them.
 */
package com.fenberix.im.sdk.lib;

import android.content.Context;

public class YvLoginInit {
    public static Context context;
}
