/*
 * Draws and handles the options screen in one of two layouts chosen by the constructor flag. One
 * is a full-screen title-menu layout with a volume meter, a vibration state pair, a name/address
 * button and a back button; the other is an in-game panel that adds four text-speed icons and a
 * close button. drawMenu calls init, which runs once per load: it loads the bitmaps, derives
 * darkened pressed variants and stores scaled positions in static fields. drawMenuToggle then
 * draws each frame and refreshes the positions that controlMenu hit-tests. controlMenu tracks the
 * highlighted target in cur on touch code 100 and acts on code 101, and destroy drops the bitmaps
 * and clears bInit so the next draw reloads everything.
 */
package com.renralia.g.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;

import com.jalraro.Graphics;
import com.renralia.AndroidSystem;
import com.renralia.g.ouji.en.AppKoiGame;
import com.renralia.g.ouji.en.CanvasViewMan;
import com.renralia.g.ouji.en.GameDataMan;
import com.renralia.g.ouji.en.R;

/**
 * オプション設定画面
 */
public class MenuOption extends TopMenuBase {
	private static final String TITLE = "Options";
	private final String OPT_SOUND_TEXT = "Sound Volume";
	private final String OPT_VIBE_TEXT = "Vibration";
	private final String EXIT_MSG = "Unsaved data will be deleted";
	private final String EXIT_YES = "YES";
	private final String EXIT_NO = "NO";
	/**
	 * Slot 0 is loaded by name; slot 1 is built in loadOptionIcon as a darkened copy of slot 0
	 * rather than loaded.
	 */
	private final String[] GAMEEND_IMG_NAME =         //画像ファイル名
		{
			"button_menu_end",""
		};
	private Bitmap[] gameend_img = new Bitmap[GAMEEND_IMG_NAME.length];
	
	/**
	 * Serves both as the cur code meaning the name/address button is highlighted and as the index
	 * of its darkened image in namemail_img.
	 */
	private final int NAMEMAIL_ON = 1;
	private final String[] NAMEMAIL_IMG_NAME =         //画像ファイル名
		{
			"button_name_adress",""
		};
	private Bitmap[] namemail_img = new Bitmap[NAMEMAIL_IMG_NAME.length];
	/**
	 * Scaled size of the name/address button, recomputed on every title-menu draw from the image
	 * actually drawn and read by controlMenu's hit test.
	 */
	private static int NAMEMAIL_BMP_X = 0;
	private static int NAMEMAIL_BMP_Y = 0;
	
	private final int POS_Y = 110;
	private final int BT_POS_X = 354;
	private final int BT_POS_Y = 349;
	
	/**
	 * True selects the in-game panel layout (speed icons, close button, panel offset by
	 * ORIGIN_X/ORIGIN_Y); false selects the full-screen title-menu layout (name/address button,
	 * back button).
	 */
	private boolean bGameFlag;
	
	/**
	 * Set only through setAppKoiGame and dereferenced when execFunc builds its dialog, so it must
	 * be set before that path runs.
	 */
	private AppKoiGame akg;
	
	public static final int INCREMENT_VOLUME = 1; // 音量ボタンを1回クリックしたときに上下する音量
	public static final int MAX_VOLUME = 10; // 最大音量
	/**
	 * Keeps the end-game dialog from being shown a second time while it is already open; cleared
	 * by the dialog's NO button, init and destroy.
	 */
	private boolean dialogFlag = false;
	private boolean gameendFlag = false;
	
	//------------------------------------------------------------------------------------//
	
	private final int ORIGIN_X = 31;
	private final int ORIGIN_Y = 28;
	
	/**
	 * Indices into IMG_NAME and img. Each "_ON" slot directly follows its plain image, because
	 * loadOptionIcon builds slot i as a darkened copy of slot i - 1.
	 */
	private static final int BMP_OFF      = 0;
	private static final int BMP_OFF_ON   = 1;
	private static final int BMP_ON       = 2;
	private static final int BMP_ON_ON    = 3;
	private static final int BMP_VM       = 4;
	private static final int BMP_VM_ON    = 5;
	private static final int BMP_M        = 6;
	private static final int BMP_P        = 7;
	private final String[] IMG_NAME =         //画像ファイル名
		{
			"button_off", "", "button_on", "",
			"volume_meter_no", "volume_meter", "volume_minus", "volume_plus"
		};

	/**
	 * Filled by loadOptionIcon in index order; every draw and size calculation in init reads it,
	 * so init must load before measuring.
	 */
	private final Bitmap[] img = new Bitmap[IMG_NAME.length];  //画像
	
	//------------------------------------------------------------------------------------//
	
	//autoPlayMenu用
	
	//--------------------------------------------------//
	//選択時のボタンの状態を配列に格納
	private final int AUTOSKIP_BUTTON_ON[] = new int[]
		{
			10, 11, 12, 13
		};
	//--------------------------------------------------//
	
	private final String AUTO_PLAY_TEXT = "Text Display Speed";
	/**
	 * Index j of these four icons is the speed choice j handled in controlMenu; the matching entry
	 * of AUTOSKIP_BUTTON_ON is the cur code for its highlighted state.
	 */
	private final String[] AUTO_PLAY_MENU_ICON =         //画像ファイル名
		{
			"button_slow", "button_normal", "button_fast","button_fastforward"
		};
	private final Bitmap[] autoPlayMenuIcon = new Bitmap[AUTO_PLAY_MENU_ICON.length];  //画像
	
