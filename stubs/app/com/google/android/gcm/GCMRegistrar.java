/*
 * Stand-in for the outside GCM client library (com.google.android.gcm), which no package
 * registry serves. Here it plays the push service of the device, without any network:
 * register() issues a registration id, keeps it in the app's SharedPreferences and hands it
 * to the app's GCMIntentService the way the push service's broadcast would
 * (see GCMBroadcastReceiver).
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public final class GCMRegistrar {

	static final String TAG = "GCMRegistrar";

	/** Action of the intent that carries a registration result. */
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	/** Action of the intent that carries a push message. */
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	/** Extra of a registration intent: the issued registration id. */
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	/** Extra of a registration intent: the error, when no id was issued. */
	static final String EXTRA_ERROR = "error";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * The stand-in push service is always present on the device: nothing to check.
	 */
	public static void checkDevice(Context context) {
		// The library throws UnsupportedOperationException without the push service; this never
		// throws.
		Log.d(TAG, "checkDevice: stand-in push service present");
	}

	/**
	 * Nothing to check: the stand-in delivers to <package>.GCMIntentService directly.
	 */
	public static void checkManifest(Context context) {
	}

	/**
	 * The stored registration id, or "" while the app is not registered.
	 */
	public static String getRegistrationId(Context context) {
		// A changed app version does not clear the id here, unlike the library.
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Issues a new registration id, stores it and delivers it to the app's GCMIntentService
	 * (its onRegistered is called from the service's worker thread).
	 * The sender ids are not checked by the stand-in.
	 */
	public static void register(Context context, String... senderIds) {
		String regId = UUID.randomUUID().toString().replace("-", "");
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		Log.d(TAG, "register: issued " + regId);

		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		GCMBroadcastReceiver.deliver(context, intent);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
