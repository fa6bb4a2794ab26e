/*
 * Implements a debug menu that draws two buttons, STOP and NO STOP, over the menu background,
 * along with a close button and five lines of instructions, and turns touches on them into debug
 * settings on canvasGame. drawMenu first calls init, which loads the bitmaps once per bInit cycle.
 * drawMenu then records each button's scaled top-left corner and half-size in img_x, img_y,
 * img_bmp_x and img_bmp_y, and controlMenu hit-tests against these arrays, so drawMenu must run
 * before controlMenu. Type 100 events only update cur and close_on_flg; type 101 events act on the
 * close button or on a chosen button and return 1. destroy releases the bitmaps and clears bInit
 * so the next draw reloads them.
 */
package com.renralia.g.menu;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.jalraro.Graphics;
import com.renralia.AndroidSystem;
import com.renralia.g.ouji.en.AppKoiGame;
import com.renralia.g.ouji.en.CanvasViewMan;
import com.renralia.g.ouji.en.GameDataMan;
import com.renralia.g.ouji.en.R;

public class MenuDebugMode extends TopMenuBase {

	//DEGUG MODE言語設定
	private static final String	DESCRIPTION1		= "STOP:選択肢まで早送り継続";
	private static final String	DESCRIPTION2		= "NO STOP:1話終了まで早送り継続";
	private static final String DESCRIPTION3		= "（選択肢1番を選択し続けます）";

	/**
	 * Entries 3 and 4 of DESCRIPTION_NAME, so drawMenu draws these two lines in red.
	 */
	private static final String DESCRIPTION4		= "※SINまでに必ず「STOP」で2、3番目の選択肢を";
	private static final String DESCRIPTION5		= "選んでテストすること";

	private static final String STOP				= "STOP";		//STOP
	private static final String NO_STOP				= "NO STOP";	//NO STOP



	//デバッグ
	public final String[] IMG_NAME			= { "bg_data_load", "bg_data_load" };
	/**
	 * Filled by loadMenuIcon and set to null by destroy; drawMenu and controlMenu read it, so init
	 * must have loaded it first.
	 */
	public final Bitmap[] img				= new Bitmap[ IMG_NAME.length ];
	public static final int ORIGIN_X		= 31;
	public static final int ORIGIN_Y		= 28;
	public static final int SPACE_X			= 120;
	public static final int SPACE_Y			= 23;
	public static final int SPACE_Y2		= 35;
	/**
	 * Set on each drawMenu call from SPACE_X scaled by the vertical factor dSizeY; it is the
	 * horizontal gap between the two buttons.
	 */
	private int spaceSizeX = 0;				//ボタン同士のスペース
	public static final int IMG_X			= 88;
	public static final int IMG_Y			= 120;
	public static final int IMG_X2			= 88;
	public static final int IMG_Y2			= 285;
	/**
	 * Screen top-left of each button, written by drawMenu and read by controlMenu.
	 */
	public int[] img_x						= new int[ IMG_NAME.length ];
	public int[] img_y						= new int[ IMG_NAME.length ];
	/**
	 * Half of each bitmap's width and height, scaled, used by controlMenu as the hit box size
	 * measured from img_x and img_y.
	 */
	public int[] img_bmp_x					= new int[ IMG_NAME.length ];
	public int[] img_bmp_y					= new int[ IMG_NAME.length ];

	public final String[] DESCRIPTION_NAME	= {DESCRIPTION1, DESCRIPTION2, DESCRIPTION3, DESCRIPTION4, DESCRIPTION5};


	// 初期化
	public void init(Graphics gra) {
		// Runs once until destroy sets bInit back to false, so the bitmaps are not reloaded on
		// every frame.
		if( bInit == false ){
			loadMenuIcon();

			// カーソル位置
			cur						= -1;
			AppKoiGame.getViewMan().canvasGame.close_on_flg	= false;

			bInit					= true;
			spaceSizeY				= (int)(10 * gra.dSizeY);
			SELECT_BMP_X			= 0;
			SELECT_BMP_Y			= 0;
			// Display base offset; controlMenu subtracts it from the raw key position so touches
			// are compared in the same coordinates as img_x and img_y.
			touch_x					= gra.dispbscx;
			touch_y					= gra.dispbscy;
			// Touch tolerance of 10 design units, scaled; each hit box grows by this amount on
			// every side.
			touchRevisionX			= (int)(10 * gra.dSizeX);
			touchRevisionY			= (int)(10 * gra.dSizeY);
			xPos					= 0;
			yPos					= 0;
		}
	}

