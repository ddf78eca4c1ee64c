/*
 * Unity's entry to the in-game web dialogs. The open dialogs are kept by name; the dialogs are made
 * and closed on the UI thread through Platform.invoke, on the game's main activity.
 */
package com.ixnetec.webview;

import com.tordetix.scryer.Platform;

import java.util.HashMap;
import java.util.Map;

public class WebViewPlugin {

	protected static Map<String, WebViewDialog> dialogs = new HashMap<String, WebViewDialog>();

	/**
	 * Shows the dialog of this name, made on first use, and loads url in it.
	 */
	public static void open(final String name, final String url) {
		Platform.invoke(new Runnable() {
			@Override
			public void run() {
				WebViewDialog dialog = dialogs.get(name);
				if (dialog == null) {
					dialog = new WebViewDialog(Platform.mainActivity, name);
					dialogs.put(name, dialog);
					dialog.show();
				}
				dialog.loadURL(url);
			}
		});
	}

	public static void close(final String name) {
		Platform.invoke(new Runnable() {
			@Override
			public void run() {
				WebViewDialog dialog = dialogs.get(name);
				if (dialog != null) {
					dialog.close();
				}
			}
		});
	}

	/**
	 * Called by WebViewDialog.close, so a closed dialog is no longer found by its name.
	 */
	public static void removeDialog(String name) {
		dialogs.remove(name);
	}
}
