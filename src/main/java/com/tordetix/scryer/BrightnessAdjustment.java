/*
 * A lifecycle listener that raises screen brightness to at least minLevel on resume and undoes its
 * auto-mode change on pause. In manual mode it overrides only this window's brightness attribute,
 * leaving the system setting untouched. In auto mode it writes the system
 * screen_auto_brightness_adj value. The flag and saved level carry state from resume to the next
 * pause, so pause restores only after a resume changed something. All other callbacks do nothing.
 */
package com.tordetix.scryer;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

// Keeps the screen brightness at or above a minimum level while the game is in the foreground.
public class BrightnessAdjustment implements ApplicationListener {
	// minLevel is the lowest brightness, in the range [0, 1], applied while the game runs.
	public BrightnessAdjustment (float minLevel) {
		this.minLevel = minLevel;
		// Registration comes after minLevel is assigned, so any callback triggered by it sees the
		// caller's level.
		ScryerApplication.instance.addListener(this);
	}
	
	/**
	 * The initializer runs before the constructor body, so this default is always replaced by the
	 * constructor argument.
	 */
	private float minLevel = 0.6f;
	
	@Override
	public void onActivityCreate () {
	}

	private boolean autoBrightnessSettingIsChanged = false;
	private float previousAutoBrightnessLevel = 0f;
	
	// In manual mode, raise the window brightness to minLevel if the system brightness is lower.
	// In auto mode, raise screen_auto_brightness_adj to minLevel * 2 - 1 if it is lower,
	// remembering the previous value so it can be restored on pause.
	@Override
	public void onActivityResume () {
		try {
			if (Settings.System.getInt(Platform.mainActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
				// Brightness is on a 0–255 scale; with minLevel 0.6 the threshold is (int) 153.0 =
				// 153.
				if (Settings.System.getInt(Platform.mainActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) < (int) (minLevel * 255)) {
					Window window = Platform.mainActivity.getWindow();
					WindowManager.LayoutParams winLayoutParams = window.getAttributes();
					// A window attribute affects only this window and is dropped with it, so no
					// restore is needed on pause.
					winLayoutParams.screenBrightness = minLevel;
					window.setAttributes(winLayoutParams);
				} else {
					// The system level is high enough again, so an earlier override is dropped.
					WindowManager.LayoutParams winLayoutParams = Platform.mainActivity.getWindow().getAttributes();
					winLayoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
					Platform.mainActivity.getWindow().setAttributes(winLayoutParams);
				}
			} else {
				float auto_brightness_level = Settings.System.getFloat(Platform.mainActivity.getContentResolver(), "screen_auto_brightness_adj");
				// Maps minLevel from [0, 1] onto the adjustment's [-1, 1] range; 0.6 gives 0.2.
				if (auto_brightness_level < minLevel * 2 - 1) {
					Settings.System.putFloat(Platform.mainActivity.getContentResolver(), "screen_auto_brightness_adj", minLevel * 2 - 1);
					autoBrightnessSettingIsChanged = true;
					previousAutoBrightnessLevel = auto_brightness_level;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRestart () {
	}

	@Override
	public void onActivityStart () {
	}

	// If the auto brightness adjustment was raised on resume, restore the previous value.
	@Override
	public void onActivityPause () {
		try {
			if (autoBrightnessSettingIsChanged) {
				// Cleared first, so a failed read below leaves no pending restore for later
				// pauses.
				autoBrightnessSettingIsChanged = false;
				// Only restore if the setting is still the value set on resume,
				// so a change made by the user in the meantime is kept.
				if (Settings.System.getInt(Platform.mainActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
					// Floats read back from settings may not match exactly, so equality is tested
					// within 0.01.
					if (Math.abs(Settings.System.getFloat(Platform.mainActivity.getContentResolver(), "screen_auto_brightness_adj") - (minLevel * 2 - 1)) < 0.01f) {
						Settings.System.putFloat(Platform.mainActivity.getContentResolver(), "screen_auto_brightness_adj", previousAutoBrightnessLevel);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onActivityStop () {
	}

	@Override
	public void onActivityDestroy () {
	}

	@Override
	public void onSaveInstanceState (Bundle outState) {
	}

	@Override
	public boolean onKeyBackDown () {
		return false;
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onNewIntent (Intent intent) {
	}

	@Override
	public void onConfigurationChanged (Configuration newConfig) {
	}
}
