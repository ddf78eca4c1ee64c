/*
 * Drives WebViewPlugin and WebViewDialog on a started GameActivity. The tests check how the
 * dialog's WebViewClient routes links (game callbacks, in-page loads with a Referer, outside
 * apps), how a close removes the dialog from the plugin and from ScryerApplication's listeners,
 * how the close button is tapped or dragged to an edge with its place kept in shared preferences,
 * and how a page's file chooser is answered from the activity result.
 */
package com.ixnetec.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tordetix.sanguo2.GameActivity;
import com.tordetix.scryer.Game;
import com.tordetix.scryer.ScryerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewDialogTest {

	@Test
	public void openShowsThePageAndPipcbCloseClosesIt() {
		GameActivity game = Game.start();
		WebViewPlugin.open("notice", "https://news.game.example/today");
		WebViewDialog dialog = WebViewPlugin.dialogs.get("notice");
		assertTrue(dialog.isShowing());
		WebView web = (WebView) get(dialog, "webView");
		assertEquals("https://news.game.example/today", shadowOf(web).getLastLoadedUrl());
		// The open dialog is registered among the application's listeners, where it stays until it
		// is closed.
		assertTrue(((List<?>) Game.get(ScryerApplication.class, "listeners")).contains(dialog));
		WebViewClient client = shadowOf(web).getWebViewClient();

		// A "pipcb:" link is taken by the client and sent to ScryerEventReceiver as a webEvent
		// carrying the whole link.
		assertTrue(client.shouldOverrideUrlLoading(web, "pipcb:buy:item1"));
		assertTrue(Game.sent.contains("ScryerEventReceiver webEvent pipcb:buy:item1"));

		// An http or https link is loaded in the same view and the client reports it as handled.
		assertTrue(client.shouldOverrideUrlLoading(web, "https://news.game.example/a/b"));
		assertEquals("https://news.game.example/a/b", shadowOf(web).getLastLoadedUrl());
		// The first link from the page is loaded with no Referer; the next one sends the news
		// page's origin, scheme and host only, without a path.
		assertNull(shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
		client.shouldOverrideUrlLoading(web, "http://shop.game.example/c");
		assertEquals("https://news.game.example", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
		// A javascript: link is loaded into the view as it is.
		client.shouldOverrideUrlLoading(web, "javascript:refresh()");
		assertEquals("javascript:refresh()", shadowOf(web).getLastLoadedUrl());

		// A link with any other scheme starts an outside VIEW activity in the browsable category
		// instead of loading in the view.
		client.shouldOverrideUrlLoading(web, "weixin://dl/business");
		Intent outside = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("weixin://dl/business", outside.getDataString());
		assertTrue(outside.hasCategory(Intent.CATEGORY_BROWSABLE));

		// "pipcb:CLOSE" dismisses the dialog, takes it out of the plugin's map and out of the
		// listener list, and sends only "CLOSE" as the event.
		assertTrue(client.shouldOverrideUrlLoading(web, "pipcb:CLOSE"));
		assertFalse(dialog.isShowing());
		assertFalse(WebViewPlugin.dialogs.containsKey("notice"));
		assertFalse(((List<?>) Game.get(ScryerApplication.class, "listeners")).contains(dialog));
		assertTrue(Game.sent.contains("ScryerEventReceiver webEvent CLOSE"));

		// Opening the name again makes a new dialog; WebViewPlugin.close dismisses it and, through
		// removeDialog, leaves the map empty.
		WebViewPlugin.open("notice", "https://news.game.example/today");
		WebViewDialog second = WebViewPlugin.dialogs.get("notice");
		WebViewPlugin.close("notice");
		assertFalse(second.isShowing());
		assertTrue(WebViewPlugin.dialogs.isEmpty());
	}

	@Test
	public void closeButtonTapsCloseAndDragsSnapToAnEdge() {
		GameActivity game = Game.start();
		WebViewPlugin.open("board", "https://board.game.example/");
		WebViewDialog dialog = WebViewPlugin.dialogs.get("board");
		ImageView button = (ImageView) get(dialog, "closeButton");
		assertTrue(button.getDrawable() != null);
		// A drag that ends where it began counts as a tap and closes the dialog.
		Game.drag(button, 10, 10, 10, 10);
		assertFalse(dialog.isShowing());
		assertTrue(Game.sent.contains("ScryerEventReceiver webEvent CLOSE"));

		WebViewPlugin.open("board", "https://board.game.example/");
		dialog = WebViewPlugin.dialogs.get("board");
		button = (ImageView) get(dialog, "closeButton");
		int width = game.getResources().getDisplayMetrics().widthPixels;
		int height = game.getResources().getDisplayMetrics().heightPixels;
		ImageView shown = button;
		// The button's size is known only after layout, so the test waits for a height before
		// working out the margins.
		Game.waitFor(() -> shown.getHeight() > 0);
		int side = button.getHeight();
		// Released near the left edge in the lower half: onto the left edge, its centre kept at its
		// distance from the bottom.
		int y = height * 3 / 4;
		Game.drag(button, 10, 10, 30, y);
		assertTrue(dialog.isShowing());
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
		// Left gravity keeps the centre's distance from the bottom: with height 800, side 40 and y
		// 600 the centre is 800 - 600 - 20 = 180 from the bottom, so top is 800 - 180 - 40 = 580.
		int top = height - (height - y - side / 2) - side;
		assertEquals(Gravity.LEFT | Gravity.TOP, params.gravity);
		assertEquals(0, params.leftMargin);
		assertEquals(top, params.topMargin);
		// The top margin is saved under "top" in the "webview_close_button_pos" preferences, which
		// a new dialog reads for its button.
		assertEquals(top, game.getSharedPreferences("webview_close_button_pos", Context.MODE_PRIVATE).getInt("top", -1));
		// Released near the top on the right: onto the top edge.
		Game.drag(button, 30, top, width - width / 3, 20);
		assertEquals(Gravity.RIGHT | Gravity.TOP, params.gravity);
		// Right gravity measures from the right edge: released at width - width/3 the centre is
		// width/3 from the right, so with width 480 and side 40 the margin is 160 - 20 = 140.
		assertEquals(width / 3 - side / 2, params.rightMargin);
		assertEquals(0, params.topMargin);

		// A new dialog reads the saved place and starts with the same gravity and right margin.
		WebViewDialog next = new WebViewDialog(game, "next");
		LinearLayout.LayoutParams read = (LinearLayout.LayoutParams) ((View) get(next, "closeButton")).getLayoutParams();
		assertEquals(Gravity.RIGHT | Gravity.TOP, read.gravity);
		assertEquals(width / 3 - side / 2, read.rightMargin);

		// A saved right margin larger than the screen width is not used; the button gets a right
		// margin of 0.
		game.getSharedPreferences("webview_close_button_pos", Context.MODE_PRIVATE).edit().putInt("right", width + 1).commit();
		next = new WebViewDialog(game, "next");
		assertEquals(0, ((LinearLayout.LayoutParams) ((View) get(next, "closeButton")).getLayoutParams()).rightMargin);
	}

	@Test
	@Config(shadows = WebViewDialogTest.ChooserResult.class)
	public void fileChooserIsAnsweredFromTheGamesResult() {
		GameActivity game = Game.start();
		WebViewPlugin.open("upload", "https://avatar.game.example/");
		WebView web = (WebView) get(WebViewPlugin.dialogs.get("upload"), "webView");
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		Uri[][] first = {{Uri.EMPTY}};
		Uri[][] second = new Uri[1][];

		// Two chooser requests in a row: the first callback is answered with null once the second
		// arrives, so only the latest one waits for a result.
		assertTrue(chrome.onShowFileChooser(web, value -> first[0] = value, new Params()));
		assertTrue(chrome.onShowFileChooser(web, value -> second[0] = value, new Params()));
		assertNull(first[0]);

		// The first started activity is skipped; the next one is the chooser for the second
		// request, with the dialog's request code and an image type.
		shadowOf(game).getNextStartedActivityForResult();
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(WebViewDialog.CHOOSE_FILE_REQUEST_CODE, started.requestCode);
		assertEquals("image/*", started.intent.getType());
		// An OK result with a content URI reaches the second callback as a one-element array, read
		// through ChooserResult.
		shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
		assertArrayEquals(new Uri[] {Uri.parse("content://media/7")}, second[0]);
	}

	/**
	 * Reads a private field of the object by reflection; any failure fails the test as an
	 * AssertionError.
	 */
	static Object get(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Stand-in for the WebView renderer's reading of a chooser result (the renderer is not there
	 * under Robolectric): the picked file, or null.
	 */
	@Implements(WebChromeClient.FileChooserParams.class)
	public static final class ChooserResult {
		@Implementation
		protected static Uri[] parseResult(int resultCode, Intent data) {
			return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[] {data.getData()} : null;
		}
	}

	/** The page's file chooser request, for an image. */
	static final class Params extends WebChromeClient.FileChooserParams {
		public int getMode() {
			return MODE_OPEN;
		}

		public String[] getAcceptTypes() {
			return new String[] {"image/*"};
		}

		public boolean isCaptureEnabled() {
			return false;
		}

		public CharSequence getTitle() {
			return null;
		}

		public String getFilenameHint() {
			return null;
		}

		public Intent createIntent() {
			return new Intent(Intent.ACTION_GET_CONTENT);
		}
	}
}
