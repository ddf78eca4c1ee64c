/*
 * Sleeps in INTERVAL_MS steps while the dialog's running flag is set, and dismisses the dialog
 * once elapsed time reaches TIMEOUT_MS; that dismissal clears the flag and ends the loop.
 */
package com.tordetix.ui;

/**
 * 登录提示的自动关闭计时线程
 */
class AutoDismissThread extends Thread {

	final LoginSuccessDialog dialog;
	int elapsedMs = 0;
	
	AutoDismissThread(LoginSuccessDialog ref) {
		super();
		this.dialog = ref;
	}

	public void run() {
		super.run();
		while(dialog.running) {
			try {
				Thread.sleep(LoginSuccessDialog.INTERVAL_MS);
				elapsedMs += LoginSuccessDialog.INTERVAL_MS;
				if (elapsedMs < LoginSuccessDialog.TIMEOUT_MS)
					continue;

				// 计时结束，关闭对话框
				dialog.dismiss();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void start() {
		elapsedMs = 0;
		super.start();
	}
}
