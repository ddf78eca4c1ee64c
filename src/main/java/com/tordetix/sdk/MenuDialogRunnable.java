/*
 * Creates the menu dialog on first run and keeps it on the shared proxy. Later runs reuse it and
 * show it only when hidden, so copies never stack.
 */
package com.tordetix.sdk;

import com.tordetix.ui.MenuBarDialog;

class MenuDialogRunnable implements Runnable {
    private final IxneTecProxy proxy;

    MenuDialogRunnable(IxneTecProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void run(){
        if(proxy.menuDialog ==null){
            proxy.menuDialog = new MenuBarDialog(proxy.loginActivity, proxy.dlgStyleId, proxy.gameConfig, proxy);
        }
        if(!proxy.menuDialog.isShowing()){
            proxy.menuDialog.show();
        }
    }
}
