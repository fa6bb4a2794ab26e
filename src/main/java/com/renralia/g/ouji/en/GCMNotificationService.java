package com.renralia.g.ouji.en;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

/**
 * メッセージをToast表示
 * */
public class GCMNotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// This service is only started, never bound.
		return null;
	}

	@Override
	public void onStart(Intent reveiveIntent,int StartId){
		// A restart after the process was killed brings no intent, and so no message to show.
		if (reveiveIntent != null) {
			String message = reveiveIntent.getStringExtra("message");
			// A null message from the intent is passed straight to Toast.
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
		stopSelf(StartId);
	}
}
