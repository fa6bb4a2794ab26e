package com.renralia.g.ouji.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gcm.GCMBroadcastReceiver;
import com.google.android.gcm.GCMRegistrar;
import com.renralia.AndroidSystem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** Push messages and their notification, the push token sent at start-up, and the ouji.en:// link. */
public class PushAndLinkTest extends GameTest {

	@Test
	public void pushShowsAToastAndANotificationWhoseIntentOpensTheGameAndClearsIt() {
		Context app = RuntimeEnvironment.getApplication();
		// The RECEIVE action with a "message" extra is delivered to the receiver by hand; no push
		// service is involved.
		new GCMBroadcastReceiver().onReceive(app,
				new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "New chapters are out!"));
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// The one message must produce both a toast and a notification.
		waitFor("the notification", () -> notifications.size() == 1 && ShadowToast.shownToastCount() == 1);
		assertEquals("New chapters are out!", ShadowToast.getTextOfLatestToast());

		// The notification is looked up with R.string.app_name as its id. Launching the intent
		// saved in its PendingIntent must open the game and remove the notification, so the count
		// is 0.
		device.launch(shadowOf(notifications.getNotification(R.string.app_name).contentIntent).getSavedIntent());
		assertTrue(device.top() instanceof AppKoiGame);
		assertEquals(0, notifications.size());
	}

	@Test
	public void startUpSendsTheRegistrationIdThatThePushServiceGave() {
		firstLaunch();
		String id = GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
		assertFalse(id.isEmpty());
		// pushTokens is keyed by subscriber id, and the token stored must equal the id the
		// registrar holds.
		assertEquals(id, server.pushTokens.get(GameDataMan.subScriberId));
	}

	@Test
	public void linkWithAnAddressSavesItAndSaysSoAndOneWithoutAnAtDoesNothing() {
		device.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("ouji.en://alice@example.com")));
		assertTrue(device.dialogText().contains("alice@example.com"));
		// With an '@' in it, the link's address is both shown in the dialog and written to
		// USER_INFO.
		assertTrue(new String(AndroidSystem.loadFileData("USER_INFO")).contains("alice@example.com"));
		device.press("OK");

		device.close();
		// After a fresh start, a link without '@' shows no dialog and leaves the earlier address
		// in USER_INFO.
		device.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("ouji.en://not-an-address")));
		assertEquals("", device.dialogText());
		assertTrue(new String(AndroidSystem.loadFileData("USER_INFO")).contains("alice@example.com"));
	}

	@Test
	public void theMessageServiceRestartedWithNoIntentShowsNothing() {
		// As Android restarts a sticky service after it killed the process.
		Robolectric.buildService(GCMNotificationService.class).create().get().onStartCommand(null, 0, 1);
		// The service is started with a null intent, flags 0 and start id 1, and it shows no
		// toast.
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
