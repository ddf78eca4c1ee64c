/*
 * Creates the Unity player activity that wires in ScryerApplication and PipInterface at
 * construction, before any lifecycle callback runs.
 */
package com.tordetix.sanguo2;

import android.os.Bundle;

import com.tordetix.scryer.ScryerApplication;
import com.tordetix.scryer.StandardUnityPlayerActivity;
import com.tordetix.scryer.pip.PipInterface;

public class GameActivity extends StandardUnityPlayerActivity {

	public GameActivity(){
		application = new ScryerApplication(this);
		// The PipInterface instance is built with fixed arguments and not stored; anything it
		// needs must happen in its constructor.
		new PipInterface("sg2i", 1021, "CGWPIP99", false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
