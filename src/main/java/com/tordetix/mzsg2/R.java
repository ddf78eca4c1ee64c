package com.tordetix.mzsg2;

public final class R {

	private R() {}

	public static final class dimen {
		private dimen() {}

		public static final int pip_icon_width = 0x7f010000;

		public static final int pip_login_window_height = 0x7f010001;

		public static final int pip_login_window_height_margin = 0x7f010002;

		public static final int pip_login_window_width = 0x7f010003;

		public static final int pip_login_window_width_margin = 0x7f010004;

		public static final int pip_red_icon_margin = 0x7f010005;

		public static final int pip_small_icon_width = 0x7f010006;
	}

	public static final class drawable {
		private drawable() {}

		public static final int dlgbgcolor = 0x7f020000;

		public static final int ic_launcher = 0x7f020001;

		public static final int pip_button_main = 0x7f020002;

		public static final int pip_button_main2 = 0x7f020003;

		public static final int pip_cornners_bg = 0x7f020004;

		public static final int pip_upgrade = 0x7f020005;

		public static final int pip_usercenter = 0x7f020006;

		public static final int pip_usercenter_scale = 0x7f020007;

		public static final int txtbgcolor = 0x7f020008;
	}

	public static final class id {
		private id() {}

		public static final int btnBar = 0x7f030000;

		public static final int btnBarSmallBg = 0x7f030001;

		public static final int btnUpdateUser = 0x7f030002;

		public static final int containerLayout = 0x7f030003;

		public static final int editText1 = 0x7f030004;

		public static final int editText2 = 0x7f030005;

		public static final int editText3 = 0x7f030006;

		public static final int menuBar = 0x7f030007;

		public static final int textInfo = 0x7f030008;

		public static final int textView1 = 0x7f030009;

		public static final int textView2 = 0x7f03000a;

		public static final int webView1 = 0x7f03000b;

		public static final int webViewContainer = 0x7f03000c;

		public static final int webview_page_layout = 0x7f03000d;
	}

	public static final class layout {
		private layout() {}

		public static final int pip_login_success = 0x7f040000;

		public static final int pip_menubar = 0x7f040001;

		public static final int pip_menubar2 = 0x7f040002;

		public static final int pip_webview = 0x7f040003;

		public static final int pip_webview2 = 0x7f040004;
	}

	public static final class string {
		private string() {}

		public static final int pip_login_success_btn_text = 0x7f050000;

		public static final int pip_login_success_welcome = 0x7f050001;

		public static final int pip_menubar_hide = 0x7f050002;

		public static final int pip_menubar_show = 0x7f050003;

		public static final int scryer_name = 0x7f050004;
	}

	public static final class style {
		private style() {}

		public static final int pip_button = 0x7f060000;

		public static final int pip_button_text = 0x7f060001;

		public static final int pip_dialog_fullscreen = 0x7f060002;
	}
}
