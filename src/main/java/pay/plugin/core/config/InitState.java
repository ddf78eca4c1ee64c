/*
 * A shared flag that PayParams.init clears to false.
 */
package pay.plugin.core.config;

public final class InitState {
	
	public static boolean initialized;
}
