package com.tordetix.sdk;

/**
 * Runs a task on the UI thread after an optional delay.
 */
class DelayedUiThread extends Thread {
    private final Runnable task;
    private final IxneTecProxy proxy;
    private final long delay;

    DelayedUiThread(IxneTecProxy proxy, long delay,Runnable task) {
        this.proxy = proxy;
        this.delay = delay;
        this.task = task;
    }

    @Override
    public void run(){
        if(delay>0){
            try{
                sleep(delay);
            }catch(Exception e){
            }
        }
        proxy.loginActivity.runOnUiThread(task);
    }

}
