/*
 * Floating, non-modal toolbar whose toggle button can be dragged, snaps to the nearest screen
 * edge, and tucks partly off screen after 5 s without moving. Items come from MenuItemRegistry in
 * onCreate. With none the toggle is hidden, with one a tap on the toggle opens that item, and with
 * more they become buttons that the toggle shows or hides. onTouch handles drags and taps,
 * snapToEdge places the window and schedules a Reposition, and snapIfAtPosition performs the tuck
 * when that task finds the window unmoved.
 */
package com.tordetix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.tordetix.sdk.IxneTecConfig;

/**
 * 主界面
 */
public class MenuBarDialog extends Dialog
implements View.OnClickListener, View.OnTouchListener {

	/**
	 * 显示功能按钮的列表
	 */
	static SparseArray<MenuItem> menuItems = new SparseArray<MenuItem>(3);

	PipWebviewDialog webviewDialog = null;

	/**
	 * 点击小开关后，主界面功能按钮是否展开
	 */
	private boolean expanded = false;

	private Context context;

	private IxneTecConfig config;

	private int theme;

	private WindowManager.LayoutParams layoutParams = null;

	private int itemCount = 0;

	/**
	 * Generated button ids start at 101 and rise by one per button; onClick maps them back through
	 * menuItems.
	 */
	private int nextId = 101;

	private ViewGroup rootView;

	private LayoutInflater layoutInflater;

	/**
	 * Position written by savePosition: the restored position in onCreate, then the edge position
	 * recorded just before each tuck.
	 */
	private Point savedPosition;

	private Point screenSize;

	ImageButton toggleButton;

	private Drawable background;

	private CallbackDataListener callback;

	private Handler handler = new Handler();
	
	// 屏幕绝对位置
	private float rawX;

	private float rawY;

	// 按下事件在界面上的相对位置，用于拖动手势
	private float downOffsetX;

	private float downOffsetY;

	// 按下后的原始坐标值，用于判断滑动手势还是点击
	private float downRawY;
	
	private float downRawX;

	/**
	 * True while the toggle is tucked partly off screen; while it is set, move events do not drag
	 * and the next tap only brings the toggle back.
	 */
	private boolean tucked;

	private int showLabelRes;

	private int hideLabelRes;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param theme
	 * @param config
	 */
	public MenuBarDialog(Context context, int theme,
			IxneTecConfig config, CallbackDataListener callback) {
		super(context, theme);
		setOwnerActivity((Activity) context);
		this.context = context;
		this.config = config;
		this.theme = theme;
		this.callback = callback;
		this.savedPosition = new Point();
		this.screenSize = new Point();
	}

	private Button addMenuItemButton(ViewGroup parent, MenuItem item) {
		final Button button = new Button(parent.getContext());
		button.setId(nextId++);
		button.setText(item.label);
		button.setTextAppearance(parent.getContext(), android.R.attr.buttonStyleSmall);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		button.setLayoutParams(params);
		button.setOnClickListener(this);
		parent.addView(button);
		return button;
	}

	/**
	 * 小开关在界面上停留5s后，自动向最近的边缘吸附
	 * 
	 * @param tuckRatio
	 */
	private void snapToEdge(float tuckRatio) {
		// Clamps the window into the screen, then picks the bottom edge if the unclamped y lies in
		// the bottom fifth, otherwise the left or right edge by which half x falls in, and shifts
		// the content by ratio times the view size toward that edge. On a 1080x1920 screen with a
		// 100x100 view, y=1700 is at least 1536, so y becomes 1820 and ratio 0.7 moves the content
		// down 70 px; at y=800, x=600 is past 540, so x becomes 980 and the content moves right 70
		// px.
		int translationX = 0;
		int translationY = 0;
		int viewWidth = rootView.getWidth();
		int viewHeight = rootView.getHeight();

		// 把view被拖至屏幕外的部分移回
		int x = layoutParams.x, y = layoutParams.y;
		if (x < 0) {
			x = 0;
		}
		else if (x > screenSize.x - viewWidth) {
			x = screenSize.x - viewWidth;
		}
		if (y < 0) {
			y = 0;
		}
		else if (y > screenSize.y - viewHeight) {
			y = screenSize.y - viewHeight;
		}

		// 如果是被拖动到了底边
		if (layoutParams.y >= (screenSize.y - screenSize.y / 5)) {
			layoutParams.x = x;
			layoutParams.y = screenSize.y - viewHeight;
			translationY = (int) (viewHeight * tuckRatio);
		}
		// 如果是被拖动到左边或者右边
		else {
			int screenMidX = screenSize.x / 2;
			layoutParams.y = y;
			// 如果处于左半屏
			if (layoutParams.x <= screenMidX) {
				layoutParams.x = 0;
				translationX = -(int) (viewWidth * tuckRatio);
			}
			// 如果处于右半屏
			else {
				layoutParams.x = screenSize.x - viewWidth;
				translationX = (int) (viewWidth * tuckRatio);
			}
		}

		rootView.setX(translationX);
		rootView.setY(translationY);
		getWindow().setAttributes(layoutParams);

		// Only a full reveal (ratio 0) schedules the next tuck check, 5 s later and with the new
		// position; the tuck itself (0.7) schedules nothing.
		if (tuckRatio == 0) {
			handler.postDelayed(new Reposition(this, layoutParams.x,
					layoutParams.y), 5000);
		}
	}

	/**
	 * Called by Reposition; tucks only when no tuck is active and the window still sits where the
	 * task recorded it, so any move of the window since scheduling cancels that tuck.
	 */
	protected void snapIfAtPosition(Point position) {
		if (position == null) {
			return;
		}
		// 如果现在不在拖动中，且现在的位置和要检测是否在的位置相同
		if (!tucked && layoutParams.x == position.x
				&& layoutParams.y == position.y) {
			savedPosition.x = layoutParams.x;
			savedPosition.y = layoutParams.y;
			snapToEdge(0.7f);
			tucked = true;
		}
	}

	/**
	 * Passes the item's id under key "op" to UrlBuilder.startWebviewActivity with the owner
	 * activity; null items are ignored.
	 */
	private void onMenuItemClicked(MenuItem item) {
		if (item == null) {
			return;
		}
		Bundle param = new Bundle();
		param.putInt("op", item.menuId);
		UrlBuilder.startWebviewActivity(getOwnerActivity(), param);
	}

	/**
	 * 切换状态：展开时把所有功能按钮显示出来，状态为bStateOn
	 * @param bStateOn
	 */
	private void updateToggleState(boolean bStateOn) {
		// The selected state follows the expanded field rather than the argument; both are equal
		// at every call in this class.
		toggleButton.setSelected(expanded);
		final int size = menuItems.size();
		for(int i=0; i<size; i++) {
			MenuItem item = menuItems.valueAt(i);
			item.button.setVisibility(bStateOn ? Button.VISIBLE : Button.GONE);
		}
	}

	/**
	 * A touch counts as moved once it strays more than 10 px on either axis from the down point;
	 * smaller jitter is treated as a tap.
	 */
	private boolean hasMoved() {
		return !(Math.abs(rawX - downRawX) <= 10 && Math.abs(rawY - downRawY) <= 10);
	}

	private void updateDragPosition() {
		// Keeps the finger on the same point of the touched view by subtracting the down offset
		// from the raw screen position.
		layoutParams.x = (int) (rawX - downOffsetX);
		layoutParams.y = (int) (rawY - downOffsetY);
		getWindow().setAttributes(layoutParams);
	}

	/**
	 * Stores savedPosition under x and y in the private menubar_pos preferences, which
	 * restorePosition reads back with 0 as the default.
	 */
	public void savePosition() {
		SharedPreferences sp = getOwnerActivity().getSharedPreferences(
				"menubar_pos", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("x", savedPosition.x);
		edit.putInt("y", savedPosition.y);
		edit.commit();
	}
	
	public void restorePosition() { 
		SharedPreferences sp = getOwnerActivity().getSharedPreferences(
				"menubar_pos", Context.MODE_PRIVATE);
		layoutParams.x = sp.getInt("x", 0);
		layoutParams.y = sp.getInt("y", 0);
	}

	/***************************
	 * Event handler
	 ***************************/
	@Override
	public void onClick(View view) { 
		// 判断是否是功能按钮，如果是则交给功能按钮的处理函数
		MenuItem item = menuItems.get(view.getId());
		if (item != null) { 
			// menuItems is static and ids restart at 101 for each dialog, so an entry may hold
			// another dialog's button; the item runs only when its button is the clicked view.
			if (view.equals(item.button)) {
				onMenuItemClicked(item);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);       
		// With FLAG_NOT_TOUCH_MODAL, touches outside this small window reach the windows behind
		// it, and taps outside never cancel it.
		setCanceledOnTouchOutside(false);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		Resources res = context.getResources();
		String pkgName = context.getPackageName();
		int layoutResId = res.getIdentifier("pip_menubar2", "layout", pkgName);
		int toggleButtonId = res.getIdentifier("btnBar", "id", pkgName);
		int menuPanelId = res.getIdentifier("menuBar", "id", pkgName);
		showLabelRes = res.getIdentifier("pip_menubar_show", "string", pkgName);
		hideLabelRes = res.getIdentifier("pip_menubar_hide", "string", pkgName);

		layoutInflater = getLayoutInflater();
		rootView = (ViewGroup) layoutInflater.inflate(layoutResId, null);
		setContentView(rootView);

		toggleButton = (ImageButton) findViewById(toggleButtonId);
		background = toggleButton.getBackground();

		// 把已注册的功能放到界面上
		LinearLayout panel = ((LinearLayout) findViewById(menuPanelId));
		// SparseArray iterates in ascending key order, so buttons appear in ascending item id
		// order.
		itemCount = MenuItemRegistry.items.size();

		if (itemCount == 0) {
			toggleButton.setVisibility(Button.GONE);
		}
		else if (itemCount == 1) {
			// 只有一个功能时不创建按钮，点击小开关直接触发
		}
		else {
			for(int i=0; i<itemCount; i++) {
				MenuItem item = MenuItemRegistry.items.valueAt(i);
				Button b = addMenuItemButton(panel, item);
				item.setButton(b);
				menuItems.put(b.getId(),  item);
			}
		}

		if (toggleButton != null) { 
			toggleButton.setOnTouchListener(this);
			updateToggleState(expanded);
		}

		layoutParams = getWindow().getAttributes();
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT; 
		layoutParams.dimAmount = 0f;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The position is restored before the attributes are applied, so the window opens at its
		// last saved spot, or at 0,0 the first time.
		restorePosition();
		getWindow().setAttributes(layoutParams);
		savedPosition.x = layoutParams.x;
		savedPosition.y = layoutParams.y;
		tucked = false;

		WindowManager windowManager = getWindow().getWindowManager(); // 得到窗口管理器
		int width = windowManager.getDefaultDisplay().getWidth(); // 得到宽度
		int height = windowManager.getDefaultDisplay().getHeight(); // 得到高度

		screenSize = new Point(width, height);
		handler.postDelayed(new Reposition(this, layoutParams.x, layoutParams.y), 5000);
	}

	/**
	 * Back presses go to the owner activity and its result is returned, so the activity handles
	 * Back while this dialog is showing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return getOwnerActivity().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return getOwnerActivity().onKeyUp(keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consuming every toggle event bypasses the view's own touch handling, which is why the
		// pressed background state is set and cleared here by hand.
		if (v.equals(toggleButton)) {
			rawX = event.getRawX();
			rawY = event.getRawY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downOffsetX = event.getX();
				downOffsetY = event.getY();
				downRawX = rawX;
				downRawY = rawY;
				if (background != null && background.isStateful()) {
					background.setState(new int[] { android.R.attr.state_pressed });
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!tucked && hasMoved()) {
					updateDragPosition();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (hasMoved()) {
					snapToEdge(0.0f);
					tucked = false;
				}
				else if (tucked) {
					snapToEdge(0.0f);
					tucked = false;
					return true;
				}
				else if (itemCount == 1) {
					MenuItem item = MenuItemRegistry.items.valueAt(0);
					onMenuItemClicked(item);
				}
				else {
					updateToggleState(expanded = !expanded);
				}
				// 恢复初始化 
				downOffsetX = downOffsetY = 0;
				if (background != null && background.isStateful()) {
					background.setState(new int[] { android.R.attr.state_empty });
				}
				break;
			default:
				break;
			}
			return true;
		}
		return false;
	}
}
