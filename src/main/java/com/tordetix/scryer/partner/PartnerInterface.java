/*
 * Receives string commands from the native layer and dispatches them by reflection to public
 * methods of this class, and logs the Activity lifecycle callbacks forwarded by ScryerApplication.
 * The constructor registers the instance with both ScryerJNI and the application, so creating it
 * is what enables both paths. Commands with the "partner:" prefix reach handleCommand, which
 * splits the parameter string on newlines into one String argument per method parameter. The
 * constants name result event codes and the keys of their parameters.
 */
package com.tordetix.scryer.partner;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.tordetix.scryer.ApplicationListener;
import com.tordetix.scryer.ScryerApplication;
import com.tordetix.scryer.ScryerCommandListener;
import com.tordetix.scryer.ScryerJNI;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

//插件调用例子
public class PartnerInterface implements ApplicationListener,ScryerCommandListener
{
	
	//错误事件
	public static final String PARAM_ERRORMESSAGE	= "partner:errormessage"; //错误消息

	/**
	 * Login result events; the PARAM_ keys below name the values carried with a successful login.
	 */
	public static final int EVENT_LOGIN_OK		 = 30001; //登录成功
	public static final String PARAM_UID		 = "partner:uid"; //用户唯一标识
	public static final String PARAM_SESSIONID	 = "partner:sessionid"; //登录session标识
	public static final String PARAM_EXTRAINFO	 = "partner:extrainfo"; //附加信息 如 性别 年龄 等级 之类
	public static final int EVENT_LOGIN_FAILED	 = 30002; //登录失败
	public static final int EVENT_LOGIN_CANCELED = 30003; //登录取消
	
	
	public static final int EVENT_CHARGE_OK				= 30011; //购买成功
	public static final int EVENT_CHARGE_FAILED			= 30012; //购买失败
	public static final int EVENT_CHARGE_CANCELED		= 30013; //购买取消
	
	public static final int EVENT_APP_RESUME			= 30014; //恢复运行
	
	public static final int EVENT_LOGOUT				= 30021; //下线
	
	public static final int EVENT_OPEN_WEB_VIEW			= 30032; //打开网页
	public static final String OPEN_WEB_VIEW_URL		= "open_web_view_url"; //网址
	
	
	
	//返回调用的命令前缀
	public String getCommandPrefix()
	{
		// handleCommand strips this prefix to get the method name, so the returned length must
		// match what commands start with.
		return "partner:";
	}
	

	//命令处理
	//string:命令名称
	//string:参数
	//stirng:返回值
	public String handleCommand(String command,String param)
	{
		try{
			Log.i("scryer",command + ":" + param);
			// The prefix is cut by length without checking it, so "partner:login" yields the
			// method name "login".
			String body = command.substring(getCommandPrefix().length());
			String[] params = splitParams(param);
			
			//查找方法
			Method method = null;
			// getMethods includes inherited public methods, and the first one with a matching name
			// wins, so overloads are not told apart.
			for(Method f:this.getClass().getMethods())
			{
				if(f.getName().equals(body))
				{
					method = f;
					break;
				}
			}
			
			// An unknown command yields the string "false" rather than an exception.
			if(method == null)
				return "false";
			Class<?>[] paramTypes = method.getParameterTypes();
			Object[] paramValues;
			//验证参数
			
			if(paramTypes.length > params.length)
				throw new IllegalArgumentException("Too few parameter.");
			
			// The target must take only String parameters and return String; extra split values
			// are ignored, so "a\nb\nc" sent to a one-parameter method passes just "a".
			for(int i=0;i<paramTypes.length;i++)
			{
				if(paramTypes[i] != String.class)
					throw new IllegalArgumentException("Parameter miss match.");
			}
			
			if(method.getReturnType() != String.class)
				throw new IllegalArgumentException("Return type miss match.");
			
			//转换参数
			paramValues = new Object[paramTypes.length];
			for(int i=0;i<paramTypes.length;i++)
				paramValues[i] = params[i];
			
			//执行
			return (String)method.invoke(this, paramValues);
			
		}
		catch(Throwable e){
			e.printStackTrace();
			// Any failure, including an exception thrown by the invoked method, is returned to the
			// caller as its toString text.
			return e.toString();
		}
	}

	//第一次创建
	@Override
	public void onActivityCreate() {
		Log.i("scryer","PartnerInterface.onActivityCreate");
	}

	//消毁
	@Override
	public void onActivityDestroy() {
		Log.i("scryer","PartnerInterface.onActivityDestroy");
	}

	@Override//暂停
	public void onActivityPause() {
		Log.i("scryer","PartnerInterface.onActivityPause");
	}

	@Override//返回结果
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("scryer","PartnerInterface.onActivtyResult("+requestCode+","+resultCode+")");
	}

	@Override//恢复
	public void onActivityResume() {
		Log.i("scryer","PartnerInterface.onActivityResume");
	}

	@Override//开始
	public void onActivityStart() {
		Log.i("scryer","PartnerInterface.onActivityStart");
	}

	@Override//停止
	public void onActivityStop() {
		Log.i("scryer","PartnerInterface.onActivityStop");
	}

	@Override//布局、字体大小、横竖屏切换 等配置改变时
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("scryer","PartnerInterface.onConfigurationChanged");
	}

	@Override//返回键
	public boolean onKeyBackDown() {
		Log.i("scryer","PartnerInterface.onKeyBackDown");
		return false;
	}

	@Override//重新发送Intent
	public void onNewIntent(Intent intent) {
		Log.i("scryer","PartnerInterface.onNewIntent");
	}

	@Override
	public void onRestart() {
		Log.i("scryer","PartnerInterface.onRestart");
	}

	@Override//保存状态时
	public void onSaveInstanceState(Bundle outState) {
		Log.i("scryer","PartnerInterface.onSaveInstanceState");
	}

	/**
	 * Registering here means each new instance is added again as both command and lifecycle
	 * listener.
	 */
	public PartnerInterface()
	{
		Log.i("scryer","PartnerInterface Init Begin");
		
		ScryerJNI.addCommandListener(this);
		ScryerApplication.instance.addListener(this);
		
		Log.i("scryer","PartnerInterface Init Over");
	}
	//分割参数
	//分割符为10 即\n
	protected String[] splitParams(String param)
	{
		List<String> params = new ArrayList<String>();
		// The loop runs while i is at most the length, so a trailing newline yields a final empty
		// value and an empty param yields one empty string. Example: "a\nb" gives "a","b"; "a\n"
		// gives "a","".
		for(int i = 0;i<=param.length();)
		{
			int prevIndex = i;
			i = param.indexOf(10, i);
			if(i == -1)
				i = param.length();
			String s = param.substring(prevIndex,i );
			params.add(s);
			i++;
		}
		
		String[] array = new String[params.size()];
		params.toArray(array);
		
		return array;
	}
}
