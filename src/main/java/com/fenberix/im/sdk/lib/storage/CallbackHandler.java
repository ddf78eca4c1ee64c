/*
 * Internal-storage provider: the same "/im_sdk_test/jar" folder as StoragePathProvider, under the
 * app's internal files directory of YvLoginInit.context.
 */
package com.fenberix.im.sdk.lib.storage;

import com.fenberix.im.sdk.lib.YvLoginInit;

public class CallbackHandler extends PathProvider {
    private static String BASE_PATH_NAME = "/im_sdk_test";

    @Override
    public String getPath() {
        return YvLoginInit.context.getFilesDir().getAbsolutePath() + BASE_PATH_NAME + "/jar";
    }
}
