/*
 * Checks the floating menu bar shown after a partner login. Dragging and releasing the bar snaps
 * it to a screen edge, five idle seconds tuck it mostly off screen, and pausing the game hides it
 * and saves its place for later dialogs. Position is read from the dialog window's layout
 * attributes, and the tuck from the toggle's parent view.
 */
package com.tordetix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.tordetix.sanguo2.GameActivity;
import com.tordetix.scryer.Game;
import com.tordetix.ui.MenuBarDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuBarTest {

	@Test
	public void menuBarSnapsToEdgesTucksAndKeepsItsPlace() {
		GameActivity game = Game.start();
		// A login callback from the partner page is what brings up the MenuBarDialog.
		PipLoginTest.callback(PipLoginTest.openPage(game, "partner:login", 0), "pipcb:logininfo:" + PipLoginTest.lines("pip1\ntok\nuser1"));
		MenuBarDialog bar = (MenuBarDialog) PipLoginTest.shown(MenuBarDialog.class);
		View toggle = bar.findViewById(PipLoginTest.id(game, "btnBar"));
		View root = (View) toggle.getParent();
		// The window's live attributes are read after each drag to see where the bar landed.
		WindowManager.LayoutParams at = bar.getWindow().getAttributes();
		int width = game.getWindowManager().getDefaultDisplay().getWidth();
		int height = game.getWindowManager().getDefaultDisplay().getHeight();
		System.out.println("ROOT " + root.getWidth() + "x" + root.getHeight() + " screen " + width + "x" + height);

		// Released in the bottom fifth: onto the bottom edge.
		Game.drag(toggle, 20, 20, width / 4, height - 10);
		// x keeps the 20-pixel grab offset (width / 4 - 20), and y snaps so the bar's bottom meets
		// the screen's bottom.
		assertEquals(width / 4 - 20, at.x);
		assertEquals(height - root.getHeight(), at.y);
		// Released in the right half elsewhere: onto the right edge.
		Game.drag(toggle, 20, 20, width - 50, height / 2);
		// x snaps so the bar's right side meets the screen edge, and y keeps the grab offset
		// (height / 2 - 20); the root itself sits untucked at 0.
		assertEquals(width - root.getWidth(), at.x);
		assertEquals(height / 2 - 20, at.y);
		assertEquals(0f, root.getX(), 0.01f);

		// Five seconds unmoved: tucked 0.7 of its width off the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The tuck moves the root view, not the window, so root.getX is checked with a 1-pixel
		// tolerance.
		assertEquals(0.7f * root.getWidth(), root.getX(), 1f);
		// A tap on the tucked toggle only brings it back.
		Game.drag(toggle, 20, 20, 20, 20);
		assertEquals(0f, root.getX(), 0.01f);
		// The tap must start no activity, showing it only brought the bar back.
		assertNull(shadowOf(game).getNextStartedActivity());

		// Pausing hides the bar and saves its last x and y in the "menubar_pos" preferences.
		Game.controller.pause();
		assertFalse(bar.isShowing());
		SharedPreferences saved = game.getSharedPreferences("menubar_pos", Context.MODE_PRIVATE);
		assertEquals(width - root.getWidth(), saved.getInt("x", -1));
		assertEquals(height / 2 - 20, saved.getInt("y", -1));
		// Resume shows the bar again once the looper runs.
		Game.controller.resume();
		Game.waitFor(bar::isShowing);

		// A newly created dialog starts at the saved position, not a default one.
		MenuBarDialog next = new MenuBarDialog(game, 0, null, null);
		next.show();
		assertEquals(width - root.getWidth(), next.getWindow().getAttributes().x);
		assertEquals(height / 2 - 20, next.getWindow().getAttributes().y);
	}
}
