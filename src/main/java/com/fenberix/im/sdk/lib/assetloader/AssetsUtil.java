/*
 * Copies files packaged in the app's assets, streaming 1 KB at a time, either into a given
 * directory or into the app's private files area. copyAsset keeps an existing file unless asked to
 * overwrite, and turns any copy failure into a RuntimeException. copyAssetToPrivate reports
 * failure by returning false.
 */
package com.fenberix.im.sdk.lib.assetloader;

import android.content.Context;

import com.fenberix.im.sdk.lib.device.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetsUtil {
    private static String TAG = "AssetsUtil";

    /**
     * Returns true whenever it returns; every failure surfaces as the thrown exception instead.
     */
    public static boolean copyAsset(Context context, String assetName, String targetDirectory, boolean overwrite) {
        File targetDir = new File(targetDirectory);
        if (!targetDir.exists())
            targetDir.mkdirs();
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            File targetFile = new File(targetDir, assetName);
            // With overwrite false, an existing file of that name is kept as is, whatever its
            // content.
            if (targetFile.exists()) {
                if (!overwrite)
                    return true;
                targetFile.delete();
            }
            inputStream = context.getAssets().open(assetName);
            outputStream = new FileOutputStream(targetFile);
            if (inputStream != null) {
                int count;
                byte[] buffer = new byte[1024];
                while ((count = inputStream.read(buffer)) > 0)
                    outputStream.write(buffer, 0, count);
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "e:" + e.toString());
            throw new RuntimeException("yayavoice_for_assets_201702131500.jar is not found ...");
        } finally {
            // Errors while closing are only logged, so they never replace the method's result or
            // its thrown exception.
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            } catch (Exception closeError) {
                LogUtil.error(TAG, "e:" + closeError.toString());
            }
        }
        return true;
    }

    public static boolean copyAssetToPrivate(Context context, String fileName) {
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            // Writes to the app's files directory under the same name and replaces any existing
            // file; DexLoader later reads the jar from this directory.
            FileOutputStream fop = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            int count = 0;
            byte[] buffer = new byte[1024];

            while ((count = inputStream.read(buffer)) > 0)
                fop.write(buffer, 0, count);

            inputStream.close();
            fop.close();
            return true;
        } catch (Exception e) {
            LogUtil.error(TAG, "e:" + e.toString());
            // Callers get false instead of an exception; DexLoader.extractAssets ignores this
            // result.
            return false;
        }
    }
}
