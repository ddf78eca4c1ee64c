/*
 * Lazily created singleton holding one static PathProvider, chosen by setExternalStorage, to which
 * getStoragePath forwards. setExternalStorage must run before getStoragePath, because provider
 * starts null and the call would fail.
 */
package com.fenberix.im.sdk.lib.storage;

public class StorageManager {
    private static StorageManager instance;
    /**
     * Static, so one choice is shared by every caller in the process.
     */
    private static PathProvider provider;

    private StorageManager(){
    }

    public static synchronized StorageManager getInstance(){
        if(instance==null){
            instance=new StorageManager();
        }
        return instance;
    }
    public PathProvider getProvider()
    {
        return provider;
    }
    public void setExternalStorage(boolean useExternalStorage)
    {
        StorageManager.getInstance();
        if(useExternalStorage){
            provider=new StoragePathProvider();
        }else{
            provider=new CallbackHandler();
        }
    }
    public String getStoragePath(){
        return provider.getPath();
    }
}
