/*
 * Shows the proxy's menu dialog again; it expects the dialog to be built already.
 */
package com.tordetix.sdk;

class MenuShowRunnable implements Runnable{
    private final IxneTecProxy proxy;

    MenuShowRunnable(IxneTecProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void run() {
        proxy.menuDialog.show();
    }
}
