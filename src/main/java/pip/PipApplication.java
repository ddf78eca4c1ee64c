/*
 * Application subclass whose onCreate only runs the default behavior.
 */
package pip;

import android.app.Application;

public class PipApplication extends Application {

    @Override
    public void onCreate(){
        super.onCreate();
    }
}
