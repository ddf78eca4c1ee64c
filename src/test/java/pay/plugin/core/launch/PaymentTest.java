/*
 * Tests the UnionPay and WeChat charge commands under Robolectric. A command goes through
 * StandardUnityPlayerActivity.handlerCommand, the game starts a pay screen for a result, and
 * answer runs that screen and hands its result back. The test then checks which partner event Game
 * recorded. Some results go straight into ScryerApplication.instance.onActivityResult to pin down
 * the mapping from result to event. PayStarter refusals appear as toasts or, with no main
 * activity, as an error property and an event.
 */
package pay.plugin.core.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Base64;

import com.bramelio.plugin.inner_plugin.wechat_plugin.activity.WeChatNotifyActivity;
import com.tordetix.sanguo2.GameActivity;
import com.tordetix.scryer.Game;
import com.tordetix.scryer.Platform;
import com.tordetix.scryer.ScryerApplication;
import com.tordetix.scryer.StandardUnityPlayerActivity;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import pay.plugin.core.check.PayEnvironment;
import pay.plugin.core.check.task.model.PayResponse;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	@Test
	public void unionPayChargeAnswersTheGame() {
		GameActivity game = Game.start();
		assertEquals("true", command("upmp:support", ""));
		assertEquals("false", command("upmp:refund", ""));
		// The charge argument becomes the orderInfo extra of a screen started for request code 10.
		assertEquals("true", command("upmp:charge", "201612160001"));

		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(10, started.requestCode);
		assertEquals("201612160001", started.intent.getStringExtra("orderInfo"));
		// The pay screen answers "cancel", which records 30013.
		answer(game, started.intent, PayActivity.class);
		assertTrue(Game.sentEvent(30013));
	}

	@Test
	public void unionPayResultsMapToEvents() {
		Game.start();
		StandardUnityPlayerActivity.setSystemProperty("partner:errormessage", "old");
		// A fail result records 30012 and sets partner:errormessage to an empty string, clearing
		// the earlier value.
		ScryerApplication.instance.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail"));
		assertEquals("", StandardUnityPlayerActivity.getSystemProperty("partner:errormessage", null));
		assertTrue(Game.sentEvent(30012));
		// SUCCESS in capitals still maps to 30011.
		ScryerApplication.instance.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "SUCCESS"));
		assertTrue(Game.sentEvent(30011));

		Game.sent.clear();
		// An unknown result string, a cancelled result without data and a result for another
		// request code all record nothing.
		ScryerApplication.instance.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "pending"));
		ScryerApplication.instance.onActivityResult(10, Activity.RESULT_CANCELED, null);
		ScryerApplication.instance.onActivityResult(11, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
		assertTrue(Game.sent.isEmpty());
	}

	@Test
	public void weChatChargeRunsThroughTheNotifyScreen() {
		GameActivity game = Game.start();
		assertEquals("true", command("wepay:support", ""));
		// Orders are passed as Base64 of "key=value&..." text.
		assertEquals("true", command("wepay:charge", order("appId=wx1&mhtOrderNo=M42&payChannelType=13&payVoucher=V9")));

		// A progress dialog shows while the order is checked in the background and is closed once
		// the notify screen starts.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// The start happens after background work, so the test polls for it instead of reading it
		// at once.
		Game.waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
		assertFalse(progress.isShowing());
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		// The WeChat screen uses request code 0, and the order's fields are copied over as extras.
		assertEquals(0, started.requestCode);
		assertEquals(WeChatNotifyActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("wx1", started.intent.getStringExtra("appId"));
		assertEquals("M42", started.intent.getStringExtra("mhtOrderNo"));
		assertEquals("V9", started.intent.getStringExtra("payVoucher"));

		// The notify screen answers respCode "02", which records 30013.
		answer(game, started.intent, WeChatNotifyActivity.class);
		assertTrue(Game.sentEvent(30013));

		// A paid answer, as only a test can give it.
		ScryerApplication.instance.onActivityResult(0, 1, new Intent().putExtra("respCode", "00"));
		assertTrue(Game.sentEvent(30011));
	}

	@Test
	public void refusedOrdersAndOtherChannels() {
		GameActivity game = Game.start();
		// Channel type 12 is refused: the progress dialog closes and no screen starts.
		command("wepay:charge", order("mhtOrderNo=M43&payChannelType=12"));
		Game.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(game).getNextStartedActivityForResult());

		PayResponse refused = new PayResponse();
		refused.statusCode = "02";
		refused.errorCode = "E17";
		refused.respMsg = "订单已过期";
		// A refusal with statusCode "02" passed straight to the launcher still opens the notify
		// screen and carries errorCode to it.
		new WeChatPayLauncher().onPresenterEvent(refused);
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals("E17", started.intent.getStringExtra("errorCode"));
		answer(game, started.intent, WeChatNotifyActivity.class);
		// The notify screen's respMsg becomes partner:errormessage, and 30012 is recorded.
		assertEquals("订单已过期", StandardUnityPlayerActivity.getSystemProperty("partner:errormessage", null));
		assertTrue(Game.sentEvent(30012));
	}

	@Test
	public void payStarterRefusesWithAToast() throws Exception {
		GameActivity game = Game.start();
		command("wepay:charge", "");
		assertEquals("传入参数不能为空", ShadowToast.getTextOfLatestToast());

		// A thread named GLThread 12 is enough for PayStarter to refuse with the main-thread
		// toast; the finally block restores the name for the rest of the test.
		Thread.currentThread().setName("GLThread 12");
		try {
			PayStarter.startPay(game, "mhtOrderNo=M44");
		} finally {
			Thread.currentThread().setName("main");
		}
		assertEquals("请在主线程中调用", ShadowToast.getTextOfLatestToast());

		// INTERNET listed twice cannot stand in for the missing ACCESS_WIFI_STATE.
		PackageInfo info = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
		info.requestedPermissions = new String[] {"android.permission.INTERNET", "android.permission.internet",
				"android.permission.ACCESS_NETWORK_STATE", "android.permission.CHANGE_NETWORK_STATE",
				"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};
		// The permission check compares exact strings, so a lower-case INTERNET does not count.
		assertFalse(PayEnvironment.hasRequiredPermissions(game));
		command("wepay:charge", order("mhtOrderNo=M45&payChannelType=13"));
		assertEquals("缺少权限", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		// Three toasts so far: empty input, wrong thread and missing permission.
		assertEquals(3, ShadowToast.shownToastCount());

		// Without an activity there is no toast: the game hears of a failed payment.
		Platform.mainActivity = null;
		command("wepay:charge", order("mhtOrderNo=M46&payChannelType=13"));
		// The refusal is stored as the exception's toString, and 30012 is recorded.
		assertEquals("java.lang.IllegalArgumentException: 传入参数不能为空", StandardUnityPlayerActivity.getSystemProperty("partner:errormessage", null));
		assertTrue(Game.sentEvent(30012));
	}

	@Test
	public void supportedChannels() {
		HashMap<String, String> params = new HashMap<String, String>();
		// A map without payChannelType counts as supported; type 13 is accepted and type 12 is
		// not.
		assertTrue(PayEnvironment.isSupportedChannel(params));
		params.put("payChannelType", "13");
		assertTrue(PayEnvironment.isSupportedChannel(params));
		params.put("payChannelType", "12");
		assertFalse(PayEnvironment.isSupportedChannel(params));
	}

	static String command(String command, String args) {
		return StandardUnityPlayerActivity.handlerCommand(command, args);
	}

	static String order(String order) {
		// NO_WRAP gives single-line Base64, which is the form the wepay:charge command reads.
		return Base64.encodeToString(order.getBytes(), Base64.NO_WRAP);
	}

	/** Runs the screen the game started for a result and hands its answer back, as Android would. */
	static void answer(GameActivity game, Intent intent, Class<? extends Activity> screen) {
		Activity shown = Robolectric.buildActivity(screen, intent).setup().get();
		// The screen must finish inside onCreate; receiveResult then matches the intent to the
		// game's pending request and delivers the screen's result code and data.
		assertTrue(shown.isFinishing());
		shadowOf(game).receiveResult(intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
	}
}