	//選択時表示用の画像（ファイル名は通常時と共通）
	private final String[] AUTO_PLAY_MENU_ICON_ON = AUTO_PLAY_MENU_ICON;
	/**
	 * Same order as autoPlayMenuIcon; each entry is a darkened copy made in loadOptionIcon and
	 * drawn while its icon is pressed.
	 */
	private final Bitmap[] autoPlayMenuIconOn = new Bitmap[AUTO_PLAY_MENU_ICON_ON.length];  //画像
	
	//autoSkip用ここまで
	//------------------------------------------------------------------------------------//
	
	//-------------------------------------//
	//オプション設定のポインタX,Y座標
	
	public static int MKEY_BMP_X;
	/**
	 * These static positions and sizes are written by init and drawMenuToggle and read back by
	 * controlMenu, so hit tests match whatever was last drawn.
	 */
	public static int MKEY_BMP_Y;
	public static int ONKEY_BMP_X;
	public static int ONKEY_BMP_Y;
	public static int VOLUME_BMP_X;
	public static int VOLUME_BMP_Y;
	
	public static int mkey_x;
	public static int mkey_y;
	public static int onkey_x;
	public static int onkey_y;
	//-------------------------------------//
	
	//-------------------------------------//
	//オートスキップ設定のポインタX,Y座標
	
	private static int autoPlayButtonSpace = 0;  //ボタン間のスペース（余白）サイズ
	/**
	 * Scaled by dSizeY and used twice: between the volume row and the speed row, and again between
	 * the speed row and the vibration row.
	 */
	private final static int AUTO_PLAY_MARGIN_TOP = 50; //上位のアイコン領域とオプション領域との間に空ける余白サイズ
	private final static int AUTO_PLAY_BUTTON_SPACE  = 5;  //ボタン間のスペース（余白）サイズ
	/**
	 * Scaled size of the first speed icon, used as the step and hit width for all four icons; set
	 * only in the in-game layout, where the icons are loaded.
	 */
	private static int AUTO_PLAY_BMP_X = 0;
	private static int AUTO_PLAY_BMP_Y = 0;
	
	/**
	 * Top-left of the speed row from the last draw. X is reset to the row start after drawing so
	 * controlMenu can add per-icon offsets to it.
	 */
	private static int autoPlayIconX = 0;
	private static int autoPlayIconY = 0;
	//-------------------------------------//
	
	//-------------------------------------//
	//オプション設定のポインタX,Y座標
	
	private static int vibIconX = 0;
	/**
	 * Top-left of the vibration row in the in-game layout; it is also copied into onkey_x/onkey_y.
	 */
	private static int vibIconY = 0;
	
	//-------------------------------------//
	
	public static final int MAX_VOLUME_METER = 10;
	
	//------------------------------------------------------------------------------------//		
	/**
	 * コンストラクタ
	 */
	public MenuOption(boolean bFlag) {
		super();
		
		bGameFlag = bFlag;
	}
	
	/**
	 * Runs only while bInit is false, so after the first call each frame goes straight to drawing
	 * until destroy clears the flag. It must load the icons before any size calculation because
	 * every width and height below is read from those bitmaps.
	 */
	public void init(final Graphics aGra) {
		if (bInit) return;	
		
		loadOptionIcon();
		
		// Clearing cur and the back-button flag starts the screen with nothing highlighted.
		cur = -1;
		AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
		bInit = true;
	    gameendFlag = false;
	    dialogFlag = false;
		
		spaceSizeY = (int)(aGra.dSizeY * 2);
		touch_x = aGra.dispbscx;
		touch_y = aGra.dispbscy;
		
		//ポインタの上下左右の領域増幅値
		touchRevisionX = (int)(10.0f * aGra.dSizeX);
		touchRevisionY = (int)(10.0f * aGra.dSizeY);
		
		// Centres the volume row, which holds ten meter segments plus two widths of the plus image
		// for the minus and plus ends. Example: drawx 720, segment 40, plus 50 (all scaled) gives
		// (720 - 400 - 100) / 2 = 110.
		xPos = (int)(aGra.drawx - (img[BMP_VM_ON].getWidth() * aGra.dSizeX) * MenuOption.MAX_VOLUME_METER
				- (img[BMP_P].getWidth() * aGra.dSizeX * 2)) / 2;
		yPos = (int)(POS_Y * aGra.dSizeY) + f.getHeight();
		
		mkey_x = xPos;
		mkey_y = yPos;
		MKEY_BMP_X = (int)(img[BMP_P].getWidth() * aGra.dSizeX);
		MKEY_BMP_Y = (int)(img[BMP_P].getHeight() * aGra.dSizeY);
		VOLUME_BMP_X = (int)(img[BMP_VM_ON].getWidth() * aGra.dSizeX);
		VOLUME_BMP_Y = (int)(img[BMP_VM_ON].getHeight() * aGra.dSizeY);
		
		onkey_x = xPos;
		
		// Places the vibration row of the title layout two font heights plus one button height
		// below the top of the volume row, which leaves room for its label.
		onkey_y = mkey_y + (f.getHeight() * 2) + MKEY_BMP_Y;

		ONKEY_BMP_X = (int)(img[BMP_ON].getWidth() * aGra.dSizeX);
		ONKEY_BMP_Y = (int)(img[BMP_ON].getHeight() * aGra.dSizeY);
		autoPlayButtonSpace = (int)(AUTO_PLAY_BUTTON_SPACE * aGra.dSizeX);
		// The speed icons are loaded only in the in-game layout, so their size can be read only
		// there; otherwise the static values keep what they held before.
		if(bGameFlag){
			AUTO_PLAY_BMP_X = (int)(autoPlayMenuIcon[0].getWidth() * aGra.dSizeX);
			AUTO_PLAY_BMP_Y = (int)(autoPlayMenuIcon[0].getHeight() * aGra.dSizeY);
		}
		// Loads the stored options first so op_volume is current before it is applied to the music
		// stream.
		AndroidSystem.loadOption();
		/* ユーザが指定した音量にする */
		AppKoiGame.audiomgr.setStreamVolume(AudioManager.STREAM_MUSIC, GameDataMan.op_volume, 0);
	}
	
