/*
 * Callback contract that delivers a PayResponse to whoever listens for presenter events.
 */
package com.bramelio.plugin.Presenter.callback;

import pay.plugin.core.check.task.model.PayResponse;

public interface PresenterCallback
{
  void onPresenterEvent(PayResponse response);
}
