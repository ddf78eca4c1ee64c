/*
 * Tests the voice SDK loader classes: copying assets, the class loader built over an extracted
 * asset, resources and the package name read from the file named JAR in the files directory, the
 * choice of storage path and the device checks. Before each test YvLoginInit.context is set and
 * DexLoader's static loader is cleared, because loadDex keeps the first loader it makes.
 */
package com.fenberix.im.sdk.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Environment;

import com.fenberix.im.sdk.lib.assetloader.AssetsUtil;
import com.fenberix.im.sdk.lib.assetloader.DexLoader;
import com.fenberix.im.sdk.lib.device.DeviceInfo;
import com.fenberix.im.sdk.lib.storage.StorageManager;
import com.tordetix.scryer.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import dalvik.system.DexClassLoader;

@RunWith(RobolectricTestRunner.class)
public class VoiceLoaderTest {

	/**
	 * The file name that createResources and getApkPackageName read in the app's files directory.
	 */
	static final String JAR = "yayavoice_for_assets_201702131500.jar";
	Application app;

	@Before
	public void caller() {
		app = RuntimeEnvironment.getApplication();
		YvLoginInit.context = app;
		// Resets the static loader by reflection, so a loader left by another test cannot answer
		// loadDex.
		Game.set(DexLoader.class, "loader", null);
	}

	@Test
	public void assetsAreCopiedUnlessKept() throws Exception {
		File dir = new File(app.getCacheDir(), "sdk");
		File copy = new File(dir, "webview_closebtn.png");
		assertTrue(AssetsUtil.copyAsset(app, "webview_closebtn.png", dir.getPath(), false));
		long size = copy.length();
		assertTrue(size > 0);

		Files.write(copy.toPath(), "kept".getBytes());
		// With overwrite false the 4-byte file written above is kept; with true it is replaced by
		// the asset again, back to its first size.
		AssetsUtil.copyAsset(app, "webview_closebtn.png", dir.getPath(), false);
		assertEquals(4, copy.length());
		AssetsUtil.copyAsset(app, "webview_closebtn.png", dir.getPath(), true);
		assertEquals(size, copy.length());

		// copyAsset throws for a missing asset, and the message names the SDK jar rather than the
		// asset that was asked for.
		try {
			AssetsUtil.copyAsset(app, "missing.jar", dir.getPath(), true);
			fail();
		} catch (RuntimeException e) {
			assertEquals("yayavoice_for_assets_201702131500.jar is not found ...", e.getMessage());
		}

		// copyAssetToPrivate puts the asset in the files directory and reports a missing asset as
		// false, not as an exception.
		assertTrue(AssetsUtil.copyAssetToPrivate(app, "webview_closebtn.png"));
		assertEquals(size, new File(app.getFilesDir(), "webview_closebtn.png").length());
		assertFalse(AssetsUtil.copyAssetToPrivate(app, "missing.jar"));
	}

	@Test
	public void dexLoaderLoadsTheExtractedAssetOnce() throws Exception {
		// A missing asset gives a null loader.
		assertNull(DexLoader.loadDex(app, "missing.jar", null));

		DexClassLoader loader = DexLoader.loadDex(app, "webview_closebtn.png", null);
		assertNotNull(loader);
		assertTrue(new File(app.getFilesDir(), "webview_closebtn.png").exists());
		// Once a loader exists, a later call returns that same loader even for another asset name.
		assertSame(loader, DexLoader.loadDex(app, "other.jar", null));
	}

	@Test
	public void resourcesAndPackageNameComeFromTheArchive() throws Exception {
		File jar = new File(app.getFilesDir(), JAR);
		AssetsUtil.copyAsset(app, "webview_closebtn.png", app.getFilesDir().getPath(), true);
		// An image file under the jar's name yields no package name.
		Files.move(new File(app.getFilesDir(), "webview_closebtn.png").toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
		assertNull(DexLoader.getApkPackageName(app));

		Files.copy(new File(app.getPackageCodePath()).toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// With the app's own package under the jar's name, the string scryer_name resolves to its
		// id in that package.
		assertEquals(0x7f050004, DexLoader.createResources(app).getIdentifier("scryer_name", "string", "com.tordetix.mzsg2"));
		assertEquals("com.tordetix.mzsg2", DexLoader.getApkPackageName(app));
	}

	@Test
	public void storagePathAndDeviceInfo() {
		StorageManager storage = StorageManager.getInstance();
		String internal = app.getFilesDir().getAbsolutePath() + "/im_sdk_test/jar";
		// With storage mounted and external chosen the external path is used; once the storage is
		// removed the internal path comes back even though external is still chosen.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		storage.setExternalStorage(true);
		assertEquals(Environment.getExternalStorageDirectory() + "/im_sdk_test/jar", storage.getStoragePath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(internal, storage.getStoragePath());
		storage.setExternalStorage(false);
		assertEquals(internal, storage.getStoragePath());

		assertEquals(Build.VERSION.SDK_INT, DeviceInfo.getSdkVersion());
		// Without the write-storage permission the check is false; granting it turns it true.
		assertFalse(DeviceInfo.hasStoragePermission(app));
		shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		assertTrue(DeviceInfo.hasStoragePermission(app));
	}
}