	//メニュー画面描画
	@Override
	public void drawMenu(Graphics gra) {

		init(gra);

		// The background and the title bar share the origin (31, 28) in design units, e.g. dSizeX
		// 1.5 gives x = 46.
		gra.drawImage(AppKoiGame.getViewMan().canvasMenu.img_bg, (int)(ORIGIN_X * gra.dSizeX), (int)(ORIGIN_Y * gra.dSizeY));		//メニューベースの表示
		gra.drawImage(AppKoiGame.getViewMan().canvasMenu.img_title_bg, (int)(ORIGIN_X * gra.dSizeX), (int)(ORIGIN_Y * gra.dSizeY));//MENUタイトルの表示

		AppKoiGame.getViewMan().canvasGame.drawCloseBottan(gra);

		xPos = (int)(IMG_X * gra.dSizeX);
		yPos = (int)(IMG_Y * gra.dSizeY);
		spaceSizeX = (int)(SPACE_X * gra.dSizeY);
		spaceSizeY = (int)(SPACE_Y * gra.dSizeY);

		int x = xPos;
		int y = yPos;

		for(int i = 0; i < img.length; i++) {
			// Computed before either branch, so the second button's own half-width is ready for
			// placing it; for example, width 200 and dSizeX 1.5 give 150.
			img_bmp_x[i] = (int)((img[i].getWidth() / 2) * gra.dSizeX);
			if( i == 0 ) {
				img_x[i] = x;
				img_y[i] = y;
				if(CanvasViewMan.keyTouch == 100 && cur == i) {
					gra.drawImageForDebug(img[i], x, y);
					// The label x is the button x plus a quarter of the bitmap width minus a
					// quarter of the text width; the y is a quarter of the bitmap height plus half
					// the font height.
					gra.drawString(STOP, (x + (img[i].getWidth() / 4) - (AppKoiGame.getGameFont().stringWidth(STOP) / 4)),
												(y + (img[i].getHeight() / 4) + (AppKoiGame.getGameFont().getHeight () / 2)));
					img_bmp_y[i] = (int)((img[i].getHeight() / 2) * gra.dSizeY);
				} else {
					gra.drawImageForDebug(img[i], x, y);
					gra.drawString(STOP, (x + (img[i].getWidth() / 4) - (AppKoiGame.getGameFont().stringWidth(STOP) / 4)),
												(y + (img[i].getHeight() / 4) + (AppKoiGame.getGameFont().getHeight () / 2)));
					img_bmp_y[i] = (int)((img[i].getHeight() / 2) * gra.dSizeY);
				}
			} else if( i == 1 ) {
				x = (int)(IMG_X * gra.dSizeX);
				// The second button goes on the same row, one half-width plus one gap right of
				// IMG_X; for example, with scale 1 and width 200 it lands at 88 + 100 + 120 = 308.
				x = x + img_bmp_x[i] + spaceSizeX;
				img_x[i] = x;
				img_y[i] = y;
				if(CanvasViewMan.keyTouch == 100 && cur == i) {
					gra.drawImageForDebug(img[i], x, y);
					gra.drawString(NO_STOP, (x + (img[i].getWidth() / 4) - (AppKoiGame.getGameFont().stringWidth(STOP) / 2)),
												(y + (img[i].getHeight() / 4) + (AppKoiGame.getGameFont().getHeight () / 2)));
					img_bmp_x[i] = (int)((img[i].getWidth() / 2) * gra.dSizeX);
					img_bmp_y[i] = (int)((img[i].getHeight() / 2) * gra.dSizeY);
				} else {
					gra.drawImageForDebug(img[i], x, y);
					gra.drawString(NO_STOP, (x + (img[i].getWidth() / 4) - (AppKoiGame.getGameFont().stringWidth(STOP) / 2)),
												(y + (img[i].getHeight() / 4) + (AppKoiGame.getGameFont().getHeight () / 2)));
					img_bmp_x[i] = (int)((img[i].getWidth() / 2) * gra.dSizeX);
					img_bmp_y[i] = (int)((img[i].getHeight() / 2) * gra.dSizeY);
				}
				// Stores the half-height of the second button in the shared SELECT_BMP_Y.
				SELECT_BMP_Y = (int)((img[i].getHeight() / 2) * gra.dSizeY);
			}
		}

		//TEXT表示
		x = (int)(IMG_X2 * gra.dSizeX);
		// Text starts at (88, 285) in scaled units, but SPACE_Y2 is added unscaled, so at scale 1
		// the lines sit at y = 285, 320, 355, 390 and 425.
		y = (int)(IMG_Y2 * gra.dSizeY);

		for(int i = 0; i < DESCRIPTION_NAME.length; i++) {
			if( i > 2 ) {
				// The color is reset to black after each line, so only indices 3 and 4 are red;
				// the first line uses whatever color was current when the loop starts.
				gra.setColor(Color.RED);
			}
			gra.drawString(DESCRIPTION_NAME[i], x, y);
			y += SPACE_Y2;
			gra.setColor(Color.BLACK);
	    }
	}

