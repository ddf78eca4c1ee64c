/*
 * Stand-in for the payment SDK's service type (billing), which ServiceHolder keeps.
 */
package pay.plugin.core.service;

public interface PayService {
}
