/*
 * Static registry of menu items keyed by id; the first registration of an id wins and later ones
 * are ignored.
 */
package com.tordetix.ui;

import android.util.SparseArray;

/**
 * 游戏可用功能清单
 */
public class MenuItemRegistry { 

	static SparseArray<MenuItem> items = new SparseArray<MenuItem>(3);

	public static void register(int id, String label) {
		MenuItem item = new MenuItem(id, label);
		if (items.get(id) == null) { 
			items.put(id, item);
		}
	}
}
