/*
 * Runs a character selection menu with four screen modes: a paged 3x2 icon grid, an intro screen
 * with a buy button, a purchase confirmation dialog and a billing step. The genre id read from the
 * menu object decides which block of the parallel name arrays is loaded, how many icons can be
 * touched, which stored charge flags are used and which offset is added to the id sent to the
 * server. drawMenu runs init lazily until destroy clears bInit, and controlMenu hit-tests the same
 * scaled geometry that drawMenu computes, so a frame must be drawn before touches land correctly.
 * Releasing on an icon queries the charge-check URL. If the scenario is already charged, execFunc
 * downloads it; otherwise the intro and buy screens follow.
 */
package com.renralia.g.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.jalraro.ConnectionException;
import com.jalraro.Graphics;
import com.jalraro.UIException;
import com.renralia.AndroidSystem;
import com.renralia.g.biton.ExtGraphics;
import com.renralia.g.ouji.en.AppKoiGame;
import com.renralia.g.ouji.en.CanvasViewMan;
import com.renralia.g.ouji.en.CommonDef;
import com.renralia.g.ouji.en.GameDataMan;
import com.renralia.g.ouji.en.OwnException;
import com.renralia.g.ouji.en.R;
import com.renralia.g.ouji.en.WebUrlDef;

import java.io.IOException;

/**
 * cur, bInit, spaceSizeY, xPos, yPos, touch_x, touch_y, touchRevisionX, touchRevisionY,
 * SELECT_BMP_X, SELECT_BMP_Y and f are used here without being declared in this class, so they
 * come from TopMenuBase.
 */
public class HierarchicalScenarioTrd extends TopMenuBase {

	/**
	 * Message and button labels for the confirmation AlertDialog that drawMenu posts in
	 * PAYMENT_MODE.
	 */
	private static final String BUY_SCENARIO_MSG = "Would you like to  purchase?";
	private static final String BUY_SCENARIO_NO = "No";
	private static final String BUY_SCENARIO_YES = "Yes";
	private static final int SELECT_LISTX = 3;

	/**
	 * Set through setAppKoiGame. PAYMENT_MODE stores the dialog in it and BILLING_MODE calls
	 * appBilling on it, so it must be set before drawMenu reaches mode 3.
	 */
	private AppKoiGame akg;
	/**
	 * One-based: grid cell i gives i+1. charge_flag is indexed with it directly, img_intro and
	 * img_buy with chara_id-1, and it is copied into the static GameDataMan.charaId before
	 * downloads and scenario start.
	 */
	public int chara_id = 0;
	/**
	 * Set per genre by setChargeFlag (0, 10, 1000, 100) and added to chara_id in the im parameter
	 * of the charge check; for example, genre 2 with chara_id 3 sends im=1003.
	 */
	public int weight_chara_id = 0;				//DBに登録する際の差分を吸収する変数
	/**
	 * Set by setMaxNumGenreSeparate to 0, 6, 7 or 10. The loaders branch on this value rather than
	 * on the genre id, and a value outside those four loads nothing.
	 */
	private int genre_division;					//ジャンルによるキャラクター分け識別子
	/**
	 * When true, grid cells at or past MAX_AVAIBABLE_TOUCH draw coming-soon images;
	 * setMaxNumGenreSeparate makes it true for genres 0 and 2 only.
	 */
	private boolean CHARA_DISPLAY_FLAG;
	/**
	 * Scratch reference that drawMenu reassigns for each touchable cell before drawing it.
	 */
	private Bitmap img;
	/**
	 * Saved by init. isChargeScenario draws progress through it and controlMenu scales the arrow
	 * hit boxes with its dSizeX and dSizeY, so both need init to have run first.
	 */
	private Graphics gra;
	/**
	 * The modes are consecutive integers, so the back button in controlMenu steps back with
	 * mode--: INTRO_MODE 2 becomes TOP_MODE 1, and PAYMENT_MODE 3 becomes INTRO_MODE.
	 */
	private final int TOP_MODE = 1;				//トップ画面(キャラクター選択)
	private final int INTRO_MODE = 2;			//お試し画面(キャラクターイントロ)
	private final int PAYMENT_MODE = 3;			//決済確認
	private final int BILLING_MODE = 4;			//決済開始
	/**
	 * Changed from the UI thread by the dialog listeners and from controlMenu, drawMenu and
	 * setMode; drawMenu's switch handles only values 1 to 4.
	 */
	private int mode = TOP_MODE;				//画面モード変数
	/**
	 * Indexed by chara_id (1 to 6), so grid cell i reads slot i+1. setChargeFlag replaces it with
	 * GameDataMan's array, and destroy replaces it with a fresh zeroed array.
	 */
	private int[] charge_flag = new int[7];	//課金フラグ確認用配列(0単独スロを含める)
	/**
	 * isChargeScenario compares the server response text with the string form of this value, so
	 * only a body of exactly "1" counts as charged.
	 */
	private final int CHARGE_OK = 1;			//課金済みフラグ配列用の値

	//画像パス　インデックス変数
	private final int IMG_ARRAY_IDX_EP = 6;				//ep用に画像配列を分けるためのインデックス
	/**
	 * The name arrays hold 24 entries in four blocks (0-5, 6-11, 12-14 and 15-23). The loaders add
	 * these offsets to a zero-based loop counter, so the sequel block is read from entry 12
	 * onward.
	 */
	private final int IMG_ARRAY_IDX_ZO = 12;			//続編用に画像配列を分けるためのインデックス
	private final int IMG_ARRAY_IDX_ST = 18;			//番外編用に画像配列を分けるためのインデックス

	/**
	 * Offsets into IMG_ICON_COMING_NAME at which the loaders start reading coming-soon names; for
	 * example, the epilogue branch reads entries 4 to 8 for counters 0 to 4.
	 */
	private final int IMG_COMING_IDX_HO = 3;			//本編のリストに対してComingSoonボタンの表示されるインデックスの番号
	private final int IMG_COMING_IDX_EP = 4;			//エピローグのリストに対してComingSoonボタンの表示されるインデックスの番号
	private final int IMG_COMING_IDX_ZO = 8;			//続編のリストに対してComingSoonボタンの表示されるインデックスの番号
	private final int IMG_COMING_IDX_ST = 10;			//番外編のリストに対してComingSoonボタンの表示されるインデックスの番号

	//キャラ選択部(アイコン)
	private final String[] IMG_ICON_NAME = {
			"button_select_01"								//メインストーリー
			,"button_select_02"
			,"button_select_03"
			,"button_select_04"
			,"button_select_05"
			,"button_select_06"

			,""												//エピローグ
			,""
			,""
			,""
			,""
			,""

			,"button_select_01"								//続編
			,"button_select_02"
			,"button_select_03"

			,""												//番外編
			,""
			,""
			,""
			,""
			,""
			,""
			,""
			,""			
	};
	/**
	 * Whatever the genre, the loaded icons occupy slots 0 to n-1, so grid cell i maps straight to
	 * img_icon[i] without the genre offset.
	 */
	private final Bitmap[] img_icon = new Bitmap[IMG_ICON_NAME.length];

	private final String[] IMG_ICON_COMING_NAME = {
			"button_select_03_comingsoon"								//メインストーリー
			,"button_select_04_comingsoon"
			,"button_select_05_comingsoon"
			,"button_select_06_comingsoon"

			,"button_select_03_comingsoon"								//エピローグ
			,"button_select_04_comingsoon"
			,"button_select_05_comingsoon"
			,"button_select_06_comingsoon"

			,"button_select_04_comingsoon"								//続編
			,"button_select_05_comingsoon"
			,"button_select_06_comingsoon"

			,"button_select_03_comingsoon"								//番外編
			,"button_select_03_comingsoon"
			,"button_select_03_comingsoon"
			,"button_select_04_comingsoon"
			,"button_select_05_comingsoon"
			,"button_select_06_comingsoon"
	};
	/**
	 * Filled from slot 0 upward. drawMenu walks it with its own counter, which advances over every
	 * cell at or past MAX_AVAIBABLE_TOUCH.
	 */
	private final Bitmap[] img_icon_coming = new Bitmap[IMG_ICON_COMING_NAME.length];

	//タッチ時のコントロール部
	private final String[] IMG_ICON_ON_NAME = IMG_ICON_NAME;
	/**
	 * Pressed variants, built in loadCharaSelectedIcon by laying a darkened copy over each icon.
	 * The name array aliases IMG_ICON_NAME and appears only in log output.
	 */
	private final Bitmap[] img_icon_on = new Bitmap[IMG_ICON_ON_NAME.length];

	//購入済みアイコン(キャラクター表示部)
	private final String[] IMG_PAID_NAME = {
			"button_select_01_paid"					//メインストーリー
			,"button_select_02_paid"
			,"button_select_03_paid"
			,"button_select_04_paid"
			,"button_select_05_paid"
			,"button_select_06_paid"

			,""										//エピローグ
			,""
			,""
			,""
			,""
			,""

			,"button_select_01_paid"				//続編
			,"button_select_02_paid"
			,"button_select_03_paid"

			,""										//番外編
			,""
			,""
			,""
			,""
			,""
			,""
			,""
			,""
	};
	/**
	 * Drawn in place of img_icon for cell i when charge_flag[i+1] equals CHARGE_OK.
	 */
	private final Bitmap[] img_paid = new Bitmap[IMG_PAID_NAME.length];

	//購入済みアイコン部、タッチ時
	private final String[] IMG_PAID_ON_NAME = IMG_PAID_NAME;
	/**
	 * Pressed variants of img_paid, built by the same darkening overlay in loadCharaPaidIcon.
	 */
	private final Bitmap[] img_paid_on = new Bitmap[IMG_PAID_ON_NAME.length];

	//キャラクター画面　背景
	private final String[] IMG_INTRO_NAME = {
			"bg_chara_01"						//メインストーリー
			,"bg_chara_02"
			,"bg_chara_03"
			,"bg_chara_04"
			,"bg_chara_05"
			,"bg_chara_06"

			,""									//エピローグ
			,""
			,""
			,""
			,""
			,""

			,"bg_game03_chara01"				//続編
			,"bg_game03_chara02"
			,"bg_game03_chara03"

			,""									//番外編
			,""
			,""
			,""
			,""
			,""
			,""
			,""
			,""
	};
	/**
	 * At most one slot is non-null after loadCharaIntroduction, which loads the selected cell's
	 * background and nulls the other slots in the genre's range.
	 */
	private final Bitmap[] img_intro = new Bitmap[6];

	//キャラクター画面　購入部
	private final String[] IMG_BUY_NAME = {
			"button_buy_01"						//メインストーリー
			,"button_buy_02"
			,"button_buy_03"
			,"button_buy_04"
			,"button_buy_05"
			,"button_buy_06"

			,""									//エピローグ
			,""
			,""
			,""
			,""
			,""

			,"button_game03_buy_01"			//続編
			,"button_game03_buy_02"
			,"button_game03_buy_03"

			,""									//番外編
			,""
			,""
			,""
			,""
			,""
			,""
			,""
			,""
	};
	/**
	 * Filled lazily: loadBuyIcon loads only slots that are still null, so buy images persist
	 * between intro visits until destroy clears them.
	 */
	private Bitmap[] img_buy = new Bitmap[6];

	//タッチ時のコントロール部
	private final String[] IMG_BUY_ON_NAME = IMG_BUY_NAME;
	/**
	 * Built once per slot from img_buy by the darkening overlay and kept until destroy.
	 */
	private Bitmap[] img_buy_on = new Bitmap[6];

	/**
	 * Base buy-button position, multiplied by the Graphics scale factors in drawBuyBottan on every
	 * intro frame.
	 */
	private final int BUY_X = 440;
	private final int BUY_Y = 380;
	/**
	 * Hold the scaled position once drawBuyBottan has run. controlMenu tests against these fields,
	 * so a touch before the first intro frame uses the unscaled base values.
	 */
	private int buy_x = BUY_X;
	private int buy_y = BUY_Y;
	/**
	 * Set while the buy button is held; drawBuyBottan then shows the pressed image if keyTouch is
	 * also 100.
	 */
	private boolean buy_on_flg = false;
	/**
	 * One-based page number. The grid loops cover indices (page-1)*6 to page*6-1, so page 2 covers
	 * cells 6 to 11.
	 */
	private int active_view_no = 1;						//表示しているページ
	/**
	 * Recomputed by drawPager on every grid frame; controlMenu reads it to decide whether the
	 * right arrow can advance.
	 */
	private int max_view_num = active_view_no;				//最大ページ数
	/**
	 * Frame counter for the arrow bobbing; (arrow_anime >> 2) % 2 flips between 0 and 1 every four
	 * frames.
	 */
	private int arrow_anime = 0;
	/**
	 * Base arrow coordinates; init scales them, and the right arrow's X first has the arrow bitmap
	 * width subtracted.
	 */
	private final int ARROW_LEFT_XPOS = 185;			//左矢印のX位置
	private final int ARROW_RIGHT_XPOS = 800;			//右矢印のX位置
	private final int ARROW_YPOS = 220;					//矢印のY位置
	/**
	 * Scaled arrow positions, set in init and used both for drawing and for hit tests in
	 * controlMenu.
	 */
	private int arrowLeftX = 0;
	private int arrowLeftY = 0;
	private int arrowRightX = 0;
	private int arrowRightY = 0;
	/**
	 * Set on press only when the matching arrow can move the page; drawPager then shows the
	 * pressed image.
	 */
	private boolean arrowLeftOnFlg = false;
	private boolean arrowRightOnFlg = false;

