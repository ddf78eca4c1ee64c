package com.tordetix.ui;

/**
 * 游戏内回传所需的回调接口
 */
public interface CallbackDataListener {
	/**
	 * 处理需向游戏内回传的 localreq 字符串
	 * @param dat
	 */
	public void handleCallbackData(String dat);
}
