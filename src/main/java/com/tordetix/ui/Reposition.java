/*
 * Delayed task holding the position from when it was scheduled; when run, the host tucks the
 * toggle only if it has not moved since.
 */
package com.tordetix.ui;

import android.graphics.Point;

/**
 * 定时任务：若小开关仍停在记录的位置，则吸附到边缘。
 */
class Reposition implements Runnable {
	final MenuBarDialog host;

	protected Point position;

	public Reposition(MenuBarDialog host, int x, int y) {
		this.host = host;
		this.position = new Point(x, y);
	}
	public void run() {
		host.snapIfAtPosition(this.position);
	}
}
