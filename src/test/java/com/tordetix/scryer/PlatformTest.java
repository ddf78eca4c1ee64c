/*
 * Checks Platform's device getters against Robolectric shadows after a fresh Game.start. Each
 * value is set on the shadow first and then read back through Platform.
 */
package com.tordetix.scryer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tordetix.sanguo2.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

	@Test
	public void deviceIdFallsBackToAndroidIdThenEmpty() {
		GameActivity game = Game.start();
		// The phone-state permissions let getDeviceID read the telephony id; the Android id is set
		// as the fallback.
		shadowOf(game.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.READ_PRIVILEGED_PHONE_STATE");
		TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");

		// getDeviceID caches its result in Platform.deviceID, so the field is cleared before each
		// case.
		Platform.deviceID = null;
		shadowOf(telephony).setDeviceId("356938035643809");
		assertEquals("356938035643809", Platform.getDeviceID());
		shadowOf(telephony).setDeviceId("490154203237518");
		// A changed telephony id is ignored because the cached value is returned.
		assertEquals("356938035643809", Platform.getDeviceID());

		Platform.deviceID = null;
		shadowOf(telephony).setDeviceId("123456789");
		// A nine-digit telephony id is rejected, and the Android id is used instead.
		assertEquals("a1b2c3d4e5f60718", Platform.getDeviceID());

		Platform.deviceID = null;
		shadowOf(telephony).setDeviceId("350000000123456");
		// This fifteen-digit id is rejected too, so the answer again falls back to the Android id.
		assertEquals("a1b2c3d4e5f60718", Platform.getDeviceID());

		Platform.deviceID = null;
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// With this Android id the getter gives up and returns an empty string.
		assertEquals("", Platform.getDeviceID());
	}

	@Test
	public void deviceGettersReadTheSystem() {
		GameActivity game = Game.start();
		assertEquals("020000000000", Platform.getMacAddress());
		assertEquals("2.5", Platform.getClientVersion());
		assertEquals(game.getFilesDir().getAbsolutePath(), Platform.persistentDataPath());

		FeatureInfo gl2 = new FeatureInfo();
		gl2.reqGlEsVersion = 0x20000;
		FeatureInfo gl3 = new FeatureInfo();
		gl3.reqGlEsVersion = 0x30000;
		shadowOf(game.getPackageManager()).addSystemAvailableFeature(gl3);
		// GL ES 3 is added before 2 so the test shows the highest version wins, not the last one
		// added. The major version sits in the upper 16 bits of reqGlEsVersion.
		shadowOf(game.getPackageManager()).addSystemAvailableFeature(gl2);
		assertEquals("OpenGL3.0", Platform.getGLVersion());
		ShadowBuild.setModel("X1");
		ShadowBuild.setVersionRelease("9");
		// The phone model is the build model and release joined by "-", then a space and the GL
		// version.
		assertEquals("X1-9 OpenGL3.0", Platform.getPhoneModel());

		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true);
		ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		// The APN is the mobile network's extra info, and it is "" while none is set.
		assertEquals("", Platform.getAPN());
		shadowOf(mobile).setExtraInfo("cmnet");
		assertEquals("cmnet", Platform.getAPN());

		Point size = Platform.getScreenSize();
		assertEquals(game.getResources().getDisplayMetrics().widthPixels, size.x);
		assertEquals(game.getResources().getDisplayMetrics().heightPixels, size.y);

		// restart must finish the running activity.
		Platform.restart();
		assertEquals(true, game.isFinishing());
	}
}