	//ページ左矢印画像名
	private final String[] ALLOW_LEFT_IMG_NAME = {
			"button_arrow_left"											// 0
			,""																// 1
	};
	/**
	 * Slot 0 is loaded from a resource and slot 1 is derived from slot 0 as a darkened pressed
	 * image; the empty name in slot 1 is only written to the log.
	 */
	private Bitmap[] allow_left_img = new Bitmap[ALLOW_LEFT_IMG_NAME.length];

	//ページ右矢印画像名
	private final String[] ALLOW_RIGHT_IMG_NAME = {
			"button_arrow_right"											// 0
			,""																// 1
	};
	/**
	 * Same layout as allow_left_img: slot 0 is loaded and slot 1 is the pressed variant built from
	 * it.
	 */
	private Bitmap[] allow_right_img = new Bitmap[ALLOW_RIGHT_IMG_NAME.length];

	//キャラクター画像
	private final int MAX_SELECT_LIST = 6;											//一画面に表示されるリスト数
	/**
	 * Overwritten by setMaxNumGenreSeparate with the icon count of the current genre.
	 */
	private int MAX_SELECT_LIST_AVAILABLE = MAX_SELECT_LIST;													//最大アイコン数
	/**
	 * Per-genre icon counts copied into MAX_SELECT_LIST_AVAILABLE and MAX_AVAIBABLE_TOUCH; a count
	 * of 0 makes every loader loop for that genre skip.
	 */
	private int MAX_SELECT_LIST_AVAILABLE_EP = 1;													//最大アイコン数 エピローグ
	private int MAX_SELECT_LIST_AVAILABLE_ZO = 3;													//最大アイコン数 続編
	private int MAX_SELECT_LIST_AVAILABLE_ST = 0;													//最大アイコン数 番外編
	/**
	 * Cells with an index below this value are drawn as icons and accepted by the hit tests; the
	 * other cells show coming-soon images or nothing.
	 */
	private int MAX_AVAIBABLE_TOUCH = 0;											//タッチ可能の最大アイコン数

	/**
	 * Top-left corner of the grid in base units, scaled into xPos and yPos at the start of each
	 * grid frame.
	 */
	private final int SELECT_CHARA_XPOS = 259;						//キャラクター選択画面で画像を表示するX位置
	private final int SELECT_CHARA_YPOS = 110;						//キャラクター選択画面で画像を表示するY位置
	private final int SELECT_CHARA_XSPACE = 5;						//キャラクター選択画面で画像の間に入れるX位置の補正値
	private final int SELECT_CHARA_YSPACE = 5;						//キャラクター選択画面で画像の間に入れるY位置の補正値
	/**
	 * Scaled horizontal gap between icons. Hit boxes exclude the gap, so a touch between icons
	 * selects nothing.
	 */
	private int spaceSizeX = SELECT_CHARA_XSPACE;					//キャラクター選択画面で画像の間に入れるX位置の補正値

	//キャラ選択画面メッセージボックス部
	private final int SELECT_CHARA_MSG_XPOS = 305;					//メッセージボックスを表示するX位置
	private final int SELECT_CHARA_MSG_YPOS = 63;					//メッセージボックスを表示するY位置
	/**
	 * Chosen each grid frame by genre, or from SELECT_BUYD_MSG when DOWNLOAD_COMP_MSG_FLAG is set.
	 */
	private String chara_msg = "";									//キャラ選択画面で表示するメッセージ
	/**
	 * Public switch that makes drawMenu show the message for GameDataMan.charaId instead of the
	 * genre message; destroy clears it.
	 */
	public boolean DOWNLOAD_COMP_MSG_FLAG = false;					//ダウンロード完了フラグ

	/**
	 * Width, in unscaled units, of the box that the message is centred in.
	 */
	private final int MSG_BOX_WIDTH_SIZE = 360;						//メッセージボックスのサイズ

	//ページ表示部
	private final int SELECT_CHARA_PAGER_XPOS = 715;				//　xpos
	private final int SELECT_CHARA_PAGER_YPOS = 63;					//　ypos

	/**
	 * Genre messages, picked in drawMenu by genre ids 0 to 3.
	 */
	private final static String SELECT_CHARA_HONPEN_MSG = "";					//選択部分に表示するメッセージ 本編
	private final static String SELECT_CHARA_BANGAIHEN_MSG = "";				//選択部分に表示するメッセージ 番外編
	private final static String SELECT_CHARA_ZOKUHEN_MSG = "";					//選択部分に表示するメッセージ 続編
	private final static String SELECT_CHARA_EPILOGUE_MSG = "";					//選択部分に表示するメッセージ epilogue

	/**
	 * Indexed by the parsed GameDataMan.charaId. Entry 0 is null, so only ids 1 to 6 give text.
	 */
	private final static String[] SELECT_BUYD_MSG = {
		null,	//0
		"You can play Russell's Story now!",	//1
		"You can play Eduardo's Story now!",	//2
		"You can play Christopher's Story now!",	//3
		"You can play Nathan's Story now!",			//4
		"You can play Thomas's Story now!",		//5
		"You can play Morgan's Story now!",		//6
	};

	//拾い画像のサイズ
	private static int SELECT_CHARA_BMP_X=0;
	/**
	 * Scaled icon size, together with the X value above. These are static, so every instance
	 * shares them. drawMenu sets them and controlMenu builds its hit boxes from them.
	 */
	private static int SELECT_CHARA_BMP_Y=0;
	/**
	 * Scaled buy-button size, set only by drawBuyBottan. The buy Y test in controlMenu has no
	 * margin, so while the height is 0 no touch can hit the button.
	 */
	private static int BUY_BMP_X=0;
	private static int BUY_BMP_Y=0;

	/**
	 * The body runs only while bInit is false. It sets the genre limits, loads icons and charge
	 * flags, resets the cursor, mode, page and arrow positions, then sets bInit so later frames
	 * skip it; destroy clears bInit to force a reload. setMaxNumGenreSeparate has to run first
	 * because the loaders branch on genre_division and read the counts it sets.
	 */
	public void init(Graphics gra) {
		if(!bInit){
			setMaxNumGenreSeparate();
			loadCharaBg();
			loadCharaSelectedIcon();
			// loadCharaPaidIcon finishes with setChargeFlag, so the charge flags are reloaded from
			// storage on every init pass.
			loadCharaPaidIcon();

			// -1 matches no cell index, so no icon is drawn pressed.
			cur = -1;										//カーソルの値をリセット

			AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
			buy_on_flg = false;

			// A re-init always returns to the grid, whatever mode was active before destroy.
			mode = TOP_MODE;								//モード指定

			bInit = true;
			// Provisional row gap; the TOP_MODE branch of drawMenu recomputes it from
			// SELECT_CHARA_YSPACE on every frame.
			spaceSizeY = (int)(2*gra.dSizeY);
			SELECT_BMP_X = 0;
			SELECT_BMP_Y = 0;

			// Origin that controlMenu subtracts from the raw touch coordinates before any hit
			// test.
			touch_x=gra.dispbscx;
			touch_y=gra.dispbscy;

			// Touch margin of 10 base units, scaled; for example, dSizeX 1.5 widens hit boxes by
			// 15 pixels on each side.
			touchRevisionX=(int)(10*gra.dSizeX);			//Android用微修正
			touchRevisionY=(int)(10*gra.dSizeY);

			xPos = 0;
			yPos = 0;
			arrowLeftX = (int)(ARROW_LEFT_XPOS*gra.dSizeX);
			arrowLeftY = (int)(ARROW_YPOS*gra.dSizeY);
			// getArrowX returns the raw bitmap width. With width 40 and dSizeX 1.5, the result is
			// (800-40)*1.5 = 1140.
			arrowRightX = (int)((ARROW_RIGHT_XPOS-getArrowX())*gra.dSizeX);
			arrowRightY = (int)(ARROW_YPOS*gra.dSizeY);

			active_view_no = 1;

			this.gra = gra;
		}
	}

