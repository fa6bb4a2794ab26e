/*
 * Handles GCM callbacks. A message with the RECEIVE action has its text passed to
 * GCMNotificationService to show as a Toast, and is also posted as a status-bar notification that
 * opens AppKoiGame with the extra "notification" set to true. A registration stores its ID in
 * AppKoiGame.push_token, and errors are only logged.
 */
package com.renralia.g.ouji.en;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.renralia.AndroidSystem;

/**
 * GCM
 * */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService(){
		super("YOUR_GCM_SENDER_ID");
	}

	/**
	 * プッシュ通知のメッセージを受け取った場合、Toast表示と通知出力をする
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		// メッセージを受け取った
		if(intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")){
			//メッセージ本文を取得
			String message = intent.getStringExtra("message");
			// The text goes to the service, which shows the Toast outside this callback.
			Intent intentNotificationService = new Intent(getApplicationContext(), GCMNotificationService.class);
			intentNotificationService.putExtra("message", message);
			startService(intentNotificationService);

			//通知の生成
	        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	        Notification notification = new Notification(R.drawable.icon, "Retrieved a notification", System.currentTimeMillis());

	        //アプリを起動するIntent
	        //通知バーの通知部分を押したときに起動される
	        Intent notificationIntent = new Intent(getApplication(), AppKoiGame.class);
	        // This extra lets AppKoiGame tell that it was opened from a notification.
	        notificationIntent.putExtra("notification", true);

	        PendingIntent contentIntent = PendingIntent.getActivity(this,0,notificationIntent,0);

	        //通知バーに表示される内容
	        notification.setLatestEventInfo(getApplication(),context.getApplicationContext().getString(R.string.app_name),message,contentIntent);

	        //通知を端末に表示
	        notificationManager.notify(R.string.app_name, notification);
		}
	}

	/**
	 * 通信エラーが起こった際に呼ばれる
	 */
	@Override
	protected void onError(Context context, String errorId) {
		AndroidSystem.LogD("",errorId);
	}

	/**
	 * 端末の登録IDを受け取った
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		AndroidSystem.LogD("registration id:", registrationId);
		// The ID is held in a static field only; nothing here saves it.
		AppKoiGame.push_token = registrationId;
	}

	/**
	 * 端末のGCMサーバUnregister通知を受け取った
	 */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}

}
