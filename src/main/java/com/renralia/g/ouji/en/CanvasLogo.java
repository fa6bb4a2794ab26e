/*
 * Runs the start-up sequence behind the logo screen as a step machine: entrypoint is called
 * repeatedly and advances logostep, while paint draws the fading logo or the error screen
 * according to logoMode. The logo fades in and out, then the member check loads and saves data,
 * registers for push notifications, and picks between an update prompt, a confirmation dialog, or
 * the data download. Dialogs are posted to AppKoiGame.mHandler, and logostep is parked on
 * LOGO_STEP_DEBUG_WEB_SELECT, which has no branch, until a button callback writes the next step.
 * Any failure sets mode 16 and LOGO_STEP_ERR, and the error dialog is drawn from then on.
 */
package com.renralia.g.ouji.en;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalraro.Graphics;
import com.renralia.AndroidSystem;
import com.renralia.g.biton.ExtGraphics;

public class CanvasLogo
{
	/**
	 * Amount blend moves per tick; from 0 the logo reaches full 0xff after 26 ticks, since 260 is
	 * clamped to 255.
	 */
	private static final int BLEND = 10;
	/**
	 * logo_count must exceed this before the sequence leaves the logo step, so the logo holds
	 * until tick 101.
	 */
	private static final int LOGO_COUNT = 100;

	/**
	 * Logo alpha in the range 0..0xff, masked to a byte in paint; processEvent may set it to -1 to
	 * force a skip.
	 */
	private int blend;
	private int logo_count;
	/**
	 * Selects what paint draws: 0 for the logo and 16 for the error screen; other values draw
	 * nothing.
	 */
	private int logoMode = 0;
	private static final String DIALOG_FORCE_UPDATE_TITLE = "A new version is available.";
	private static final String DIALOG_FORCE_UPDATE_MSG = "An important update is available. Please update.";
	private static final String DIALOG_FORCE_UPDATE_MSG_NEXT = "*Please do not update while you are in an area\nwith poor reception or in transit. ";
	private static final String DIALOG_FORCE_UPDATE_BUTTON_MSG = "Update";
	private static final String DIALOG_OLD_APP_VER_MSG = "A new version is available.\nWould you like to update now? ";
	private static final String DIALOG_OLD_APP_VER_MSG_ATTENTION = "*Please do not update while you are in an area\nwith poor reception or in transit. ";
	private static final String DIALOG_OLD_APP_VER_BTN_UPDATE = "Update";
	private static final String DIALOG_OLD_APP_VER_BTN_LATER  = "Later";

	/**
	 * Values for logostep. LOGO_STEP_END, LOGO_STEP_ERR, LOGO_STEP_DEBUG_WEB_SELECT and
	 * LOGO_STEP_CHECK_APPVERSION have no branch in entrypoint, so they hold the machine still
	 * until something else changes logostep.
	 */
	public static final int LOGO_STEP_VIEW = 0;
	public static final int LOGO_STEP_END = 1;
	public static final int LOGO_STEP_ERR = 2;
	public static final int LOGO_STEP_TITLE_LOAD = 3;
	public static final int LOGO_STEP_MEMBER_CHACK = 4;
	public static final int LOGO_STEP_DEBUG_WEB = 5;
	public static final int LOGO_STEP_DEBUG_WEB_SELECT = 6;
	public static final int LOGO_STEP_DOWNLOAD_DATA = 7;
	public static final int LOGO_STEP_CHECK_APPVERSION = 8;
	public static final int LOGO_STEP_DEBUG_PASSWORD = 9;
	/**
	 * Written both by entrypoint and by dialog callbacks running on the handler's thread.
	 */
	public int logostep = LOGO_STEP_VIEW;

	public Graphics gra;
	/**
	 * Index of the server chosen in the debug dialog, 0 or 1, shared statically.
	 */
	public  static int dbweb;
	public AppKoiGame akg;
	public CanvasViewMan cvm;
	/**
	 * MEMBER and APPVER are only logged during the member check.
	 */
	private final String MEMBER	="1";
	private final String APPVER="2.0";


