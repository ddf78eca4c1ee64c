/*
 * A shared slot for a PayService instance and its readiness flag, which starts as false.
 */
package pay.plugin.core.config;

import pay.plugin.core.service.PayService;

public final class ServiceHolder {
	
	public static PayService service;
	public static boolean ready = false;
}
