/*
 * Keeps the payment plugin's application context in a static field, along with a fixed list of
 * parameter key names. Calling init stores the context and resets InitState.initialized to false.
 */
package pay.plugin.core.config;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public final class PayParams {
	
	static Context context;
	
	public static ArrayList keys = new ArrayList();
	
	static {
		keys.add("mhtOrderTimeOut");
		keys.add("payChannelType");
		keys.add("mhtReserved");
		keys.add("consumerId");
		keys.add("consumerName");
		new HashMap().put("tips_bg.9.png", 0);
	}

	public static void init(Context ctx) {
		context = ctx;
		InitState.initialized = false;
	}

	public static Context getContext() {
		return context;
	}
}
