package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the game's start activity: the Cocos2d-x engine's activity,
 * which runs the Lua side, is not part of this project. This one does the
 * Android side's part of the start: it starts PushService unless it runs.
 */
public class AppActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts PushService only when the running-service list doesn't name it; the test expects
		// no second start.
		if (!PushService.isServiceRunning(this, PushService.class.getName())) {
			startService(new Intent(this, PushService.class));
		}
	}
}