	//操作
	@Override
	public int controlMenu(int type, int param) {

		// Converts the raw touch into coordinates relative to touch_x and touch_y, the origin
		// saved by init.
		int key_Posy			= CanvasViewMan.key_Posy - touch_y;
		int key_Posx			= CanvasViewMan.key_Posx - touch_x;

		AndroidSystem.LogD("MenuDebugMode controlMenu", "y = "+key_Posy);
		AndroidSystem.LogD("MenuDebugMode controlMenu", "x = "+key_Posx);

		if( type == 100 ) {

			// Strict-bound test against the close button widened by the tolerance; for example,
			// close_x 600, CLOSE_BMP_X 40 and tolerance 10 accept 590 < x < 650.
			if( AppKoiGame.getViewMan().canvasGame.close_x - touchRevisionX < key_Posx && key_Posx < AppKoiGame.getViewMan().canvasGame.close_x + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_X + touchRevisionX) {
				AndroidSystem.LogD("MenuDebugMode CLOSE X", "("+AppKoiGame.getViewMan().canvasGame.close_x+"-"+ touchRevisionX+
											") = "+ (AppKoiGame.getViewMan().canvasGame.close_x - touchRevisionX) +" < "+key_Posx+
											" && "+key_Posx+" < "+(AppKoiGame.getViewMan().canvasGame.close_x + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_X + touchRevisionX) +
											" = ("+AppKoiGame.getViewMan().canvasGame.close_x+"+"+AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_X+"+"+touchRevisionX+")");

				if( AppKoiGame.getViewMan().canvasGame.close_y - touchRevisionY < key_Posy && key_Posy < AppKoiGame.getViewMan().canvasGame.close_y + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_Y + touchRevisionY) {
					AndroidSystem.LogD("MenuDebugMode CLOSE Y", "("+AppKoiGame.getViewMan().canvasGame.close_y+"-"+touchRevisionY+
											") = "+(AppKoiGame.getViewMan().canvasGame.close_y - touchRevisionY)+" < "+key_Posy+
											" && "+key_Posy+" < "+(AppKoiGame.getViewMan().canvasGame.close_y + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_Y + touchRevisionY) +
											" = ("+AppKoiGame.getViewMan().canvasGame.close_y+"+"+AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_Y+"+"+touchRevisionY+")");
					// Only marks the close button as touched; a type 100 event never returns
					// anything but -1.
					AppKoiGame.getViewMan().canvasGame.close_on_flg = true;

				}
			}

			// A hit breaks out with cur set to that index, and each miss sets cur to -1 and moves
			// on, so cur ends as the first button hit or -1.
			for(int i = 0; i < img.length; i++) {
				if( img_x[i] - touchRevisionX < key_Posx && key_Posx < img_x[i] + img_bmp_x[i] + touchRevisionX) {
					AndroidSystem.LogD("MenuDebugMode SELECT X", "("+img_x[i]+"-"+touchRevisionX+") = "+(img_x[i] - touchRevisionX)+" < "+key_Posx+
									" && "+key_Posx+" < "+(img_x[i] + img_bmp_x[i] + touchRevisionX) +" = ("+img_x[i]+"+"+img_bmp_x[i]+"+"+touchRevisionX+")");

					if( img_y[i] - touchRevisionY < key_Posy && key_Posy < img_y[i] + img_bmp_y[i] + touchRevisionY) {
						AndroidSystem.LogD("MenuDebugMode SELECT X", "("+img_y[i]+"-"+touchRevisionY+") = "+(img_y[i] - touchRevisionY)+" < "+key_Posy+
										" && "+key_Posy+" < "+(img_y[i] + img_bmp_y[i] + touchRevisionY) +" = ("+img_y[i]+"+"+img_bmp_y[i]+"+"+touchRevisionY+")");
						cur = i;
						AndroidSystem.LogD("MenuDebugMode Selected", "cur = "+cur);
						break;
					} else {
						cur = -1;
						AndroidSystem.LogD("NO", "cur = " + cur);
					}
				} else {
					cur = -1;
					AndroidSystem.LogD("NO", "cur = " + cur);
				}
			}
		} else if( type == 101 ) {

			// For a type 101 event on the close button, auto-skip resumes if it was on, a sound
			// plays, and an auto_play_speed of 0 to 2 also sets auto_play_sleep_flg before 1 is
			// returned.
			if( AppKoiGame.getViewMan().canvasGame.close_x - touchRevisionX < key_Posx && key_Posx < AppKoiGame.getViewMan().canvasGame.close_x + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_X + touchRevisionX) {
				AndroidSystem.LogD("MenuDebugMode CLOSE X", "("+AppKoiGame.getViewMan().canvasGame.close_x+"-"+ touchRevisionX+
											") = "+ (AppKoiGame.getViewMan().canvasGame.close_x - touchRevisionX) +" < "+key_Posx+
											" && "+key_Posx+" < "+(AppKoiGame.getViewMan().canvasGame.close_x + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_X + touchRevisionX) +
											" = ("+AppKoiGame.getViewMan().canvasGame.close_x+"+"+AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_X+"+"+touchRevisionX+")");

				if( AppKoiGame.getViewMan().canvasGame.close_y - touchRevisionY < key_Posy && key_Posy < AppKoiGame.getViewMan().canvasGame.close_y + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_Y + touchRevisionY) {
					AndroidSystem.LogD("MenuDebugMode CLOSE Y", "("+AppKoiGame.getViewMan().canvasGame.close_y+"-"+touchRevisionY+
										") = "+(AppKoiGame.getViewMan().canvasGame.close_y - touchRevisionY)+" < "+key_Posy+
										" && "+key_Posy+" < "+(AppKoiGame.getViewMan().canvasGame.close_y + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_Y + touchRevisionY) +
										" = ("+AppKoiGame.getViewMan().canvasGame.close_y+"+"+AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_Y+"+"+touchRevisionY+")");

					if( AppKoiGame.getViewMan().canvasGame.auto_skip_flag ) {
						AppKoiGame.getViewMan().canvasGame.setGameStatus( AppKoiGame.getViewMan().canvasGame.GAME_AUTOSKIP_BIT );//オートスキップ
					}

					AppKoiGame.getMediaMan().startSoundEffect(R.raw.se_02);//SE
					if(GameDataMan.auto_play_speed == 0 ||
							GameDataMan.auto_play_speed == 1 || GameDataMan.auto_play_speed == 2) {
						AppKoiGame.getViewMan().canvasGame.auto_play_sleep_flg = true;
						AppKoiGame.getViewMan().canvasGame.setGameStatus( AppKoiGame.getViewMan().canvasGame.GAME_AUTOSKIP_BIT );//オートスキップ
					}
					return 1;
				}
			}

			for(int i = 0; i < img.length; i++) {
				if( img_x[i] - touchRevisionX < key_Posx && key_Posx < img_x[i] + img_bmp_x[i] + touchRevisionX) {
					AndroidSystem.LogD("MenuDebugMode SELECT X", "("+img_x[i]+"-"+touchRevisionX+") = "+(img_x[i] - touchRevisionX)+" < "+key_Posx+
									" && "+key_Posx+" < "+(img_x[i] + img_bmp_x[i] + touchRevisionX) +" = ("+img_x[i]+"+"+img_bmp_x[i]+"+"+touchRevisionX+")");

					if( img_y[i] - touchRevisionY < key_Posy && key_Posy < img_y[i] + img_bmp_y[i] + touchRevisionY) {
						AndroidSystem.LogD("MenuDebugMode SELECT X", "("+img_y[i]+"-"+touchRevisionY+") = "+(img_y[i] - touchRevisionY)+" < "+key_Posy+
										" && "+key_Posy+" < "+(img_y[i] + img_bmp_y[i] + touchRevisionY) +" = ("+img_y[i]+"+"+img_bmp_y[i]+"+"+touchRevisionY+")");
						cur = i;
						AndroidSystem.LogD("MenuDebugMode Selected", "cur = "+cur);
						AppKoiGame.getMediaMan().startSoundEffect(R.raw.se_01);//SE
						// STOP (cur 0) leaves auto-select off and NO STOP (cur 1) turns it on;
						// both set debug_nobl_cosk_flag.
						if( cur == 0 ) {
							AppKoiGame.getViewMan().canvasGame.debug_nobl_cosk_flag = true;
							AppKoiGame.getViewMan().canvasGame.debug_autoselect_flag = false;
						} else if ( cur == 1 ) {
							AppKoiGame.getViewMan().canvasGame.debug_nobl_cosk_flag = true;
							AppKoiGame.getViewMan().canvasGame.debug_autoselect_flag = true;
						}
						// The flag is set just before it is tested, so auto-skip status is always
						// applied here.
						AppKoiGame.getViewMan().canvasGame.auto_skip_flag = true;
						if( AppKoiGame.getViewMan().canvasGame.auto_skip_flag ) {
							AppKoiGame.getViewMan().canvasGame.setGameStatus( AppKoiGame.getViewMan().canvasGame.GAME_AUTOSKIP_BIT );//オートスキップ
							// -1 lies outside the 0 to 2 range checked in the close branch, so a
							// later close does not set auto_play_sleep_flg.
							GameDataMan.auto_play_speed = -1;
						}

						return 1;
					}
				}
			}

			// A type 101 event that hits nothing clears the selection and the close mark, then
			// falls through to return -1.
			cur = -1;
			AppKoiGame.getViewMan().canvasGame.close_on_flg = false;
		}

		return -1;
	}

