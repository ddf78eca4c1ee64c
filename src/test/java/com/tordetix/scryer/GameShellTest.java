package com.tordetix.scryer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;

import com.tordetix.sanguo2.GameActivity;
import com.tordetix.scryer.pip.PipInterface;
import com.tordetix.scryer.upmp.UpmpInterface;
import com.tordetix.scryer.wepay.WepayInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GameShellTest {

	@Test
	public void gameStartsAndAnswersUnity() {
		GameActivity activity = Game.start();

		assertSame(activity, ScryerApplication.instance.context);
		assertSame(activity, Platform.mainActivity);
		assertTrue(hasListener(UpmpInterface.class) && hasListener(WepayInterface.class)
				&& hasListener(BrightnessAdjustment.class) && hasListener(PipInterface.class));

		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 37);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 50);
		activity.sendBroadcast(battery);
		Game.waitFor(() -> Platform.batteryLevel == 74);
		assertEquals("74", StandardUnityPlayerActivity.handlerCommand("system:battery_level", ""));
		assertEquals(Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry(),
				StandardUnityPlayerActivity.handlerCommand("system:locale", ""));
		assertEquals("PiP", StandardUnityPlayerActivity.handlerCommand("partner:type", ""));
	}

	private static boolean hasListener(Class<?> type) {
		for (ApplicationListener listener : ScryerApplication.listeners) {
			if (type.isInstance(listener)) {
				return true;
			}
		}
		return false;
	}
}
