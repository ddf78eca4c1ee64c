/*
 * Stand-in for the payment SDK's callback (billing): its handler takes the PayResponse that the
 * payment request sends and hands it to onResponse on the handler's thread.
 */
package pay.plugin.core.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import pay.plugin.core.check.task.model.PayResponse;

public abstract class PayCallback {

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onResponse((PayResponse) msg.obj);
        }
    };

    protected abstract void onResponse(PayResponse response);
}
