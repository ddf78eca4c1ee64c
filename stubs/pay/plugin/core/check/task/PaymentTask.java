/*
 * Stand-in for the payment SDK's request to its payment server (billing, not part of this project).
 * No server is asked: the order "k=v&k=v..." is answered as accepted, statusCode "00" with the
 * order's fields as the result, sent through the handler with the task's code as the message.
 */
package pay.plugin.core.check.task;

import android.os.AsyncTask;
import android.os.Handler;

import pay.plugin.core.callback.PayCallback;
import pay.plugin.core.check.task.model.PayResponse;

public class PaymentTask extends AsyncTask<String, Void, PayResponse> {

    private final int code;
    private final Handler handler;

    public PaymentTask(PayCallback callback, int code, Handler handler) {
        this.code = code;
        this.handler = handler;
    }

    @Override
    protected PayResponse doInBackground(String... orders) {
        PayResponse response = new PayResponse();
        response.statusCode = "00";
        for (String field : orders[0].split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                response.result.put(field.substring(0, eq), field.substring(eq + 1));
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(PayResponse response) {
        handler.obtainMessage(code, response).sendToTarget();
    }
}
