/*
 * Stand-in for the payment SDK's response of its payment server (billing, not part of this
 * project).
 */
package pay.plugin.core.check.task.model;

import java.util.HashMap;

public class PayResponse {
    public String statusCode;
    public String errorCode;
    public String respMsg;
    public HashMap result = new HashMap();
}
