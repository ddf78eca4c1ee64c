/*
 * Each test starts a fresh game with Game.start and checks what the Android shell does for Unity:
 * which listeners start-up installs, how handlerCommand answers commands by prefix, what pause and
 * resume report, how the back key is handled, and on which thread Platform.invoke runs its work.
 * Game.sent holds every UnitySendMessage since the start, so a test can look for an event.
 * Game.waitFor runs the main looper until a condition holds, which is how work posted from
 * broadcasts, dialogs or other threads gets to run.
 */
package com.tordetix.scryer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.view.KeyEvent;

import com.tordetix.sanguo2.GameActivity;
import com.tordetix.scryer.pip.PipInterface;
import com.tordetix.scryer.upmp.UpmpInterface;
import com.tordetix.scryer.wepay.WepayInterface;
import com.tordetix.ui.MenuItemRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Proxy;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GameShellTest {

	@Test
	public void gameStartsAndAnswersUnity() {
		GameActivity activity = Game.start();

		// Start-up must hand the same activity to both ScryerApplication.instance.context and
		// Platform.mainActivity.
		assertSame(activity, ScryerApplication.instance.context);
		assertSame(activity, Platform.mainActivity);
		assertTrue(hasListener(UpmpInterface.class) && hasListener(WepayInterface.class)
				&& hasListener(BrightnessAdjustment.class) && hasListener(PipInterface.class));
		// PipInterface.onActivityCreate set up the PiP SDK: its user-centre item is registered.
		assertEquals(1, ((android.util.SparseArray<?>) Game.get(MenuItemRegistry.class, "items")).size());

		// The level is scaled to a percentage: 37 of a scale of 50 gives 37 * 100 / 50 = 74, which
		// the wait below checks for.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 37);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 50);
		activity.sendBroadcast(battery);
		// The broadcast reaches its receiver through the main looper, so the level changes only
		// after waitFor idles the looper.
		Game.waitFor(() -> Platform.batteryLevel == 74);
		// handlerCommand answers with a string, so the cached battery level comes back as "74".
		assertEquals("74", StandardUnityPlayerActivity.handlerCommand("system:battery_level", ""));
		// The locale answer is the default locale's language and country joined by an underscore.
		assertEquals(Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry(),
				StandardUnityPlayerActivity.handlerCommand("system:locale", ""));
		assertEquals("PiP", StandardUnityPlayerActivity.handlerCommand("partner:type", ""));
		// The receiver that postDestroy unregisters is the battery receiver that was registered.
		assertSame(Platform.batteryReceiver, ScryerApplication.instance.broadcastReceiver);
	}

	@Test
	public void resumeReportsThePauseAndClearsNotifications() throws Exception {
		GameActivity activity = Game.start();
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Pausing must clear Platform.isActive; the notification posted next is one that resume
		// has to cancel.
		Game.controller.pause();
		assertFalse(Platform.isActive);
		notifications.notify(7, new Notification.Builder(activity).setSmallIcon(android.R.drawable.ic_dialog_info).build());
		// The 300 ms sleep sets the smallest pause time that resume may report.
		Thread.sleep(300);
		// Clearing sent here means the event check below only sees messages sent by resume.
		Game.sent.clear();

		Game.controller.resume();

		// Resume stores the pause length as a system property; if it is missing, the default "-1"
		// fails the range check.
		long pause = Long.parseLong(StandardUnityPlayerActivity.getSystemProperty("PAUSE_TIME_IN_MILLIS", "-1"));
		// The 5000 ms ceiling leaves room for slow test runs while still catching a wrong clock.
		assertTrue(String.valueOf(pause), pause >= 300 && pause < 5000);
		// Resume must tell Unity with partner event 30014.
		assertTrue(Game.sentEvent(30014));
		assertEquals(0, shadowOf(notifications).size());
		assertTrue(Platform.isActive);
	}

	@Test
	public void backAsksToQuitUnlessAListenerTakesIt() {
		GameActivity activity = Game.start();

		// The first back press is consumed and opens a quit dialog instead of finishing.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The negative button only closes the dialog, and the game keeps running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Game.waitFor(() -> !dialog.isShowing());
		assertFalse(activity.isFinishing());

		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// The positive button on a fresh dialog finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.waitFor(activity::isFinishing);

		// The proxy listener answers true to every boolean callback and null to every other one,
		// so it claims the back key. The next back press must then open no new dialog, which the
		// test checks by the latest dialog staying the same.
		ScryerApplication.instance.addListener((ApplicationListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {ApplicationListener.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? true : null));
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());

		// Menu is consumed, while both volume keys return false so the platform's default handling
		// still runs.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
	}

	@Test
	public void systemCommandsAnswerFromTheDevice() {
		GameActivity activity = Game.start();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setRssi(-60);
		shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// An RSSI of -60 with a level count of "5" must match
		// WifiManager.calculateSignalLevel(-60, 5), so the command's argument is the number of
		// levels.
		assertEquals(String.valueOf(WifiManager.calculateSignalLevel(-60, 5)),
				StandardUnityPlayerActivity.handlerCommand("system:wifi_signal_level", "5"));

		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.totalMem = 3L * 1024 * 1024 * 1024;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// Total memory comes back as a decimal count of bytes: 3 * 1024 * 1024 * 1024 =
		// 3221225472.
		assertEquals("3221225472", StandardUnityPlayerActivity.handlerCommand("system:total_memory", ""));

		Locale locale = Locale.getDefault();
		// The default locale is global to the JVM, so it is put back in finally even when the
		// assertion fails.
		Locale.setDefault(new Locale("fr", "CA"));
		try {
			assertEquals("fr_CA", StandardUnityPlayerActivity.handlerCommand("system:locale", ""));
		} finally {
			Locale.setDefault(locale);
		}

		// openApp answers "true" and starts an ACTION_VIEW intent whose data is the argument.
		assertEquals("true", StandardUnityPlayerActivity.handlerCommand("system:openApp", "market://details?id=x"));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("market://details?id=x", opened.getDataString());
	}

	@Test
	public void commandsGoToTheListenerOfTheirPrefix() {
		GameActivity activity = Game.start();
		// Holds the command and arguments that the listener receives, so the test can check them
		// after the call.
		String[] seen = new String[2];
		ScryerJNI.addCommandListener(new ScryerCommandListener() {
			public String getCommandPrefix() {
				return "game:";
			}

			public String handleCommand(String command, String args) {
				seen[0] = command;
				seen[1] = args;
				return "handled";
			}
		});

		// The listener whose prefix matches gets the whole command, prefix included, and its
		// return value is the answer.
		assertEquals("handled", StandardUnityPlayerActivity.handlerCommand("game:save", "slot1"));
		assertEquals("game:save", seen[0]);
		assertEquals("slot1", seen[1]);
		// A prefix that a start-up listener handles works without any extra registration.
		assertEquals("true", StandardUnityPlayerActivity.handlerCommand("upmp:support", ""));
		// A command that no listener's prefix matches is answered with an empty string.
		assertEquals("", StandardUnityPlayerActivity.handlerCommand("nobody:knows", ""));
		// A malformed argument is caught and answered with "".
		assertEquals("", StandardUnityPlayerActivity.handlerCommand("system:wifi_signal_level", "five"));

		// Properties set here are read back by name, and a name never set gives the caller's
		// default.
		StandardUnityPlayerActivity.setSystemProperty("player", "p1");
		assertEquals("p1", StandardUnityPlayerActivity.getSystemProperty("player", "none"));
		assertEquals("none", StandardUnityPlayerActivity.getSystemProperty("missing", "none"));
		assertEquals("1.0", StandardUnityPlayerActivity.getScryerVersion());

		ScryerJNI.exitGame();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void invokeRunsOnTheGameThread() throws Exception {
		Game.start();
		Thread[] ranOn = new Thread[1];
		// Platform.invoke is called from a second thread, so the work has to be queued rather than
		// run in place.
		Thread other = new Thread(() -> Platform.invoke(() -> ranOn[0] = Thread.currentThread()));
		other.start();
		other.join();
		// After the calling thread ends, nothing has run yet, which shows the work was queued.
		assertNull(ranOn[0]);
		Game.waitFor(() -> ranOn[0] != null);
		// The work runs only when the main looper is idled, and on Platform.eventThread.
		assertSame(Platform.eventThread, ranOn[0]);
	}

	/**
	 * Checks ScryerApplication.listeners for an instance of the type, subclasses included.
	 */
	private static boolean hasListener(Class<?> type) {
		for (ApplicationListener listener : ScryerApplication.listeners) {
			if (type.isInstance(listener)) {
				return true;
			}
		}
		return false;
	}
}
