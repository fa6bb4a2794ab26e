/*
 * Runs an in-game save screen in two forms: a save confirmed through Android alert dialogs, and an
 * auto-save prompt with drawn OK and Cancel buttons that are hit-tested on touch. drawMenu runs
 * each frame, lays out the shared menu icons and advances a small state machine in saveMode;
 * dialog listeners posted to AppKoiGame.mHandler write the next mode, and a later frame acts on
 * it. drawMenuAutoSave draws the prompt and records button positions and sizes, which controlMenu
 * reads to set highlights or to save or cancel. destroy, reached from the finish mode and from the
 * auto-save buttons, drops bitmaps and resets state so the next draw re-runs init.
 */
package com.renralia.g.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.jalraro.Graphics;
import com.renralia.AndroidSystem;
import com.renralia.g.ouji.en.AppKoiGame;
import com.renralia.g.ouji.en.BannerMan;
import com.renralia.g.ouji.en.CanvasViewMan;
import com.renralia.g.ouji.en.GameDataMan;
import com.renralia.g.ouji.en.OwnException;
import com.renralia.g.ouji.en.R;

import java.io.IOException;

/**
 * bInit, cur, touch_x, touch_y, touchRevisionX/Y, spaceSizeY, SELECT_BMP_X/Y, xPos and yPos come
 * from TopMenuBase; init and the draw methods write them and controlMenu reads them.
 */
public class GameSaveMenu extends TopMenuBase {

    private static final String SAVE_CANCEL_MSG = "Save cancelled";
	private static final String SAVE_OK = "OK";
	private static final String SAVE_NO = "NO";
	private static final String SAVE_YES = "YES";
	private static final String SAVE_DESCRIPTION = "Do you want to save your progress?";
	private static final String SAVE_TITLE_MSG = "Save your progress?";
	private static final String SAVE_TITLE = "SAVE";
	/** ダイアログ表示関係 */
    private final int DSPT_X = 150;
    private final int DSPT_Y = 200;
	/**
	 * Set through setAppKoiGame; both posted dialog runnables store their AlertDialog here, so it
	 * must be non-null before drawMenu reaches SAVE_TOP_MODE or SAVE_CANSEL_MODE.
	 */
	private AppKoiGame akg;
	private final int ORIGIN_X = 31;// 描画初期位置X座標
	private final int ORIGIN_Y = 28;// 描画初期位置Y座標
	/**
	 * These modes are final with constant initializers, which makes them constant variables; the
	 * switches in drawMenu and controlMenu use them as case labels and would not compile
	 * otherwise. SAVE_DIALOG_MODE has no case: drawMenu does nothing in it until a dialog listener
	 * writes the next mode.
	 */
	public final int SAVE_TOP_MODE = 0;
	public final int SAVE_DIALOG_MODE = 1;
	public final int SAVE_SUCCESS_MODE = 2;
	public final int SAVE_CANSEL_MODE = 3;
	public final int SAVE_AUTO_MODE = 4;
	public final int SAVE_FINISH_MODE = 5;
	/**
	 * Written by the drawing code and by dialog click listeners that run later on the handler's
	 * thread; init and destroy reset it and drawMenuAutoSave overwrites it every frame.
	 */
	public int saveMode = SAVE_TOP_MODE;
	// OK
	private Bitmap[] img_ok = new Bitmap[2];
	private final int OK_X = 300;
	private final int OK_Y = 279;
	/**
	 * Scaled top-left of the OK button, refreshed on each drawOkBottan call and read by the hit
	 * tests in controlMenu.
	 */
	private int button_ok_x = 0;
	private int button_ok_y = 0;
	/**
	 * Scaled button size from the last draw; static, so all instances share it, and zero before
	 * the first drawOkBottan, which leaves a hit box of only the touchRevision margin around
	 * button_ok_x.
	 */
	private static int OK_BMP_X = 0;
	private static int OK_BMP_Y = 0;
	/**
	 * Set when a type 100 touch lands in the OK box, cleared when one lands in the cancel box or a
	 * type 101 touch misses both; drawOkBottan draws the darkened bitmap only while it is set.
	 */
	private boolean ok_on_flg = false;
	// CANCEL
	private Bitmap[] img_cancel = new Bitmap[2];
	private final int CANCEL_X = 300;
	/**
	 * Cancel sits 87 base units below OK at the same x, e.g. y 366 against 279 at dSizeY 1.
	 */
	private final int CANCEL_Y = 366;
	private int button_cancel_x = 0;
	private int button_cancel_y = 0;
	private static int CANCEL_BMP_X = 0;
	private static int CANCEL_BMP_Y = 0;
	private boolean cancel_on_flg = false;
	//空白サイズ
	private int spaceSizeX = 0;
	/**
	 * Set by the cancellation dialog's OK listener; the runnable checks it before show() so a
	 * dialog created after the acknowledgement is not displayed, and destroy clears it.
	 */
	public boolean dialogFlag = false;
	/**
	 * リソース等の初期化.
	 */
	public void init(Graphics aGra) {
		// The body runs once until destroy clears bInit, so calling init every frame is cheap and
		// the touch state set here survives between frames.
		if (!bInit) {
			// Loads the icons drawn in drawMenu; destroy nulls them, and bInit being false makes
			// this reload them on the next draw.
			AppKoiGame.getViewMan().canvasGame.gameMenuObj.loadMenuIcon();
			saveMode = SAVE_TOP_MODE;
			cur = 0;
			ok_on_flg = false;
			cancel_on_flg = false;
			bInit = true;
			// drawMenu overwrites this every frame with the scaled GameMenu.SPACE_Y spacing.
			spaceSizeY = (int) (10 * aGra.dSizeY);
			SELECT_BMP_X = 0;
			SELECT_BMP_Y = 0;
			// controlMenu subtracts these from the raw key position so touches land in the same
			// space as button_ok_x and the other scaled positions.
			touch_x = aGra.dispbscx;
			touch_y = aGra.dispbscy;
			// Hit-box margin of 10 base units per side, scaled; at dSizeX 1.5 it is 15 px.
			touchRevisionX = (int) (10 * aGra.dSizeX);
			touchRevisionY = (int) (10 * aGra.dSizeY);
			xPos = 0;
			yPos = 0;
		}
	}

