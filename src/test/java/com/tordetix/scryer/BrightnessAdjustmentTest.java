/*
 * Tests BrightnessAdjustment, made by SDKManager with the value 0.6, through the started game's
 * pause and resume. In manual mode a system brightness under that floor brightens the window
 * itself; in automatic mode the auto-adjust setting is raised on resume and put back on pause
 * unless it was changed in between.
 */
package com.tordetix.scryer;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.provider.Settings;

import com.tordetix.sanguo2.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrightnessAdjustmentTest {

	@Test
	public void manualModeBelowTheFloorBrightensTheWindow() {
		GameActivity game = Game.start();
		ContentResolver settings = game.getContentResolver();
		Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		// A manual brightness of 152 is under the floor, so the window is expected to be set to
		// 0.6.
		Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 152);

		// The adjustment runs on resume, so a pause and resume applies the settings written above.
		Game.controller.pause().resume();

		assertEquals(0.6f, game.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void automaticModeIsRaisedAndRestoredUnlessChanged() throws Exception {
		GameActivity game = Game.start();
		ContentResolver settings = game.getContentResolver();
		Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		Settings.System.putFloat(settings, "screen_auto_brightness_adj", -0.5f);

		Game.controller.pause().resume();
		// An auto-adjust of -0.5 is raised to 0.2 on resume and restored to -0.5 on the next
		// pause.
		assertEquals(0.2f, Settings.System.getFloat(settings, "screen_auto_brightness_adj"), 0.001f);
		Game.controller.pause();
		assertEquals(-0.5f, Settings.System.getFloat(settings, "screen_auto_brightness_adj"), 0.001f);

		Game.controller.resume();
		Settings.System.putFloat(settings, "screen_auto_brightness_adj", 0.5f);
		// The setting was changed while resumed, so the pause keeps 0.5 instead of restoring the
		// earlier value.
		Game.controller.pause();
		assertEquals(0.5f, Settings.System.getFloat(settings, "screen_auto_brightness_adj"), 0.001f);
		// Above the floor nothing is changed.
		Game.controller.resume();
		assertEquals(0.5f, Settings.System.getFloat(settings, "screen_auto_brightness_adj"), 0.001f);
		// -1 means the window follows the system brightness, so in automatic mode the window is
		// not overridden.
		assertEquals(-1f, game.getWindow().getAttributes().screenBrightness, 0.001f);
	}
}
