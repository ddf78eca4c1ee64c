/*
 * Loads the tips background drawable once, at class load, from whatever context PayParams holds at
 * that moment; it is never reloaded.
 */
package pay.plugin.core.config;

import android.graphics.drawable.Drawable;

import com.bramelio.plugin.utils.PluginTools;

public final class TipsResources {
	
	public static final Drawable TipsBackground = PluginTools.a(PayParams.getContext(), "tips_bg.9.png");

}