	/** 画面の描画処理.
	 */
	@Override
	public void drawMenu(Graphics aGra) {

		// 初期化
		init(aGra);

		// 画面左上　枠画像を描画する
		aGra.drawImage(AppKoiGame.getViewMan().canvasMenu.img_bg, (int)(aGra.dSizeX * ORIGIN_X), (int)(aGra.dSizeY * ORIGIN_Y));
		// Both frames share the scaled origin, e.g. dSizeX 2 puts them at x 62; destroy nulls both
		// fields.
		aGra.drawImage(AppKoiGame.getViewMan().canvasMenu.img_title_bg, (int)(aGra.dSizeX * ORIGIN_X), (int)(aGra.dSizeY * ORIGIN_Y));

		// 画面右上　閉じるボタン
		AppKoiGame.getViewMan().canvasGame.drawCloseBottan(aGra);

		// 中身画像の描画
		xPos = (int) (GameMenu.IMG_X * aGra.dSizeX);
		yPos = (int) (GameMenu.IMG_Y * aGra.dSizeY);
		spaceSizeX = (int) (GameMenu.SPACE_X * aGra.dSizeX);
		spaceSizeY = (int) (GameMenu.SPACE_Y * aGra.dSizeY);
		// y starts at the scaled IMG_Y and only grows; x is reset for each icon.
		int x = xPos;
		int y = yPos;

		// Stores each icon's scaled position and size into gameMenuObj's img_x, img_y, img_bmp_x
		// and img_bmp_y arrays. Icons 1 and 2 share one row: icon 1 does not move y, icon 2 sits
		// to its right and then moves y down; icon 0 and icons from 3 on each get their own row at
		// IMG_X.
		for (int i = 0; i < AppKoiGame.getViewMan().canvasGame.gameMenuObj.img.length; i++) {
			x = (int) (GameMenu.IMG_X * aGra.dSizeX);
			// The width is stored before branching so that, on the next pass, icon 2 can read icon
			// 1's width.
			AppKoiGame.getViewMan().canvasGame.gameMenuObj.img_bmp_x[i] = (int) (AppKoiGame.getViewMan().canvasGame.gameMenuObj.img[i].getWidth() * aGra.dSizeX);
			if (i == 1) {
				x = (int) (GameMenu.IMG_X2 * aGra.dSizeX);
	             // 各アイコン画像の描画座標を保持
	             AppKoiGame.getViewMan().canvasGame.gameMenuObj.img_x[i] = x;
	             AppKoiGame.getViewMan().canvasGame.gameMenuObj.img_y[i] = y;
	             // 各アイコン画像のサイズを保持
	             AppKoiGame.getViewMan().canvasGame.gameMenuObj.img_bmp_x[i] = (int)(AppKoiGame.getViewMan().canvasGame.gameMenuObj.img[i].getWidth() * aGra.dSizeX);
	             AppKoiGame.getViewMan().canvasGame.gameMenuObj.img_bmp_y[i] = (int)(AppKoiGame.getViewMan().canvasGame.gameMenuObj.img[i].getHeight() * aGra.dSizeY);
	             aGra.drawImage(AppKoiGame.getViewMan().canvasGame.gameMenuObj.img[i] , x, y);
			}else if (i == 2) {
			    x = (int) (GameMenu.IMG_X2 * aGra.dSizeX);
			    // Icon 2 is offset by icon 1's width plus spaceSizeX. With dSizeX = dSizeY = 1, an
			    // 80 px wide icon 1 puts icon 2 at 88 + 80 + 35 = 203.
			    x = x + AppKoiGame.getViewMan().canvasGame.gameMenuObj.img_bmp_x[1] + spaceSizeX;
	             // 各アイコン画像の描画座標を保持
	             AppKoiGame.getViewMan().canvasGame.gameMenuObj.img_x[i] = x;
	             AppKoiGame.getViewMan().canvasGame.gameMenuObj.img_y[i] = y;
	             // 各アイコン画像のサイズを保持
	             AppKoiGame.getViewMan().canvasGame.gameMenuObj.img_bmp_x[i] = (int)(AppKoiGame.getViewMan().canvasGame.gameMenuObj.img[i].getWidth() * aGra.dSizeX);
	             AppKoiGame.getViewMan().canvasGame.gameMenuObj.img_bmp_y[i] = (int)(AppKoiGame.getViewMan().canvasGame.gameMenuObj.img[i].getHeight() * aGra.dSizeY);
	             aGra.drawImage(AppKoiGame.getViewMan().canvasGame.gameMenuObj.img[i], x, y);
	             // The shared row advances by icon 2's scaled height plus the spacing.
	             SELECT_BMP_Y = (int)(AppKoiGame.getViewMan().canvasGame.gameMenuObj.img[i].getHeight() * aGra.dSizeY);
	             y = y + SELECT_BMP_Y + spaceSizeY;
			} else {
	            // 各アイコン画像の描画座標を保持
	            AppKoiGame.getViewMan().canvasGame.gameMenuObj.img_x[i] = x;
	            AppKoiGame.getViewMan().canvasGame.gameMenuObj.img_y[i] = y;
	            // 各アイコン画像のサイズを保持
	            AppKoiGame.getViewMan().canvasGame.gameMenuObj.img_bmp_y[i] = (int)(AppKoiGame.getViewMan().canvasGame.gameMenuObj.img[i].getHeight() * aGra.dSizeY);
	            aGra.drawImage(AppKoiGame.getViewMan().canvasGame.gameMenuObj.img[i] , x, y);
	            // Example at dSizeY 1: a 60 px icon at y 100 with a spacing of 12 puts the next
	            // row at 172.
	            y = y + AppKoiGame.getViewMan().canvasGame.gameMenuObj.img_bmp_y[i] + spaceSizeY;
			}
		}
		// セーブモード分岐
		switch (saveMode) {
        // Posts the confirmation dialog, then sets SAVE_DIALOG_MODE in this same frame so later
        // frames do not post a second dialog while the first is pending.
        case SAVE_TOP_MODE:
          	 AppKoiGame.mHandler.post(new Runnable()
            {
            	@Override
            	public void run()
            	{
    				//セーブ
    				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( AndroidSystem.con );
                	alertDialogBuilder.setTitle(SAVE_TITLE);
                	alertDialogBuilder.setMessage(SAVE_TITLE_MSG);
                	// 「はい」ボタン処理
                	alertDialogBuilder.setPositiveButton(SAVE_YES,
                            		new DialogInterface.OnClickListener()
                            		{
                    					@Override
                    					public void onClick(DialogInterface dialog, int which) {
                            				try {
            									// If the save throws, the game's error screen takes
            									// over and the completion banner is not shown.
            									saveNowGameData();
            								} catch (OwnException e2) {
            					                AndroidSystem.LogE("saveNowGameData", e2.toString());
            					                // saveMode stays SAVE_DIALOG_MODE on this path, so
            					                // this menu's switch does nothing further.
            					                AppKoiGame.getViewMan().canvasGame.gameTask = 3;
            					                AppKoiGame.getErrorDialog().setErrorMessage(e2.getMessage());
            					                return;
            								}
            				                // The next drawMenu frame sees this and requests the
            				                // completion banner.
            				                saveMode = SAVE_SUCCESS_MODE;
                                        }
                            		}
                    	     );
                    	// 「いいえ」ボタン処理
                    	alertDialogBuilder.setNegativeButton(SAVE_NO,
                            		new DialogInterface.OnClickListener()
                            		{
                            			@Override
                            			public void onClick(DialogInterface dialog, int which)
                            			{
                            				// The next drawMenu frame posts the cancellation
                            				// notice.
                            				saveMode = SAVE_CANSEL_MODE;
                            			}
                            		}
                    	    );
                    	// Not cancelable, so the back key or a touch outside cannot close it
                    	// without a button; a dismissal with no listener would leave saveMode in
                    	// SAVE_DIALOG_MODE with nothing to move it on.
                    	alertDialogBuilder.setCancelable(false);
    					akg.alertDialog = alertDialogBuilder.create();
    					akg.alertDialog.show();
            	}
            });
            saveMode = SAVE_DIALOG_MODE;
            break;
        case SAVE_SUCCESS_MODE:
			// Requests the banner with 4 and this menu, then parks in SAVE_DIALOG_MODE so later
			// frames do not request it again.
			BannerMan.showSaveCompleteBannerDialog(4 , this);
			saveMode = SAVE_DIALOG_MODE;
            break;
        case SAVE_CANSEL_MODE:
       	 AppKoiGame.mHandler.post(new Runnable()
         {
          	@Override
          	public void run()
           	{
				//セーブキャンセル
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( AndroidSystem.con );
              	alertDialogBuilder.setMessage(SAVE_CANCEL_MSG);
              	// 「OK」ボタン処理
              	alertDialogBuilder.setPositiveButton(SAVE_OK,
                          		new DialogInterface.OnClickListener()
                          		{
                          			@Override
                          			public void onClick(DialogInterface dialog, int which)
                          			{
                          			    dialogFlag = true;
                          				saveMode = SAVE_FINISH_MODE;
                                    }
                          		}
                  	     );
                  	alertDialogBuilder.setCancelable(false);
				akg.alertDialog = alertDialogBuilder.create();
				if(!dialogFlag)
				{
				    akg.alertDialog.show();
				}
           	}
        });
        // As in the top mode, the wait state is set before the posted runnable runs, so the notice
        // is posted once.
        saveMode = SAVE_DIALOG_MODE;
			break;
        case SAVE_FINISH_MODE:
            // destroy puts saveMode back to SAVE_TOP_MODE and clears bInit, so the next time this
            // menu is drawn it starts with a fresh confirmation; the game menu mode is then set to
            // 0.
            destroy();
            AppKoiGame.getViewMan().getGameObj().setGameMenuMode( 0 );
            break;
        default:
            break;
        }
	}
	/**
	 * 自動セーブ用のdraw
	 * @param aGra
	 */
	public void drawMenuAutoSave(Graphics aGra)
	{
		// 初期化
		init(aGra);

		// 画面左上　枠画像を描画する
		aGra.drawImage(AppKoiGame.getViewMan().canvasMenu.img_bg, (int)(aGra.dSizeX * ORIGIN_X), (int)(aGra.dSizeY * ORIGIN_Y));
		aGra.drawImage(AppKoiGame.getViewMan().canvasMenu.img_title_bg, (int)(aGra.dSizeX * ORIGIN_X), (int)(aGra.dSizeY * ORIGIN_Y));

        // Forced every frame, so while this prompt is drawn controlMenu treats touches as button
        // hits, whatever mode earlier paths left.
        saveMode = SAVE_AUTO_MODE;
        //セーブしますかダイアログ表示
        xPos = (int)( DSPT_X * aGra.dSizeX);
        yPos  = (int)( DSPT_Y * aGra.dSizeY);
        // テキストの色を設定.
        aGra.setColor( Graphics.getColorOfRGB( 0 , 0 , 0 ) );
        aGra.drawString(SAVE_DESCRIPTION, xPos, yPos );
        // Drawing the buttons refreshes the positions and sizes controlMenu tests against, so
        // touches are checked against the most recent frame.
        drawOkBottan(aGra);
        drawCancelBottan(aGra);
	}
	/**
	 * Empty: this menu does its work in drawMenu, drawMenuAutoSave and controlMenu.
	 */
	@Override
	public void execFunc() throws OwnException {
	}
	/**
	 * セーブメニュー　タッチ操作.
	 * @param aType 操作タイプ
	 * @param aParam 操作時のパラメータ値
	 * @return -1:選択無問題 0:選択したアイテムの処理
	 */
	@Override
	public int controlMenu(int aType, int aParam) {
		// cmd stays 0 and is returned only when a type 101 touch hits a button; the other paths
		// return -1.
		int cmd = 0;
		// Moves the raw key position into the buttons' space, e.g. key_Posx 420 with touch_x 60
		// gives flickX 360.
		int flickY = (CanvasViewMan.key_Posy - touch_y);
		int flickX = (CanvasViewMan.key_Posx - touch_x);
		AndroidSystem.LogD("GameSave controlMenu", "y = " + flickY);
		AndroidSystem.LogD("GameSave controlMenu", "x = " + flickX);
		// セーブモード分岐
		switch (saveMode) {
        case SAVE_AUTO_MODE:
            // Type 100 only updates the highlight flags; nothing is saved.
            if (aType == 100 ) {
            	// The box is the button widened by the margin on every side, with strict bounds:
            	// with button_ok_x 300, a 200 px bitmap and margin 10, flickX must be 291 to 509.
            	boolean tpCheckFlgX = ((button_ok_x - touchRevisionX < flickX) && (flickX < (button_ok_x + OK_BMP_X + touchRevisionX)));
            	boolean tpCheckFlgY = ((button_ok_y - touchRevisionY < flickY) && (flickY < (button_ok_y + OK_BMP_Y + touchRevisionY)));
            	if( tpCheckFlgX )
            	{
            		AndroidSystem.LogD("GameSave OK X", "(" + button_ok_x + "-" + touchRevisionX + ") = " + (button_ok_x - touchRevisionX) + " < " + flickX + " && " + flickX + " < " + (button_ok_x + OK_BMP_X + touchRevisionX) + " = (" + button_ok_x + "+" + OK_BMP_X + "+" + touchRevisionX + ")");
            		if( tpCheckFlgY )
            		{
                		AndroidSystem.LogD("GameSave OK Y", "(" + button_ok_y + "-" + touchRevisionY + ") = " + (button_ok_y - touchRevisionY) + " < " + flickY + " && " + flickY + " < " + (button_ok_y + OK_BMP_Y + touchRevisionY) + " = (" + button_ok_y + "+" + OK_BMP_Y + "+" + touchRevisionY + ")");
                		ok_on_flg = true;
                		cancel_on_flg = false;
                		AndroidSystem.LogD("GameSave OK", "ok_on_flg = " + ok_on_flg);
            		}
            	}
            	// Cancel is tested after OK, so where the widened boxes overlap, a type 100 touch
            	// ends up highlighting cancel.
            	tpCheckFlgX = ((button_cancel_x - touchRevisionX < flickX) && (flickX < (button_cancel_x + CANCEL_BMP_X + touchRevisionX)));
            	tpCheckFlgY = ((button_cancel_y - touchRevisionY < flickY) && (flickY < (button_cancel_y + CANCEL_BMP_Y + touchRevisionY)));
            	if( tpCheckFlgX )
            	{
            		AndroidSystem.LogD("GameSave CANCEL X", "(" + button_cancel_x + "-" + touchRevisionX + ") = " + (button_cancel_x - touchRevisionX) + " < " + flickX + " && " + flickX + " < " + (button_ok_x + CANCEL_BMP_X + touchRevisionX) + " = (" + button_ok_x + "+" + CANCEL_BMP_X + "+" + touchRevisionX + ")");
            		if( tpCheckFlgY )
            		{
                		AndroidSystem.LogD("GameSave CANCEL Y", "(" + button_cancel_y + "-" + touchRevisionY + ") = " + (button_cancel_y - touchRevisionY) + " < " + flickY + " && " + flickY + " < " + (button_cancel_y + CANCEL_BMP_X + touchRevisionY) + " = (" + button_cancel_y + "+" + CANCEL_BMP_X + "+" + touchRevisionY + ")");
		                cancel_on_flg = true;
		                ok_on_flg = false;
		                AndroidSystem.LogD("GameSave CANCEL", "cancel_on_flg = " + cancel_on_flg);
            		}
            	}
            }
            else if (aType == 101)
            {
            	// Type 101 tests the same boxes and acts at once; OK is tested first and returns,
            	// so in an overlap it chooses OK.
            	boolean tpCheckFlgX = ((button_ok_x - touchRevisionX < flickX) && (flickX < (button_ok_x + OK_BMP_X + touchRevisionX)));
            	boolean tpCheckFlgY = ((button_ok_y - touchRevisionY < flickY) && (flickY < (button_ok_y + OK_BMP_Y + touchRevisionY)));
            	if( tpCheckFlgX )
            	{
            		AndroidSystem.LogD("GameSave OK X", "(" + button_ok_x + "-" + touchRevisionX + ") = " + (button_ok_x - touchRevisionX) + " < " + flickX + " && " + flickX + " < " + (button_ok_x + OK_BMP_X + touchRevisionX) + " = (" + button_ok_x + "+" + OK_BMP_X + "+" + touchRevisionX + ")");
            		if( tpCheckFlgY )
            		{
                		AndroidSystem.LogD("GameSave OK Y", "(" + button_ok_y + "-" + touchRevisionY + ") = " + (button_ok_y - touchRevisionY) + " < " + flickY + " && " + flickY + " < " + (button_ok_y + OK_BMP_Y + touchRevisionY) + " = (" + button_ok_y + "+" + OK_BMP_Y + "+" + touchRevisionY + ")");
			            //セーブ処理
		                try {
							// As in the dialog path, a failed save goes to the game's error
							// screen instead of the end banner.
							saveNowGameData();
						} catch (OwnException e2) {
			                AndroidSystem.LogE("saveNowGameData", e2.toString());
			                AppKoiGame.getViewMan().canvasGame.gameTask = 3;
			                AppKoiGame.getErrorDialog().setErrorMessage(e2.getMessage());
			                // destroy is not called on failure, so the prompt's bitmaps and mode
			                // stay as they are.
			                return -1;
						}
			            //メニュー画面遷移
		                destroy();
		                // true after a save here and false on the cancel path are the only
		                // difference between the two banner calls.
		                BannerMan.showScenerioEndSaveBanner(BannerMan.BANNER_TYPE_END , true);
		                return cmd ;
            		}
            	}
            	tpCheckFlgX = ((button_cancel_x - touchRevisionX < flickX) && (flickX < (button_cancel_x + CANCEL_BMP_X + touchRevisionX)));
            	tpCheckFlgY = ((button_cancel_y - touchRevisionY < flickY) && (flickY < (button_cancel_y + CANCEL_BMP_Y + touchRevisionY)));
            	if( tpCheckFlgX )
            	{
            		AndroidSystem.LogD("GameSave CANCEL X", "(" + button_cancel_x + "-" + touchRevisionX + ") = " + (button_cancel_x - touchRevisionX) + " < " + flickX + " && " + flickX + " < " + (button_ok_x + CANCEL_BMP_X + touchRevisionX) + " = (" + button_ok_x + "+" + CANCEL_BMP_X + "+" + touchRevisionX + ")");
            		if( tpCheckFlgY )
            		{
                		AndroidSystem.LogD("GameSave CANCEL Y", "(" + button_cancel_y + "-" + touchRevisionY + ") = " + (button_cancel_y - touchRevisionY) + " < " + flickY + " && " + flickY + " < " + (button_cancel_y + CANCEL_BMP_Y + touchRevisionY) + " = (" + button_cancel_y + "+" + CANCEL_BMP_Y + "+" + touchRevisionY + ")");
		                // Cancel saves nothing; it resets state and requests the banner with
		                // false.
		                destroy();
	                	BannerMan.showScenerioEndSaveBanner(BannerMan.BANNER_TYPE_END , false);
		                return cmd ;
            		}
            	}
                //タッチ状態リセット
                ok_on_flg = false;
                cancel_on_flg = false;
            }
            break;
        default:
            break;
		}
		return -1;
	}

