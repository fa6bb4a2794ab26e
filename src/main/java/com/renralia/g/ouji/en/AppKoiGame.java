/*
 * Runs as the game's single Android activity. onCreate builds the data, history, view, sound and
 * error-dialog managers, inflates banner and progress overlays and stacks them above the canvas.
 * It then settles a user ID, registers for push messages and routes launch intents, either a
 * character-select skip or a mail-address link. The managers sit in static fields, so other
 * classes reach them through the static getters once onCreate has run. Lifecycle callbacks toggle
 * ExtGraphics flags to pause and resume drawing, and methods that start another activity clear
 * taskKillFlg so onDestroy does not restart the package.
 */
package com.renralia.g.ouji.en;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalraro.Font;
import com.google.android.gcm.GCMRegistrar;
import com.renralia.AndroidSystem;
import com.renralia.billing.BillingMain;
import com.renralia.g.biton.ExtGraphics;
import com.renralia.g.dialog.ErrorDialog;
import com.renralia.g.menu.HierarchicalScenarioTrd;
import com.renralia.vg.update.UpdateChecker;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Static fields and getters are shared by every part of the game; each getter returns null until
 * onCreate has assigned it, and a second onCreate replaces the objects.
 */
public class AppKoiGame extends Activity {
    
    /**
     * Message body of the blocking dialog shown when issueUserId cannot get an ID from the server.
     */
    private static final String COMMUNICATION_ERROR = "Communication error. \nPlease connect from a location where you receive strong signals.";

    /* static */
    private static GameDataMan gameDataManObj = null;
    private static GameTextHistoryMan gameTextHistoryManObj = null;


    private static CanvasViewMan viewManObj = null;
/**
 * Overlay frames are inflated in onCreate and added above the canvas in this order; onDestroy
 * passes the three banner frames, but not the progress bar, to BannerMan.cleanupView.
 */
public static FrameLayout banner_topObj =null;
public static FrameLayout banner_saveObj =null;
public static FrameLayout banner_saveCancelObj =null;
public static FrameLayout progressBarObj =null;
	private static ErrorDialog errorDialogObj = null;
	private static MediaManager mediaManObj = null;
	public AlertDialog alertDialog;
	public static LinearLayout linearLayout;
	public static FrameLayout frameLayout;
	
	
	private int chara_flag;
	public int dis_flag;
	public int en_chara_id;
	private Object chara_id;
	private String chara_id_toString;
	
	public String historyId;

	public static AudioManager audiomgr;

	public static String push_token;

	/**
	 * Created once at class load with size 24; getMediumFont and getGameFont both return this same
	 * object, and onCreate ties it to the canvas graphics.
	 */
	public static Font font_medium = new Font(24);

	/** エラーメッセージを表示 */
	public static final android.os.Handler mHandler = new android.os.Handler();
	/* 階層型スクリプトスレッド */
	public static HierarchicalScenarioTrd hierachicalsctr = null;
	//処理中判定用
	public static boolean isProcessing = false;

	/* キルフラグ */
	private boolean taskKillFlg = true;