	@Override
	public void drawMenu(final Graphics aGra) {	
		// Calling init on every draw is cheap after the first frame because of its bInit guard,
		// and it reloads the bitmaps after a destroy.
		init(aGra);
		drawMenuToggle(aGra);
	}
	//---------------------------------------------//
	//メニュー全体外観描画
	
	public void drawMenuToggle(final Graphics aGra) {
		//----------------------//
		//メニュー背景描画
		
		if(!bGameFlag) {
			// The title layout covers the whole screen from 0,0; the in-game branch draws the same
			// background and the settings bar offset by the scaled ORIGIN values.
			aGra.drawImage(AppKoiGame.getViewMan().canvasMenu.img_bg, 0, 0);
			AppKoiGame.getViewMan().canvasMenu.drawTitleBar(aGra, TITLE);
		} else {
			aGra.drawImage(AppKoiGame.getViewMan().canvasMenu.img_bg, (int)(ORIGIN_X * aGra.dSizeX), (int)(ORIGIN_Y * aGra.dSizeY));
			aGra.drawImage(AppKoiGame.getViewMan().canvasMenu.img_title_bg, (int)(ORIGIN_X * aGra.dSizeX), (int)(ORIGIN_Y * aGra.dSizeY));
		}
		
		//------------------------------------//
		//サウンド設定一覧描画
		
		aGra.setColor(Graphics.getColorOfRGB(0, 0, 0));
		// Text is drawn with its baseline one font height above the row top plus ascent, which
		// puts the label in the line just above the meter.
		aGra.drawString(OPT_SOUND_TEXT, mkey_x, mkey_y - f.getHeight() + f.getAscent());
		
		aGra.drawImage(img[BMP_M], mkey_x, mkey_y + 5);
		
		int curX = mkey_x + MKEY_BMP_X;
		for(int i = 0; i < MAX_VOLUME_METER; i ++) {
			// Segments below op_volume / INCREMENT_VOLUME use the lit image. Example: op_volume 6
			// with increment 1 lights segments 0 to 5 and leaves 4 dim.
			if(i < GameDataMan.op_volume / INCREMENT_VOLUME) {         //現在の音量までのメーター
				aGra.drawImage(img[BMP_VM_ON], curX, mkey_y);
			} else {                                    //音量を超えた分のメーター
				aGra.drawImage(img[BMP_VM], curX, mkey_y);
			}
			curX += VOLUME_BMP_X;
		}
		// Reapplied on every frame, so any change to op_volume reaches the music stream by the
		// next draw.
		AppKoiGame.audiomgr.setStreamVolume(AudioManager.STREAM_MUSIC, GameDataMan.op_volume, 0);
		aGra.drawImage(img[BMP_P], curX, mkey_y + 5);
		
		//------------------------------------//
		//バイブレーション設定一覧描画
		
		xPos = (int)(BT_POS_X * aGra.dSizeX);
		yPos = (int)(BT_POS_Y * aGra.dSizeY) ;
		
		if(bGameFlag) {
			autoPlayIconX = mkey_x;
			autoPlayIconY = mkey_y;
			// The compound assignment truncates the double sum back to int. The result is the
			// speed row's top: the volume row top plus two-thirds of a meter height, an ascent,
			// and the scaled margin.
			autoPlayIconY += VOLUME_BMP_Y / 1.5 + f.getAscent() + (int)(AUTO_PLAY_MARGIN_TOP * aGra.dSizeY);
			AndroidSystem.LogD("AUTOSKIP_TEXT", "X:" + autoPlayIconX + "Y:" + autoPlayIconY);
			aGra.drawString(AUTO_PLAY_TEXT, autoPlayIconX, autoPlayIconY - f.getHeight() + f.getAscent());
			AndroidSystem.LogD("AUTOSKIP_MENU_ICON", "X:" + autoPlayIconX + "Y:" + autoPlayIconY);
			for(int i = 0; i < AUTO_PLAY_MENU_ICON.length; i++) {		
				// The darkened image is drawn only while a touch of type 100 is active and cur
				// holds this icon's code from AUTOSKIP_BUTTON_ON.
				if((CanvasViewMan.keyTouch == 100) && cur == AUTOSKIP_BUTTON_ON[i]){
					aGra.drawImage(autoPlayMenuIconOn[i], autoPlayIconX, autoPlayIconY);
				}else{
					aGra.drawImage(autoPlayMenuIcon[i], autoPlayIconX, autoPlayIconY);
				}
				AndroidSystem.LogD("AUTOSKIP_MENU_ICON" + i, "X:" + autoPlayIconX + "Y:" + autoPlayIconY);
				autoPlayIconX += autoPlayButtonSpace + AUTO_PLAY_BMP_X;
			}
			// Restores the row start after the loop has advanced X past the last icon, because
			// controlMenu measures every icon from this start.
			autoPlayIconX = mkey_x;

			vibIconX = mkey_x;
			
			/* 一番目のiconの高さ（中身同じはず）＋スペースぶん Y軸を下げる。*/
			vibIconY = autoPlayIconY +AUTO_PLAY_BMP_Y + (int)(AUTO_PLAY_MARGIN_TOP * aGra.dSizeY);
			AndroidSystem.LogD("vibration ICON", "X:" + vibIconX + "Y:" + vibIconY);
			aGra.drawString(OPT_VIBE_TEXT, vibIconX, vibIconY - f.getHeight() + f.getAscent());
			// An op_vibration of 0 pairs the plain first image with the darkened second one; any
			// other value swaps which of the two is darkened.
			if(GameDataMan.op_vibration == 0) {
				aGra.drawImage(img[BMP_ON], vibIconX, vibIconY);
				aGra.drawImage(img[BMP_OFF_ON], vibIconX + ONKEY_BMP_X, vibIconY);
			} else {
				aGra.drawImage(img[BMP_ON_ON], vibIconX, vibIconY);
				aGra.drawImage(img[BMP_OFF], vibIconX + ONKEY_BMP_X, vibIconY);
			}
			onkey_x = vibIconX;
			onkey_y = vibIconY;
			
			AppKoiGame.getViewMan().canvasGame.drawCloseBottan(aGra);
			// Returning here skips the back button at the end; the in-game panel shows only the
			// close button.
			return;
		} else {
			aGra.drawString(OPT_VIBE_TEXT, mkey_x, onkey_y - f.getHeight() + f.getAscent());
			if(GameDataMan.op_vibration == 0) {
				aGra.drawImage(img[BMP_ON], mkey_x, onkey_y);
				aGra.drawImage(img[BMP_OFF_ON], mkey_x + ONKEY_BMP_X, onkey_y);
			} else {
				aGra.drawImage(img[BMP_ON_ON], mkey_x, onkey_y);
				aGra.drawImage(img[BMP_OFF], mkey_x + ONKEY_BMP_X, onkey_y);
			}
			// The name/address button draws darkened while pressed; its hit size is taken from
			// whichever image is drawn, and both share one size because slot 1 is created at slot
			// 0's dimensions.
			if(CanvasViewMan.keyTouch == 100 && cur == NAMEMAIL_ON) {
				NAMEMAIL_BMP_X = (int)(namemail_img[NAMEMAIL_ON].getWidth() * aGra.dSizeX);
				NAMEMAIL_BMP_Y = (int)(namemail_img[NAMEMAIL_ON].getHeight() * aGra.dSizeY);				
				aGra.drawImage(namemail_img[NAMEMAIL_ON], xPos, yPos);
			} else {
				NAMEMAIL_BMP_X = (int)(namemail_img[0].getWidth() * aGra.dSizeX);
				NAMEMAIL_BMP_Y = (int)(namemail_img[0].getHeight() * aGra.dSizeY);
				aGra.drawImage(namemail_img[0], xPos, yPos);
			}
		}
		AppKoiGame.getViewMan().canvasMenu.drawBackBottan(aGra);
	}
		
