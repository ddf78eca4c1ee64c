/*
 * Callback contract that delivers a PayResponse to whoever listens for presenter events.
 */
package com.bramelio.plugin.Presenter.callback;

import pay.plugin.core.check.task.model.PayResponse;

public abstract interface PresenterCallback
{
  public abstract void onPresenterEvent(PayResponse response);
}