	/***
	 * イメージリソースの解放
	 */
	private void destroy() {
		// Clearing bInit makes the next draw re-run init; the button bitmaps are rebuilt lazily by
		// the draw methods and the menu icons are reloaded by init.
		bInit = false;
		dialogFlag = false;
		saveMode = SAVE_TOP_MODE;
		// These frames and the close-button images are fields of the shared view objects, not of
		// this menu.
		AppKoiGame.getViewMan().canvasMenu.img_bg = null;
		AppKoiGame.getViewMan().canvasMenu.img_title_bg = null;
		for (int i = 0; i < img_ok.length; i++) {
			img_ok[i] = null;
		}
		for (int j = 0; j < img_cancel.length; j++) {
			img_cancel[j] = null;
		}
		// Bounded by IMG_NAME.length rather than img.length, so img must have at least that many
		// entries.
		for (int i = 0; i < AppKoiGame.getViewMan().canvasGame.gameMenuObj.IMG_NAME.length; i++) {
			AppKoiGame.getViewMan().canvasGame.gameMenuObj.img[i] = null;
		}
		for (int j = 0; j < AppKoiGame.getViewMan().canvasGame.img_close.length; j++) {
			AppKoiGame.getViewMan().canvasGame.img_close[j] = null;
		}
		// Only a request; the runtime may ignore it.
		System.gc();
	}