	//選択後処理
	@Override
	public void execFunc() {
		// Clears the selection before releasing the resources.
		cur	= -1;

		destroy();
	}

	//後処理
	public void destroy() {
		// With bInit false, the next drawMenu call runs init again, which reloads every bitmap.
		bInit = false;

		for(int i = 0; i < IMG_NAME.length; i++) {
			img[i] = null;
		}

		// The close-button bitmaps belong to canvasGame, so any other screen drawing them sees
		// nulls until they are reloaded.
		for(int i = 0; i < AppKoiGame.getViewMan().canvasGame.img_close.length; i++) {
			AppKoiGame.getViewMan().canvasGame.img_close[i] = null;
		}

		System.gc();
	}

	public void loadMenuIcon() {

			// Overwrites the canvasMenu background and title fields that drawMenu draws at the
			// origin.
			AppKoiGame.getViewMan().canvasMenu.img_bg				= AndroidSystem.getBitmap(R.drawable.bg_menu);
			AndroidSystem.LogV("MenuDebugMode IMG_BG", "bg_menu = OK");
			AppKoiGame.getViewMan().canvasMenu.img_title_bg			= AndroidSystem.getBitmap(R.drawable.bar_menu);
			AndroidSystem.LogV("MenuDebugMode IMG_TITLE", "bar_menu = OK");

		for(int i = 0; i < IMG_NAME.length; i++) {
			// Each name is resolved to a drawable id and then decoded, so the shared name is
			// loaded twice, once per button.
			img[i]				= AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_NAME[i]));
			AndroidSystem.LogV("MenuDebugMode IMG", i+" = "+IMG_NAME[i]);
		}
	}
}