	/**
	 * Called every frame. It runs init in every mode except BILLING_MODE, so the destroy done
	 * there does not reload assets on a later frame while the mode stays billing. It then draws
	 * the current mode and finally the shared back button.
	 */
	@Override
	public void drawMenu(Graphics gra){

		if(mode!=BILLING_MODE){
			init(gra);
		}

		switch(mode){
		case TOP_MODE:
			// Grid origin and icon size are taken again each frame from the scaled base values and
			// from img_icon[0]; controlMenu reuses these exact values for its hit boxes.
			xPos = (int)(SELECT_CHARA_XPOS*gra.dSizeX);
			yPos = (int)(SELECT_CHARA_YPOS*gra.dSizeY);
			SELECT_CHARA_BMP_X = (int)(img_icon[0].getWidth()*gra.dSizeX);		//アイコンの大きさ調整
			SELECT_CHARA_BMP_Y = (int)(img_icon[0].getHeight()*gra.dSizeY);
			spaceSizeX = (int)(SELECT_CHARA_XSPACE*gra.dSizeX);					//アイコン間のスペース調整(余白を取るためプラス補正)
			spaceSizeY = (int)(SELECT_CHARA_YSPACE*gra.dSizeY);
			gra.drawImage(AppKoiGame.getViewMan().canvasMenu.img_bg, 0, 0);

			// Separate counter for coming-soon images, restarted at 0 each frame, so the first
			// cell past the available icons always gets img_icon_coming[0].
			int display_coming_idx = 0;									//ComingSoonボタン表示用の値を確保するローカル変数
			// Walks only the six cells of the current page; for example, page 1 covers indices 0
			// to 5.
			for(int i=(active_view_no - 1) * MAX_SELECT_LIST; i<active_view_no * MAX_SELECT_LIST; i++){
				if(i<MAX_AVAIBABLE_TOUCH) {
					// The pressed variant is used while keyTouch is 100 and the cursor set by a
					// status-100 touch points at this cell.
					if(CanvasViewMan.keyTouch == 100 && cur == i) {
						// i+1 because charge_flag is indexed by the one-based chara_id.
						if(charge_flag[i+1] == CHARGE_OK){
							img = img_paid_on[i];
						}else{
							img = img_icon_on[i];
						}
					} else {
						if(charge_flag[i+1] == CHARGE_OK){
							img = img_paid[i];
						}else{
							img = img_icon[i];
						}
					}
					// Column is i%6%3 and row is i%6/3, giving a 3x2 grid; cell 4 lands in column
					// 1, row 1, at xPos+(BMP_X+spaceX) and yPos+(BMP_Y+spaceY).
					gra.drawImage(img, xPos+(SELECT_CHARA_BMP_X+spaceSizeX)*(i%MAX_SELECT_LIST%3), yPos+(SELECT_CHARA_BMP_Y+spaceSizeY)*(i%MAX_SELECT_LIST/3));
				} else if(CHARA_DISPLAY_FLAG){
					// Coming-soon cells use the same grid formula as icons but take their image
					// from the running counter.
					gra.drawImage(img_icon_coming[display_coming_idx], xPos+(SELECT_CHARA_BMP_X+spaceSizeX)*(i%MAX_SELECT_LIST%3), yPos+(SELECT_CHARA_BMP_Y+spaceSizeY)*(i%MAX_SELECT_LIST/3));
					display_coming_idx++;
				}else{
					// The counter advances even when coming-soon images are hidden.
					display_coming_idx++;
				}
			}

			// drawPager also recomputes max_view_num, which the page counter below reads in the
			// same frame.
			drawPager(gra);

			if(!DOWNLOAD_COMP_MSG_FLAG){
				if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 0){
					chara_msg = SELECT_CHARA_HONPEN_MSG;
				}else if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 1){
					chara_msg = SELECT_CHARA_EPILOGUE_MSG;
				}else if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 2){
					chara_msg = SELECT_CHARA_ZOKUHEN_MSG;
				}else if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 3){
					chara_msg = SELECT_CHARA_BANGAIHEN_MSG;
				}
			}else{
				// GameDataMan.charaId must parse to 1 through 6: 0 gives a null message and a
				// non-numeric value throws NumberFormatException.
				chara_msg = SELECT_BUYD_MSG[Integer.parseInt(GameDataMan.charaId)];
			}

			// The X position is the scaled 305 plus half the unused width of the 360-unit box; a
			// 200-pixel string adds 80. Only the base position is scaled, not the width term.
			gra.drawString(chara_msg, (int)(SELECT_CHARA_MSG_XPOS*gra.dSizeX) + (MSG_BOX_WIDTH_SIZE-f.stringWidth(chara_msg))/2, (int)(SELECT_CHARA_MSG_YPOS*gra.dSizeY));
			// The "n/m" page counter appears only when there is more than one page.
			if(max_view_num > 1) {
				gra.drawString(active_view_no+"/"+max_view_num, (int)(SELECT_CHARA_PAGER_XPOS*gra.dSizeX), (int)(SELECT_CHARA_PAGER_YPOS*gra.dSizeY));
			}

			break;
		case INTRO_MODE:
			// chara_id-1 selects the one intro background that loadCharaIntroduction kept.
			gra.drawImage(img_intro[chara_id-1], 0, 0);
			//ボタン表示
			drawBuyBottan(gra);
			break;

		case PAYMENT_MODE:

			// Builds and shows the dialog on the thread behind mHandler. Yes sets BILLING_MODE and
			// No sets INTRO_MODE, both from that thread, after this frame.
			AppKoiGame.mHandler.post(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AndroidSystem.con);
					alertDialogBuilder.setMessage(BUY_SCENARIO_MSG);
					alertDialogBuilder.setPositiveButton(BUY_SCENARIO_YES,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mode = BILLING_MODE;
								}
							});
					alertDialogBuilder.setNegativeButton(BUY_SCENARIO_NO,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mode = INTRO_MODE;
								}
							});

					// With cancel disabled, the dialog can close only through the two buttons, so
					// mode leaves PAYMENT handling only through their listeners.
					alertDialogBuilder.setCancelable(false);

					akg.alertDialog = alertDialogBuilder.create();
					akg.alertDialog.show();
				}
			});

			// Switching to INTRO_MODE in this same frame posts the dialog once; the intro screen
			// keeps drawing behind it until a button overrides the mode.
			mode = INTRO_MODE;
			break;

		case BILLING_MODE:
			AndroidSystem.LogV("Voltage", "Billing on");
			AndroidSystem.LogV("Voltage", "button");
			// Releases every bitmap and the charge array before handing over to billing, and
			// clears bInit; init stays skipped while the mode remains BILLING_MODE.
			destroy();
			akg.appBilling();

			ExtGraphics.destroy_free = true;
			break;
		}

		//戻るボタン表示
		AppKoiGame.getViewMan().canvasMenu.drawBackBottan(gra);
	}


	/**
	 * Hit-tests a touch relative to touch_x and touch_y. The back button is checked first in every
	 * mode, then the current mode's targets. Status 100 only sets cursor and highlight flags;
	 * status 101 acts. It returns -2 after stepping back a mode, 0 after leaving from TOP_MODE, 3
	 * after an icon or the buy button is released on, and -1 otherwise.
	 */
	@Override
	public int controlMenu(int status, int args)
	{
		int menuMode = 0;

		//タッチした座標を検出
		int key_y = CanvasViewMan.key_Posy - touch_y;
		int key_x = CanvasViewMan.key_Posx - touch_x;
		AndroidSystem.LogD("HiecalTrd controlMenu", "y = " + key_y);
		AndroidSystem.LogD("HiecalTrd controlMenu", "x = " + key_x);
		//検索した座標を元に選択肢を判断
		if(status == 100 )
		{
			//戻るボタン判定
			if(AppKoiGame.getViewMan().canvasMenu.back_x - touchRevisionX < key_x && key_x < AppKoiGame.getViewMan().canvasMenu.back_x + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + touchRevisionX){
				AndroidSystem.LogD("HiecalTrd BACK X", "(" + AppKoiGame.getViewMan().canvasMenu.back_x + "-" + touchRevisionX + ") = " + (AppKoiGame.getViewMan().canvasMenu.back_x - touchRevisionX)
																+ " < " + key_x + " && " + key_x + " < "  + (AppKoiGame.getViewMan().canvasMenu.back_x + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + touchRevisionX)
																+ " = ("+ AppKoiGame.getViewMan().canvasMenu.back_x + "+" + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + "+" + touchRevisionX  + ")");
				if(AppKoiGame.getViewMan().canvasMenu.back_y - touchRevisionY < key_y && key_y < AppKoiGame.getViewMan().canvasMenu.back_y + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + touchRevisionY){
					AndroidSystem.LogD("HiecalTrd BACK Y", "(" + AppKoiGame.getViewMan().canvasMenu.back_y + "-" + touchRevisionY + ") = " + (AppKoiGame.getViewMan().canvasMenu.back_y - touchRevisionY)
																	+ " < " + key_y + " && " + key_y + " < "  + (AppKoiGame.getViewMan().canvasMenu.back_y + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + touchRevisionY)
																	+ " = ("+ AppKoiGame.getViewMan().canvasMenu.back_y + "+" + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + "+" + touchRevisionY  + ")");
					// Only the highlight is set on status 100; the back action happens when status
					// is 101 inside the same box.
					AppKoiGame.getViewMan().canvasMenu.back_on_flg = true;
				}
			}
		}else if(status == 101){
			//戻るボタン判定
			if(AppKoiGame.getViewMan().canvasMenu.back_x - touchRevisionX < key_x && key_x < AppKoiGame.getViewMan().canvasMenu.back_x + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + touchRevisionX){
				AndroidSystem.LogD("HiecalTrd BACK X", "(" + AppKoiGame.getViewMan().canvasMenu.back_x + "-" + touchRevisionX + ") = " + (AppKoiGame.getViewMan().canvasMenu.back_x - touchRevisionX)
																+ " < " + key_x + " && " + key_x + " < "  + (AppKoiGame.getViewMan().canvasMenu.back_x + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + touchRevisionX)
																+ " = ("+ AppKoiGame.getViewMan().canvasMenu.back_x + "+" + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + "+" + touchRevisionX  + ")");
				if(AppKoiGame.getViewMan().canvasMenu.back_y - touchRevisionY < key_y && key_y < AppKoiGame.getViewMan().canvasMenu.back_y + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + touchRevisionY){
					AndroidSystem.LogD("HiecalTrd BACK Y", "(" + AppKoiGame.getViewMan().canvasMenu.back_y + "-" + touchRevisionY + ") = " + (AppKoiGame.getViewMan().canvasMenu.back_y - touchRevisionY)
																	+ " < " + key_y + " && " + key_y + " < "  + (AppKoiGame.getViewMan().canvasMenu.back_y + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + touchRevisionY)
																	+ " = ("+ AppKoiGame.getViewMan().canvasMenu.back_y + "+" + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + "+" + touchRevisionY  + ")");
					//トップ選択に戻る処理
					if(mode > TOP_MODE){
						// Steps one screen back; PAYMENT_MODE 3 goes to INTRO_MODE 2 and
						// INTRO_MODE goes to TOP_MODE.
						mode--;

						cur = -1;

						AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
						// -2 lets the caller tell a step back apart from leaving this menu.
						return -2;
					}else{
						// Leaving from the grid frees all assets and calls initFlag on the top
						// menu before returning menuMode, which is 0.
						destroy();
						AppKoiGame.getViewMan().getMenuObj().topMenuObj.initFlag();
						return menuMode;
					}
				}
			}
		}

		switch(mode){
		//選択肢から選んだとき
		case TOP_MODE:
			if(status == 100 )
			{
				// Same page slice and geometry as drawMenu. Hit bounds are strict inequalities
				// without margins, so touches on an icon edge or in a gap match nothing.
				for(int i=(active_view_no - 1) * MAX_SELECT_LIST; i<active_view_no * MAX_SELECT_LIST; i++){
					if(i<MAX_AVAIBABLE_TOUCH){
						if(xPos+(SELECT_CHARA_BMP_X+spaceSizeX)*(i%MAX_SELECT_LIST%3) < key_x && key_x < xPos+SELECT_CHARA_BMP_X+(SELECT_CHARA_BMP_X+spaceSizeX)*(i%MAX_SELECT_LIST%3)){
							AndroidSystem.LogD("HiecalTrd Selected X", xPos + "+(" + SELECT_CHARA_BMP_X + "+" + spaceSizeX + ")*(" + i%MAX_SELECT_LIST + "%3) = " + (xPos+(SELECT_CHARA_BMP_X+spaceSizeX)*(i%MAX_SELECT_LIST%3))
																			+ " < " + key_x + " && " + key_x + " < "  + (xPos+SELECT_CHARA_BMP_X+(SELECT_CHARA_BMP_X+spaceSizeX)*(i%MAX_SELECT_LIST%3))
																			+ " = ("+ xPos + "+" + SELECT_CHARA_BMP_X + "(" + SELECT_CHARA_BMP_X + "+" + spaceSizeX + ")*(" + i%MAX_SELECT_LIST + "%3)");
						// The Y test is nested in the X test, so both must pass for the cell to be
						// picked.
						if(yPos+(SELECT_CHARA_BMP_Y+spaceSizeY)*(i%MAX_SELECT_LIST/3) < key_y && key_y < yPos+SELECT_CHARA_BMP_Y+(SELECT_CHARA_BMP_Y+spaceSizeY)*(i%MAX_SELECT_LIST/3)){
								AndroidSystem.LogD("HiecalTrd Selected Y", yPos + "+(" + SELECT_CHARA_BMP_Y + "+" + spaceSizeY + ")*(" + i%MAX_SELECT_LIST + "/3) = " + (yPos+(SELECT_CHARA_BMP_Y+spaceSizeY)*(i%MAX_SELECT_LIST/3))
																				+ " < " + key_y + " && " + key_y + " < "  + (yPos+SELECT_CHARA_BMP_Y+(SELECT_CHARA_BMP_Y+spaceSizeY)*(i%MAX_SELECT_LIST/3))
																				+ " = ("+ yPos + "+" + SELECT_CHARA_BMP_Y + "(" + SELECT_CHARA_BMP_Y + "+" + spaceSizeY + ")*(" + i%MAX_SELECT_LIST + "/3)");
								cur = i;
								AndroidSystem.LogD("HiecalTrd Selected", "cur = " + cur);
								// Stops at the first matching cell; cells do not overlap, so at
								// most one can match.
								break;
							}
						}
					}
				}
				// Both arrows share one Y band because both use ARROW_YPOS; the band height is the
				// right arrow's raw bitmap height, scaled, plus margins. getArrowY calls
				// AndroidSystem.getBitmap on each evaluation.
				if(arrowLeftY-touchRevisionY < key_y && key_y < arrowLeftY+getArrowY()*gra.dSizeY+touchRevisionY)
				{
					AndroidSystem.LogD("MenuStillViewer ARROW LEFTRIGHT Y", "(" + arrowLeftY + "-" + touchRevisionY + ") = " + (arrowLeftY-touchRevisionY)
																	+ " < " + key_y + " && " + key_y + " < "  + (arrowLeftY+getArrowY()*gra.dSizeY+touchRevisionY)
																	+ " = ("+ arrowLeftY+"+"+getArrowY()*gra.dSizeY + "+" + touchRevisionY  + ")");
					if(arrowLeftX-touchRevisionX < key_x && key_x < arrowLeftX+getArrowX()*gra.dSizeX+touchRevisionX)
					{
						AndroidSystem.LogD("MenuStillViewer ARROW LEFT X", "(" + arrowLeftX + "-" + touchRevisionX + ") = " + (arrowLeftX-touchRevisionY)
																	+ " < " + key_x + " && " + key_x + " < "  + (arrowLeftX+getArrowX()*gra.dSizeX+touchRevisionX)
																	+ " = ("+ arrowLeftX+"+"+getArrowX()*gra.dSizeX + "+" + touchRevisionX  + ")");
						// Pressing the left arrow highlights it only when there is a previous
						// page.
						if(active_view_no > 1){
							arrowLeftOnFlg = true;
						}
					}
					if(arrowRightX-touchRevisionX < key_x && key_x < arrowRightX+getArrowX()*gra.dSizeX+touchRevisionX)
					{
						AndroidSystem.LogD("MenuStillViewer ARROW RIGHT X", "(" + arrowRightX + "-" + touchRevisionX + ") = " + (arrowRightX-touchRevisionY)
																	+ " < " + key_x + " && " + key_x + " < "  + (arrowRightX+getArrowX()*gra.dSizeX+touchRevisionX)
																	+ " = ("+ arrowRightX+"+"+getArrowX()*gra.dSizeX + "+" + touchRevisionX  + ")");
						// Pressing the right arrow highlights it only when a later page exists;
						// with one page this never happens.
						if(active_view_no >= 1 && active_view_no < max_view_num){
							arrowRightOnFlg = true;
						}
					}
				}
		    }
			else if(status == 101 )
			{
				for(int i=(active_view_no - 1) * MAX_SELECT_LIST; i<active_view_no * MAX_SELECT_LIST; i++){
					if(i<MAX_AVAIBABLE_TOUCH){
						if(xPos+(SELECT_CHARA_BMP_X+spaceSizeX)*(i%MAX_SELECT_LIST%3) < key_x && key_x < xPos+SELECT_CHARA_BMP_X+(SELECT_CHARA_BMP_X+spaceSizeX)*(i%MAX_SELECT_LIST%3)){
							AndroidSystem.LogD("HiecalTrd Selected X", xPos + "+(" + SELECT_CHARA_BMP_X + "+" + spaceSizeX + ")*(" + i%MAX_SELECT_LIST + "%3) = " + (xPos+(SELECT_CHARA_BMP_X+spaceSizeX)*(i%MAX_SELECT_LIST%3))
																	+ " < " + key_x + " && " + key_x + " < "  + (xPos+SELECT_CHARA_BMP_X+(SELECT_CHARA_BMP_X+spaceSizeX)*(i%MAX_SELECT_LIST%3))
																	+ " = (" + xPos + "+" + SELECT_CHARA_BMP_X + "(" + SELECT_CHARA_BMP_X + "+" + spaceSizeX + ")*(" + i%MAX_SELECT_LIST + "%3)");
							if(yPos+(SELECT_CHARA_BMP_Y+spaceSizeY)*(i%MAX_SELECT_LIST/3) < key_y && key_y < yPos+SELECT_CHARA_BMP_Y+(SELECT_CHARA_BMP_Y+spaceSizeY)*(i%MAX_SELECT_LIST/3)){
								AndroidSystem.LogD("HiecalTrd Selected Y", yPos + "+(" + SELECT_CHARA_BMP_Y + "+" + spaceSizeY + ")*(" + i%MAX_SELECT_LIST + "/3) = " + (yPos+(SELECT_CHARA_BMP_Y+spaceSizeY)*(i%MAX_SELECT_LIST/3))
																		+ " < " + key_y + " && " + key_y + " < "  + (yPos+SELECT_CHARA_BMP_Y+(SELECT_CHARA_BMP_Y+spaceSizeY)*(i%MAX_SELECT_LIST/3))
																		+ " = ("+ yPos + "+" + SELECT_CHARA_BMP_Y + "(" + SELECT_CHARA_BMP_Y + "+" + spaceSizeY + ")*(" + i%MAX_SELECT_LIST + "/3)");
								// Grid cell i becomes one-based chara_id i+1, the value sent to
								// the server and used for charge_flag.
								chara_id = i+1;
								AndroidSystem.LogD("HiecalTrd Selected", "chara_id = " + chara_id);
								// isChargeScenario runs the network request on this thread. If it
								// reports charged, mode stays TOP_MODE with charge_flag[chara_id]
								// set for execFunc to start the download; otherwise the intro and
								// buy images are loaded and the intro screen follows.
								if(!isChargeScenario()){
									loadCharaIntroduction(i);
									loadBuyIcon();
									mode = INTRO_MODE;
								}
								// Returns before the resets at the end of this branch, so cur
								// keeps the value the press set; execFunc resets it.
								return 3;
							}
						}
					}
				}
				if(arrowLeftY-touchRevisionY < key_y && key_y < arrowLeftY+getArrowY()*gra.dSizeY+touchRevisionY)
				{
					AndroidSystem.LogD("MenuStillViewer ARROW LEFTRIGHT Y", "(" + arrowLeftY + "-" + touchRevisionY + ") = " + (arrowLeftY-touchRevisionY)
																	+ " < " + key_y + " && " + key_y + " < "  + (arrowLeftY+getArrowY()*gra.dSizeY+touchRevisionY)
																	+ " = ("+ arrowLeftY+"+"+getArrowY()*gra.dSizeY + "+" + touchRevisionY  + ")");
					if(arrowLeftX-touchRevisionX < key_x && key_x < arrowLeftX+getArrowX()*gra.dSizeX+touchRevisionX)
					{
						AndroidSystem.LogD("MenuStillViewer ARROW LEFT X", "(" + arrowLeftX + "-" + touchRevisionX + ") = " + (arrowLeftX-touchRevisionY)
																	+ " < " + key_x + " && " + key_x + " < "  + (arrowLeftX+getArrowX()*gra.dSizeX+touchRevisionX)
																	+ " = ("+ arrowLeftX+"+"+getArrowX()*gra.dSizeX + "+" + touchRevisionX  + ")");
						// A page turns only if its arrow is inside the band at release and a page
						// exists in that direction, playing a sound effect first.
						if(active_view_no > 1){
							AppKoiGame.getMediaMan().startSoundEffect(R.raw.se_01);
							active_view_no--;
						}
					}
					if(arrowRightX-touchRevisionX < key_x && key_x < arrowRightX+getArrowX()*gra.dSizeX+touchRevisionX)
					{
						AndroidSystem.LogD("MenuStillViewer ARROW RIGHT X", "(" + arrowRightX + "-" + touchRevisionX + ") = " + (arrowRightX-touchRevisionY)
																	+ " < " + key_x + " && " + key_x + " < "  + (arrowRightX+getArrowX()*gra.dSizeX+touchRevisionX)
																	+ " = ("+ arrowRightX+"+"+getArrowX()*gra.dSizeX + "+" + touchRevisionX  + ")");
						if(active_view_no >= 1 && active_view_no < max_view_num){
							AppKoiGame.getMediaMan().startSoundEffect(R.raw.se_01);
							active_view_no++;
						}
					}
				}
				// After any release on the grid, all highlights are cleared whether or not
				// something was hit.
				cur = -1;
				arrowLeftOnFlg = false;
				arrowRightOnFlg = false;
				AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
			}
			break;
		case INTRO_MODE:
			if(status == 100){
				// The buy X test has touch margins but the Y test below does not.
				if(buy_x-touchRevisionX < key_x && key_x < buy_x+BUY_BMP_X+touchRevisionX)
				{
					AndroidSystem.LogD("HiecalTrd BUY X", "(" + buy_x + "-" + touchRevisionX + ") = " + (buy_x-touchRevisionX)
							+ " < " + key_x + " && " + key_x + " < "  + (buy_x+BUY_BMP_X+touchRevisionX)
							+ " = ("+ buy_x+"+"+BUY_BMP_X + "+" + touchRevisionX  + ")");
					if(buy_y < key_y && key_y < buy_y+BUY_BMP_Y)
					{
						AndroidSystem.LogD("HiecalTrd BUY Y", "(" + buy_y + "-" + touchRevisionY + ") = " + (buy_y-touchRevisionY)
								+ " < " + key_y + " && " + key_y + " < "  + (buy_y+BUY_BMP_Y+touchRevisionY)
								+ " = ("+ buy_y+"+"+BUY_BMP_Y + "+" + touchRevisionY  + ")");
						buy_on_flg = true;
					}
				}
			}else if(status == 101){
				if(buy_x-touchRevisionX < key_x && key_x < buy_x+BUY_BMP_X+touchRevisionX)
				{
					AndroidSystem.LogD("HiecalTrd BUY X", "(" + buy_x + "-" + touchRevisionX + ") = " + (buy_x-touchRevisionX)
							+ " < " + key_x + " && " + key_x + " < "  + (buy_x+BUY_BMP_X+touchRevisionX)
							+ " = ("+ buy_x+"+"+BUY_BMP_X + "+" + touchRevisionX  + ")");
					if(buy_y < key_y && key_y < buy_y+BUY_BMP_Y)
					{
						AndroidSystem.LogD("HiecalTrd BUY Y", "(" + buy_y + "-" + touchRevisionY + ") = " + (buy_y-touchRevisionY)
															+ " < " + key_y + " && " + key_y + " < "  + (buy_y+BUY_BMP_Y+touchRevisionY)
															+ " = ("+ buy_y+"+"+BUY_BMP_Y + "+" + touchRevisionY  + ")");
						// Release on the buy button clears its highlight and moves to
						// PAYMENT_MODE; the next drawMenu frame posts the dialog.
						buy_on_flg = false;

						mode = PAYMENT_MODE;
						return 3;
					}
				}
				// Release outside the buy button only clears its highlight.
				buy_on_flg = false;
			}
			break;
		case PAYMENT_MODE:
			break;
		case BILLING_MODE:
			break;
		}

		// -1 covers every path that did not act, including PAYMENT_MODE and BILLING_MODE, which
		// ignore touches.
		return -1;
	}


	@Override
	public void execFunc() throws OwnException
	{
		// Clears the cursor and back highlight on every call, in any mode.
		cur = -1;
		AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;

		if(mode == TOP_MODE){

			//課金済みだった場合ダウンロード処理を行う
			if(charge_flag[chara_id] == CHARGE_OK){

				// Acts only for a chara_id that isChargeScenario marked as charged. destroy zeroes
				// charge_flag, but the check above has already passed.
				destroy();
				//登録確認
				if(AppKoiGame.getGameDataMan().getMailAddress().equals("")){
					AppKoiGame.getViewMan().getMenuObj().menuUserRegistObj.setMenuMode(1);
					AppKoiGame.getViewMan().getMenuObj().setMenuMode(7);
				}else{
					downloadSingleChargeScenario();
				}

			}
		}

	}


	public void destroy(){

		// Clearing bInit makes the next drawMenu frame outside BILLING_MODE run init again.
		bInit = false;
		buy_on_flg = false;
		DOWNLOAD_COMP_MSG_FLAG = false;
		// A new array is assigned instead of clearing the old one, so an array obtained earlier
		// from getCharge_flag keeps its values; GameDataMan receives the zeroed array.
		charge_flag = new int[7];
		AppKoiGame.getGameDataMan().setChargeFlag(charge_flag);

		//背景解放
		AppKoiGame.getViewMan().canvasMenu.img_bg = null;
		img = null;
		//アイコン解放
		int i;
		for(i=0; i<IMG_ICON_NAME.length; i++) {
			img_icon[i] = null;
		}
		//アイコン(タッチ時)解放
		for(i=0; i<IMG_ICON_ON_NAME.length; i++) {
			img_icon_on[i] = null;
		}
		//ComingSoon解放
		for(i=0; i<IMG_ICON_COMING_NAME.length; i++) {
			img_icon_coming[i] = null;
		}
		//購入済みアイコン
		for(i=0; i<IMG_PAID_NAME.length; i++) {
			img_paid[i] = null;
		}
		//購入済みアイコン(タッチ時)
		for(i=0; i<IMG_PAID_ON_NAME.length; i++) {
			img_paid_on[i] = null;
		}
		//キャラ紹介画面イメージ解放
		for(i=0; i<img_intro.length; i++) {
			img_intro[i] = null;
		}
		//購入ボタン解放
		for(i=0; i<img_buy.length; i++) {
			img_buy[i] = null;
		}
		//購入ボタン(タッチ時)解放
		for(i=0; i<img_buy_on.length; i++) {
			img_buy_on[i] = null;
		}
		//戻るボタン解放
		for(i=0; i<AppKoiGame.getViewMan().canvasMenu.img_back.length; i++) {
			AppKoiGame.getViewMan().canvasMenu.img_back[i] = null;
		}
		//左矢印ボタン解放
		for(i=0; i<ALLOW_LEFT_IMG_NAME.length; i++) {
			allow_left_img[i] = null;
		}
		//右矢印ボタン解放
		for(i=0; i<ALLOW_RIGHT_IMG_NAME.length; i++) {
			allow_right_img[i] = null;
		}
		// Only asks the runtime to collect the bitmaps released above.
		System.gc();
	}

	public void downloadSingleChargeScenario() throws OwnException {

		// Queues removal of the registration mail text box and checkbox from linearLayout and
		// clears their flags; the Runnable runs on the handler's thread, so it may run after the
		// download below has started.
		AppKoiGame.mHandler.post(new Runnable(){
			@Override
			public void run(){
				if(AppKoiGame.getViewMan().getMenuObj().menuUserRegistObj.mailTextBox != null)
				{
					AppKoiGame.linearLayout.removeView( AppKoiGame.getViewMan().getMenuObj().menuUserRegistObj.mailTextBox );
					AppKoiGame.getViewMan().getMenuObj().menuUserRegistObj.mailTextBox = null;
					AppKoiGame.getViewMan().getMenuObj().menuUserRegistObj.mailFlg = false;
				}
				if(AppKoiGame.getViewMan().getMenuObj().menuUserRegistObj.mailCheckBox != null)
				{
					AppKoiGame.linearLayout.removeView( AppKoiGame.getViewMan().getMenuObj().menuUserRegistObj.mailCheckBox );
					AppKoiGame.getViewMan().getMenuObj().menuUserRegistObj.mailCheckBox = null;
					AppKoiGame.getViewMan().getMenuObj().menuUserRegistObj.mailmagFlg = false;
				}
			}
		});

		AppKoiGame.getViewMan().gra.setLoadMessage("", "Loading…");
		// GameDataMan.charaId is a static string; drawMenu also parses it to choose the purchased
		// message.
		GameDataMan.charaId = String.valueOf(chara_id);
		AndroidSystem.LogV("--- DOWNLOAD Chara Id ---", "" + GameDataMan.charaId);
		try{
			// The download runs synchronously on the calling thread; each failure is rethrown as
			// OwnException.
			AppKoiGame.getGameDataMan().downloadScenarioFromSever();
		}catch (ConnectionException e) {
			// Connection failures keep their status code; IOException maps to 51 and
			// NegativeArraySizeException to 100.
			throw new OwnException("Connection error.", e.getStatus());
		}catch (IOException e) {
			throw new OwnException("An error has occurred", 51);
		}catch(NegativeArraySizeException excep){
			throw new OwnException("An error has occurred", 100);
		}

	}


	//ダウンロード URLの種類チェック
	//update_idと正式なGameDataManに渡すchara_id
	public void downloadSelectScenario(boolean idFlg) throws OwnException {

		// Same flow as downloadSingleChargeScenario, except that it removes the scenario-id text
		// box and, when idFlg is true, sets scenario_select_flag and calls
		// downloadnextScenarioFromSever instead of downloadScenarioFromSever.
		AppKoiGame.mHandler.post(new Runnable(){
			@Override
			public void run(){
				if(AppKoiGame.getViewMan().getMenuObj().menuScenarioSelObj.scenarioIdBox != null)
				{
					AppKoiGame.linearLayout.removeView( AppKoiGame.getViewMan().getMenuObj().menuScenarioSelObj.scenarioIdBox );
					AppKoiGame.getViewMan().getMenuObj().menuScenarioSelObj.scenarioIdBox = null;
					AppKoiGame.getViewMan().getMenuObj().menuScenarioSelObj.textboxFlg = false;
				}
			}
		});

		AppKoiGame.getViewMan().gra.setLoadMessage("", "Loading…");
		GameDataMan.charaId = String.valueOf(chara_id);
		AndroidSystem.LogV("--- DOWNLOAD Chara Id ---", "" + GameDataMan.charaId);
		try{
			//update_idで更新
			if(idFlg){
				// The static flag is set only on the idFlg path and is not cleared here.
				GameDataMan.scenario_select_flag = true;
				AppKoiGame.getGameDataMan().downloadnextScenarioFromSever();
			}else{
			//chara_idで更新(正式サイト)
				AppKoiGame.getGameDataMan().downloadScenarioFromSever();
			}

		}catch (ConnectionException e) {
			throw new OwnException("Connection error.", e.getStatus());
		}catch (IOException e) {
			throw new OwnException("An error has occurred", 51);
		}catch(NegativeArraySizeException excep){
			throw new OwnException("An error has occurred", 100);
		}
	}


	//ダウンロード完了後、ノーマルのスクリプトを開始
	public void startNormalScenario() throws OwnException {

		// Takes the start scenario name from SCENARIO_START_ID row chara_id, column equal to genre
		// id 0 to 3; any other genre leaves app_name as it was.
		if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 0){
			AppKoiGame.getGameDataMan().app_name = CommonDef.SCENARIO_START_ID[chara_id][0];
		}else if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 1){
			AppKoiGame.getGameDataMan().app_name = CommonDef.SCENARIO_START_ID[chara_id][1];
		}else if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 2){
			AppKoiGame.getGameDataMan().app_name = CommonDef.SCENARIO_START_ID[chara_id][2];
		}else if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 3){
			AppKoiGame.getGameDataMan().app_name = CommonDef.SCENARIO_START_ID[chara_id][3];
		}
		AndroidSystem.LogV("-- NORMAL APP NAME 3rd--", AppKoiGame.getGameDataMan().app_name);
		GameDataMan.charaId = String.valueOf(chara_id);
		AndroidSystem.LogV("-- NORMAL CHARA ID --", GameDataMan.charaId);

		// Save data is reset before the scenario name is set and the stored user info is loaded
		// and converted.
		AppKoiGame.getGameDataMan().initSaveData();
		AppKoiGame.getGameDataMan().setScenarioName(AppKoiGame.getGameDataMan().app_name);
		// Load and convert failures become OwnException codes 31, 33 and 34; destroy and the view
		// change below are then skipped.
		try{
			AppKoiGame.getGameDataMan().loadScratchpadUserInfo();	//セーブデータを読み込み
			AppKoiGame.getGameDataMan().convertGameData();
		}catch(IndexOutOfBoundsException excep){
			throw new OwnException("An error has occurred", 31);
		}catch(IOException e){
			throw new OwnException("An error has occurred", 33);
		}catch(UIException e){
			throw new OwnException("An error has occurred", 34);
		}

		// Assets are released only after the save data loaded successfully, then the view manager
		// switches to view mode 12.
		destroy();

		AppKoiGame.getViewMan().changeViewMode(12);					//キャラクター選択画面終了

	}


	//ストーリーがチャージできるかチェック
	public boolean isChargeScenario(){

		// Sends a synchronous HTTP request to the charge-check URL with contents_id, sc_id, tid=1
		// and im=chara_id+weight_chara_id, drawing progress at 50 and 100. It returns true only
		// when the body equals "1", and then records and saves the flag for the current genre. Any
		// exception is logged and yields false, so a network failure reads the same as not
		// charged.
		try{
			boolean result = true;
			// Uses the Graphics saved by init, so init must have run before this call.
			gra.setLoadMessage("Reading data…", "Connecting…");
			// Progress bitmaps are loaded for the request and set back to null once the response
			// arrives.
			AppKoiGame.getViewMan().gra.bmp_menuBg = AndroidSystem.getBitmap(R.drawable.bg_load);
			AppKoiGame.getViewMan().gra.bmp_progbar = AndroidSystem.getBitmap(R.drawable.gage_no);
			AppKoiGame.getViewMan().gra.bmp_progmeter = AndroidSystem.getBitmap(R.drawable.gage_full);
			gra.drawProg(50, false);
			byte[] data = AndroidSystem.httpGetData(
						CommonDef.URL_CHARGE_CHECK
						+"contents_id"+"="+WebUrlDef.CONTENTS_ID+"&"
						+"sc_id"+"="+GameDataMan.subScriberId+"&"
						+"tid"+"="+1+"&"
						+"im"+"="+(chara_id+weight_chara_id), false);
			gra.drawProg(100, false);
			AppKoiGame.getViewMan().gra.bmp_menuBg = null;
			AppKoiGame.getViewMan().gra.bmp_progbar = null;
			AppKoiGame.getViewMan().gra.bmp_progmeter = null;

			// The bytes are decoded with the platform default charset before the exact string
			// comparison.
			String buf = new String(data);
			//取得データから課金フラグ設定
			if(buf.equals(String.valueOf(CHARGE_OK))){

				// The flag is set in the local array and passed to GameDataMan before the
				// per-genre save call.
				charge_flag[chara_id] = CHARGE_OK;
				AppKoiGame.getGameDataMan().setChargeFlag(charge_flag);
				//課金済み情報SC保存
				try{
					if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 0){
						AppKoiGame.getGameDataMan().saveScratchpadUserChargeFlag();
					}else if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 1){
						AppKoiGame.getGameDataMan().saveScratchpadUserChargeFlagEpilogue();
					}else if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 2){
						AppKoiGame.getGameDataMan().saveScratchpadUserChargeFlagZokuhen();
					}else if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 3){
						AppKoiGame.getGameDataMan().saveScratchpadUserChargeFlagBangaihen();
					}
				}catch(Exception e){
					AndroidSystem.LogE("UserChargeFlag", e.toString());
				}

			}else{
				result = false;
			}

			return result;
		} catch (Exception e) {
			AndroidSystem.LogE("httpGetData ERR", ""+e);
		}
		return false;

	}


	//getGenreIdの値によってキャラクターのリスト数を分ける
	public void setMaxNumGenreSeparate(){
		//本編
		if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 0){
			// Genre 0: six icons, division 0, coming-soon images enabled.
			MAX_SELECT_LIST_AVAILABLE = MAX_SELECT_LIST;
			genre_division = 0;
			MAX_AVAIBABLE_TOUCH = MAX_SELECT_LIST_AVAILABLE;
			CHARA_DISPLAY_FLAG = true;
		//epilogue
		}else if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 1){
			// Genre 1: one icon, division IMG_ARRAY_IDX_EP (6), coming-soon images disabled.
			MAX_SELECT_LIST_AVAILABLE = MAX_SELECT_LIST_AVAILABLE_EP;
			genre_division = IMG_ARRAY_IDX_EP;
			MAX_AVAIBABLE_TOUCH = MAX_SELECT_LIST_AVAILABLE_EP;
			CHARA_DISPLAY_FLAG = false;
		//続編
		}else if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 2){
			// Genre 2: three icons, division 7, coming-soon images enabled.
			MAX_SELECT_LIST_AVAILABLE = MAX_SELECT_LIST_AVAILABLE_ZO;
			genre_division = 7;
			MAX_AVAIBABLE_TOUCH = MAX_SELECT_LIST_AVAILABLE_ZO;
			CHARA_DISPLAY_FLAG = true;
		//番外編
		}else if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 3){
			// Genre 3: zero icons, so no cell is touchable; division 10, coming-soon images
			// disabled. A genre id outside 0 to 3 leaves all four fields as they were.
			MAX_SELECT_LIST_AVAILABLE = MAX_SELECT_LIST_AVAILABLE_ST;
			genre_division = 10;
			MAX_AVAIBABLE_TOUCH = MAX_SELECT_LIST_AVAILABLE_ST;
			CHARA_DISPLAY_FLAG = false;
		}

		AndroidSystem.LogV("MAX_SELECT_LIST_AVAILABLE", ""+MAX_SELECT_LIST_AVAILABLE);
		AndroidSystem.LogV("genre_division", ""+genre_division);
	}


	//getGenreIdの値によってキャラクター選択背景を分ける
	public void loadCharaBg(){
		//本編
		if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 0){
			// Only genres 0 and 2 load a background; genres 1 and 3 only log, leaving img_bg as it
			// was, which is null after destroy.
			AppKoiGame.getViewMan().canvasMenu.img_bg = AndroidSystem.getBitmap(R.drawable.bg_select);
			AndroidSystem.LogV("HiecalTrd IMG", "bg_select = OK");

		//epilogue
		}else if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 1){
			AndroidSystem.LogV("HiecalTrd IMG", "bg_select02 = OK");

		//続編
		}else if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 2){
			AppKoiGame.getViewMan().canvasMenu.img_bg = AndroidSystem.getBitmap(R.drawable.bg_select_game03);
			AndroidSystem.LogV("HiecalTrd IMG", "bg_select03 = OK");

		//番外編
		}else if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 3){
			AndroidSystem.LogV("HiecalTrd IMG", "bg_select04 = OK");
		}
	}

	//getGenreIdの値によってキャラクターアイコンを分ける
	public void loadCharaSelectedIcon(){

		// Loads the genre's icons into slots 0 to n-1, builds a pressed variant for each, loads
		// coming-soon images when MAX_SELECT_LIST_AVAILABLE is below six, then loads the arrows.
		// Each branch reads names at its own offset.
		int i;
		//本編
		if(genre_division == 0){
			//画像のロード処理
			for(i=0; i<MAX_SELECT_LIST_AVAILABLE; i++) {
				// Genre 0 reads names 0 to 5 with no offset.
				img_icon[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_ICON_NAME[i]));
				AndroidSystem.LogV("HiecalTrd IMG_ICON", i + " = " + IMG_ICON_NAME[i]);
			}
			for(i=0; i<MAX_SELECT_LIST_AVAILABLE; i++) {
				//タッチ時画像作成
				Bitmap copy_bmp_on = img_icon[i].copy(Bitmap.Config.ARGB_8888, true);
				int w = img_icon[i].getWidth();
				int h = img_icon[i].getHeight();
				int[] pixels = new int[w*h];
				copy_bmp_on.getPixels(pixels, 0, w, 0, 0, w, h);
				// 色と透過情報の変更
				for(int y=0; y<h; y++) {
				    for(int x=0; x<w; x++) {
				        int color = pixels[y*w+x];
				        // Each pixel of the copy with alpha of 128 or more becomes dark grey
				        // (8,8,8) at alpha*51/255, so a fully opaque pixel becomes alpha 51.
				        // Pixels under 128 keep their colour unchanged.
				        if(Color.alpha(color) >= 128) {
					        pixels[y*w+x] = Color.argb(Color.alpha(color) * 51 / 255, 8, 8, 8);
				        }
				    }
				}
				copy_bmp_on.setPixels(pixels, 0, w, 0, 0, w, h);

				//ビットマップ重ね
				Bitmap create_bmp_on = Bitmap.createBitmap(img_icon[i].getWidth(), img_icon[i].getHeight(), Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(create_bmp_on);
				cv.drawBitmap(img_icon[i], 0, 0, null);
				cv.drawBitmap(copy_bmp_on, 0, 0, null);
				img_icon_on[i] = create_bmp_on;
				AndroidSystem.LogV("HiecalTrd IMG_ICON_ON", i + " = " + IMG_ICON_ON_NAME[i]);
			}
			// Genre 0 has six icons, so this loop is skipped there.
			if(MAX_SELECT_LIST_AVAILABLE != MAX_SELECT_LIST){
				// Loads 6-(available%6) coming-soon images; for example, one available icon gives
				// five images.
				for(i=0; i<(MAX_SELECT_LIST-(MAX_SELECT_LIST_AVAILABLE%MAX_SELECT_LIST)); i++) {
					img_icon_coming[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_ICON_COMING_NAME[i+IMG_COMING_IDX_HO]));
					AndroidSystem.LogV("HiecalTrd IMG_ICON_COMING", i + " = " + IMG_ICON_COMING_NAME[i+IMG_COMING_IDX_HO]);
				}
			}
		//エピローグ
		}else if(genre_division == IMG_ARRAY_IDX_EP){
			//画像のロード処理
			for(i=0; i<MAX_SELECT_LIST_AVAILABLE_EP; i++) {
				// The epilogue branch adds genre_division (6) to the counter, reading name 6 for
				// its single icon.
				img_icon[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_ICON_NAME[i + genre_division]));
				AndroidSystem.LogV("HiecalTrd IMG_ICON", i + " = " + IMG_ICON_NAME[i + genre_division]);
			}
			for(i=0; i<MAX_SELECT_LIST_AVAILABLE_EP; i++) {
				//タッチ時画像作成
				Bitmap copy_bmp_on = img_icon[i].copy(Bitmap.Config.ARGB_8888, true);
				int w = img_icon[i].getWidth();
				int h = img_icon[i].getHeight();
				int[] pixels = new int[w*h];
				copy_bmp_on.getPixels(pixels, 0, w, 0, 0, w, h);
				// 色と透過情報の変更
				for(int y=0; y<h; y++) {
				    for(int x=0; x<w; x++) {
				        int color = pixels[y*w+x];
				        if(Color.alpha(color) >= 128) {
					        pixels[y*w+x] = Color.argb(Color.alpha(color) * 51 / 255, 8, 8, 8);
				        }
				    }
				}
				copy_bmp_on.setPixels(pixels, 0, w, 0, 0, w, h);

				//ビットマップ重ね
				Bitmap create_bmp_on = Bitmap.createBitmap(img_icon[i].getWidth(), img_icon[i].getHeight(), Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(create_bmp_on);
				cv.drawBitmap(img_icon[i], 0, 0, null);
				cv.drawBitmap(copy_bmp_on, 0, 0, null);
				img_icon_on[i] = create_bmp_on;
				AndroidSystem.LogV("HiecalTrd IMG_ICON_ON", i + " = " + IMG_ICON_ON_NAME[i + genre_division]);
			}
			if(MAX_SELECT_LIST_AVAILABLE != MAX_SELECT_LIST){
				// Five iterations (6-1%6) reading coming-soon entries 4 to 8.
				for(i=0; i<(MAX_SELECT_LIST-(MAX_SELECT_LIST_AVAILABLE_EP%MAX_SELECT_LIST)); i++) {
					img_icon_coming[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_ICON_COMING_NAME[i+IMG_COMING_IDX_EP]));
					AndroidSystem.LogV("HiecalTrd IMG_ICON_COMING", i + " = " + IMG_ICON_COMING_NAME[i+IMG_COMING_IDX_EP]);
				}
			}

		//続編
		}else if(genre_division == 7){
			//画像のロード処理
			for(i=0; i<MAX_SELECT_LIST_AVAILABLE_ZO; i++) {
				// Reached when genre_division is 7. Names are read at IMG_ARRAY_IDX_ZO, so the
				// three icons come from entries 12 to 14.
				img_icon[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_ICON_NAME[i + IMG_ARRAY_IDX_ZO]));
				AndroidSystem.LogV("HiecalTrd IMG_ICON", i + " = " + IMG_ICON_NAME[i + IMG_ARRAY_IDX_ZO]);
			}
			for(i=0; i<MAX_SELECT_LIST_AVAILABLE_ZO; i++) {
				//タッチ時画像作成
				Bitmap copy_bmp_on = img_icon[i].copy(Bitmap.Config.ARGB_8888, true);
				int w = img_icon[i].getWidth();
				int h = img_icon[i].getHeight();
				int[] pixels = new int[w*h];
				copy_bmp_on.getPixels(pixels, 0, w, 0, 0, w, h);
				// 色と透過情報の変更
				for(int y=0; y<h; y++) {
				    for(int x=0; x<w; x++) {
				        int color = pixels[y*w+x];
				        if(Color.alpha(color) >= 128) {
					        pixels[y*w+x] = Color.argb(Color.alpha(color) * 51 / 255, 8, 8, 8);
				        }
				    }
				}
				copy_bmp_on.setPixels(pixels, 0, w, 0, 0, w, h);

				//ビットマップ重ね
				Bitmap create_bmp_on = Bitmap.createBitmap(img_icon[i].getWidth(), img_icon[i].getHeight(), Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(create_bmp_on);
				cv.drawBitmap(img_icon[i], 0, 0, null);
				cv.drawBitmap(copy_bmp_on, 0, 0, null);
				img_icon_on[i] = create_bmp_on;
				AndroidSystem.LogV("HiecalTrd IMG_ICON_ON", i + " = " + IMG_ICON_ON_NAME[i + IMG_ARRAY_IDX_ZO]);
			}
			if(MAX_SELECT_LIST_AVAILABLE != MAX_SELECT_LIST){
				// The count uses the epilogue constant, 6-(1%6) = 5 iterations, reading
				// coming-soon entries 8 to 12.
				for(i=0; i<(MAX_SELECT_LIST-(MAX_SELECT_LIST_AVAILABLE_EP%MAX_SELECT_LIST)); i++) {
					img_icon_coming[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_ICON_COMING_NAME[i+IMG_COMING_IDX_ZO]));
					AndroidSystem.LogV("HiecalTrd IMG_ICON_COMING", i + " = " + IMG_ICON_COMING_NAME[i+IMG_COMING_IDX_ZO]);
				}
			}

		//番外編
		}else if(genre_division == 10){
			//画像のロード処理
			for(i=0; i<MAX_SELECT_LIST_AVAILABLE_ST; i++) {
				// With MAX_SELECT_LIST_AVAILABLE_ST at 0, this loop and the pressed-image loop
				// below do not run.
				img_icon[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_ICON_NAME[i + IMG_ARRAY_IDX_ST]));
				AndroidSystem.LogV("HiecalTrd IMG_ICON", i + " = " + IMG_ICON_NAME[i + IMG_ARRAY_IDX_ST]);
			}
			for(i=0; i<MAX_SELECT_LIST_AVAILABLE_ST; i++) {
				//タッチ時画像作成
				Bitmap copy_bmp_on = img_icon[i].copy(Bitmap.Config.ARGB_8888, true);
				int w = img_icon[i].getWidth();
				int h = img_icon[i].getHeight();
				int[] pixels = new int[w*h];
				copy_bmp_on.getPixels(pixels, 0, w, 0, 0, w, h);
				// 色と透過情報の変更
				for(int y=0; y<h; y++) {
				    for(int x=0; x<w; x++) {
				        int color = pixels[y*w+x];
				        if(Color.alpha(color) >= 128) {
					        pixels[y*w+x] = Color.argb(Color.alpha(color) * 51 / 255, 8, 8, 8);
				        }
				    }
				}
				copy_bmp_on.setPixels(pixels, 0, w, 0, 0, w, h);

				//ビットマップ重ね
				Bitmap create_bmp_on = Bitmap.createBitmap(img_icon[i].getWidth(), img_icon[i].getHeight(), Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(create_bmp_on);
				cv.drawBitmap(img_icon[i], 0, 0, null);
				cv.drawBitmap(copy_bmp_on, 0, 0, null);
				img_icon_on[i] = create_bmp_on;
				AndroidSystem.LogV("HiecalTrd IMG_ICON_ON", i + " = " + IMG_ICON_ON_NAME[i + IMG_ARRAY_IDX_ST]);
			}
			if(MAX_SELECT_LIST_AVAILABLE != MAX_SELECT_LIST){
				// With zero available, the count is 6-0 = 6, reading coming-soon entries 10 to 15.
				for(i=0; i<(MAX_SELECT_LIST-(MAX_SELECT_LIST_AVAILABLE_ST%MAX_SELECT_LIST)); i++) {
					img_icon_coming[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_ICON_COMING_NAME[i+IMG_COMING_IDX_ST]));
					AndroidSystem.LogV("HiecalTrd IMG_ICON_COMING", i + " = " + IMG_ICON_COMING_NAME[i+IMG_COMING_IDX_ST]);
				}
			}

		}

		//矢印の画像作成
		for(i=0; i<ALLOW_LEFT_IMG_NAME.length; i++) {
			// Slot 0 is loaded in the first iteration and slot 1 is built from it in the next, so
			// the loop order is what makes slot 0 ready.
			if(i != 0){
				Bitmap copy_bmp_on = allow_left_img[0].copy(Bitmap.Config.ARGB_8888, true);
				int w = allow_left_img[0].getWidth();
				int h = allow_left_img[0].getHeight();
				int[] pixels = new int[w*h];
				copy_bmp_on.getPixels(pixels, 0, w, 0, 0, w, h);
				// 色と透過情報の変更
				for(int y=0; y<h; y++) {
				    for(int x=0; x<w; x++) {
				        int color = pixels[y*w+x];
				        if(Color.alpha(color) >= 128) {
					        pixels[y*w+x] = Color.argb(Color.alpha(color) * 51 / 255, 8, 8, 8);
				        }
				    }
				}
				copy_bmp_on.setPixels(pixels, 0, w, 0, 0, w, h);

				//ビットマップ重ね
				Bitmap create_bmp_on = Bitmap.createBitmap(allow_left_img[0].getWidth(), allow_left_img[0].getHeight(), Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(create_bmp_on);
				cv.drawBitmap(allow_left_img[0], 0, 0, null);
				cv.drawBitmap(copy_bmp_on, 0, 0, null);
				allow_left_img[i] = create_bmp_on;

			}else{
				// Only slot 0 is loaded from a resource name.
				allow_left_img[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(ALLOW_LEFT_IMG_NAME[i]));
			}
			AndroidSystem.LogV("HiecalTrd ALLOW_LEFT_IMG", i + " = " + ALLOW_LEFT_IMG_NAME[i]);
		}
		for(i=0; i<ALLOW_RIGHT_IMG_NAME.length; i++) {
			if(i != 0){
				Bitmap copy_bmp_on = allow_right_img[0].copy(Bitmap.Config.ARGB_8888, true);
				int w = allow_right_img[0].getWidth();
				int h = allow_right_img[0].getHeight();
				int[] pixels = new int[w*h];
				copy_bmp_on.getPixels(pixels, 0, w, 0, 0, w, h);
				// 色と透過情報の変更
				for(int y=0; y<h; y++) {
				    for(int x=0; x<w; x++) {
				        int color = pixels[y*w+x];
				        if(Color.alpha(color) >= 128) {
					        pixels[y*w+x] = Color.argb(Color.alpha(color) * 51 / 255, 8, 8, 8);
				        }
				    }
				}
				copy_bmp_on.setPixels(pixels, 0, w, 0, 0, w, h);

				//ビットマップ重ね
				Bitmap create_bmp_on = Bitmap.createBitmap(allow_right_img[0].getWidth(), allow_right_img[0].getHeight(), Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(create_bmp_on);
				cv.drawBitmap(allow_right_img[0], 0, 0, null);
				cv.drawBitmap(copy_bmp_on, 0, 0, null);
				allow_right_img[i] = create_bmp_on;

			}else{
				allow_right_img[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(ALLOW_RIGHT_IMG_NAME[i]));
			}
			AndroidSystem.LogV("HiecalTrd ALLOW_RIGHT_IMG", i + " = " + ALLOW_RIGHT_IMG_NAME[i]);
		}

	}

	//選択画像との添え字をあわせて引数にとる
	public void loadCharaIntroduction(int imgIndex){

		// imgIndex is the zero-based grid cell. Within the genre's count, that slot is loaded from
		// the genre's intro names and the other slots are set to null; an index at or past the
		// count leaves every slot in range null.
		int i;
		//本編
		if(genre_division == 0){
			//画像のロード処理
			for(i=0; i<MAX_SELECT_LIST_AVAILABLE; i++) {
				// Genre 0 reads intro names 0 to 5 with no offset.
				if(i == imgIndex){
					img_intro[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_INTRO_NAME[i]));
					AndroidSystem.LogV("HiecalTrd IMG_INTRO", i + " = " + IMG_INTRO_NAME[i]);
				}else{
					img_intro[i] = null;
				}
			}
		//エピローグ
		}else if(genre_division == IMG_ARRAY_IDX_EP){
			//画像のロード処理
			for(i=0; i<MAX_SELECT_LIST_AVAILABLE_EP; i++) {
				if(i == imgIndex){
					img_intro[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_INTRO_NAME[i + IMG_ARRAY_IDX_EP]));
					AndroidSystem.LogV("HiecalTrd IMG_INTRO", i + " = " + IMG_INTRO_NAME[i + IMG_ARRAY_IDX_EP]);
				}else{
					img_intro[i] = null;
				}
			}

		//続編
		}else if(genre_division == 7){
			//画像のロード処理
			for(i=0; i<MAX_SELECT_LIST_AVAILABLE_ZO; i++) {
				if(i == imgIndex){
					// The division-7 branch reads intro names from entry 12, so cell 0 uses entry
					// 12.
					img_intro[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_INTRO_NAME[i + IMG_ARRAY_IDX_ZO]));
					AndroidSystem.LogV("HiecalTrd IMG_INTRO", i + " = " + IMG_INTRO_NAME[i + IMG_ARRAY_IDX_ZO]);
				}else{
					img_intro[i] = null;
				}
			}

		//番外編
		}else if(genre_division == 10){
			//画像のロード処理
			for(i=0; i<MAX_SELECT_LIST_AVAILABLE_ST; i++) {
				if(i == imgIndex){
					img_intro[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_INTRO_NAME[i + IMG_ARRAY_IDX_ST]));
					AndroidSystem.LogV("HiecalTrd IMG_INTRO", i + " = " + IMG_INTRO_NAME[i + IMG_ARRAY_IDX_ST]);
				}else{
					img_intro[i] = null;
				}
			}

		}

	}

	//購入済みアイコン
	public void loadCharaPaidIcon(){

		// Builds the paid icons and their pressed variants with the same branches, offsets and
		// darkening overlay as loadCharaSelectedIcon, then reloads the charge flags.
		int i;
		//本編
		if(genre_division == 0){

			//通常時ロード処理
			for(i=0; i<MAX_SELECT_LIST_AVAILABLE; i++) {
				// Genre 0 reads paid names 0 to 5.
				img_paid[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_PAID_NAME[i]));
				AndroidSystem.LogV("HiecalTrd IMG_PAID", i + " = " + IMG_PAID_NAME[i]);
			}

			for(i=0; i<MAX_SELECT_LIST_AVAILABLE; i++) {
				Bitmap copy_bmp_on = img_paid[i].copy(Bitmap.Config.ARGB_8888, true);
				int w = img_paid[i].getWidth();
				int h = img_paid[i].getHeight();
				int[] pixels = new int[w*h];
				copy_bmp_on.getPixels(pixels, 0, w, 0, 0, w, h);
				// 色と透過情報の変更
				for(int y=0; y<h; y++) {
				    for(int x=0; x<w; x++) {
				        int color = pixels[y*w+x];
				        if(Color.alpha(color) >= 128) {
					        pixels[y*w+x] = Color.argb(Color.alpha(color) * 51 / 255, 8, 8, 8);
				        }
				    }
				}
				copy_bmp_on.setPixels(pixels, 0, w, 0, 0, w, h);

				//ビットマップ重ね
				Bitmap create_bmp_on = Bitmap.createBitmap(img_paid[i].getWidth(), img_paid[i].getHeight(), Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(create_bmp_on);
				cv.drawBitmap(img_paid[i], 0, 0, null);
				cv.drawBitmap(copy_bmp_on, 0, 0, null);
				img_paid_on[i] = create_bmp_on;
				AndroidSystem.LogV("HiecalTrd IMG_PAID_ON", i + " = " + IMG_PAID_ON_NAME[i]);
			}

		//epilogue
		}else if(genre_division == IMG_ARRAY_IDX_EP){

			//通常時ロード処理
			for(i=0; i<MAX_SELECT_LIST_AVAILABLE_EP; i++) {
				img_paid[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_PAID_NAME[i + IMG_ARRAY_IDX_EP]));
				AndroidSystem.LogV("HiecalTrd IMG_PAID", i + " = " + IMG_PAID_NAME[i + IMG_ARRAY_IDX_EP]);
			}

			for(i=0; i<MAX_SELECT_LIST_AVAILABLE_EP; i++) {
				Bitmap copy_bmp_on = img_paid[i].copy(Bitmap.Config.ARGB_8888, true);
				int w = img_paid[i].getWidth();
				int h = img_paid[i].getHeight();
				int[] pixels = new int[w*h];
				copy_bmp_on.getPixels(pixels, 0, w, 0, 0, w, h);
				// 色と透過情報の変更
				for(int y=0; y<h; y++) {
				    for(int x=0; x<w; x++) {
				        int color = pixels[y*w+x];
				        if(Color.alpha(color) >= 128) {
					        pixels[y*w+x] = Color.argb(Color.alpha(color) * 51 / 255, 8, 8, 8);
				        }
				    }
				}
				copy_bmp_on.setPixels(pixels, 0, w, 0, 0, w, h);

				//ビットマップ重ね
				Bitmap create_bmp_on = Bitmap.createBitmap(img_paid[i].getWidth(), img_paid[i].getHeight(), Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(create_bmp_on);
				cv.drawBitmap(img_paid[i], 0, 0, null);
				cv.drawBitmap(copy_bmp_on, 0, 0, null);
				img_paid_on[i] = create_bmp_on;
				AndroidSystem.LogV("HiecalTrd IMG_PAID_ON", i + " = " + IMG_PAID_ON_NAME[i + IMG_ARRAY_IDX_EP]);
			}

		//続編
		}else if(genre_division == 7){

			//通常時ロード処理
			for(i=0; i<MAX_SELECT_LIST_AVAILABLE_ZO; i++) {
				// The division-7 branch reads paid names from entry 12, matching the sequel icons.
				img_paid[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_PAID_NAME[i + IMG_ARRAY_IDX_ZO]));
				AndroidSystem.LogV("HiecalTrd IMG_PAID", i + " = " + IMG_PAID_NAME[i + IMG_ARRAY_IDX_ZO]);
			}

			for(i=0; i<MAX_SELECT_LIST_AVAILABLE_ZO; i++) {
				Bitmap copy_bmp_on = img_paid[i].copy(Bitmap.Config.ARGB_8888, true);
				int w = img_paid[i].getWidth();
				int h = img_paid[i].getHeight();
				int[] pixels = new int[w*h];
				copy_bmp_on.getPixels(pixels, 0, w, 0, 0, w, h);
				// 色と透過情報の変更
				for(int y=0; y<h; y++) {
				    for(int x=0; x<w; x++) {
				        int color = pixels[y*w+x];
				        if(Color.alpha(color) >= 128) {
					        pixels[y*w+x] = Color.argb(Color.alpha(color) * 51 / 255, 8, 8, 8);
				        }
				    }
				}
				copy_bmp_on.setPixels(pixels, 0, w, 0, 0, w, h);

				//ビットマップ重ね
				Bitmap create_bmp_on = Bitmap.createBitmap(img_paid[i].getWidth(), img_paid[i].getHeight(), Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(create_bmp_on);
				cv.drawBitmap(img_paid[i], 0, 0, null);
				cv.drawBitmap(copy_bmp_on, 0, 0, null);
				img_paid_on[i] = create_bmp_on;
				AndroidSystem.LogV("HiecalTrd IMG_PAID_ON", i + " = " + IMG_PAID_ON_NAME[i + IMG_ARRAY_IDX_ZO]);
			}

		//番外編
		}else if(genre_division == 10){

			//通常時ロード処理
			for(i=0; i<MAX_SELECT_LIST_AVAILABLE_ST; i++) {
				img_paid[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_PAID_NAME[i + IMG_ARRAY_IDX_ST]));
				AndroidSystem.LogV("HiecalTrd IMG_PAID", i + " = " + IMG_PAID_NAME[i + IMG_ARRAY_IDX_ST]);
			}

			for(i=0; i<MAX_SELECT_LIST_AVAILABLE_ST; i++) {
				Bitmap copy_bmp_on = img_paid[i].copy(Bitmap.Config.ARGB_8888, true);
				int w = img_paid[i].getWidth();
				int h = img_paid[i].getHeight();
				int[] pixels = new int[w*h];
				copy_bmp_on.getPixels(pixels, 0, w, 0, 0, w, h);
				// 色と透過情報の変更
				for(int y=0; y<h; y++) {
				    for(int x=0; x<w; x++) {
				        int color = pixels[y*w+x];
				        if(Color.alpha(color) >= 128) {
					        pixels[y*w+x] = Color.argb(Color.alpha(color) * 51 / 255, 8, 8, 8);
				        }
				    }
				}
				copy_bmp_on.setPixels(pixels, 0, w, 0, 0, w, h);

				//ビットマップ重ね
				Bitmap create_bmp_on = Bitmap.createBitmap(img_paid[i].getWidth(), img_paid[i].getHeight(), Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(create_bmp_on);
				cv.drawBitmap(img_paid[i], 0, 0, null);
				cv.drawBitmap(copy_bmp_on, 0, 0, null);
				img_paid_on[i] = create_bmp_on;
				AndroidSystem.LogV("HiecalTrd IMG_PAID_ON", i + " = " + IMG_PAID_ON_NAME[i + IMG_ARRAY_IDX_ST]);
			}

		}

		// Runs after the paid icons load, so init gets fresh charge flags in the same pass.
		setChargeFlag();

	}

	public void loadBuyIcon(){

		// Unlike the other loaders, it fills only null slots, so returning to the intro reuses buy
		// images already built; destroy is what clears them.
		int i;
		//本編
		if(genre_division == 0){

			for(i=0; i<MAX_SELECT_LIST_AVAILABLE; i++) {
				// Genre 0 reads buy names 0 to 5.
				if(img_buy[i] == null){
					img_buy[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_BUY_NAME[i]));
					AndroidSystem.LogV("HiecalTrd IMG_BUY", i + " = " + IMG_BUY_NAME[i]);
				}
			}
			//タッチ時画像作成
			for(i=0; i<MAX_SELECT_LIST_AVAILABLE; i++) {
				// A pressed image is built only for slots that lack one, using the same darkening
				// overlay.
				if(img_buy_on[i] == null){
					Bitmap copy_bmp_on = img_buy[i].copy(Bitmap.Config.ARGB_8888, true);
					int w = img_buy[i].getWidth();
					int h = img_buy[i].getHeight();
					int[] pixels = new int[w*h];
					copy_bmp_on.getPixels(pixels, 0, w, 0, 0, w, h);
					// 色と透過情報の変更
					for(int y=0; y<h; y++) {
					    for(int x=0; x<w; x++) {
					        int color = pixels[y*w+x];
					        if(Color.alpha(color) >= 128) {
						        pixels[y*w+x] = Color.argb(Color.alpha(color) * 51 / 255, 8, 8, 8);
					        }
					    }
					}
					copy_bmp_on.setPixels(pixels, 0, w, 0, 0, w, h);

					//ビットマップ重ね
					Bitmap create_bmp_on = Bitmap.createBitmap(img_buy[i].getWidth(), img_buy[i].getHeight(), Bitmap.Config.ARGB_8888);
					Canvas cv = new Canvas(create_bmp_on);
					cv.drawBitmap(img_buy[i], 0, 0, null);
					cv.drawBitmap(copy_bmp_on, 0, 0, null);
					img_buy_on[i] = create_bmp_on;
					AndroidSystem.LogV("HiecalTrd IMG_BUY_ON", i + " = " + IMG_BUY_ON_NAME[i]);
				}
			}

		//epilogue
		}else if(genre_division == IMG_ARRAY_IDX_EP){

			for(i=0; i<MAX_SELECT_LIST_AVAILABLE_EP; i++) {
				if(img_buy[i] == null){
					img_buy[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_BUY_NAME[i + IMG_ARRAY_IDX_EP]));
					AndroidSystem.LogV("HiecalTrd IMG_BUY", i + " = " + IMG_BUY_NAME[i + IMG_ARRAY_IDX_EP]);
				}
			}
			//タッチ時画像作成
			for(i=0; i<MAX_SELECT_LIST_AVAILABLE_EP; i++) {
				if(img_buy_on[i] == null){
					Bitmap copy_bmp_on = img_buy[i].copy(Bitmap.Config.ARGB_8888, true);
					int w = img_buy[i].getWidth();
					int h = img_buy[i].getHeight();
					int[] pixels = new int[w*h];
					copy_bmp_on.getPixels(pixels, 0, w, 0, 0, w, h);
					// 色と透過情報の変更
					for(int y=0; y<h; y++) {
					    for(int x=0; x<w; x++) {
					        int color = pixels[y*w+x];
					        if(Color.alpha(color) >= 128) {
						        pixels[y*w+x] = Color.argb(Color.alpha(color) * 51 / 255, 8, 8, 8);
					        }
					    }
					}
					copy_bmp_on.setPixels(pixels, 0, w, 0, 0, w, h);

					//ビットマップ重ね
					Bitmap create_bmp_on = Bitmap.createBitmap(img_buy[i].getWidth(), img_buy[i].getHeight(), Bitmap.Config.ARGB_8888);
					Canvas cv = new Canvas(create_bmp_on);
					cv.drawBitmap(img_buy[i], 0, 0, null);
					cv.drawBitmap(copy_bmp_on, 0, 0, null);
					img_buy_on[i] = create_bmp_on;
					AndroidSystem.LogV("HiecalTrd IMG_BUY_ON", i + " = " + IMG_BUY_ON_NAME[i + IMG_ARRAY_IDX_EP]);
				}
			}

		//続編
		}else if(genre_division == 7){

			for(i=0; i<MAX_SELECT_LIST_AVAILABLE_ZO; i++) {
				if(img_buy[i] == null){
					// The division-7 branch reads buy names from entry 12.
					img_buy[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_BUY_NAME[i + IMG_ARRAY_IDX_ZO]));
					AndroidSystem.LogV("HiecalTrd IMG_BUY", i + " = " + IMG_BUY_NAME[i + IMG_ARRAY_IDX_ZO]);
				}
			}
			//タッチ時画像作成
			for(i=0; i<MAX_SELECT_LIST_AVAILABLE_ZO; i++) {
				if(img_buy_on[i] == null){
					Bitmap copy_bmp_on = img_buy[i].copy(Bitmap.Config.ARGB_8888, true);
					int w = img_buy[i].getWidth();
					int h = img_buy[i].getHeight();
					int[] pixels = new int[w*h];
					copy_bmp_on.getPixels(pixels, 0, w, 0, 0, w, h);
					// 色と透過情報の変更
					for(int y=0; y<h; y++) {
					    for(int x=0; x<w; x++) {
					        int color = pixels[y*w+x];
					        if(Color.alpha(color) >= 128) {
						        pixels[y*w+x] = Color.argb(Color.alpha(color) * 51 / 255, 8, 8, 8);
					        }
					    }
					}
					copy_bmp_on.setPixels(pixels, 0, w, 0, 0, w, h);

					//ビットマップ重ね
					Bitmap create_bmp_on = Bitmap.createBitmap(img_buy[i].getWidth(), img_buy[i].getHeight(), Bitmap.Config.ARGB_8888);
					Canvas cv = new Canvas(create_bmp_on);
					cv.drawBitmap(img_buy[i], 0, 0, null);
					cv.drawBitmap(copy_bmp_on, 0, 0, null);
					img_buy_on[i] = create_bmp_on;
					AndroidSystem.LogV("HiecalTrd IMG_BUY_ON", i + " = " + IMG_BUY_ON_NAME[i + IMG_ARRAY_IDX_ZO]);
				}
			}

		//番外編
		}else if(genre_division == 10){

			for(i=0; i<MAX_SELECT_LIST_AVAILABLE_ST; i++) {
				if(img_buy[i] == null){
					img_buy[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_BUY_NAME[i + IMG_ARRAY_IDX_ST]));
					AndroidSystem.LogV("HiecalTrd IMG_BUY", i + " = " + IMG_BUY_NAME[i + IMG_ARRAY_IDX_ST]);
				}
			}
			//タッチ時画像作成
			for(i=0; i<MAX_SELECT_LIST_AVAILABLE_ST; i++) {
				if(img_buy_on[i] == null){
					Bitmap copy_bmp_on = img_buy[i].copy(Bitmap.Config.ARGB_8888, true);
					int w = img_buy[i].getWidth();
					int h = img_buy[i].getHeight();
					int[] pixels = new int[w*h];
					copy_bmp_on.getPixels(pixels, 0, w, 0, 0, w, h);
					// 色と透過情報の変更
					for(int y=0; y<h; y++) {
					    for(int x=0; x<w; x++) {
					        int color = pixels[y*w+x];
					        if(Color.alpha(color) >= 128) {
						        pixels[y*w+x] = Color.argb(Color.alpha(color) * 51 / 255, 8, 8, 8);
					        }
					    }
					}
					copy_bmp_on.setPixels(pixels, 0, w, 0, 0, w, h);

					//ビットマップ重ね
					Bitmap create_bmp_on = Bitmap.createBitmap(img_buy[i].getWidth(), img_buy[i].getHeight(), Bitmap.Config.ARGB_8888);
					Canvas cv = new Canvas(create_bmp_on);
					cv.drawBitmap(img_buy[i], 0, 0, null);
					cv.drawBitmap(copy_bmp_on, 0, 0, null);
					img_buy_on[i] = create_bmp_on;
					AndroidSystem.LogV("HiecalTrd IMG_BUY_ON", i + " = " + IMG_BUY_ON_NAME[i + IMG_ARRAY_IDX_ST]);
				}
			}

		}
	}

	//課金フラグ取得
	public void setChargeFlag(){

		//モード設定後、課金フラグ設定
		try{
				//フラグ取得
			if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 0){
				// Loads the stored flags for the genre into GameDataMan, sets the weight offset
				// sent by isChargeScenario, then adopts GameDataMan's array as charge_flag. If a
				// load throws, the error is logged and charge_flag and weight_chara_id keep their
				// previous values.
				AppKoiGame.getGameDataMan().loadScratchpadUserChargeFlag();
				weight_chara_id = 0;
			}else if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 1){
				AppKoiGame.getGameDataMan().loadScratchpadUserChargeFlagEpilogue();
				weight_chara_id = 10;
			}else if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 2){
				AppKoiGame.getGameDataMan().loadScratchpadUserChargeFlagZokuhen();
				weight_chara_id = 1000;
			}else if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 3){
				AppKoiGame.getGameDataMan().loadScratchpadUserChargeFlagBangaihen();
				weight_chara_id = 100;
			}
			AndroidSystem.LogE("setChargeFlag", weight_chara_id+"");
				//課金フラグをセット
			charge_flag = AppKoiGame.getGameDataMan().getChargeFlag();
		}catch(Exception e){
			AndroidSystem.LogE("setChargeFlag", e.toString());
		}

	}

	//購入ボタンをスクリーンサイズに合わせて表示させる
	private void drawBuyBottan(Graphics g){
		// The position is rescaled every intro frame, and the drawn image's scaled size is stored
		// in the static BUY_BMP_X and BUY_BMP_Y for the buy hit test. chara_id-1 selects the slot,
		// so chara_id must be 1 to 6 with that slot loaded.
		buy_x = (int)(BUY_X*g.dSizeX);
		buy_y = (int)(BUY_Y*g.dSizeY);
		if(CanvasViewMan.keyTouch == 100 && buy_on_flg){
			g.drawImage(img_buy_on[chara_id-1], buy_x, buy_y);
			BUY_BMP_X = (int)(img_buy_on[chara_id-1].getWidth()*g.dSizeX);
			BUY_BMP_Y = (int)(img_buy_on[chara_id-1].getHeight()*g.dSizeY);
		}else {
			g.drawImage(img_buy[chara_id-1], buy_x, buy_y);
			BUY_BMP_X = (int)(img_buy[chara_id-1].getWidth()*g.dSizeX);
			BUY_BMP_Y = (int)(img_buy[chara_id-1].getHeight()*g.dSizeY);
		}
	}

	private void drawPager(Graphics g){
		// Each genre sets a base page count and a remainder; a base of 0 becomes 1, and a nonzero
		// base gains a page only when the remainder is nonzero. For genre ids 0 to 3, the result
		// is one page.
		int remain_view_num = 0;

		if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 0){
			max_view_num = 1;			//最大ページネーション数
			remain_view_num = 0;		//MAXのキャラ数を満たすまでには足りないキャラ数
		}else if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 1){
			max_view_num = 0;			//最大ページネーション数
			remain_view_num = 1;		//MAXのキャラ数を満たすまでには足りないキャラ数
		}else if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 2){
			max_view_num = 0;			//最大ページネーション数
			remain_view_num = 3;		//MAXのキャラ数を満たすまでには足りないキャラ数
		}else if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 3){
			max_view_num = 0;			//最大ページネーション数
			remain_view_num = 0;		//MAXのキャラ数を満たすまでには足りないキャラ数
		}

		// Genre 0: base 1 with remainder 0 stays 1; genres 1 to 3: base 0 becomes 1.
		if(max_view_num == 0){
			max_view_num = max_view_num + 1;
		} else if (remain_view_num != 0) {
			max_view_num = max_view_num + 1;
		}

		AndroidSystem.LogV("--- active_view_no ---", ""+active_view_no);
		AndroidSystem.LogV("--- max_view_num ---", ""+max_view_num);

		// At most one arrow is drawn per frame: the right arrow while later pages exist, otherwise
		// the left arrow when past page 1. With one page, neither is drawn.
		if(max_view_num > 1 && active_view_no >= 1 && active_view_no < max_view_num) {
			arrow_anime++;
			if(CanvasViewMan.keyTouch == 100 && arrowRightOnFlg){
				// The right arrow bobs 0 or 4 pixels to the right: frames 0-3 give 0 and frames
				// 4-7 give 4.
				g.drawImage(allow_right_img[1], arrowRightX + ((arrow_anime >> 2)%2)*4, arrowRightY);
			}else{
				g.drawImage(allow_right_img[0], arrowRightX + ((arrow_anime >> 2)%2)*4, arrowRightY);
			}
		} else if(max_view_num > 1 && active_view_no > 1){
			arrow_anime++;
			if(CanvasViewMan.keyTouch == 100 && arrowLeftOnFlg){
				// The left arrow bobs leftward by the same 0 or 4 pixels.
				g.drawImage(allow_left_img[1], arrowLeftX - ((arrow_anime >> 2)%2)*4, arrowLeftY);
			}else{
				g.drawImage(allow_left_img[0], arrowLeftX - ((arrow_anime >> 2)%2)*4, arrowLeftY);
			}
		}

	}

	/**
	 * Must be called before the purchase flow reaches PAYMENT_MODE, which uses the stored
	 * reference.
	 */
	public void setAppKoiGame(AppKoiGame akg){
		this.akg = akg;
	}

	/**
	 * Returns the field's array itself, so writes by the caller change this object's flags until
	 * setChargeFlag or destroy replaces it.
	 */
	public int[] getCharge_flag() {
		return charge_flag;
	}

	/**
	 * Stores the caller's array as is; drawMenu reads slots 1 to 6 of it.
	 */
	public void setCharge_flag(int[] charge_flag) {
		this.charge_flag = charge_flag;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Accepts any int; drawMenu and controlMenu act only on values 1 to 4.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getChara_id() {
		return chara_id;
	}

	public void setChara_id(int chara_id) {
		this.chara_id = chara_id;
	}

	/**
	 * Calls AndroidSystem.getBitmap for the right arrow on every call; its raw width sizes both
	 * arrows' hit boxes and offsets the right arrow's position.
	 */
	public int getArrowX() {
		return AndroidSystem.getBitmap(R.drawable.button_arrow_right).getWidth();
	}

	/**
	 * Raw height of the right arrow bitmap; controlMenu scales it by dSizeY for the shared arrow
	 * band.
	 */
	public int getArrowY() {
		return AndroidSystem.getBitmap(R.drawable.button_arrow_right).getHeight();
	}

}
