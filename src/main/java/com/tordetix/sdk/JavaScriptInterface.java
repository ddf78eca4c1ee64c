/*
 * Object handed to page JavaScript, bound either to a dialog or to an activity. alert shows a
 * native alert in the dialog's context, or the activity's, and closeWindow dismisses the dialog
 * and finishes the activity, whichever is present. Only alert and closeWindow carry the
 * @JavascriptInterface annotation.
 */
package com.tordetix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tordetix.ui.UrlBuilder;

public class JavaScriptInterface {
	Dialog dlg;
	Activity activity;
	public JavaScriptInterface(Activity act) {
		activity = act;
	}
	public JavaScriptInterface(Dialog d) {
    	dlg = d;
    }
	
	@JavascriptInterface
    public void alert(String s) {
		Log.i(UrlBuilder.TAG, "alert from JS");
    	AlertDialog.Builder alertDlg = new AlertDialog.Builder(dlg != null ? dlg.getContext() : activity);
		alertDlg.setMessage(s).setPositiveButton("确定", null);
		// The dialog cannot be cancelled by back or outside touch, so key handling is left to
		// AlertKeyListener.
		alertDlg.setOnKeyListener(new AlertKeyListener(this));
		alertDlg.setCancelable(false);
	    alertDlg.create().show();
    }
	@JavascriptInterface
    public void closeWindow() {
		Log.i(UrlBuilder.TAG, "close Window from JS");
		if (dlg != null) {
			dlg.dismiss();
		}
		if (activity != null) {
			activity.finish();
		}
    }
	
	//拨打电话
	public void telTo(String phone){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		// ACTION_CALL dials the number directly; the intent is only started when a dialog is
		// bound, so an activity-bound instance does nothing.
		intent.setData(Uri.parse("tel:" + phone));
		if (dlg != null) {
			dlg.getContext().startActivity(intent);
		}
	}
}