	/**
	 * エントリーポイント.
	 */
	@Override
	public void onCreate(Bundle aIcicle) {
		// Order matters below: gameDataManObj must exist before setJamParam, and viewManObj must
		// exist before its graphics get the font and its androidSystem is handed to setAndroid.
		// Every requestWindowFeature call must also come before setContentView, or Android throws.
		super.onCreate(aIcicle);
		AndroidSystem.LogV("TAG ACTIVITY", "onCreate");
		
		new UpdateChecker().checkForUpdate(
               this,
               "http://report.gamehost.example/ps_en/common/",
               "http://report.gamehost.example/ps_en/bin/errorreport.php");
		
		/* エラーダイアログ作成 */
		errorDialogObj = new ErrorDialog();
		/* テキスト履歴保存クラス作成 */
		gameTextHistoryManObj = new GameTextHistoryMan();
		
		/* データ保存・読み込みMan作成 */
		gameDataManObj = new GameDataMan(this);
		LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		
		// Inflated with a null parent, so each overlay gets its layout parameters only when
		// addView attaches it to frameLayout.
		banner_topObj = (FrameLayout)layoutInflater.inflate(R.layout.banner_top,null);
		
		banner_saveObj = (FrameLayout)layoutInflater.inflate(R.layout.banner_save,null);
		
		banner_saveCancelObj = (FrameLayout)layoutInflater.inflate(R.layout.banner_save_cancel,null);
		
		
		progressBarObj = (FrameLayout)layoutInflater.inflate(R.layout.probressbar,null);
		
		/* JAMapplication.jad記述データ読み込み */
		gameDataManObj.setJamParam();
		
		/* view作成 */
		viewManObj = new CanvasViewMan(this,this);
		/* サウンドMan作成 */
		mediaManObj = new MediaManager(this);
		
		frameLayout = new FrameLayout(this);
		linearLayout = new LinearLayout(this);
		
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		AppKoiGame.audiomgr = (AudioManager) getSystemService(Activity.AUDIO_SERVICE);
		
		// Painting stays disabled through creation; onResume sets it back to true.
		ExtGraphics.extpaint_ok=false;
		
		viewManObj.gra.setFont(font_medium);
		font_medium.setGraphics(viewManObj.gra);
		gameDataManObj.setAndroid(viewManObj.androidSystem);

		/* 全画面 */
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		/* タイトルバー消去 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		/* プログレス表示 */
		requestWindowFeature(Window.FEATURE_PROGRESS);
		
		/* ソフトキーでサウンド音量を設定 */
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		/* スリープ禁止 */
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// FrameLayout draws children in the order added, so the canvas is at the bottom, then
		// linearLayout, the banners, and the progress bar on top.
		frameLayout.addView(viewManObj);
		
		frameLayout.addView(linearLayout);
		

		
		
/* バナーTop */		
frameLayout.addView(banner_topObj);
frameLayout.addView(banner_saveObj);

frameLayout.addView(banner_saveCancelObj);


frameLayout.addView(progressBarObj);

		
		setContentView(frameLayout);
		
		
		  // デバイス情報を取得する
		  GameDataMan.device = android.os.Build.MODEL;
		  AndroidSystem.LogV("DEVICE", GameDataMan.device);

		  // ユーザIDを発行する
		  issueUserId();
		
		// 通知からの起動時は通知を消去する
		Intent intent = getIntent();
		// Only launches carrying the boolean extra notification set to true clear the notification
		// posted under the app_name string resource ID.
		if (intent.getBooleanExtra("notification", false)) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.cancel(R.string.app_name);
			AndroidSystem.LogD("", "notification cleared");
		}
		

		// checkDevice and checkManifest run before the token is read. An empty stored registration
		// ID means the device is not registered, so registration is requested and push_token stays
		// empty for the rest of this call.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		AppKoiGame.push_token = GCMRegistrar.getRegistrationId(this);
		AndroidSystem.LogD("", "regId:" + AppKoiGame.push_token);
		
