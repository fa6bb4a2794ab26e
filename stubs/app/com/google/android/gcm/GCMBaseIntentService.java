/*
 * Stand-in for the outside GCM client library's base service, which no package registry
 * serves. The app's GCMIntentService extends it; intents from the push service (see
 * GCMBroadcastReceiver) are dispatched to its callbacks on the IntentService worker thread:
 *   action com.google.android.c2dm.intent.REGISTRATION, extra "registration_id" -> onRegistered,
 *     without that extra -> onError with the extra "error";
 *   action com.google.android.c2dm.intent.RECEIVE -> onMessage with the intent itself.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	/**
	 * The sender ids are not checked by the stand-in push service.
	 */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			if (regId != null) {
				onRegistered(context, regId);
			} else {
				// Unlike the library, an "unregistered" extra never reaches onUnregistered here;
				// without an id, onError follows.
				onError(context, intent.getStringExtra(GCMRegistrar.EXTRA_ERROR));
			}
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			onMessage(context, intent);
		}
	}

	/** A push message arrived; the intent holds its extras. */
	protected abstract void onMessage(Context context, Intent intent);

	/** Registration failed. */
	protected abstract void onError(Context context, String errorId);

	/** The device was registered with the given id. */
	protected abstract void onRegistered(Context context, String registrationId);

	/** The device was unregistered (the stand-in never unregisters). */
	protected abstract void onUnregistered(Context context, String registrationId);
}
