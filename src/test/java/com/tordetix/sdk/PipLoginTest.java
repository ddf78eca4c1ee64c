/*
 * Drives the PiP partner login under Robolectric. Each test issues Unity commands through
 * StandardUnityPlayerActivity.handlerCommand and takes the PipWebviewActivity intent that the game
 * started. It builds that activity, then plays the sign-in page by passing URLs to its
 * WebViewClient or by calling its PipSDKFunction JavaScript bridge. Outcomes are read from system
 * properties, from the partner events that Game records, and from the dialogs and toasts that
 * Robolectric tracks. Each test starts with Game.start and works on the activity it returns.
 */
package com.tordetix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tordetix.sanguo2.GameActivity;
import com.tordetix.scryer.Game;
import com.tordetix.scryer.Platform;
import com.tordetix.scryer.StandardUnityPlayerActivity;
import com.tordetix.ui.LoginSuccessDialog;
import com.tordetix.ui.MenuBarDialog;
import com.tordetix.ui.PipWebviewDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class PipLoginTest {

	/**
	 * Only the start of a sign-in URL is fixed here, because the code under test appends the
	 * version value, so tests match with startsWith rather than equality.
	 */
	static final String SIGN_IN = "https://agg.portal.example/#!/signin?g=sg2i&version=";

	@Test
	public void partnerCommandsCallPipInterfaceByName() {
		Game.start();
		assertEquals("PiP", command("partner:type", ""));
		assertEquals("true", command("partner:supportLogin", ""));
		assertEquals("true", command("partner:requireRoleInfo", ""));
		assertEquals("false", command("partner:supportUsercenter", ""));
		assertEquals("false", command("partner:supportCharge", ""));
		assertEquals("false", command("partner:charge", ""));
		assertEquals("false", command("partner:fly", ""));
		// Nine arguments, the last one empty after the trailing line break.
		assertEquals("true", command("partner:submitRoleInfo", "u\ns\ni\n1\nS1\n9\n0\n0\n"));
		// The same text without the final line break has only eight fields, so the command returns
		// the IllegalArgumentException text.
		assertEquals("java.lang.IllegalArgumentException: Too few parameter.",
				command("partner:submitRoleInfo", "u\ns\ni\n1\nS1\n9\n0\n0"));
	}

	@Test
	public void signInPageLogsInAndShowsBannerAndMenuBar() throws Exception {
		GameActivity game = Game.start();
		PipWebviewActivity page = openPage(game, "partner:login", 0);
		// The version value is "2.5-CGWPIP99-" plus the device ID, URL-encoded; URLEncoder leaves
		// '-' and '.' as they are, so a device ID "abc" stays 2.5-CGWPIP99-abc.
		String version = URLEncoder.encode("2.5-CGWPIP99-" + Platform.getDeviceID(), "UTF-8");
		String url = shadowOf(page.webView1).getLastLoadedUrl();
		// The model is encoded after "Android%2F" (that is, "Android/") and varies by device, so
		// only the two ends of the URL are checked.
		assertTrue(url, url.startsWith(SIGN_IN + version + "&model=Android%2F") && url.endsWith("&gamecode=pipsdk"));

		// The login callback carries Base64 of three newline-separated lines: uid, token and
		// session id.
		callback(page, "pipcb:logininfo:" + lines("pip123\ntok456\nuser9"));

		assertTrue(page.isFinishing());
		assertEquals("pip123", StandardUnityPlayerActivity.getSystemProperty("partner:uid", null));
		// The third line is stored as the session id and the second as extrainfo, so the order of
		// the lines matters.
		assertEquals("user9", StandardUnityPlayerActivity.getSystemProperty("partner:sessionid", null));
		assertEquals("tok456", StandardUnityPlayerActivity.getSystemProperty("partner:extrainfo", null));
		assertTrue(Game.sentEvent(30001));
		// 30001 is recorded without 30002, so a good login does not also report a failure.
		assertFalse(Game.sentEvent(30002));
		LoginSuccessDialog banner = (LoginSuccessDialog) shown(LoginSuccessDialog.class);
		assertEquals("pip123, 欢迎回来", ((TextView) banner.findViewById(id(game, "textInfo"))).getText().toString());
		// For this account the upgrade button is hidden; for the guest_77 account in the next test
		// it shows.
		assertEquals(View.GONE, banner.findViewById(id(game, "btnUpdateUser")).getVisibility());
		assertTrue(shown(MenuBarDialog.class).isShowing());

		// The account is saved: the next login signs in with it.
		PipWebviewActivity again = openPage(game, "partner:login", 5);
		assertEquals("pip123", again.getIntent().getStringExtra("userid"));
		assertEquals("tok456", again.getIntent().getStringExtra("token"));
		assertTrue(shadowOf(again.webView1).getLastLoadedUrl().endsWith("&username=pip123&password=tok456"));
		// Leaving the page with a session tells the game nothing.
		Game.sent.clear();
		back(again);
		assertFalse(Game.sentEvent(30002));
	}

	@Test
	public void guestBannerOpensTheUpgradePageAndDismissesItself() throws Exception {
		GameActivity game = Game.start();
		callback(openPage(game, "partner:login", 0), "pipcb:logininfo:" + lines("guest_77\ntok\nuser"));
		LoginSuccessDialog banner = (LoginSuccessDialog) shown(LoginSuccessDialog.class);
		Button upgrade = banner.findViewById(id(game, "btnUpdateUser"));
		assertEquals(View.VISIBLE, upgrade.getVisibility());
		assertEquals("升级账号", upgrade.getText().toString());

		// The upgrade page opens with op 2; the token from the callback becomes oldpassword and
		// the session id becomes token.
		upgrade.performClick();
		PipWebviewActivity page = startedPage(game, 2);
		assertEquals("https://agg.portal.example/#!/upgrade/?oldpassword=tok&token=user", shadowOf(page.webView1).getLastLoadedUrl());
		// The page's address is logged without the token.
		assertTrue(ShadowLog.getLogsForTag("scryer").stream().anyMatch(log -> log.msg.equals("https://agg.portal.example/#!/upgrade/")));
		assertFalse(ShadowLog.getLogsForTag("scryer").stream().anyMatch(log -> log.msg.contains("oldpassword")));

		// The real sleep plus an immediate waitFor show that the banner survives three seconds;
		// the final waitFor then expects it to close by itself.
		Thread.sleep(3000);
		Game.waitFor(() -> true);
		assertTrue(banner.isShowing());
		Game.waitFor(() -> !banner.isShowing());
	}

	@Test
	public void switchAndPasswordChangeCallbacks() throws Exception {
		GameActivity game = Game.start();
		// A switch callback signs the old account out and the new one in, with uid pip2.
		callback(openPage(game, "partner:login", 0), "pipcb:switch:" + lines("pip2\ntok2\nuser2"));
		int logout = Game.sent.indexOf("ScryerEventReceiver partnerEvent 30021");
		// indexOf gives -1 for a missing entry, so 30021 must be present and queued before 30001,
		// and a missing 30001 fails the comparison.
		assertTrue(logout >= 0 && logout < Game.sent.indexOf("ScryerEventReceiver partnerEvent 30001"));
		assertEquals("pip2", StandardUnityPlayerActivity.getSystemProperty("partner:uid", null));

		Game.sent.clear();
		// A password-change callback sends no events but replaces the stored token, which shows up
		// as tok3 on the next opened page.
		callback(openPage(game, "partner:login", 5), "pipcb:pwd_changed:" + lines("pip2\ntok3\nuser2"));
		assertTrue(Game.sent.isEmpty());
		assertEquals("tok3", openPage(game, "partner:login", 5).getIntent().getStringExtra("token"));
	}

	@Test
	public void linksToOtherSitesOpenInTheBrowser() {
		GameActivity game = Game.start();
		PipWebviewActivity page = openPage(game, "partner:login", 0);
		// URLs on the portal host load inside the WebView.
		callback(page, "https://agg.portal.example/#!/help");
		assertEquals("https://agg.portal.example/#!/help", shadowOf(page.webView1).getLastLoadedUrl());

		// Any other host leaves the WebView on its last URL and starts an ACTION_VIEW intent for
		// the browser instead.
		callback(page, "http://ads.example/win");
		assertEquals("https://agg.portal.example/#!/help", shadowOf(page.webView1).getLastLoadedUrl());
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://ads.example/win", browser.getDataString());
	}

	@Test
	public void theDialogFormLoadsThePageItWasMadeFor() {
		GameActivity game = Game.start();
		// Built directly with op 5, the page's shared config and a uid and token, the dialog loads
		// the same sign-in URL that the activity would load.
		PipWebviewDialog dialog = new PipWebviewDialog(game, 5, PipWebviewActivity.config, "pip1", "tok1") {};
		dialog.show();
		String url = shadowOf((WebView) dialog.findViewById(id(game, "webView1"))).getLastLoadedUrl();
		assertTrue(url, url.startsWith(SIGN_IN) && url.endsWith("&username=pip1&password=tok1"));
	}

	@Test
	public void leavingThePageWithoutASessionFailsTheLogin() {
		GameActivity game = Game.start();
		PipWebviewActivity page = openPage(game, "partner:login", 0);
		// With no session, leaving the page records 30002.
		back(page);
		assertTrue(Game.sentEvent(30002));

		Game.sent.clear();
		page = openPage(game, "partner:login", 0);
		((JavaScriptInterface) shadowOf(page.webView1).getJavascriptInterface("PipSDKFunction")).closeWindow();
		assertTrue(page.isFinishing());
		assertTrue(Game.sentEvent(30002));
	}

	@Test
	public void roleInfoSetsPnAndQuitNeedsTwoPresses() throws Exception {
		GameActivity game = Game.start();
		// Before any login, quit answers true and shows no toast.
		assertEquals("true", command("partner:quit", ""));
		assertNull(ShadowToast.getLatestToast());

		// The role uid a_b_123 supplies the pn value: its trailing 123 appears as pn=123 in the
		// user-info URL below.
		command("partner:submitRoleInfo", "a_b_123\nsid\ninfo\n1\nS1\n9\n0\n0\nx");
		callback(openPage(game, "partner:login", 0), "pipcb:logininfo:" + lines("pip1\ntok\nuser1"));
		MenuBarDialog bar = (MenuBarDialog) shown(MenuBarDialog.class);
		// Tapping the bar opens the user-info page with op 1, using the session id user1 as token.
		tap(bar);
		assertEquals("https://agg.portal.example/#!/user_info?g=sg2i&token=user1&pn=123",
				shadowOf(startedPage(game, 1).webView1).getLastLoadedUrl());

		// After login, the first quit only shows a toast and the second one records 30021.
		command("partner:quit", "");
		assertEquals("再按一次返回键退出登录", ShadowToast.getTextOfLatestToast());
		assertFalse(Game.sentEvent(30021));
		command("partner:quit", "");
		assertTrue(Game.sentEvent(30021));

		Game.sent.clear();
		// After onRoleLogout, even two quits record no 30021.
		command("partner:onRoleLogout", "a_b_123\nsid\ninfo\n1\nS1\n9\n0\n0\nx");
		command("partner:quit", "");
		command("partner:quit", "");
		assertFalse(Game.sentEvent(30021));
	}

	@Test
	public void pageJavaScriptDialogs() {
		GameActivity game = Game.start();
		PipWebviewActivity page = openPage(game, "partner:login", 0);
		WebView view = page.webView1;
		boolean[] done = new boolean[1];
		// Every JsResult below shares this receiver, so done turns true once any of them answers.
		JsResult.ResultReceiver receiver = result -> done[0] = true;

		JsResult alert = new JsResult(receiver);
		// onJsAlert returns true, meaning the app shows the alert itself; the message appears in
		// an AlertDialog and the result is confirmed.
		assertTrue(shadowOf(view).getWebChromeClient().onJsAlert(view, "", "Saved", alert));
		assertEquals("Saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(alert.getResult());

		JsResult confirm = new JsResult(receiver);
		shadowOf(view).getWebChromeClient().onJsConfirm(view, "", "Sure?", confirm);
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(confirm.getResult());
		JsResult cancel = new JsResult(receiver);
		shadowOf(view).getWebChromeClient().onJsConfirm(view, "", "Sure?", cancel);
		// The neutral button answers the confirm as cancelled, so getResult is false.
		click(DialogInterface.BUTTON_NEUTRAL);
		assertFalse(cancel.getResult());

		JsPromptResult prompt = new JsPromptResult(receiver);
		shadowOf(view).getWebChromeClient().onJsPrompt(view, "", "Name?", "none", prompt);
		// The prompt's dialog view is an EditText filled with the page's default value.
		EditText input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("none", input.getText().toString());
		input.setText("Guan Yu");
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Guan Yu", prompt.getStringResult());
		// A prompt cancelled by a tap outside it still answers the page.
		JsPromptResult dropped = new JsPromptResult(receiver);
		shadowOf(view).getWebChromeClient().onJsPrompt(view, "", "Name?", "", dropped);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		Game.waitFor(() -> shadowOf(dropped).wasCancelled());

		((JavaScriptInterface) shadowOf(view).getJavascriptInterface("PipSDKFunction")).alert("From page");
		assertEquals("From page", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(done[0]);
	}

	static String command(String command, String args) {
		return StandardUnityPlayerActivity.handlerCommand(command, args);
	}

	static String lines(String text) {
		// NO_WRAP keeps line breaks out of the encoded text, so it stays one piece inside a
		// callback URL.
		return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
	}

	static int id(GameActivity game, String name) {
		// Resolves the view id by name at run time; getIdentifier gives 0 when no such id exists.
		return game.getResources().getIdentifier(name, "id", game.getPackageName());
	}

	/** Runs the Unity command, then the page that it opened, as Android would. */
	static PipWebviewActivity openPage(GameActivity game, String command, int op) {
		command(command, "");
		return startedPage(game, op);
	}

	static PipWebviewActivity startedPage(GameActivity game, int op) {
		// Takes the next started intent off the queue, so each call uses up one start; op defaults
		// to -1, so an intent without op fails the check.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(PipWebviewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(op, intent.getIntExtra("op", -1));
		return Robolectric.buildActivity(PipWebviewActivity.class, intent).setup().get();
	}

	/** Plays the sign-in page, which calls back with this URL. */
	static void callback(PipWebviewActivity page, String url) {
		// Calls the String overload of shouldOverrideUrlLoading directly, as a page redirect
		// would.
		shadowOf(page.webView1).getWebViewClient().shouldOverrideUrlLoading(page.webView1, url);
	}

	/**
	 * The back key: Android answers it with finishAfterTransition, which calls finish (Robolectric's
	 * onBackPressed finishes without calling the page's own finish).
	 */
	static void back(PipWebviewActivity page) {
		page.finishAfterTransition();
		assertTrue(page.isFinishing());
	}

	static Dialog shown(Class<? extends Dialog> type) {
		// A one-element array lets the lambda keep the dialog it found; when several showing
		// dialogs match, the last one in the list wins.
		Dialog[] found = new Dialog[1];
		// Polls until a showing dialog of the given type exists.
		Game.waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (type.isInstance(dialog) && dialog.isShowing()) {
					found[0] = dialog;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	static void tap(MenuBarDialog bar) {
		Game.drag(bar.findViewById(id((GameActivity) bar.getOwnerActivity(), "btnBar")), 20, 20, 20, 20);
	}

	static void click(int button) {
		// Acts on the most recent AlertDialog, so it must follow the call that opened the intended
		// dialog; it then waits for that dialog to close.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		Game.waitFor(() -> !dialog.isShowing());
	}
}