	//---------------------------------------------//
	//画面タッチ,ボタン入力に応じたフラグセットおよび処理呼び出し

    @Override
    public int controlMenu(final int aType, final int aParam){
    	// Touch coordinates are taken relative to touch_x/touch_y, which init set from the display
    	// base offsets, so they compare directly with the stored draw positions.
    	final int y = CanvasViewMan.key_Posy - touch_y;
    	final int x = CanvasViewMan.key_Posx - touch_x;
    	AndroidSystem.LogD("Option controlMenu", "y = " + y);
    	AndroidSystem.LogD("Option controlMenu", "x = " + x);
    	
		switch(aType) {
		
		// Code 100 only records state: it sets the close or back flag, or puts a target code into
		// cur so the next frame draws it pressed. Nothing is applied until code 101.
		case 100:
			if(bGameFlag) {
				if((AppKoiGame.getViewMan().canvasGame.close_x - touchRevisionX < x) && (x < AppKoiGame.getViewMan().canvasGame.close_x + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_X + touchRevisionX)) {
					AndroidSystem.LogD("Option CLOSE X", "(" + AppKoiGame.getViewMan().canvasGame.close_x + "-" + touchRevisionX+ ") = " + (AppKoiGame.getViewMan().canvasGame.close_x - touchRevisionX) + " < " + x + " && " + x + " < " + (AppKoiGame.getViewMan().canvasGame.close_x + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_X + touchRevisionX) + " = (" +AppKoiGame.getViewMan().canvasGame.close_x + "+" + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_X + "+" + touchRevisionX + ")");
					if((AppKoiGame.getViewMan().canvasGame.close_y - touchRevisionY < y) && (y < AppKoiGame.getViewMan().canvasGame.close_y + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_Y + touchRevisionY)) {
						AndroidSystem.LogD("Option CLOSE Y", "(" + AppKoiGame.getViewMan().canvasGame.close_y + "-" + touchRevisionY+ ") = " + (AppKoiGame.getViewMan().canvasGame.close_y - touchRevisionY) + " < " + y + " && " + y + " < " + (AppKoiGame.getViewMan().canvasGame.close_y + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_Y + touchRevisionY) + " = (" +AppKoiGame.getViewMan().canvasGame.close_y + "+" + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_Y + "+" + touchRevisionY + ")");
						AppKoiGame.getViewMan().canvasGame.close_on_flg = true;
					}
				}
				
				//ポインタがオートスキップ設定アイコンの範囲内に合致しているかをチェック
				if(( autoPlayIconY - touchRevisionY < y) && (y <  autoPlayIconY + AUTO_PLAY_BMP_Y + touchRevisionY)) {
					AndroidSystem.LogD("AutoSkip Selected Y", "Y:" + y);
					for(int j = 0; j < AUTO_PLAY_MENU_ICON.length; j++){
						// Icon j spans from the row start plus j times (space + width) to that
						// point plus one width, exclusive, with no horizontal margin, so a touch
						// in the gap hits nothing. Example: start 50, space 5, width 100 puts icon
						// 1 at 155 < x < 255.
						if((autoPlayIconX + autoPlayButtonSpace * j + AUTO_PLAY_BMP_X * j < x) && (x < autoPlayIconX + autoPlayButtonSpace * j + (j + 1) * AUTO_PLAY_BMP_X)) {
							AndroidSystem.LogD("autoSkipIcon SELECT X", "(" + autoPlayIconX + "-" + touchRevisionX+ ") = " + (autoPlayIconX - touchRevisionX) + " < " + x + " && " + x + " < " + (autoPlayIconX + AUTO_PLAY_BMP_X + touchRevisionX) + " = (" +autoPlayIconX + "+" + AUTO_PLAY_BMP_X + "+" + touchRevisionX + ")");
							AndroidSystem.LogD("AutoSkip Selected X", "X:" + x);
							cur = AUTOSKIP_BUTTON_ON[j];
							AndroidSystem.LogD("AutoSkip Selected", "cur = " + cur);
							// Saves the options when the press lands on an icon; the speed itself
							// is only changed later, on release in case 101.
							AndroidSystem.saveOption();
							break;
						}
					}
				}
			} else {
				if(AppKoiGame.getViewMan().canvasMenu.back_x - touchRevisionX < x && x < AppKoiGame.getViewMan().canvasMenu.back_x + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + touchRevisionX) {
					AndroidSystem.LogD("Option BACK X", "(" + AppKoiGame.getViewMan().canvasMenu.back_x + "-" + touchRevisionX+ ") = " + (AppKoiGame.getViewMan().canvasMenu.back_x - touchRevisionX) + " < " + x + " && " + x + " < " + (AppKoiGame.getViewMan().canvasMenu.back_x + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + touchRevisionX) + " = (" +AppKoiGame.getViewMan().canvasMenu.back_x + "+" + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + "+" + touchRevisionX + ")");
					if(AppKoiGame.getViewMan().canvasMenu.back_y - touchRevisionY < y && y < AppKoiGame.getViewMan().canvasMenu.back_y + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + touchRevisionY) {
						AndroidSystem.LogD("Option BACK Y", "(" + AppKoiGame.getViewMan().canvasMenu.back_y + "-" + touchRevisionY+ ") = " + (AppKoiGame.getViewMan().canvasMenu.back_y - touchRevisionY) + " < " + y + " && " + y + " < " + (AppKoiGame.getViewMan().canvasMenu.back_y + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + touchRevisionY) + " = (" +AppKoiGame.getViewMan().canvasMenu.back_y + "+" + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + "+" + touchRevisionY + ")");
						AppKoiGame.getViewMan().canvasMenu.back_on_flg = true;
					}
				}

				if((xPos - touchRevisionX < x) && (x < xPos + NAMEMAIL_BMP_X + touchRevisionX)) {
					AndroidSystem.LogD("Option SELECT X", "(" + xPos + "-" + touchRevisionX+ ") = " + (xPos - touchRevisionX) + " < " + x + " && " + x + " < " + (xPos + NAMEMAIL_BMP_X + touchRevisionX) + " = (" +xPos + "+" + NAMEMAIL_BMP_X + "+" + touchRevisionX + ")");
					if((yPos - touchRevisionY < y) && (y < yPos + NAMEMAIL_BMP_Y + touchRevisionY)) {
						AndroidSystem.LogD("Option SELECT X", "(" + yPos + "-" + touchRevisionY+ ") = " + (yPos - touchRevisionY) + " < " + y + " && " + y + " < " + (yPos + NAMEMAIL_BMP_Y + touchRevisionY) + " = (" +yPos + "+" + NAMEMAIL_BMP_Y + "+" + touchRevisionY + ")");
						cur = NAMEMAIL_ON;
						AndroidSystem.LogD("Option Selected", "cur = " + cur);
					}
				}
			}
			break;

		// Code 101 acts on the target under the finger and returns: 0 after close or back, 1 after
		// a speed choice, 7 after the name/address button. A release that hits nothing clears the
		// highlight and returns -1.
		case 101:
			if(bGameFlag) {
				if((AppKoiGame.getViewMan().canvasGame.close_x - touchRevisionX < x) && (x < AppKoiGame.getViewMan().canvasGame.close_x + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_X + touchRevisionX)){
					AndroidSystem.LogD("Option CLOSE X", "(" + AppKoiGame.getViewMan().canvasGame.close_x + "-" + touchRevisionX+ ") = " + (AppKoiGame.getViewMan().canvasGame.close_x - touchRevisionX) + " < " + x + " && " + x + " < " + (AppKoiGame.getViewMan().canvasGame.close_x + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_X + touchRevisionX) + " = (" +AppKoiGame.getViewMan().canvasGame.close_x + "+" + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_X + "+" + touchRevisionX + ")");
					if((AppKoiGame.getViewMan().canvasGame.close_y - touchRevisionY < y) && (y < AppKoiGame.getViewMan().canvasGame.close_y + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_Y + touchRevisionY)) {
						AndroidSystem.LogD("Option CLOSE Y", "(" + AppKoiGame.getViewMan().canvasGame.close_y + "-" + touchRevisionY+ ") = " + (AppKoiGame.getViewMan().canvasGame.close_y - touchRevisionY) + " < " + y + " && " + y + " < " + (AppKoiGame.getViewMan().canvasGame.close_y + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_Y + touchRevisionY) + " = (" +AppKoiGame.getViewMan().canvasGame.close_y + "+" + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_Y + "+" + touchRevisionY + ")");
						// Frees this screen's bitmaps before saving and playing the closing sound;
						// the next open reloads them through init.
						destroy();
						AndroidSystem.saveOption();
						AppKoiGame.getMediaMan().startSoundEffect(R.raw.se_02);
						return 0;
					}
				}
				if((autoPlayIconY - touchRevisionY < y) && (y <  autoPlayIconY + AUTO_PLAY_BMP_Y + touchRevisionY)) {
					AndroidSystem.LogD("AutoSkip Selected Y", "Y:" + y);
					for(int j = 0; j < AUTO_PLAY_MENU_ICON.length; j++){
						if((autoPlayIconX + autoPlayButtonSpace * j + AUTO_PLAY_BMP_X * j < x) && (x < autoPlayIconX + autoPlayButtonSpace * j + (j + 1) * AUTO_PLAY_BMP_X)) {
							AndroidSystem.LogD("autoSkipIcon SELECT X", "(" + autoPlayIconX + "-" + touchRevisionX+ ") = " + (autoPlayIconX - touchRevisionX) + " < " + x + " && " + x + " < " + (autoPlayIconX + AUTO_PLAY_BMP_X + touchRevisionX) + " = (" +autoPlayIconX + "+" + AUTO_PLAY_BMP_X + "+" + touchRevisionX + ")");
							cur = AUTOSKIP_BUTTON_ON[j];
							AndroidSystem.LogD("AutoSkip Rerease", "cur = " + cur);
							
							AppKoiGame.getMediaMan().startSoundEffect(R.raw.se_01);
							// Icons 0 to 2 store their index as the speed and set the game's sleep
							// flag; icon 3 stores -1 instead.
							switch(j){
							case 0:
							case 1:
							case 2:

								GameDataMan.auto_play_speed = j;
								AppKoiGame.getViewMan().canvasGame.auto_play_sleep_flg = true;
								break;
								
							case 3:
								GameDataMan.auto_play_speed = -1;
								break;
								
							default:
								break;
							}
							
							// Sets the auto-skip status bit on the game canvas whatever speed was
							// chosen, then tears down this screen.
							AppKoiGame.getViewMan().canvasGame.setGameStatus(AppKoiGame.getViewMan().canvasGame.GAME_AUTOSKIP_BIT);
							destroy();
							return 1;
						}
					}
				}
				// Reached when the release missed every target, so the pressed look from code 100
				// is removed.
				cur = -1;
				AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
			} else {
				if(AppKoiGame.getViewMan().canvasMenu.back_x - touchRevisionX < x && x < AppKoiGame.getViewMan().canvasMenu.back_x + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + touchRevisionX) {
					AndroidSystem.LogD("Option BACK X", "(" + AppKoiGame.getViewMan().canvasMenu.back_x + "-" + touchRevisionX+ ") = " + (AppKoiGame.getViewMan().canvasMenu.back_x - touchRevisionX) + " < " + x + " && " + x + " < " + (AppKoiGame.getViewMan().canvasMenu.back_x + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + touchRevisionX) + " = (" +AppKoiGame.getViewMan().canvasMenu.back_x + "+" + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + "+" + touchRevisionX + ")");
					if(AppKoiGame.getViewMan().canvasMenu.back_y - touchRevisionY < y && y < AppKoiGame.getViewMan().canvasMenu.back_y + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + touchRevisionY) {
						AndroidSystem.LogD("Option BACK Y", "(" + AppKoiGame.getViewMan().canvasMenu.back_y + "-" + touchRevisionY+ ") = " + (AppKoiGame.getViewMan().canvasMenu.back_y - touchRevisionY) + " < " + y + " && " + y + " < " + (AppKoiGame.getViewMan().canvasMenu.back_y + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + touchRevisionY) + " = (" +AppKoiGame.getViewMan().canvasMenu.back_y + "+" + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + "+" + touchRevisionY + ")");
						destroy();
						AndroidSystem.saveOption();
						return 0;
					}
				}
				if((xPos - touchRevisionX < x) && (x < xPos + NAMEMAIL_BMP_X + touchRevisionX)) {
					AndroidSystem.LogD("Option SELECT X", "(" + xPos + "-" + touchRevisionX+ ") = " + (xPos - touchRevisionX) + " < " + x + " && " + x + " < " + (xPos + NAMEMAIL_BMP_X + touchRevisionX) + " = (" +xPos + "+" + NAMEMAIL_BMP_X + "+" + touchRevisionX + ")");
					if((yPos - touchRevisionY < y) && (y < yPos + NAMEMAIL_BMP_Y + touchRevisionY)) {
						AndroidSystem.LogD("Option SELECT X", "(" + yPos + "-" + touchRevisionY+ ") = " + (yPos - touchRevisionY) + " < " + y + " && " + y + " < " + (yPos + NAMEMAIL_BMP_Y + touchRevisionY) + " = (" +yPos + "+" + NAMEMAIL_BMP_Y + "+" + touchRevisionY + ")");
						destroy();
						AndroidSystem.saveOption();
						// Sets the user-registration menu to mode 2 before returning 7, so the
						// caller can switch to that screen already configured.
						AppKoiGame.getViewMan().getMenuObj().menuUserRegistObj.setMenuMode(2);
						return 7;
					}
				}
				cur = -1;
				AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
			}
			break;
		}
		return -1;
	}
	
