/*
 * Tests the local-notification path: StandardUnityPlayerActivity's calls arm alarms through
 * AlarmManager and keep requests in the notification.dat file, while LocalNotificationService
 * reloads that file, re-arms alarms after boot and posts notifications when alarms fire. Alarms
 * are read back through ShadowAlarmManager, matched by the MessageID extra on their pending
 * intents. reload calls load again so each check sees what the file holds, not just the in-memory
 * list.
 */
package com.tordetix.scryer.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tordetix.sanguo2.GameActivity;
import com.tordetix.scryer.Game;
import com.tordetix.scryer.StandardUnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

	@Test
	public void requestsArmAlarmsAndAreKeptInTheFile() {
		GameActivity game = Game.start();
		// The arguments are id, text, badge, delay in seconds and repeat kind, with 0 for once, 1
		// for daily and 2 for weekly.
		StandardUnityPlayerActivity.sendLocalNotification(1, "once", 2, 60, 0);
		StandardUnityPlayerActivity.sendLocalNotification(2, "daily", 1, 120, 1);
		StandardUnityPlayerActivity.sendLocalNotification(3, "weekly", 1, 180, 2);
		StandardUnityPlayerActivity.sendLocalNotification(150, "other", 1, 60, 0);
		// Sending id 1 again replaces the first request rather than adding one, so four alarms and
		// four kept requests are expected.
		StandardUnityPlayerActivity.sendLocalNotification(1, "again", 3, 60, 0);

		List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms(game).getScheduledAlarms();
		assertEquals(4, alarms.size());
		// A one-time request is armed with a repeat interval of 0.
		assertEquals(0, interval(alarms, 1));
		// Daily repeats use 24 * 60 * 60 * 1000 = 86400000 ms, and weekly ones use seven times
		// that, 604800000 ms.
		assertEquals(86400000L, interval(alarms, 2));
		assertEquals(604800000L, interval(alarms, 3));

		List<LocalNotificationService.NotificationRequest> kept = reload(game);
		assertEquals(4, kept.size());
		LocalNotificationService.NotificationRequest first = find(kept, 1);
		assertEquals("again", first.messageContent);
		assertEquals(3, first.badge);
		// In the file, a one-time request is stored with interval -1, not 0.
		assertEquals(-1, first.interval);
		// A 60-second delay gives a first time about 60000 ms ahead; the 5000 ms tolerance allows
		// for slow runs.
		assertTrue(Math.abs(first.firstTime - System.currentTimeMillis() - 60000) < 5000);
		assertEquals(604800000L, find(kept, 3).interval);

		// Cancelling one id removes it from the file and cancels its alarm, so interval returns
		// -2.
		StandardUnityPlayerActivity.cancelLocalNotification(2);
		assertEquals(3, reload(game).size());
		assertEquals(-2, interval(alarms(game).getScheduledAlarms(), 2));

		// Cancelling all is expected to leave request 150 and its alarm in place.
		StandardUnityPlayerActivity.cancelAllLocalNotifications();
		kept = reload(game);
		assertEquals(1, kept.size());
		assertEquals(150, kept.get(0).messageID);
		assertEquals(1, alarms(game).getScheduledAlarms().size());
	}

	@Test
	public void loadDropsPastOnceRequestsAndStepsRepeatsForward() throws Exception {
		GameActivity game = Game.start();
		long now = System.currentTimeMillis();
		// The file is written by hand: a request count, then one record for each request in
		// write's layout.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(game.getFilesDir(), "notification.dat")));
		out.writeInt(3);
		write(out, 1, "past once", now - 1000, -1);
		write(out, 2, "past repeat", now - 1000, 300);
		write(out, 3, "future once", now + 60000, -1);
		out.close();

		List<LocalNotificationService.NotificationRequest> kept = reload(game);

		assertEquals(2, kept.size());
		long stepped = find(kept, 2).firstTime;
		// A past repeating request moves forward in whole steps of its interval: (now - 1000) + 4
		// * 300 = now + 200 is the first step past now. The past one-time request is dropped.
		assertTrue(stepped > now && stepped <= now + 300 && (stepped - (now - 1000)) % 300 == 0);
		assertEquals(now + 60000, find(kept, 3).firstTime);
	}

	@Test
	public void bootRearmsTheStoredRequests() {
		GameActivity game = Game.start();
		StandardUnityPlayerActivity.sendLocalNotification(1, "once", 1, 60, 0);
		StandardUnityPlayerActivity.sendLocalNotification(2, "daily", 1, 120, 1);
		// cancelNotificationImpl cancels the alarms, but boot still re-arms both requests, so the
		// file must still hold them.
		LocalNotificationService.cancelNotificationImpl(game, 1);
		LocalNotificationService.cancelNotificationImpl(game, 2);
		// Clearing the in-memory list makes the boot handler load the requests from the file.
		LocalNotificationService.activeRequests = null;

		// While the game is active the broadcast is ignored.
		new LocalNotificationService().onReceive(game, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(0, alarms(game).getScheduledAlarms().size());

		// Once the game is paused, the boot broadcast re-arms each stored request with its
		// original interval.
		Game.controller.pause();
		new LocalNotificationService().onReceive(game, new Intent(Intent.ACTION_BOOT_COMPLETED));

		List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms(game).getScheduledAlarms();
		assertEquals(2, alarms.size());
		assertEquals(0, interval(alarms, 1));
		assertEquals(86400000L, interval(alarms, 2));
	}

	@Test
	public void theAlarmPostsANotificationUnlessTheGameIsActive() {
		GameActivity game = Game.start();
		NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		// A delay of 0 arms the alarm for now, so it can be fired at once.
		StandardUnityPlayerActivity.sendLocalNotification(4, "Troops are ready", 3, 0, 0);
		alarms(game).fireAlarm(alarms(game).peekNextScheduledAlarm());
		// Idles the main looper once so any posting has a chance to happen before the count is
		// checked.
		Game.waitFor(() -> true);
		assertEquals(0, shadowOf(manager).size());

		// Once paused, firing the alarm again must post a notification, which the wait below picks
		// up.
		Game.controller.pause();
		StandardUnityPlayerActivity.sendLocalNotification(4, "Troops are ready", 3, 0, 0);
		alarms(game).fireAlarm(alarms(game).peekNextScheduledAlarm());
		Game.waitFor(() -> shadowOf(manager).size() == 1);
		Notification notification = shadowOf(manager).getNotification(4);
		assertEquals("Sanguo2", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Troops are ready", notification.extras.getString(Notification.EXTRA_TEXT));
		// The request's badge becomes the notification's number, and tapping the notification
		// opens GameActivity.
		assertEquals(3, notification.number);
		assertEquals(GameActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/**
	 * Gives the shadow of the context's alarm service, so tests can list, peek and fire scheduled
	 * alarms.
	 */
	private static ShadowAlarmManager alarms(Context context) {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	/** The repeat interval of the alarm armed for the id, or -2 when none is armed. */
	private static long interval(List<ShadowAlarmManager.ScheduledAlarm> alarms, int id) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
			// Each alarm's pending intent carries the request id as the MessageID extra; -1 stands
			// for a missing extra.
			if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("MessageID", -1) == id) {
				return alarm.interval;
			}
		}
		return -2;
	}

	private static List<LocalNotificationService.NotificationRequest> reload(Context context) {
		// load replaces LocalNotificationService.activeRequests with what it reads from the file.
		LocalNotificationService.load(context);
		return LocalNotificationService.activeRequests;
	}

	private static LocalNotificationService.NotificationRequest find(List<LocalNotificationService.NotificationRequest> requests, int id) {
		for (LocalNotificationService.NotificationRequest request : requests) {
			if (request.messageID == id) {
				return request;
			}
		}
		throw new AssertionError("no request " + id);
	}

	/**
	 * One stored record: id, text, badge (always 1 here), first time in ms, then interval in ms,
	 * with -1 meaning once.
	 */
	private static void write(DataOutputStream out, int id, String text, long firstTime, long interval) throws Exception {
		out.writeInt(id);
		out.writeUTF(text);
		out.writeInt(1);
		out.writeLong(firstTime);
		out.writeLong(interval);
	}
}
