/*
 * Reads the merchant key from PluginTools under "MK" once, at class load.
 */
package pay.plugin.core.config;

import com.bramelio.plugin.utils.PluginTools;

public final class MerchantConstants {
	
	public static final String MERCHANT_KEY = PluginTools.getConstant("MK");
}