	@Override
	public void execFunc() {
		// Clears any pressed highlight. The dialog below is built only while gameendFlag is set,
		// and it is built on mHandler's thread through post.
		cur = -1;
		AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
		if(gameendFlag) {
			AppKoiGame.mHandler.post(new Runnable() {
				public void run() {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AndroidSystem.con);
			        alertDialogBuilder.setMessage(EXIT_MSG);
			        
			        alertDialogBuilder.setPositiveButton(EXIT_YES, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    	// YES switches view mode to 11 and clears bInit, so if this screen is
					    	// shown again init reloads its resources.
					    	AppKoiGame.getViewMan().changeViewMode(11);
							bInit = false;
					    }
					});
					
				    alertDialogBuilder.setNegativeButton(EXIT_NO, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    	// NO clears both flags so the dialog can be shown again later, and
					    	// sets the game's menu mode to 4.
					    	gameendFlag = false;
					    	dialogFlag = false;
					    	AppKoiGame.getViewMan().getGameObj().setGameMenuMode(4);
					    }
					});
					
					// With cancelling turned off, the dialog closes only through its YES or NO
					// button.
					alertDialogBuilder.setCancelable(false);
					
					akg.alertDialog = alertDialogBuilder.create();
					
					// A fresh dialog is stored on akg every time, but dialogFlag lets show run
					// only once until a NO or destroy clears it.
					if(!dialogFlag) {
						akg.alertDialog.show();
						dialogFlag = true;
					}
				}
			});
		}
	}

	/**
	 * Besides its own arrays this also nulls the back, close and title bitmaps owned by the menu
	 * and game canvases. Any drawing of those canvases must therefore come after they reload them,
	 * and this screen must go through init again.
	 */
	public void destroy() {
		bInit = false;
		dialogFlag = false;
	    gameendFlag = false;
		for(int i = 0; i < NAMEMAIL_IMG_NAME.length; i++) {
			namemail_img[i] = null;
		}
		for(int i = 0; i < GAMEEND_IMG_NAME.length; i++) {
			gameend_img[i] = null;
		}
		for(int i = 0; i < IMG_NAME.length; i++) {
			img[i] = null;
		}
		for(int i = 0; i < AppKoiGame.getViewMan().canvasMenu.img_back.length; i++) {
			AppKoiGame.getViewMan().canvasMenu.img_back[i] = null;
		}
		for(int i = 0; i < AppKoiGame.getViewMan().canvasGame.img_close.length; i++) {
			AppKoiGame.getViewMan().canvasGame.img_close[i] = null;
		}
		for(int i = 0; i < AUTO_PLAY_MENU_ICON.length; i++){
			autoPlayMenuIcon[i] = null;
		}
		for(int i = 0; i < AUTO_PLAY_MENU_ICON_ON.length; i++){
			autoPlayMenuIconOn[i] = null;
		}
		
		AppKoiGame.getViewMan().canvasMenu.img_title = null;
		// Asks the VM to collect the released bitmaps now; the call is only a hint.
		System.gc();
	}
	
	/**
	 * Loads each image by name and builds every pressed variant by drawing a darkened overlay over
	 * its source. The source slot must already be filled, so the loops run in index order with the
	 * plain image before its variant.
	 */
	public void loadOptionIcon(){
		
		if(!bGameFlag) {
			AppKoiGame.getViewMan().canvasMenu.img_bg = AndroidSystem.getBitmap(R.drawable.bg_page);
			AndroidSystem.LogV("Option IMG", "bg_page = OK");			
			for(int i = 0; i < NAMEMAIL_IMG_NAME.length; i++) {
				if(i != 0) {
					// Works on a mutable ARGB_8888 copy so the pixel edit leaves the loaded image
					// untouched.
					Bitmap copy_bmp_on = namemail_img[0].copy(Config.ARGB_8888, true);
					int width = namemail_img[0].getWidth();
					int height = namemail_img[0].getHeight();
					int pixels[] = new int[width * height];
					copy_bmp_on.getPixels(pixels, 0, width, 0, 0, width, height);
					for(int y = 0; y < height; y++) {
						for(int x = 0; x < width; x++) {
							int c = pixels[y * width + x];
							if(Color.alpha(c) >= 0x80) {
								// Opaque pixels (alpha 0x80 or more) become a near-black tint
								// whose alpha is a fifth of the original alpha; e.g. alpha 0xFF
								// gives 0x33.
								pixels[y * width + x] = Color.argb(Color.alpha(c) * 0x33 / 0xff, 0x08, 0x08, 0x08);
							}
						}
					}
					copy_bmp_on.setPixels(pixels, 0, width, 0, 0, width, height);
					// The pressed image is a new bitmap of the same size holding the original with
					// the tinted copy drawn over it; the overlay must be drawn second to darken
					// it.
					Bitmap create_bmp_on = Bitmap.createBitmap(namemail_img[0].getWidth(), namemail_img[0].getHeight(), Bitmap.Config.ARGB_8888);
					Canvas cv = new Canvas(create_bmp_on);
					cv.drawBitmap(namemail_img[0], 0, 0, null);
					cv.drawBitmap(copy_bmp_on, 0, 0, null);
					namemail_img[i] = create_bmp_on;
				} else {
					namemail_img[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(NAMEMAIL_IMG_NAME[i]));
				}
				AndroidSystem.LogV("Option NAMEMAIL_IMG", i + " = " + NAMEMAIL_IMG_NAME[i]);
			}
		} else {
			AppKoiGame.getViewMan().canvasMenu.img_bg = AndroidSystem.getBitmap(R.drawable.bg_menu);
			AndroidSystem.LogV("Option IMG", "bg_menu = OK");
			AppKoiGame.getViewMan().canvasMenu.img_title_bg = AndroidSystem.getBitmap(R.drawable.bar_setting);
			AndroidSystem.LogV("Option IMG", "bar_menu_setting = OK");
			for(int i = 0; i < GAMEEND_IMG_NAME.length; i++) {
				if(i != 0) {
					Bitmap copy_bmp_on = gameend_img[0].copy(Config.ARGB_8888, true);
					int width = gameend_img[0].getWidth();
					int height = gameend_img[0].getHeight();
					int pixels[] = new int[width * height];
					copy_bmp_on.getPixels(pixels, 0, width, 0, 0, width, height);
					for(int y = 0; y < height; y++) {
						for(int x = 0; x < width; x++) {
							int c = pixels[y * width + x];
							// Pixels with alpha 0x80 or more get the same near-black tint as the
							// name/address button; alpha 0x80 becomes 128 * 0x33 / 0xff = 25 after
							// integer division.
							if(Color.alpha(c) >= 0x80) {
								pixels[y * width + x] = Color.argb(Color.alpha(c) * 0x33 / 0xff, 0x08, 0x08, 0x08);
							}
						}
					}
					copy_bmp_on.setPixels(pixels, 0, width, 0, 0, width, height);
					Bitmap create_bmp_on = Bitmap.createBitmap(gameend_img[0].getWidth(), gameend_img[0].getHeight(), Bitmap.Config.ARGB_8888);
					Canvas cv = new Canvas(create_bmp_on);
					cv.drawBitmap(gameend_img[0], 0, 0, null);
					cv.drawBitmap(copy_bmp_on, 0, 0, null);
					gameend_img[i] = create_bmp_on;
				} else {
					gameend_img[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(GAMEEND_IMG_NAME[i]));
				}
				AndroidSystem.LogV("Option GAMEEND_IMG", i + " = " + GAMEEND_IMG_NAME[i]);
			}
			
			// The plain speed icons must all be loaded before the next loop, which reads each of
			// them to build its pressed counterpart.
			for(int i = 0; i < AUTO_PLAY_MENU_ICON.length; i++){
				autoPlayMenuIcon[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(AUTO_PLAY_MENU_ICON[i]));
				AndroidSystem.LogV("AutoSkipMenuIcon", i + " = " + AUTO_PLAY_MENU_ICON[i]);
			}
			
			for(int i = 0; i < AUTO_PLAY_MENU_ICON_ON.length; i++){
				Bitmap copy_bmp_on = autoPlayMenuIcon[i].copy(Config.ARGB_8888, true);
				int width = autoPlayMenuIcon[i].getWidth();
				int height = autoPlayMenuIcon[i].getHeight();
				int pixels[] = new int[width * height];
				copy_bmp_on.getPixels(pixels, 0, width, 0, 0, width, height);
				for(int y = 0; y < height; y++) {
					for(int x = 0; x < width; x++) {
						int c = pixels[y * width + x];
						if(Color.alpha(c) >= 0x80) {
							pixels[y * width + x] = Color.argb(Color.alpha(c) * 0x33 / 0xff, 0x08, 0x08, 0x08);
						}
					}
				}
				copy_bmp_on.setPixels(pixels, 0, width, 0, 0, width, height);
				Bitmap create_bmp_on = Bitmap.createBitmap(autoPlayMenuIcon[i].getWidth(), autoPlayMenuIcon[i].getHeight(), Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(create_bmp_on);
				cv.drawBitmap(autoPlayMenuIcon[i], 0, 0, null);
				cv.drawBitmap(copy_bmp_on, 0, 0, null);
				autoPlayMenuIconOn[i] = create_bmp_on;
				AndroidSystem.LogV("AutoSkipMenuIcon", i + " = " + AUTO_PLAY_MENU_ICON_ON[i]);
			}
		}
		for(int i = 0; i < IMG_NAME.length; i++) {
			// Only these two indices are derived, each from the slot just before it; all other
			// slots, including the meter and plus/minus images, are loaded by name.
			if((i == BMP_OFF_ON) || (i == BMP_ON_ON)) {
				Bitmap copy_bmp_on = img[i - 1].copy(Config.ARGB_8888, true);
				int width = img[i - 1].getWidth();
				int height = img[i - 1].getHeight();
				int pixels[] = new int[width * height];
				copy_bmp_on.getPixels(pixels, 0, width, 0, 0, width, height);
				for(int y = 0; y < height; y++) {
					for(int x = 0; x < width; x++) {
						int c = pixels[y * width + x];
						if(Color.alpha(c) >= 0x80) {
							pixels[y * width + x] = Color.argb(Color.alpha(c) * 0x33 / 0xff, 0x08, 0x08, 0x08);
						}
					}
				}
				copy_bmp_on.setPixels(pixels, 0, width, 0, 0, width, height);
				Bitmap create_bmp_on = Bitmap.createBitmap(img[i - 1].getWidth(), img[i - 1].getHeight(), Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(create_bmp_on);
				cv.drawBitmap(img[i - 1], 0, 0, null);
				cv.drawBitmap(copy_bmp_on, 0, 0, null);
				img[i] = create_bmp_on;
			} else {
				img[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_NAME[i]));
			}
			AndroidSystem.LogV("Option IMG", i + " = " + IMG_NAME[i]);
		}
	}
	
	//ゲーム画面から呼び出された場合用のセッター
	public void setAppKoiGame (AppKoiGame aAkg) {
		// Needed before execFunc can show its end-game dialog, since the dialog is stored on this
		// object.
		akg = aAkg;
	}
}
