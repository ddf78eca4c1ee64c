package com.tordetix.sanguo2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.tordetix.scryer.StandardUnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The start (README): launches GameActivity under Robolectric as Android would, on a main thread
 * named "main", then plays the Unity side. Each line of standard input is a command, a space and
 * its argument ("\n" typed for the argument's line breaks), handed to
 * StandardUnityPlayerActivity.handlerCommand; each answer is printed. It also plays Android and the
 * network: a screen the game opens is run, and its result handed back; a line "page URL" hands
 * URL to the open PiP page's WebViewClient, as the sign-in page would. End of input ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	private Activity page;

	@Test
	public void play() throws Exception {
		Thread.currentThread().setName("main");
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			int space = line.indexOf(' ');
			String command = space < 0 ? line : line.substring(0, space);
			String argument = space < 0 ? "" : line.substring(space + 1).replace("\\n", "\n");
			if (command.equals("page") && page != null) {
				WebView view = page.findViewById(page.getResources().getIdentifier("webView1", "id", page.getPackageName()));
				shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, argument);
			} else {
				System.out.println("> " + StandardUnityPlayerActivity.handlerCommand(command, argument));
			}
			for (int i = 0; i < 50; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			runStartedScreens(game);
		}
	}

	private void runStartedScreens(GameActivity game) throws Exception {
		ShadowActivity shadow = shadowOf(game);
		for (Intent intent; (intent = shadow.getNextStartedActivity()) != null; ) {
			ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
			boolean wantsResult = forResult != null && forResult.intent == intent;
			if (wantsResult) {
				shadow.getNextStartedActivityForResult();
			}
			if (intent.getComponent() == null) {
				System.out.println("outside app " + intent);
				continue;
			}
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity screen = Robolectric.buildActivity(type, intent).setup().get();
			System.out.println("screen " + type.getSimpleName() + " " + intent.getExtras());
			if (wantsResult && screen.isFinishing()) {
				shadow.receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
			} else {
				page = screen;
			}
		}
	}
}
