/*
 * Stand-in for the payment SDK's tools (billing). Its hidden constants are not decoded:
 * getConstant gives null. a() loads an asset as a Drawable, or null.
 */
package com.bramelio.plugin.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class PluginTools {

    public static String getConstant(String name) {
        return null;
    }

    public static Drawable a(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name);
            try {
                return Drawable.createFromStream(in, name);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
