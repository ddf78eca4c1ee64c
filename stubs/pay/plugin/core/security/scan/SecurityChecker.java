/*
 * Stand-in for the payment SDK's security scan (billing): it scans nothing.
 */
package pay.plugin.core.security.scan;

import android.content.Context;

public class SecurityChecker {

    private static final SecurityChecker instance = new SecurityChecker();

    public static SecurityChecker getInstance() {
        return instance;
    }

    public void init(Context context) {
    }

    public void scan() {
    }
}
