/*
 * Activity lifecycle callbacks that ScryerApplication hands on to each registered listener.
 */
package com.tordetix.scryer;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface ApplicationListener {
	void onActivityCreate();
	void onActivityStart();
	void onRestart();
	void onActivityResume();
	void onActivityPause();
	void onActivityStop();
	void onActivityDestroy();
	void onActivityResult(int requestCode, int resultCode, Intent data);
	void onNewIntent(Intent intent);
	void onSaveInstanceState(Bundle outState);
	void onConfigurationChanged(Configuration newConfig);
	/**
	 * Returns true to take the back key, so no other listener and no exit dialog sees it.
	 */
	boolean onKeyBackDown();
}
