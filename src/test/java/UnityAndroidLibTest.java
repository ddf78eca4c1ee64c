/*
 * Checks UnityAndroidLib's device readings on a started GameActivity under Robolectric, with the
 * telephony, Wi-Fi and settings services shadowed to fixed values before each read.
 */
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tordetix.sanguo2.GameActivity;
import com.tordetix.scryer.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class UnityAndroidLibTest {

	@Test
	public void deviceIdFallsBackToTheSerial() {
		GameActivity game = Game.start();
		// Clears the static deviceID before the lookup, so the value read comes from the values
		// set below.
		UnityAndroidLib.deviceID = null;
		// Both phone-state permissions are granted and an ANDROID_ID is stored, yet the serial is
		// still the expected answer.
		shadowOf(game.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.READ_PRIVILEGED_PHONE_STATE");
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("000000000000000");
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

		assertEquals(Build.SERIAL, UnityAndroidLib.getDeviceID());
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// After the telephony id changes to another value the answer is still the serial, so the
		// result does not follow that id.
		assertEquals(Build.SERIAL, UnityAndroidLib.getDeviceID());
	}

	@Test
	public void readsMacPhoneNumberAndStoragePath() {
		GameActivity game = Game.start();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		// The address comes back with the colons dropped and the letters upper-cased:
		// "aa:bb:cc:dd:ee:0f" gives "AABBCCDDEE0F".
		shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:0f");
		shadowOf((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		assertEquals("AABBCCDDEE0F", UnityAndroidLib.getMacAddress());

		// The phone-state and phone-number permissions are granted before the line-1 number is
		// read, and the number comes back unchanged.
		shadowOf(game.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.READ_PHONE_NUMBERS");
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800138000");
		assertEquals("13800138000", UnityAndroidLib.getPhoneNumber());

		// The persistent data path is the app's external files directory, asked for with a null
		// type.
		assertEquals(game.getExternalFilesDir(null).getAbsolutePath(), UnityAndroidLib.persistentDataPath());
	}
}
