/*
 * Starts a payment by running the security scan, showing a progress dialog and running a
 * PaymentTask on the merchant's parameters with fixed function and device fields appended.
 * PaymentTask reports back through onPresenterEvent() via the DialogPayCallback, which closes the
 * dialog and opens WeChatNotifyActivity with either error details or the payment voucher. The
 * activity and dialog are kept in static fields, so a second start replaces the first one's
 * references.
 */
package pay.plugin.core.launch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import pay.plugin.core.config.PayParams;
import pay.plugin.core.check.task.PaymentTask;
import pay.plugin.core.check.task.model.PayResponse;
import pay.plugin.core.security.scan.SecurityChecker;
import pay.plugin.core.callback.DialogPayCallback;
import pay.plugin.core.callback.PayCallback;

import com.bramelio.plugin.Presenter.callback.PresenterCallback;
import com.bramelio.plugin.inner_plugin.wechat_plugin.activity.WeChatNotifyActivity;

import java.util.HashMap;

public final class WeChatPayLauncher implements PresenterCallback {

	private static Activity activity;
	private static ProgressDialog progressDialog;

	public static void start(Activity act, String params) {
		SecurityChecker securityChecker = SecurityChecker.getInstance();
		securityChecker.init(act.getApplicationContext());
		securityChecker.scan();
		// Stored statically so that the callback onPresenterEvent() can reach it later, which means
		// start must run before onPresenterEvent().
		activity = act;
		// 3 is the dialog theme
		progressDialog = new ProgressDialog(activity, 3);
		progressDialog.setMessage("支付安全环境扫描");
		progressDialog.show();
		// Besides storing the context, this resets InitState.initialized.
		PayParams.init(activity.getApplicationContext());
		PayCallback callback = new DialogPayCallback(new WeChatPayLauncher(),
				progressDialog);
		// Appends fixed fields, so "a=1" becomes "a=1&funcode=B001&deviceType=01".
		String payParams = (new StringBuffer()).append(params)
				.append("&funcode=").append("B001").append("&deviceType=")
				.append("01").toString();
		PaymentTask paymentTask = new PaymentTask(callback, 1, callback.handler);
		paymentTask.execute(new String[] { payParams });
	}

	@Override
	public final void onPresenterEvent(PayResponse response) {
		progressDialog.dismiss();
		String statusCode = response.statusCode;
		// Status "01" or "02" sends errorCode and respMsg to the notify screen, and any other
		// status is handled as a successful order.
		if (statusCode.equals("01") || statusCode.equals("02")) {
			String errorCode = response.errorCode;
			String respMsg = response.respMsg;
			Intent intent = new Intent(activity, WeChatNotifyActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("errorCode", errorCode);
			bundle.putString("respMsg", respMsg);
			intent.putExtras(bundle);
			activity.startActivityForResult(intent, 0);
		} else {
			HashMap result = response.result;
			String payChannelType = (String) result.get("payChannelType");
			String mhtOrderNo = (String) result.get("mhtOrderNo");
			String appId = (String) result.get("appId");
			String payVoucher = (String) result.get("payVoucher");
			// Only channel "13" opens the notify screen with the voucher; for any other channel
			// the response ends once the dialog has closed.
			if (payChannelType.equals("13")) {
				Activity activity1 = activity;
				Intent intent1 = new Intent(activity1, WeChatNotifyActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putString("appId", appId);
				bundle1.putString("mhtOrderNo", mhtOrderNo);
				bundle1.putString("payVoucher", payVoucher);
				intent1.putExtras(bundle1);
				activity1.startActivityForResult(intent1, 0);
			}
		}
	}
}
