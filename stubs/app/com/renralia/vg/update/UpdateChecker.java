/*
 * Stand-in for the game maker's separate update / error-report checker library, which no
 * package registry serves. AppKoiGame calls checkForUpdate at start-up on the UI thread and
 * ignores it; the stand-in makes no network call and changes nothing in the app: it only logs.
 */
package com.renralia.vg.update;

import android.app.Activity;
import android.util.Log;

public class UpdateChecker {

	static final String TAG = "UpdateChecker";

	public void checkForUpdate(Activity activity, String checkUrl, String errorReportUrl) {
		Log.d(TAG, "checkForUpdate: not checked (stand-in), " + checkUrl);
	}
}
