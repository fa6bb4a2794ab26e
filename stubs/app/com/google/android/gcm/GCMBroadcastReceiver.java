/*
 * Stand-in for the outside GCM client library's broadcast receiver, which no package
 * registry serves. The manifest declares it for the push service's
 * com.google.android.c2dm.intent.RECEIVE / REGISTRATION broadcasts; it forwards each such
 * intent (action and extras unchanged) to the app's <package>.GCMIntentService.
 * GCMRegistrar.register() uses the same delivery path.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		deliver(context, new Intent(intent));
	}

	/**
	 * Starts <package>.GCMIntentService with the intent.
	 */
	static void deliver(Context context, Intent intent) {
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		// Unlike the library, no wake lock is held.
		context.startService(intent);
	}
}
