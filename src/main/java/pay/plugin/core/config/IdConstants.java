/*
 * Reads the merchant ID from PluginTools under "IU" once, at class load.
 */
package pay.plugin.core.config;

import com.bramelio.plugin.utils.PluginTools;

public final class IdConstants {
	
	public static final String MERCHANT_ID = PluginTools.getConstant("IU");

	static {
		// Looked up only; the value is not kept.
		PluginTools.getConstant("ITU");
	}

}
