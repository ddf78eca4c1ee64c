/*
 * Entry point for a payment: it checks the calling thread, the arguments and the permissions the
 * app declares before handing off to WeChatPayLauncher. Any check that fails shows a short toast
 * and nothing else, or without an activity throws its message.
 */
package pay.plugin.core.launch;

import android.app.Activity;
import android.widget.Toast;

import pay.plugin.core.check.PayEnvironment;

public class PayStarter
{
    public static void startPay(Activity activity, String params)
    {
        String msg = null;
        // The checks run in order, so a thread error is reported before an argument error, and an
        // argument error before a permission error.
        if(PayEnvironment.isMainThread()) {
            if(activity != null && params != null && params.equals("") == false)
            {
                if(PayEnvironment.hasRequiredPermissions(activity))
                {
                    WeChatPayLauncher.start(activity, params);
                    return;
                }
                msg = "缺少权限";
            }else
            {
                msg = "传入参数不能为空";
            }
        }else {
            msg = "请在主线程中调用";
        }

        // Reached only on failure, since every branch sets msg; without an activity there is no
        // toast, so the caller gets the message as an exception.
        if (activity == null) {
            throw new IllegalArgumentException(msg);
        }
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }
}