		if ("".equals(AppKoiGame.push_token)) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			AndroidSystem.LogD("", "registered now");
		} else {
			AndroidSystem.LogD("", "Already registered");
		}
		
		
		
		//クライアントからのQueryを受け取り画面を振り分ける。
		viewManObj.changeViewMode(10);
	        Uri url = getIntent().getData();

			// String.valueOf turns a null data URI into the text "null", so launches without data
			// skip this branch instead of failing.
			if(String.valueOf(url).equals("CHARCTOR_SELECT_SKIP")){
				
			   ExtGraphics.destroy_free = false;
				chara_id = getIntent().getExtras().get("CHARA_ID");
				chara_id_toString =chara_id.toString();
				// The character ID is bucketed by size: 5 gives genre 0, 42 gives 1, 250 gives 3,
				// and 1500 or more gives 2, so genres 2 and 3 are not in numeric order.
				chara_flag = Integer.parseInt(chara_id_toString);
		        AndroidSystem.LogV("genreID",""+chara_id);
		        if (chara_flag <10){
		        	getViewMan().getMenuObj().setGenreId(0);
		        	AndroidSystem.LogV("genreID", "HONPEN");
		        }else if (chara_flag <100){
		        	getViewMan().getMenuObj().setGenreId(1);
			        AndroidSystem.LogV("genreID", "EPILOGUE");
		        }else if (chara_flag <1000){
			        AndroidSystem.LogV("genreID", "BANGAIHEN");
		        	getViewMan().getMenuObj().setGenreId(3);
		        }else{
			        AndroidSystem.LogV("genreID", "ZOKUHEN");
		        	getViewMan().getMenuObj().setGenreId(2);
		        }
		        AndroidSystem.LogE("app_genre",""+getViewMan().getMenuObj().getGenreId());
		        
		        
	             // initFlag clears bInit before init so the scenario thread's menu is set up
	             // again; the view then moves from the earlier mode 10 to mode 11, and the menu to
	             // mode 3.
	             viewManObj.canvasMenu.scenarioTrdObj.initFlag();
		         viewManObj.canvasMenu.scenarioTrdObj.init();
		         viewManObj.setViewMode(11);
		         /* メニューモードに遷移 */
		         viewManObj.changeViewMode(11);
		         
		 		viewManObj.canvasMenu.setMenuMode(3);
			}
			//URIスキーマからのクエリの処理分岐。
			boolean mailAddressSaveFlg =false;
			String mailAddress = "";
			Intent getIntent = getIntent();
	        String action = getIntent.getAction();
	        // Only ACTION_VIEW launches are treated as mail-address links; the scheme prefix is
	        // stripped and what remains is taken as the address.
	        if(action != null && Intent.ACTION_VIEW.equals(action)){
	            String uri = getIntent.getData().toString(); // ここにURIスキーマに付加された文字列が入っている
	            if(uri != null){
	                mailAddress = uri.replaceAll("ouji.en://", "");
	                
	                AndroidSystem.LogD("uri", "uri = " + uri);
	                AndroidSystem.LogD("Mail Address", "Mail Address = " + mailAddress);

	                /* スクラッチパッドデータを読み込む */
	    		try {
	    			/* ユーザーデータを読み込む */
	    			AppKoiGame.getGameDataMan().loadScratchpadUserInfo();
	    		}
	    		catch (IOException e) {
	    		}
	    		
	    		//取得したデータ整形後、スクラッチパッドにデータを格納する
	    		if (mailAddress != null && !"".equals(mailAddress) && mailAddress.contains("@")){
	    			//スクラッチパッドデータをセットする
	    			gameDataManObj.setMailAddress(mailAddress);
	    			/* スクラッチパッドデータを保存する */
    				try {
    					// The address is stored only when it is non-empty and contains '@'. A
    					// failed load just before is ignored, and mailAddressSaveFlg becomes true
    					// only if this save returns without an IOException.
    					gameDataManObj.saveScratchpadUserInfo();
    					mailAddressSaveFlg =true;
    				}
    				catch (IOException e) {
    				}
	    		}
	            }
	        }
				        
	        // The confirmation popup appears only after a successful save, with a fixed Japanese
	        // title and the saved address as its message.
	        if(mailAddressSaveFlg){
		        //ポップアップ表示。
	        	showSavedMailAddPopUp("メールアドレス登録完了",mailAddress);
	        	
	        }
	}

	@Override
	public void onRestart() {
		super.onRestart();
		AndroidSystem.LogV("TAG ACTIVITY", "onRestart");
	}

	@Override
	public void onStart() {
		super.onStart();
		AndroidSystem.LogV("TAG ACTIVITY", "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		AndroidSystem.LogV("TAG ACTIVITY", "onResume");
		// The extended graphics are created again only when ExtGraphics.th is null, then painting
		// is re-enabled after onPause turned it off.
		if (ExtGraphics.th==null){
			viewManObj.extGraCreate();
		}
		ExtGraphics.extpaint_ok=true;
	}
	
	/** ユーザIDを発行 */
	private void issueUserId() {
		// Runs after AndroidSystem.loadData. A stored ID that is null, empty or "0" is replaced by
		// the device subscriber ID, and if that is unusable too the server is asked. Otherwise a
		// stored ID is swapped for a changed, non-empty device ID only when uidType is not 1, so
		// server-issued IDs stay. saveData runs at the end in every case, including after a failed
		// server request.
		TelephonyManager mTelephonyMgr = null;

		// 保存されている端末データを取得
		AndroidSystem.loadData();

		// 発行済みの場合は発行しない
		String nowSubscriberId = null;
								// Any exception while reading the subscriber ID, such as a missing
								// permission, leaves nowSubscriberId null.
								try {
				mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				nowSubscriberId = mTelephonyMgr.getSubscriberId();
			} catch (Exception e) {

			}
		AndroidSystem.LogV("SUBSCRIVER_ID", "SUBSCRIVER_ID(Now) :"
				+ nowSubscriberId);
		AndroidSystem.LogV("SUBSCRIVER_ID", "SUBSCRIVER_ID(Pref):"
				+ GameDataMan.subScriberId);

		if (GameDataMan.subScriberId == null
				|| GameDataMan.subScriberId.length() <= 0
				|| "0".equals(GameDataMan.subScriberId)) {

			// 発行
			GameDataMan.subScriberId = nowSubscriberId;
			if (GameDataMan.subScriberId == null
					|| GameDataMan.subScriberId.length() <= 0
					|| "0".equals(GameDataMan.subScriberId)) {

				// 発行
				try {
					makeSubScriberId();
				} catch (Exception e) {
				    //disp error message 
                    isProcessing = true;
				    // isProcessing stays true while this non-cancelable dialog is up; pressing OK,
				    // its only way out, clears it and finishes the activity.
				    mHandler.post(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(AndroidSystem.con);
                            LinearLayout layout = new LinearLayout(AndroidSystem.con);
                            layout.setOrientation(LinearLayout.VERTICAL);
                            TextView main = new TextView(AndroidSystem.con);
                            main.setText(COMMUNICATION_ERROR);
                            main.setTextSize(18);
                            main.setGravity(Gravity.CENTER);
                            layout.addView(main);
                            builder.setView(layout);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int which) {
                                isProcessing = false;
                                finish();
                              }
                            });
                            builder.setCancelable(false);
                            builder.create().show();
                        }
                    });
				}
			}
		} else if (GameDataMan.uidType != 1
				&& !GameDataMan.subScriberId.equals(nowSubscriberId)
				&& nowSubscriberId != null
				&& !"".equals(nowSubscriberId)) {

			// 端末の加入者IDが変わった場合は更新
			GameDataMan.subScriberId = nowSubscriberId;
		}
		AndroidSystem.LogV("SUBSCRIVER_ID", "SUBSCRIVER_ID(Fix) :"
				+ GameDataMan.subScriberId);

		// 保存
		AndroidSystem.saveData();
	}
	
	/**
	 * サーバから加入者IDを生成してもらう
	 */
	public void makeSubScriberId() throws Exception {
      // Uses domain index 1 for debuggable builds and index 0 otherwise, fetches the URL, and
      // reads data00.dlap_uid from the UTF-8 JSON reply. Every failure is logged where it is
      // caught and rethrown, so issueUserId shows its error dialog.
      PackageManager pm = getPackageManager();
      ApplicationInfo info;
      try {
        info = pm.getApplicationInfo(getPackageName(), 0);
      } catch (NameNotFoundException e) {
        AndroidSystem.LogE("makeSubScriberId():Error=",e.toString());
        throw e;
      }
				
				String url = null;
      if((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE)
      {
        url = WebUrlDef.URL_DOMAIN_LIST[1] + "/mkt/cgi-bin/appli" + "/user_id_create.cgi";
      } else {
        url = WebUrlDef.URL_DOMAIN_LIST[0] + "/mkt/cgi-bin/appli" + "/user_id_create.cgi";
      }
      AndroidSystem.LogD("URL",url);

		byte[] ret = AndroidSystem.httpGetData(url, false);
		// A null response becomes an IllegalStateException so the caller's catch handles it like
		// any other failure.
		if (ret == null) {
			throw new IllegalStateException();
		}
		try {
			JSONObject json = new JSONObject(new String(ret, "UTF-8"));
			JSONObject data = json.getJSONObject("data00");
			GameDataMan.subScriberId = data.getString("dlap_uid");
			// uidType 1 marks the ID as server-issued, which keeps issueUserId from later
			// replacing it with the device subscriber ID.
			GameDataMan.uidType = 1;
		}
		catch (Exception e) {
		  AndroidSystem.LogE("makeSubScriberId():Error=",e.toString());
      throw e;
		}
		AndroidSystem.LogV("Make Data SubScriberId = :",GameDataMan.subScriberId);
	}

	@Override
	public void onPause() {
		super.onPause();
		AndroidSystem.LogV("TAG ACTIVITY", "onPause");
		// Drawing stops while the activity is paused, and destroy_free is set true; the
		// character-skip launch path in onCreate sets it false.
		ExtGraphics.extpaint_ok=false;
		ExtGraphics.destroy_free = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		AndroidSystem.LogV("TAG ACTIVITY", "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AndroidSystem.LogV("TAG ACTIVITY", "onDestroy");
		
		/* サウンドを停止 */
		getMediaMan().stopSoundBgm();
		getMediaMan().stopSoundEffect();

		/*スリープ解除*/
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// キルフラグが立っている場合は再起動をかける。
		if (taskKillFlg) {
			// taskKillFlg is private, starts true, and is cleared only by the browser, inquiry,
			// catalog and billing launchers, so leaving the game any other way restarts the
			// package here.
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	        am.restartPackage(getPackageName());
		}
		
		BannerMan.cleanupView(banner_topObj);
		BannerMan.cleanupView(banner_saveObj);
		BannerMan.cleanupView(banner_saveCancelObj);	
	}

	public static GameDataMan getGameDataMan() {
		return gameDataManObj;
	}

	public static Font getMediumFont() {
		return font_medium;
	}
	
	public static Font getGameFont() {
		return font_medium;
	}
	
	public static CanvasViewMan getViewMan() {
		return viewManObj;
	}

	public static ErrorDialog getErrorDialog() {
		return errorDialogObj;
	}
	
	public static MediaManager getMediaMan() {
		return mediaManObj;
	}

	public static GameTextHistoryMan getTextHistoryMan() {
		return gameTextHistoryManObj;
	}
	
	/**
	 * ブラウザ起動.
	 */
	public void launchBrowser() {
        AndroidSystem.LogV("launchBrowser","launchBrowser");

        // Cleared before starting WebActivity so onDestroy does not restart the package while the
        // browser is in front.
        taskKillFlg = false;
        Intent i = new Intent(getApplicationContext(), WebActivity.class);
        startActivity(i);
	}
	
	/**
	 * アプリ内課金起動.
	 */
	public void appBilling() {

		taskKillFlg = false;
        AndroidSystem.LogV("Voltage", "Billing on");		
        String path = "abcdefg";
		Uri uri = Uri.parse(path);
		
		// Sent as CHARA_ID: the sum of the scenario thread's weight_chara_id and chara_id, for
		// example 100 and 3 give 103.
		int send_chara_id = viewManObj.canvasMenu.scenarioTrdObj.weight_chara_id + viewManObj.canvasMenu.scenarioTrdObj.chara_id ;

		Intent i = new Intent(getApplicationContext(),BillingMain.class);
		i.setData(uri);
		
		getGameDataMan();
		AndroidSystem.LogV("Voltage", "Intent Data TRD " + send_chara_id);
		AndroidSystem.LogV("Voltage", "Intent Data " + GameDataMan.subScriberId);
		i.putExtra("CHARA_ID",send_chara_id);
		i.putExtra("SUBSCRIBE_ID",GameDataMan.subScriberId);
		// Billing receives the subscriber ID settled by issueUserId, together with the domain and
		// purchase CGI from WebUrlDef.
		i.putExtra("DOMAIN", WebUrlDef.URL_DOMAIN);

		i.putExtra("PURCHASE_CGI",WebUrlDef.CHARGE_CGI);
		startActivity(i);


	}
	
	/**
	 * inqire起動.
	 */
	public void launchInqireBrowser() {
        AndroidSystem.LogV("launchInqireBrowser","INQ");
        
        taskKillFlg = false;
        Intent i = new Intent(getApplicationContext(), WebActivity.class);
        startActivity(i);
	}
	
	/**
	 * Catalog起動.
	 */
	public void launchCatalogBrowser() {
        AndroidSystem.LogV("launchCatalogBrowser","CATALOG");
        
        taskKillFlg = false;
		Uri uri;
		// Uses the URL of the currently selected banner type when it has one, and otherwise falls
		// back to this package's store page.
		if( BannerMan.bannerData[BannerMan.nowSettingBannerType].getUrl() != null ){
			uri = Uri.parse(BannerMan.bannerData[BannerMan.nowSettingBannerType].getUrl());
		} else {
			uri = Uri.parse("market://details?id=com.renralia.g.ouji.en");
		}
		Intent i = new Intent("android.intent.action.VIEW", uri);
		startActivity(i);
	}

	/**
	 * アプリケーション終了.
	 */
	public void end() {
		/* ゲーム終了時の処理 */
		AndroidSystem.LogV("TAG ACTIVITY", "end");
		finish();
	}
	
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
    	// Back and power both set ExtGraphics.destroy and are consumed by returning true; other
    	// keys return false, reporting them as not handled, without calling super.
    	boolean ret = false;

		/* キーイベント */
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = true;
			AndroidSystem.LogV("KeyCode"+keyCode, "event4");
			if (!ExtGraphics.destroy) {
				ExtGraphics.destroy = true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_POWER) {
			ret = true;
			AndroidSystem.LogV("KeyCode"+keyCode, "event26");
			if (!ExtGraphics.destroy) {
				ExtGraphics.destroy = true;
			}
		}

		return(ret);
	}
    
		/**
		 * Shows a cancelable dialog with the given title and message; OK only dismisses it.
		 */
		public void showSavedMailAddPopUp( String title, String msg ) {
			// アラートダイアログのビルダーを生成
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			// アラートダイアログのタイトルを設定
			alertDialogBuilder.setTitle(title);
			// アラートダイアログのメッセージを設定
			alertDialogBuilder.setMessage(msg);
			// アラートダイアログの肯定ボタンがクリックされた時に呼び出されるコールバックリスナーを登録
			alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
	    				return;
				}
			});
			// アラートダイアログのキャンセルが可能かどうかを設定
			alertDialogBuilder.setCancelable(true);
			// This local dialog shadows the public alertDialog field, which this method leaves
			// unchanged.
			AlertDialog alertDialog = alertDialogBuilder.create();
			// アラートダイアログを表示
			alertDialog.show();
		}
}