	/**
	 * Stores the typed text under "InitKey" in the default preferences; commit writes it
	 * synchronously before returning.
	 */
	private void savePreference(EditText editText) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AndroidSystem.con);
		sp.edit().putString("InitKey",editText.getText().toString()).commit();
	}
	/**
	 * Returns "" when "InitKey" has never been saved, so a fresh install always gets the password
	 * dialog.
	 */
	private String loadPreference(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AndroidSystem.con);
		return sp.getString("InitKey","");
	}

	public CanvasLogo(CanvasViewMan aCvm, Graphics aGr, AndroidSystem aAnsys, AppKoiGame aKoi)
	{
		super();

		gra = aGr;
		akg = aKoi;
		cvm = aCvm;
	}

	/**
	 * Advances at most one step per call, so the caller must keep calling it each frame for the
	 * sequence to progress.
	 */
	public void entrypoint()
	{
		// Spins until AppKoiGame.isProcessing is false before looking at logostep.
		while(AppKoiGame.isProcessing) {
		}
		if(logostep==LOGO_STEP_VIEW){
			logo_count++;

			// Ticks 1..69 fade in and later ticks fade out; a full fade-out from 255 reaches 0 at
			// tick 95, because 255 minus 25 steps of 10 leaves 5, which is then set straight to 0.
			if(logo_count < 70)
			{
				if(blend < 0xff)
				{
					blend += BLEND;
					if(0xff < blend)	blend = 0xff;
				}
			}
			else if(0 < (blend & 0xff))
			{
				// Subtracting only when blend is at least BLEND keeps it from going negative; any
				// remainder below 10 jumps to 0.
				if(BLEND <= blend)	blend -= BLEND;
				else				blend = 0x00;
			}

			if(LOGO_COUNT < logo_count)
				{
					//ロゴ表示終了
					//ウェブ通信　1回目
					//強制：本番
					WebUrlDef.URL_DOMAIN = WebUrlDef.URL_DOMAIN_LIST[0];
					// Picks index 0 for the domain and charge CGI before setJamParam, as the debug
					// "本番" button does, but leaves the mail address untouched.
					WebUrlDef.CHARGE_CGI = WebUrlDef.CHARGE_CGI_LIST[0];
					AppKoiGame.getGameDataMan().setJamParam();
					logostep = LOGO_STEP_MEMBER_CHACK;
			}
		}else if(logostep==LOGO_STEP_DEBUG_WEB){
			// Both buttons set the URLs, the mail address and dbweb from the same list index and
			// then go to the member check; the dialog cannot be cancelled, so one button must be
			// pressed.
			AppKoiGame.mHandler.post( new Runnable(){
				@Override
				public void run() {
					AlertDialog.Builder alertDialogBuilder
						= new AlertDialog.Builder(AndroidSystem.con);
					// ダイアログのメッセージ
					alertDialogBuilder.setMessage("### 通信先選択 ###");
					// ボタン設定
					alertDialogBuilder.setPositiveButton("本番",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									WebUrlDef.URL_DOMAIN   = WebUrlDef.URL_DOMAIN_LIST[0];
									WebUrlDef.CHARGE_CGI   = WebUrlDef.CHARGE_CGI_LIST[0];
									CommonDef.mail_to_add  = CommonDef.MAIL_TO_ADD_LIST[0];
									AppKoiGame.getGameDataMan().setJamParam();
									dbweb = 0;
										logostep = LOGO_STEP_MEMBER_CHACK;
							}
						});
						alertDialogBuilder.setNegativeButton("テスト",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									WebUrlDef.URL_DOMAIN   = WebUrlDef.URL_DOMAIN_LIST[1];
									WebUrlDef.CHARGE_CGI   = WebUrlDef.CHARGE_CGI_LIST[1];
									CommonDef.mail_to_add  = CommonDef.MAIL_TO_ADD_LIST[1];
									AppKoiGame.getGameDataMan().setJamParam();
									dbweb = 1;
									logostep = LOGO_STEP_MEMBER_CHACK;
								}
							});
						alertDialogBuilder.setCancelable(false);
						akg.alertDialog= alertDialogBuilder.create();
						akg.alertDialog.show();
					}
			});
			// Parks the machine so the next calls do nothing while the dialog is open.
			logostep = LOGO_STEP_DEBUG_WEB_SELECT;
		}else if(logostep==LOGO_STEP_MEMBER_CHACK){
			try{
				AndroidSystem.loadData();
				AndroidSystem.LogV("LOAD::USER ID",GameDataMan.subScriberId);
				AndroidSystem.LogV("SAVE::USER ID",GameDataMan.subScriberId);
				AndroidSystem.LogV("LOAD::RESVERSION",""+GameDataMan.resversion);

					// lVer, wVer and aVer are only logged; nothing here compares them.
					String lVer=MEMBER;
					String wVer=APPVER;
					String aVer=AndroidSystem.getVersionName();
					AndroidSystem.LogV("WEB-ManifestVer",wVer);
					AndroidSystem.LogV("APP-ManifestVer",aVer);
					// Saving right after loading writes back the loaded values before the network
					// calls below.
					AndroidSystem.saveData();
					AndroidSystem.LogV("SAVE::MEMBER",lVer);
					AndroidSystem.LogV("SAVE::RESVERSION",""+GameDataMan.resversion);

					// PUSH通知用の初期登録接続
					AndroidSystem.httpGetData_ret(
							CommonDef.URL_PUSH_NOTIFICATION
							+ "did" + "="	+ GameDataMan.subScriberId
							+ "&"	+ "dtid" + "=" + AppKoiGame.push_token
							+ "&act=regist"
							, false);

					// 最新AppVerが保持AppVerより新しい場合は強制アップデートしてもらう
					if ( DownloadMan.isOldAppVersion() && isShowUpdateDialog() )
					{
							// isShowUpdateDialog has already posted a dialog; this step has no
							// branch, so the forced-update dialog leaves the sequence here for
							// good, while the optional one's "Later" button moves it on.
							logostep = LOGO_STEP_CHECK_APPVERSION;
					}
					else if(AndroidSystem.loadDialog()==0){
						logostep = LOGO_STEP_TITLE_LOAD;	//タイトルへ移行
					}else{
						logostep = LOGO_STEP_DOWNLOAD_DATA;	//ファイルリスト
					}
			}catch(Exception e){//エラーをキャッチ
				AndroidSystem.LogE("web err", e.toString());
				setMode(16);
				logostep=LOGO_STEP_ERR;
				AppKoiGame.getErrorDialog().setErrorMessage("通信エラーが発生しました。\nアプリを終了します。");
			}
		}else if(logostep==LOGO_STEP_TITLE_LOAD){
			// OK moves to the download step; Cancel only sets ExtGraphics.destroy_free and leaves
			// the machine parked.
			AppKoiGame.mHandler.post( new Runnable(){
				@Override
				public void run() {
					AlertDialog.Builder alertDialogBuilder
						= new AlertDialog.Builder(AndroidSystem.con);
					// ダイアログのメッセージ
					alertDialogBuilder.setMessage("Acquiring game data.\nYou must be in a location where your device can receive signals.");
					// ボタン設定
					alertDialogBuilder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									logostep = LOGO_STEP_DOWNLOAD_DATA;
							}
						});
						alertDialogBuilder.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ExtGraphics.destroy_free=true;
								}
							});
						alertDialogBuilder.setCancelable(false);
						akg.alertDialog= alertDialogBuilder.create();
						akg.alertDialog.show();
					}
			});
			logostep = LOGO_STEP_DEBUG_WEB_SELECT;
		}else if(logostep==LOGO_STEP_DOWNLOAD_DATA){
				// logostep is set to LOGO_STEP_END before the long download work, so this branch
				// runs only once even on success; the error path overwrites it with LOGO_STEP_ERR.
				cvm.changeViewMode(11);
				logostep = LOGO_STEP_END;
				// ダウンロード開始
				AndroidSystem.LogV("Voltage", "-----------DL-----------------");
				// ★ダウンロード画面描画 ★
				AppKoiGame.getViewMan().gra.bmp_menuBg	  =AndroidSystem.getBitmap(R.drawable.bg_load);
				AppKoiGame.getViewMan().gra.bmp_cancelBtn =AndroidSystem.getBitmap(R.drawable.button_cancel);
				AppKoiGame.getViewMan().gra.bmp_progbar	=AndroidSystem.getBitmap(R.drawable.gage_no);
				AppKoiGame.getViewMan().gra.bmp_progmeter =AndroidSystem.getBitmap(R.drawable.gage_full);
				AppKoiGame.getViewMan().gra.setLoadMessage("", "Downloading...");
				AppKoiGame.getViewMan().gra.drawProg(20,true);
				AndroidSystem.updateAppVersionAndLunchNum();
				BannerMan.downloadCsvFromServer();
				AppKoiGame.getViewMan().gra.drawProg(50,true);
				// A true result from downloadListFromServer is treated as failure and switches to
				// the error view and mode 16.
				if(DownloadMan.downloadListFromServer()) {
					AndroidSystem.LogV("Voltage", "DownloadMan Return ERR");
					cvm.changeViewMode(10);
					setMode(16);
					logostep=LOGO_STEP_ERR;
					AppKoiGame.getErrorDialog().setErrorMessage("通信エラーが発生しました。\nアプリを終了します。");
				} else {
					AndroidSystem.saveDialog();

					//バナーの DL画面が終わった直後に起動した場合のみバナーを表示して起動する
					//  ※ 1回目の起動か、未起動での2回目の起動のみバナー表示。
					if ((AndroidSystem.loadAppLunchNum() == 1 || AndroidSystem.loadAppLunchNum() == 2)
							&& ! AppKoiGame.getViewMan().canvasMenu.menuUserRegistObj.STARTING_FLAG )	BannerMan.showBanner(0);

					AppKoiGame.getViewMan().gra.drawProg(100,true);
					//リソースをクリア(タイトルから再使用)
					AppKoiGame.getViewMan().gra.bmp_menuBg	   = null;	// レイトイニシャルで生成
					AppKoiGame.getViewMan().gra.bmp_cancelBtn  = null;	// レイトイニシャルで生成
					AppKoiGame.getViewMan().gra.bmp_progbar	   = null;
					AppKoiGame.getViewMan().gra.bmp_progmeter  = null;
				}
		}else if(logostep == LOGO_STEP_DEBUG_PASSWORD){
			 // Set first so that a previously saved correct password skips the prompt and goes
			 // straight to server selection on the next call.
			 logostep = LOGO_STEP_DEBUG_WEB;
			if(!("1ngIBEPGgZ").equals(loadPreference())){
				//パスワード入力ダイアログ
				AppKoiGame.mHandler.post( new Runnable(){
					@Override
					public void run() {
						// ダイアログ作成
						AlertDialog.Builder alertDialogBuilder
							= new AlertDialog.Builder(AndroidSystem.con);
						// エディットテキスト作成
						final EditText editView = new EditText(AndroidSystem.con);
						// ダイアログのメッセージ
						alertDialogBuilder.setMessage("### パスワード入力 ###");
						// エディットテキストの幅指定
						editView.setWidth(50);
						// ダイアログへエディットテキストの登録
						alertDialogBuilder.setView(editView);
						// ボタン設定
						alertDialogBuilder.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// A wrong entry returns to the password step, which posts
										// the prompt again on the next call; only a match saves it
										// and continues.
										logostep=LOGO_STEP_DEBUG_PASSWORD;
										//エディッタブルから文字列取得
										if(editView.getText().toString().equals("1ngIBEPGgZ")) {
											savePreference(editView);
											logostep=LOGO_STEP_DEBUG_WEB;
										}
								}
							});
							alertDialogBuilder.setNegativeButton("キャンセル",
								new DialogInterface.OnClickListener() {
									@Override
								public void onClick(DialogInterface dialog, int which) {
									// Cancel parks the sequence on LOGO_STEP_ERR without setting
									// mode 16 or an error message.
									logostep = LOGO_STEP_ERR;
								}
							});
							alertDialogBuilder.setCancelable(false);
							akg.alertDialog= alertDialogBuilder.create();
							akg.alertDialog.show();
						}
				});
				logostep = LOGO_STEP_DEBUG_WEB_SELECT;
			}
		}

	}

	public void paint()
	{
		// Enables Graphics.drawON before any drawing.
		if(Graphics.drawON==false){
			Graphics.drawON=true;
		}


		// Drawing and the unlock happen only when gra.lock() returns false.
		if(!gra.lock()){
			//logoMode に応じた画像描画
			switch (logoMode) {
				case 0:
					gra.setColor(-16777216);
					gra.clrea();
					// The byte cast turns blend into the alpha, so a fully faded-in 0xff is drawn
					// as the byte -1.
					gra.drawRopLogo(AndroidSystem.getBitmap(R.drawable.logo), 0, 0, (byte)(0xff & blend));

					break;

				case 16:
					gra.setColor(Graphics.getColorOfName(Graphics.BLACK));
					// The error screen covers the whole display, sized from gra.displayx and
					// gra.displayy.
					gra.fillRect(0, 0, getWidth(), getHeight());

					// エラーダイアログを描画する
					if( AppKoiGame.getErrorDialog() != null ) {
						AppKoiGame.getErrorDialog().drawMenu(gra);
					}

					break;
			}

			gra.unlock(true);
		}
	}

	/**
	 * Event type 101 skips the logo or, on the error screen, sets ExtGraphics.destroy_free.
	 */
	public void processEvent(int aType, int aParam)
	{
		if(aType == 101)
		{
			switch(logoMode)
			{
				case 0:
					// blend -1 with logo_count at LOGO_COUNT makes the next entrypoint call raise
					// the count to 101, see blend & 0xff as 255 but below BLEND, set blend to 0
					// and leave the logo step.
					blend=-1;
					logo_count=LOGO_COUNT;
				break;
				case 16:
					ExtGraphics.destroy_free=true;
				break;
			}
		}
	}

	public void setMode(int aMode)
	{
		logoMode = aMode;
	}

	public int getMode()
	{
		return logoMode;
	}

	public int getWidth()
	{
		return gra.displayx;
	}
	public int getHeight()
	{
		return gra.displayy;
	}


	/**
	 *****************************************************************************
	 * 一旦 GamaDataMan に保持した値を見比べ、必要があれば正式にダイアログを出して確定させる。<br>
	 *****************************************************************************
	 *
	 * @return True:アップデートダイアログ表示中
	 */
	public boolean  isShowUpdateDialog()
	{
		boolean  isShowUpdateDialogFlg = true;

		//**********************************
		//強制アップデートの確認
		//**********************************
		if ( 0.0f < GameDataMan.forceUpdateVersion )
		{
				//保持しているAppVersionより新しい為アップデートを促す
				AppKoiGame.mHandler.post( new Runnable(){
					@Override
					public void run() {
						AlertDialog.Builder alertDialogBuilder
							= new AlertDialog.Builder(AndroidSystem.con);

						LinearLayout layout = new LinearLayout(AndroidSystem.con);
						layout.setOrientation(LinearLayout.VERTICAL);

						TextView Main = new TextView(AndroidSystem.con);
						Main.setText(DIALOG_FORCE_UPDATE_TITLE);
						Main.setTextSize(18);
						Main.setGravity(Gravity.CENTER);
						layout.addView(Main);

						TextView Attention = new TextView(AndroidSystem.con);
						Attention.setText(DIALOG_FORCE_UPDATE_MSG);
						Attention.setTextSize(14);
						Attention.setGravity(Gravity.CENTER);
						layout.addView(Attention);

						TextView Attention1 = new TextView(AndroidSystem.con);
						Attention1.setText(DIALOG_FORCE_UPDATE_MSG_NEXT);
						Attention1.setTextSize(14);
						Attention1.setGravity(Gravity.CENTER);
						layout.addView(Attention1);

						alertDialogBuilder.setView(layout);

						//-----------------------------------
						// ボタン設定
						//----------------------------------
						alertDialogBuilder.setPositiveButton( DIALOG_FORCE_UPDATE_BUTTON_MSG,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick( DialogInterface dialog, int which)
									{
										Uri uri = Uri.parse( "market://details?id=" + AndroidSystem.con.getPackageName() );
										Intent intent = new Intent( Intent.ACTION_VIEW, uri );
										AndroidSystem.con.startActivity(intent);
									}
								});
						alertDialogBuilder.setCancelable(false);
						// This dialog is not stored in akg.alertDialog, unlike the others in this
						// class.
						alertDialogBuilder.create().show();

					}
				});
		}
		//強制アップデートが無い場合は選択式ダイアログを出す
		else
		{
				//--------------------------------------------
				//装着 AppVersion より最新 AppVersionが新しい
				//--------------------------------------------
				if ( AndroidSystem.getVersionCode() < GameDataMan.latestVersion )
				{
						//最新アプリ版が有った場合
						AppKoiGame.mHandler.post( new Runnable(){
							@Override
							public void run() {
								AlertDialog.Builder alertDialogBuilder
									= new AlertDialog.Builder(AndroidSystem.con);

								LinearLayout layout = new LinearLayout(AndroidSystem.con);
								layout.setOrientation(LinearLayout.VERTICAL);

								TextView Main = new TextView(AndroidSystem.con);
								Main.setText(DIALOG_OLD_APP_VER_MSG);
								Main.setTextSize(18);
								Main.setGravity(Gravity.CENTER);
								layout.addView(Main);

								TextView Attention = new TextView(AndroidSystem.con);
								Attention.setText(DIALOG_OLD_APP_VER_MSG_ATTENTION);
								Attention.setTextSize(14);
								Attention.setGravity(Gravity.CENTER);
								layout.addView(Attention);

								alertDialogBuilder.setView(layout);

								//----------------
								// ボタン設定
								//------------------
								alertDialogBuilder.setPositiveButton( DIALOG_OLD_APP_VER_BTN_UPDATE,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick( DialogInterface dialog, int which)
											{
												Uri uri = Uri.parse( "market://details?id=" + AndroidSystem.con.getPackageName() );
												Intent intent = new Intent( Intent.ACTION_VIEW, uri );
												AndroidSystem.con.startActivity(intent);
											}
										});
								alertDialogBuilder.setNegativeButton( DIALOG_OLD_APP_VER_BTN_LATER,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick( DialogInterface dialog, int which)
											{
												// Uses the same routing as the member check when no
												// update dialog is shown.
												if(AndroidSystem.loadDialog()==0){
													logostep = LOGO_STEP_TITLE_LOAD;	//タイトルへ移行
												}else{
													logostep = LOGO_STEP_DOWNLOAD_DATA;	//ファイルリスト
												}
											}
									});
									alertDialogBuilder.setCancelable(false);
									alertDialogBuilder.create().show();
							}
						});
				}else{
					// The only path that returns false, letting the member check choose the next
					// step itself.
					isShowUpdateDialogFlg = false;
				}
		}

		return(isShowUpdateDialogFlg);
	}


}