	/**
	 * プレイ中のデータを一時セーブする
	 * あくまで、一時データしかセーブしないのでスクラッチパッドにセーブする処理.
	 *
	 * @throws OwnException
	 */
	private void saveNowGameData() throws OwnException {
		// Refreshes the scratchpad work data first so the save below writes the current play
		// state. Any IOException becomes an OwnException with code 50 and a fixed message, and the
		// original exception is not kept.
		try {
			//スクラッチパッドのワークデータを更新する。
			AppKoiGame.getViewMan().getGameObj().setScratchPadPlayData();
			//scratchpadにアクセスしてデータをセーブする。
			if (AppKoiGame.getViewMan().getMenuObj().getGenreId() == 0) {
				// Integer.parseInt throws an unchecked NumberFormatException for a non-numeric
				// charaId; it is not turned into an OwnException.
				AppKoiGame.getGameDataMan().saveScratchpad(Integer.parseInt(GameDataMan.charaId));
			} else if (AppKoiGame.getViewMan().getMenuObj().getGenreId() == 1) {
				AppKoiGame.getGameDataMan().saveScratchpadEpilogue(Integer.parseInt(GameDataMan.charaId));
			} else if (AppKoiGame.getViewMan().getMenuObj().getGenreId() == 2) {
				AppKoiGame.getGameDataMan().saveScratchpadZokuhen(Integer.parseInt(GameDataMan.charaId));
			} else if (AppKoiGame.getViewMan().getMenuObj().getGenreId() == 3) {
				AppKoiGame.getGameDataMan().saveScratchpadBangaihen(Integer.parseInt(GameDataMan.charaId));
			}
			//保存されているセーブデータを読み込んで確認
			AndroidSystem.LogV("SAVE::ScenarioName", AppKoiGame.getGameDataMan().getScenarioName()+"");
			AndroidSystem.LogV("SAVE::PlayObjectId", AppKoiGame.getGameDataMan().getPlayObjectId()+"");
			AndroidSystem.LogV("SAVE::PlayTextId", AppKoiGame.getGameDataMan().getPlayTextId()+"");
			AndroidSystem.LogV("SAVE::PlayTextTextsId", AppKoiGame.getGameDataMan().getPlayTextTextsId()+"");
			AndroidSystem.LogV("SAVE::Score", AppKoiGame.getGameDataMan().getScore()+"");
			AndroidSystem.LogV("SAVE::PadStatus", AppKoiGame.getGameDataMan().getPadStatus()+"");
			AndroidSystem.LogV("SAVE::downLoadCompFlg", AppKoiGame.getGameDataMan().getDLCompletionFlg()+"");
			AndroidSystem.LogV("SAVE::charaId", GameDataMan.charaId+"");
		} catch (IOException e) {
			// スクラッチパッドアクセス処理時にエラー.
			throw new OwnException("An error has occurred", 50);
		}
	}
    /**
     * Draws OK at its scaled position and records the scaled size the hit tests use; the normal
     * bitmap is loaded once and the pressed bitmap is built once from it, both kept until destroy.
     */
    private void drawOkBottan(Graphics aGra)
    {
        button_ok_x = (int)( OK_X * aGra.dSizeX);
        button_ok_y = (int)( OK_Y * aGra.dSizeY);
        if (img_ok[0] == null) {
			img_ok[0] = AndroidSystem.getBitmap(R.drawable.button_ok);
        }
        if (img_ok[1] == null) {
            // The pressed look comes from a mutable ARGB copy that is darkened pixel by pixel and
            // then drawn over the original.
            Bitmap copy_bmp_on = img_ok[0].copy(Bitmap.Config.ARGB_8888, true);
            int w = img_ok[0].getWidth();
            int h = img_ok[0].getHeight();
            int[] pixels = new int[w * h];
            copy_bmp_on.getPixels(pixels, 0, w, 0, 0, w, h);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    final int pixel = pixels[y * w + x];
                    // Pixels with alpha of at least 128 become near-black at a fifth of their
                    // alpha: a fully opaque pixel gets 255 * 0x33 / 0xff = 51, darkening it by
                    // about 20%. Fainter pixels keep their colour in the copy, so they are drawn
                    // twice and come out more opaque.
                    if (Color.alpha(pixel) >= 128) {
                        pixels[y * w + x] = Color.argb(Color.alpha(pixel) * 0x33 / 0xff, 0x08, 0x08, 0x08);
                    }
                }
            }
            copy_bmp_on.setPixels(pixels, 0, w, 0, 0, w, h);
            // Composites original plus overlay into a new bitmap of the same size; img_ok[0] is
            // left unchanged.
            Bitmap create_bmp_on = Bitmap.createBitmap(img_ok[0].getWidth(), img_ok[0].getHeight(), Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(create_bmp_on);
            cv.drawBitmap(img_ok[0], 0, 0, null);
            cv.drawBitmap(copy_bmp_on, 0, 0, null);
            img_ok[1] = create_bmp_on;
        }
        // The darkened image needs both keyTouch at 100 and ok_on_flg, so a highlight set in
        // controlMenu shows only while keyTouch still reads 100.
        if (CanvasViewMan.keyTouch == 100 && ok_on_flg) {
            aGra.drawImage(img_ok[1], button_ok_x, button_ok_y);
            // Both bitmaps have the same dimensions, so the hit box does not change with the
            // highlight.
            OK_BMP_X = (int)(img_ok[1].getWidth() * aGra.dSizeX);
            OK_BMP_Y = (int)(img_ok[1].getHeight() * aGra.dSizeY);
        } else {
            aGra.drawImage(img_ok[0], button_ok_x, button_ok_y);
            OK_BMP_X = (int)(img_ok[0].getWidth() * aGra.dSizeX);
            OK_BMP_Y = (int)(img_ok[0].getHeight() * aGra.dSizeY);
        }
    }
    /**
     * Same steps as drawOkBottan for the cancel button, using img_cancel, cancel_on_flg and the
     * CANCEL_ fields.
     */
    private void drawCancelBottan(Graphics aGra)
    {
        button_cancel_x = (int)( CANCEL_X * aGra.dSizeX);
        button_cancel_y = (int)(CANCEL_Y * aGra.dSizeY);
        if (img_cancel[0] == null) {
			img_cancel[0] = AndroidSystem.getBitmap(R.drawable.button_cancel);
        }
        if (img_cancel[1] == null) {
            Bitmap copy_bmp_on = img_cancel[0].copy(Bitmap.Config.ARGB_8888, true);
            int w = img_cancel[0].getWidth();
            int h = img_cancel[0].getHeight();
            int[] pixels = new int[w * h];
            copy_bmp_on.getPixels(pixels, 0, w, 0, 0, w, h);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    final int pixel = pixels[y * w + x];
                    if (Color.alpha(pixel) >= 128) {
                        pixels[y * w + x] = Color.argb(Color.alpha(pixel) * 0x33 / 0xff, 0x08, 0x08, 0x08);
                    }
                }
            }
            copy_bmp_on.setPixels(pixels, 0, w, 0, 0, w, h);
            Bitmap create_bmp_on = Bitmap.createBitmap(img_cancel[0].getWidth(), img_cancel[0].getHeight(), Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(create_bmp_on);
            cv.drawBitmap(img_cancel[0], 0, 0, null);
            cv.drawBitmap(copy_bmp_on, 0, 0, null);
            img_cancel[1] = create_bmp_on;
        }
        if (CanvasViewMan.keyTouch == 100 && cancel_on_flg) {
            aGra.drawImage(img_cancel[1], button_cancel_x, button_cancel_y);
            CANCEL_BMP_X = (int)(img_cancel[1].getWidth() * aGra.dSizeX);
            CANCEL_BMP_Y = (int)(img_cancel[1].getHeight() * aGra.dSizeY);
        } else {
            aGra.drawImage(img_cancel[0], button_cancel_x, button_cancel_y);
            CANCEL_BMP_X = (int)(img_cancel[0].getWidth() * aGra.dSizeX);
            CANCEL_BMP_Y = (int)(img_cancel[0].getHeight() * aGra.dSizeY);
        }
    }

	/**
	 * アプリケーション・クラスのオブジェクト参照をセットします.
	 * @param aAkg アプリケーションのインスタンス
	 */
	public void setAppKoiGame(AppKoiGame aAkg) {
		// Must run before drawMenu posts any dialog, because the posted runnables dereference akg.
		akg = aAkg;
	}

}
