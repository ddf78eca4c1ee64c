package com.tordetix.scryer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.ixnetec.webview.WebViewPlugin;
import com.tordetix.sanguo2.GameActivity;
import com.tordetix.scryer.notification.LocalNotificationService;
import com.tordetix.ui.MenuItemRegistry;
import com.tordetix.ui.SessionConfig;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Starts GameActivity as Android would, after clearing the static state that an earlier test's
 * game left in this JVM, and records what reaches Unity.
 */
public final class Game {

	/** Each UnitySendMessage since the last start, as "object method message". */
	public static final List<String> sent = new CopyOnWriteArrayList<String>();

	/** The running game's controller, to pause, resume or stop it. */
	public static ActivityController<GameActivity> controller;

	public static GameActivity start() {
		Thread.currentThread().setName("main");
		ScryerApplication.instance = null;
		ScryerApplication.listeners.clear();
		ScryerJNI.commandListeners.clear();
		ScryerJNI.registry_map.clear();
		Platform.deviceID = null;
		Platform.macAddr = null;
		Platform.batteryLevel = 100;
		set(MenuItemRegistry.class, "items", new SparseArray<Object>());
		set(SessionConfig.class, "instance", null);
		set(LocalNotificationService.class, "activeRequests", null);
		set(WebViewPlugin.class, "dialogs", new HashMap<Object, Object>());
		sent.clear();
		if (!(System.out instanceof Recorder)) {
			System.setOut(new Recorder(System.out));
		}
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		// Platform.init's handler would end the test JVM on any failure in another thread.
		Thread.setDefaultUncaughtExceptionHandler(null);
		return controller.get();
	}

	public static boolean sentEvent(int event) {
		return sent.contains("ScryerEventReceiver partnerEvent " + event);
	}

	/** Runs the main looper until the condition holds, letting other threads post to it. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A touch on the view: down, a move and up, at raw screen points. */
	public static void drag(View view, int fromX, int fromY, int toX, int toY) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	public static Object get(Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static void set(Class<?> type, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static final class Recorder extends PrintStream {
		Recorder(PrintStream out) {
			super(out, true);
		}

		@Override
		public void println(String line) {
			if (line != null && line.startsWith("UnitySendMessage ")) {
				sent.add(line.substring("UnitySendMessage ".length()));
			}
			super.println(line);
		}
	}
}
