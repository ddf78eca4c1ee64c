/*
 * Stand-in for the payment SDK's dialog callback (billing): it hands the response to the presenter,
 * which closes the progress dialog itself.
 */
package pay.plugin.core.callback;

import android.app.ProgressDialog;

import com.bramelio.plugin.Presenter.callback.PresenterCallback;

import pay.plugin.core.check.task.model.PayResponse;

public class DialogPayCallback extends PayCallback {

    private final PresenterCallback presenter;

    public DialogPayCallback(PresenterCallback presenter, ProgressDialog progressDialog) {
        this.presenter = presenter;
    }

    @Override
    protected void onResponse(PayResponse response) {
        presenter.onPresenterEvent(response);
    }
}
