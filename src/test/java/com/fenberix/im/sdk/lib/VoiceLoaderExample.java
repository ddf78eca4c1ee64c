/*
 * Runs the voice SDK loader from start to end and prints each result: assets copied out of the
 * app, a class loader built over an extracted asset, resources and a package name read from the
 * file named like the SDK jar, and the storage path with external storage on and off.
 * YvLoginInit.context is set first because the loader and storage classes read it.
 */
package com.fenberix.im.sdk.lib;

import android.app.Application;
import android.os.Environment;

import com.fenberix.im.sdk.lib.assetloader.AssetsUtil;
import com.fenberix.im.sdk.lib.assetloader.DexLoader;
import com.fenberix.im.sdk.lib.device.DeviceInfo;
import com.fenberix.im.sdk.lib.storage.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Example (README): a caller of the voice SDK loader, run on an asset this app has and, in place of
 * the SDK's own jar (not part of this project), on this app's resource package.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceLoaderExample {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		YvLoginInit.context = app;
		File dir = new File(app.getCacheDir(), "sdk");
		// With false an existing copy is left as it is; on a fresh cache directory the file is
		// written.
		AssetsUtil.copyAsset(app, "webview_closebtn.png", dir.getPath(), false);
		System.out.println("copyAsset: " + new File(dir, "webview_closebtn.png").length() + " bytes in " + dir);
		// A missing asset gives false here rather than an exception.
		System.out.println("copyAssetToPrivate of a missing asset: " + AssetsUtil.copyAssetToPrivate(app, "missing.jar"));
		System.out.println("loadDex: " + DexLoader.loadDex(app, "webview_closebtn.png", dir.getPath()));

		File jar = new File(app.getFilesDir(), "yayavoice_for_assets_201702131500.jar");
		// The app's own package file is copied under the jar's name, so createResources and
		// getApkPackageName read a real archive.
		Files.copy(new File(app.getPackageCodePath()).toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
		System.out.println("createResources: string scryer_name is 0x" + Integer.toHexString(
				DexLoader.createResources(app).getIdentifier("scryer_name", "string", "com.tordetix.mzsg2")));
		System.out.println("getApkPackageName: " + DexLoader.getApkPackageName(app));

		StorageManager storage = StorageManager.getInstance();
		// The shadow reports external storage as mounted, so with external storage chosen the
		// external path can be used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		storage.setExternalStorage(true);
		System.out.println("external storage path: " + storage.getStoragePath());
		storage.setExternalStorage(false);
		System.out.println("internal storage path: " + storage.getStoragePath());
		System.out.println("SDK " + DeviceInfo.getSdkVersion() + ", storage permission " + DeviceInfo.hasStoragePermission(app));
	}
}
