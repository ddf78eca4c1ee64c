/*
 * Extracts a bundled jar from assets into the app's files directory and loads it with a
 * DexClassLoader. The loader is cached in a static field, so extraction and loading happen once
 * per process. It can also build a Resources object over the same jar through a reflectively
 * created AssetManager, and read the jar's package name through the package manager. All paths use
 * the files directory of YvLoginInit.context, so that context must be set first.
 */
package com.fenberix.im.sdk.lib.assetloader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;

import com.fenberix.im.sdk.lib.YvLoginInit;
import com.fenberix.im.sdk.lib.device.DeviceInfo;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;

public class DexLoader
{
    /**
     * Stays null if the extracted file was missing, so loadDex extracts and tries again on its
     * next call.
     */
    private static DexClassLoader loader;

    private static AssetManager createAssetManager(String dexPath)
    {
        AssetManager assetManager = null;
        try{
            assetManager = AssetManager.class.newInstance();
            try
            {
                // addAssetPath is reached by reflection; if the call fails, the AssetManager is
                // still returned, with no path added.
                Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", new Class[] { String.class });
                addAssetPath.invoke(assetManager, new Object[] { dexPath });
            }catch (Throwable invokeError){
                System.out.println("debug:createAssetManager :" + invokeError.getMessage());
                invokeError.printStackTrace();
            }
        }catch (Throwable e){
            System.out.println("debug:createAssetManager :" + e.getMessage());
            e.printStackTrace();
        }
        return assetManager;
    }

    public static Resources createResources(Context context)
    {
        File apkFile = getApkFile(context,"yayavoice_for_assets_201702131500.jar");
        System.out.println("debug:apkPath = " + apkFile.toString() + ",exists=" + apkFile.exists());
        AssetManager assetManager = createAssetManager(apkFile.toString());
        return new Resources(assetManager, context.getResources().getDisplayMetrics(), context.getResources().getConfiguration());
    }


    public static DexClassLoader loadDex(Context context, String assetName, String targetDirectory)
    {
        if (loader == null){
            extractAssets(context, assetName, targetDirectory);
            String dexDirectory = getDexDirectory(context);

            // On API 14 and above, optimized output goes to the app's private "dex" directory;
            // below that, it goes beside the extracted jar.
            if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                File optimizedDirectoryFile = context.getDir("dex", Context.MODE_PRIVATE);
                loader = createDexClassLoader(dexDirectory + File.separator + assetName, optimizedDirectoryFile.getAbsolutePath());
            }else{
                loader = createDexClassLoader(dexDirectory + File.separator + assetName, dexDirectory);
            }
        }
        return loader;
    }

    public static synchronized DexClassLoader createDexClassLoader(String path, String optimizedDirectory)
    {
        File dexFile = new File(path);
        if (dexFile.exists())
                return new DexClassLoader(dexFile.toString(), optimizedDirectory, null, ClassLoader.getSystemClassLoader().getParent());
        return null;
    }

    private static File getApkFile(Context context,String apkFileName)
    {
        return new File(getDexDirectory(context), apkFileName);
    }

    public static String getApkPackageName(Context context)
    {
        File apkFile = getApkFile(context,"yayavoice_for_assets_201702131500.jar");
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkFile.toString(), PackageManager.GET_ACTIVITIES);
        // A missing or unparsable archive gives null info, and the method then returns null.
        if (info != null)
            return info.packageName;
        return null;
    }

    public static void extractAssets(Context context, String assetName, String targetDirectory)
    {
        AssetsUtil.copyAssetToPrivate(context, assetName);
    }

    private static String getDexDirectory(Context context)
    {
        // Reads YvLoginInit.context rather than the passed context, so that static must be set
        // beforehand.
        return YvLoginInit.context.getFilesDir().getAbsolutePath();
    }
}
