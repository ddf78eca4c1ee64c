/*
 * Pairs a function id and label with the Button that MenuBarDialog creates for it; button stays
 * null until setButton is called.
 */
package com.tordetix.ui;

import android.widget.Button;

/**
 * 主界面上的功能按钮
 */
public class MenuItem { 

	/**
	 * 功能按钮id
	 */
	int menuId;

	/**
	 * 功能按钮显示名
	 */
	String label;

	/**
	 * 显示出来的按钮
	 */
	Button button;

	public MenuItem(int id, String label) {
		this.menuId = id;
		this.label = label;
	}
	
	public void setButton(Button button) {
		this.button = button;
	}
}
