/*
 * Adapts a login-only partner SDK to the game's JNI bridge. The constructor may replace the
 * channel code with one from a bundled config resource. onActivityCreate builds the SDK config and
 * proxy, and login opens the proxy's login page. The proxy's login callbacks write uid, session
 * and extra info into system properties and then send login events. submitRoleInfo feeds a
 * platform id cut from the user id back into the proxy's config, and sets the logined flag that
 * onRoleLogout clears and quit reads. Pause, resume and destroy hide, show and release the proxy's
 * floating menu.
 */
package com.tordetix.scryer.pip;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.tordetix.scryer.Platform;
import com.tordetix.scryer.ScryerJNI;
import com.tordetix.scryer.partner.PartnerInterface;
import com.tordetix.sdk.IPipOnLoginResult;
import com.tordetix.sdk.IxneTecConfig;
import com.tordetix.sdk.IxneTecProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PipInterface extends PartnerInterface {
	private String gameId = null;
	private int billingCode = 0;
	/**
	 * Starts as the constructor argument and is replaced when config.txt carries a ChannelCode
	 * entry.
	 */
	private String channelCode = null;
	
	/**
	 * Set by submitRoleInfo and cleared by onRoleLogout; quit only reacts to presses while it is
	 * true.
	 */
	private boolean logined = false;
	
	IxneTecConfig gameConfig;
	/**
	 * Stays null until onActivityCreate, so login returns "false" before that.
	 */
	IxneTecProxy proxy = null;
	
    /**
     * Time in milliseconds of the last unanswered quit press; read and written only inside the
     * runnable that quit posts.
     */
    private long lastTryQuitTime = 0;
    private boolean debug;

	public PipInterface(String gameId, int billingCode, String channel, boolean debug) {
		this.gameId = gameId;
		this.billingCode = billingCode;
		this.channelCode = channel;
		this.debug = debug;
		
		// Any failure is printed and ignored, keeping the channel passed in; a missing config.txt
		// also lands here because loadResourceData throws IOException for it.
		try{
			//读channel code
			byte[] buf = loadResourceData("assets/config.txt");
			if (buf != null) {
				String config = new String(buf, "UTF-8");
				// Example: "A=1\nChannelCode= abc \nB=2" yields "abc"; with no newline after it
				// the value runs to the end of the text, and trim also drops a trailing '\r'.
				int pos = config.indexOf("ChannelCode=");
				if (pos != -1) {
					pos += "ChannelCode=".length();
					int end = config.indexOf('\n', pos);
					this.channelCode = config.substring(pos, end == -1 ? config.length() : end).trim();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void initSDK() {
		// Client version, channel and device id joined with '-', e.g. "1.2", "abc" and "D1" give
		// "1.2-abc-D1".
		String versionName = Platform.getClientVersion() + "-" + channelCode + "-" + Platform.getDeviceID();
		String hardwareName = "Android/" + Platform.getPhoneModel();
		gameConfig = new IxneTecConfig(gameId, versionName, hardwareName, billingCode, debug);
		
		// The proxy is built and initialised once; a later call only rebuilds gameConfig, which
		// reaches the proxy when submitRoleInfo calls updateGameConfig.
		if(proxy == null) {
			proxy = new IxneTecProxy(Platform.mainActivity, gameConfig, new IPipOnLoginResult(){

				public void onLoginFail() {
					ScryerJNI.sendEvent(EVENT_LOGIN_FAILED, null);
				}

				public void onLoginOk(String userid, String token, String userInfo, boolean switchAccount) {
					// On an account switch the game first gets a logout event and then login-ok
					// with the new ids.
					if(switchAccount) {
						ScryerJNI.sendEvent(EVENT_LOGOUT, null);
					}
					// The properties are set before EVENT_LOGIN_OK so the event's handler can
					// already read them.
					ScryerJNI.setSystemProperty(PARAM_UID, userid);
					ScryerJNI.setSystemProperty(PARAM_SESSIONID, token);
					ScryerJNI.setSystemProperty(PARAM_EXTRAINFO, userInfo);
					ScryerJNI.sendEvent(EVENT_LOGIN_OK, null);
				}
				
			}, false, false);  //该实例在onActivityDestroy()会被释放
			
			proxy.init();
		}
		
		Log.i("scryer", "initSDK()");
	}
	
	public static byte[] loadResourceData(String resourcePath) throws IOException {
		InputStream is = null;
		try{
			// Class.getResourceAsStream resolves a relative name against this class's package, so
			// the leading '/' makes the path start at the classpath root.
			if(!resourcePath.startsWith("/")) resourcePath = "/" + resourcePath;
			is = PipInterface.class.getResourceAsStream(resourcePath);
			if(is == null) throw new IOException("file not found");
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			while(true){
				int ret = is.read(buf);
				// read returns -1 only at end of stream; a zero-length read just loops again.
				if(ret == -1) break;
				else if(ret > 0)
					os.write(buf, 0, ret);
			}
			return os.toByteArray();
		}finally{
			// Close errors are swallowed so they never replace the returned data or the exception
			// already thrown.
			if(is != null)
				try {is.close();} catch (IOException e) {}
		}
	}
	
	public String type() {
		return "PiP";
	}
	
	public String supportLogin() {
		return "true";
	}
	
	public String login() {
		Log.i("scryer", "login()");
		if(proxy == null) return "false";
		
		// showLoginPage returns true whenever the proxy has a config.
		return String.valueOf(proxy.showLoginPage());
	}
	
	public String requireRoleInfo() {
		return "true";
	}
	
	public String submitRoleInfo(String userid, String sid, String userInfo, String serverId, String serverName, String level, String vipLevel, String power, String extra) {
		// The flag is set before the null check, so quit's double-press works even without a
		// proxy.
		logined = true;
		if(proxy == null || gameConfig == null) return "false";
		
		String pn = userid;	//默认是userid
		
		//取最后一个'_'之后的部分作为pn
		int separatorPos = userid.lastIndexOf('_');
		if(separatorPos > 0) pn = userid.substring(separatorPos+1);
		
		gameConfig.setPn(pn);
		// The same config object goes back; the proxy replaces its config only if it already holds
		// one.
		proxy.updateGameConfig(gameConfig);
		
		return "true";
	}
	
	public String onRoleLogout(String userid, String sid, String userInfo, String serverId, String serverName, String level, String vipLevel, String power, String extra) {
		logined = false;
		return "true";
	}
	
	public String supportUsercenter() {
		return "false";
	}
	
	public String supportCharge() {
		return "false";
	}
	
	public String charge() {
		return "false";
	}
	
	//以下是Activity的生命周期回调
	public void onActivityCreate() {
		Log.i("scryer", "onActivityCreate & initSDK()");
		initSDK();
	}
	
	public void onActivityStop() {
		super.onActivityStop();
	}
	
	public boolean onKeyBackDown() {
		return super.onKeyBackDown();
	}
	
	public void onActivityDestroy() {
		super.onActivityDestroy();
		// Dismisses the proxy's menu dialog; the proxy itself stays referenced.
		if(proxy != null) proxy.releaseResource();
	}
	
	public void onRestart() {
		super.onRestart();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)  {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onActivityPause() {
		super.onActivityPause();
		// Hides the menu and saves its position, while resume re-shows it after a 50 ms delay.
		if(proxy != null) proxy.showMenu(false);
	}
	
	public void onActivityResume() {
		super.onActivityResume();
		if(proxy != null) proxy.showMenu(true);
	}
	
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	public String quit() {
		// The work is posted to Platform.invoke and "true" returns at once, whatever the runnable
		// later does.
		Platform.invoke(new Runnable(){
			public void run() {
                //两次点退出按钮，间隔低于1500毫秒时发送退出事件
                if(logined) {
                	long now = System.currentTimeMillis();
                	// lastTryQuitTime starts at 0, so the first press shows the toast. Example:
                	// presses at 10000 and 11200 ms differ by 1200, sending logout; a press at
                	// 11600 differs by 1600, so the toast shows again. The time is not reset after
                	// logout.
                	if((now - lastTryQuitTime) < 1500) {
                		ScryerJNI.sendEvent(EVENT_LOGOUT, null);
                	}else{
                		lastTryQuitTime = now;
                		//弹窗提示用户
                        Toast.makeText(Platform.mainActivity, "再按一次返回键退出登录", Toast.LENGTH_SHORT).show();
                	}
                }
			}
		});
		return "true";
	}
}
