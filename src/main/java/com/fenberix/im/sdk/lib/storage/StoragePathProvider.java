/*
 * Builds the SDK directory under the external storage root when media is mounted, or else under
 * the app's internal files directory. It returns that directory's "jar" subfolder as the storage
 * path.
 */
package com.fenberix.im.sdk.lib.storage;

import android.os.Environment;

import com.fenberix.im.sdk.lib.YvLoginInit;

public class StoragePathProvider extends PathProvider{
    private static String BASE_PATH_NAME="/im_sdk_test";
    @Override
    public String getPath() {
        // With root R this yields R + "/im_sdk_test/jar".
        return getBaseDir()+"/jar";
    }
        /*
     * 获取存储根目录下的 SDK 目录
     */
    public String getBaseDir(){
        String rootPath="";
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//SD存在
            rootPath = Environment.getExternalStorageDirectory().toString();//获取根目录
        }else{//SD不存在
            // This branch reads YvLoginInit.context, which must already be set.
            rootPath= YvLoginInit.context.getFilesDir().getAbsolutePath();
        }
        return rootPath+BASE_PATH_NAME;
    }

}
