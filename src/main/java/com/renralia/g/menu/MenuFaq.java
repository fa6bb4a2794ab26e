/*
 * Shows three FAQ page images one at a time, with a page counter, animated left and right arrow
 * buttons, and a title bar and back button drawn through the shared canvasMenu. drawMenu calls
 * init on every frame, and init loads the page and arrow bitmaps only while bInit is false.
 * drawPager then stores the scaled arrow positions that controlMenu hit-tests. Touch-down (key
 * 100) only sets pressed flags, and touch-up (key 101) acts on the button under the release point:
 * a page turn returns 8, closing returns 0, and anything else returns -1. destroy clears bInit so
 * the next draw reloads everything.
 */
package com.renralia.g.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.jalraro.Graphics;
import com.renralia.AndroidSystem;
import com.renralia.g.ouji.en.AppKoiGame;
import com.renralia.g.ouji.en.CanvasViewMan;
import com.renralia.g.ouji.en.R;

public class MenuFaq extends TopMenuBase{
	
	
	// タイトル名
	private static final String TITLE = "FAQ";
	
	// モード
	final private int MODE_CHOICE_ITEM	= 0;		// 機能選択
	private int mode = MODE_CHOICE_ITEM;

	// 概要・攻略
	final private int DSPT_X = 0;		// 画像表示位置X
	/**
	 * Page images are drawn at this origin scaled by gra.dSizeX/dSizeY, so with 0,0 every page
	 * starts at the top-left corner.
	 */
	final private int DSPT_Y = 0;		// 画像表示位置Y
	
	// 操作説明ページの描画用画像
	private Bitmap[] descript_img = new Bitmap[MAX_DSPT];
	// 操作説明最大ページ数
	private static final int MAX_DSPT = 3;
	
	// 操作説明ページ番号
	private int now_page = 0;
	// 操作説明最大ページ数
	private int max_page = MAX_DSPT;
	
	// ページャーの描画位置Y
	private final int PAGER_Y = 12;
	
	// 左送りボタンの表示位置
	private final int ALLOW_LEFT_X			= 280;		// 画像表示位置X
	/**
	 * Arrow positions are in unscaled layout units that drawPager multiplies by gra.dSizeX/dSizeY
	 * each frame, e.g. 280 becomes 560 at dSizeX 2.0. Both arrows share Y 418, which is why
	 * controlMenu tests one Y band for both.
	 */
	private final int ALLOW_LEFT_Y			= 418;		// 画像表示位置Y
	// 右送りボタンの表示位置
	private final int ALLOW_RIGHT_X			= 444;		// 画像表示位置X
	private final int ALLOW_RIGHT_Y			= 418;		// 画像表示位置Y
	
	/**
	 * Index 0 names the drawable for the normal arrow. Index 1 is never loaded by name;
	 * loadAllowIcon builds it from index 0 as the pressed image, so the array length sets how many
	 * bitmaps exist.
	 */
	private final String[] ALLOW_LEFT_IMG_NAME = {
		"button_arrow_left",
		"",
	};
	private Bitmap[] allow_left_img = new Bitmap[ALLOW_LEFT_IMG_NAME.length];
	
	private final String[] ALLOW_RIGHT_IMG_NAME = {
		"button_arrow_right",
		"",
	};
	private Bitmap[] allow_right_img = new Bitmap[ALLOW_RIGHT_IMG_NAME.length];
	
	// 左右送りボタン用アニメーションカウンタ
	private int allow_anime = 0;
	/**
	 * Scaled arrow positions written by drawPager and read by controlMenu's hit tests, so they
	 * stay 0 until the first draw.
	 */
	private int allow_left_x = 0;
	private int allow_left_y = 0;
	private int allow_right_x = 0;
	private int allow_right_y = 0;
	/**
	 * Scaled arrow bitmap sizes computed once in init from the index-0 bitmaps; the one height
	 * serves both arrows.
	 */
	private int ALLOW_LEFT_BMP_X = 0;
	private int ALLOW_RIGHT_BMP_X = 0;
	private int ALLOW_LEFTRIGHT_BMP_Y = 0;
	/**
	 * Set on touch-down over an arrow; drawPager shows the pressed bitmap only while this is set
	 * and CanvasViewMan.keyTouch is 100.
	 */
	private boolean allow_left_on_flg = false;
	private boolean allow_right_on_flg = false;
	
	// 初期化
	public void init(Graphics gra) {
		// This block runs once per load, because drawMenu calls init every frame and only destroy
		// resets bInit.
		if (bInit == false){
			// 概要・攻略読み込み
			loadDescriptImage();
			// 左送りボタン読み込み
			// 右送りボタン読み込み
			loadAllowIcon();
			
			cur = -1;
			
			// 戻るボタンのフラグ
			AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
			
			// 左右送りボタンのフラグ
			allow_left_on_flg = false;
			allow_right_on_flg = false;
			
			now_page = 0;
			bInit = true;
			
			spaceSizeY = (int)(2.0f * gra.dSizeY );	// テキスト間の差分Y.
			// Must follow loadAllowIcon, which fills allow_left_img[0] and allow_right_img[0]. The
			// sizes are scaled like the positions so the hit boxes match what is drawn.
			ALLOW_LEFT_BMP_X		= (int)(allow_left_img[0].getWidth() * gra.dSizeX);
			ALLOW_RIGHT_BMP_X		= (int)(allow_right_img[0].getWidth() * gra.dSizeX);
			ALLOW_LEFTRIGHT_BMP_Y	= (int)(allow_left_img[0].getHeight() * gra.dSizeY);
			
			// touch座標の初期設定
			touch_x = gra.dispbscx;
			// Touch coordinates are measured from this origin; controlMenu subtracts it from the
			// raw key position before hit-testing.
			touch_y = gra.dispbscy;
			
			// A 10-unit margin, scaled, widens every hit box on each side; at dSizeX 1.5 it
			// becomes 15 pixels.
			touchRevisionX = (int)(10.0f * gra.dSizeX);	// タッチX補正値
			touchRevisionY = (int)(10.0f * gra.dSizeY);	// タッチY補正値
			xPos = 0;
			yPos = 0;
		}
	}
	
	// 描画
	@Override
	public void drawMenu(Graphics gra){
		// Runs init first so the bitmaps exist before the page image is drawn.
		init(gra);
		
		xPos = (int)(DSPT_X * gra.dSizeX);
		yPos = (int)(DSPT_Y * gra.dSizeY);
		// now_page stays within 0..max_page-1 because controlMenu only steps it inside that range.
		gra.drawImage(descript_img[now_page], xPos, yPos);
		
		// ページャー表示
		drawPager(gra);
		
		// タイトルバー
		AppKoiGame.getViewMan().canvasMenu.drawTitleBar(gra, TITLE);
		// 戻るボタン
		AppKoiGame.getViewMan().canvasMenu.drawBackBottan(gra);
	}
	
	// 操作
	@Override
	public int controlMenu(int key, int key_repeat){
		// Returns -1 when nothing happened, 8 after a page turn, 0 after closing and -2 after
		// stepping mode back.
		int ret = -1;
		int touch_yPos = 0;
		int touch_xPos = 0;
		
		// Converts the raw touch point to coordinates relative to the origin init set from
		// gra.dispbscx/dispbscy.
		touch_yPos = CanvasViewMan.key_Posy - touch_y;
		touch_xPos = CanvasViewMan.key_Posx - touch_x;
		AndroidSystem.LogD("FAQ controlMenu","y = " + touch_yPos);
		AndroidSystem.LogD("FAQ controlMenu","x = " + touch_xPos);
		switch( key )
		{
		// Touch-down only sets the pressed flags; nothing turns a page or closes until release.
		case 100:	// タッチ
			// 戻るボタンの選択
			if(AppKoiGame.getViewMan().canvasMenu.back_x - touchRevisionX < touch_xPos
					&& touch_xPos < (AppKoiGame.getViewMan().canvasMenu.back_x + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X) + touchRevisionX){
				AndroidSystem.LogD("FAQ BACK X",
						"(" + AppKoiGame.getViewMan().canvasMenu.back_x + "-" + touchRevisionX + ") = " + (AppKoiGame.getViewMan().canvasMenu.back_x - touchRevisionX)
						+ " < " + touch_xPos + " && " + touch_xPos + " < " + (AppKoiGame.getViewMan().canvasMenu.back_x + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + touchRevisionX)
						+ " = (" + AppKoiGame.getViewMan().canvasMenu.back_x + "+" + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + "+" + touchRevisionX + ")");
				// The back box spans back_x..back_x+BACK_BMP_X and back_y..back_y+BACK_BMP_Y. Each
				// is widened by the touch margin, with strict bounds at both ends.
				if(AppKoiGame.getViewMan().canvasMenu.back_y - touchRevisionY < touch_yPos
						&& touch_yPos < AppKoiGame.getViewMan().canvasMenu.back_y + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + touchRevisionY){
					AndroidSystem.LogD("FAQ BACK Y",
							"(" + AppKoiGame.getViewMan().canvasMenu.back_y + "-" + touchRevisionY + ") = " + (AppKoiGame.getViewMan().canvasMenu.back_y - touchRevisionY)
							+ " < " + touch_yPos + " && " + touch_yPos + " < " + (AppKoiGame.getViewMan().canvasMenu.back_y + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + touchRevisionY)
							+ " = (" + AppKoiGame.getViewMan().canvasMenu.back_y + "+" + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + "+" + touchRevisionY + ")");
					AppKoiGame.getViewMan().canvasMenu.back_on_flg = true;
				}	
			}
			// Both arrows share one Y band taken from the left arrow, and the X tests then pick
			// which one. For example, allow_left_x 280 with a scaled width of 40 and margin 10
			// accepts 271..329.
			if(allow_left_y - touchRevisionY < touch_yPos
					&& touch_yPos < (allow_left_y + ALLOW_LEFTRIGHT_BMP_Y) + touchRevisionY){
				AndroidSystem.LogD("FAQ ALLOW LEFTRIGHT Y",
						"(" + allow_left_y + "-" + touchRevisionY + ") = " + (allow_left_y - touchRevisionY)
						+ " < " + touch_yPos + " && " + touch_yPos + " < " + (allow_left_y + ALLOW_LEFTRIGHT_BMP_Y + touchRevisionY)
						+ " = (" + allow_left_y + "+" + ALLOW_LEFTRIGHT_BMP_Y + "+" + touchRevisionY + ")");
				// 左送りボタンの選択
				if(allow_left_x - touchRevisionX < touch_xPos
						&& touch_xPos < (allow_left_x + ALLOW_LEFT_BMP_X) + touchRevisionX) {
					AndroidSystem.LogD("FAQ ALLOW LEFT X",
							"(" + allow_left_x + "-" + touchRevisionX + ") = " + (allow_left_x - touchRevisionY)
							+ " < " + touch_xPos + " && " + touch_xPos + " < " + (allow_left_x + ALLOW_LEFT_BMP_X + touchRevisionX)
							+ " = (" + allow_left_x + "+" + ALLOW_LEFT_BMP_X + "+" + touchRevisionX + ")");
					allow_left_on_flg = true;
				}
				// 右送りボタンの選択
				if(allow_right_x - touchRevisionX < touch_xPos
						&& touch_xPos < (allow_right_x + ALLOW_RIGHT_BMP_X) + touchRevisionX) {
					AndroidSystem.LogD("FAQ ALLOW RIGHT X",
							"(" + allow_right_x + "-" + touchRevisionX + ") = " + (allow_right_x - touchRevisionY)
							+ " < " + touch_xPos + " && " + touch_xPos + " < " + (allow_right_x + ALLOW_RIGHT_BMP_X + touchRevisionX)
							+ " = (" + allow_right_x + "+" + ALLOW_RIGHT_BMP_X + "+" + touchRevisionX + ")");
					allow_right_on_flg = true;
				}
			}
			break;

		// Release acts on the button under the release point, not where the touch began, so
		// releasing away from a button does nothing but clear the flags.
		case 101:	// タッチ解除
			
			// 戻るボタンの選択
			if(AppKoiGame.getViewMan().canvasMenu.back_x - touchRevisionX < touch_xPos
					&& touch_xPos < (AppKoiGame.getViewMan().canvasMenu.back_x + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X) + touchRevisionX){
				AndroidSystem.LogD("FAQ BACK X",
						"(" + AppKoiGame.getViewMan().canvasMenu.back_x + "-" + touchRevisionX + ") = " + (AppKoiGame.getViewMan().canvasMenu.back_x - touchRevisionX)
						+ " < " + touch_xPos + " && " + touch_xPos + " < " + (AppKoiGame.getViewMan().canvasMenu.back_x + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + touchRevisionX)
						+ " = (" + AppKoiGame.getViewMan().canvasMenu.back_x + "+" + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + "+" + touchRevisionX + ")");
				if(AppKoiGame.getViewMan().canvasMenu.back_y - touchRevisionY < touch_yPos
						&& touch_yPos < AppKoiGame.getViewMan().canvasMenu.back_y + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + touchRevisionY){
					AndroidSystem.LogD("FAQ BACK Y",
							"(" + AppKoiGame.getViewMan().canvasMenu.back_y + "-" + touchRevisionY + ") = " + (AppKoiGame.getViewMan().canvasMenu.back_y - touchRevisionY)
							+ " < " + touch_yPos + " && " + touch_yPos + " < " + (AppKoiGame.getViewMan().canvasMenu.back_y + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + touchRevisionY)
							+ " = (" + AppKoiGame.getViewMan().canvasMenu.back_y + "+" + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + "+" + touchRevisionY + ")");
					// メニューの戻る
					if (mode > MODE_CHOICE_ITEM) {
						mode--;
						cur = -1;
						AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
						return -2;
					}
					// メニューを閉じる
					destroy();
					// destroy has already run here, so the next init reloads the page and arrow
					// bitmaps.
					return 0;
				}	
			}
			if(allow_left_y - touchRevisionY < touch_yPos
					&& touch_yPos < (allow_left_y + ALLOW_LEFTRIGHT_BMP_Y) + touchRevisionY){
				AndroidSystem.LogD("FAQ ALLOW LEFTRIGHT Y",
						"(" + allow_left_y + "-" + touchRevisionY + ") = " + (allow_left_y - touchRevisionY)
						+ " < " + touch_yPos + " && " + touch_yPos + " < " + (allow_left_y + ALLOW_LEFTRIGHT_BMP_Y + touchRevisionY)
						+ " = (" + allow_left_y + "+" + ALLOW_LEFTRIGHT_BMP_Y + "+" + touchRevisionY + ")");
				// 前のページに戻る
				if(allow_left_x - touchRevisionX < touch_xPos
						&& touch_xPos < (allow_left_x + ALLOW_LEFT_BMP_X) + touchRevisionX) {
					AndroidSystem.LogD("FAQ ALLOW LEFT X",
							"(" + allow_left_x + "-" + touchRevisionX + ") = " + (allow_left_x - touchRevisionY)
							+ " < " + touch_xPos + " && " + touch_xPos + " < " + (allow_left_x + ALLOW_LEFT_BMP_X + touchRevisionX)
							+ " = (" + allow_left_x + "+" + ALLOW_LEFT_BMP_X + "+" + touchRevisionX + ")");
					// Stepping is bounded: from page 0 a left release does nothing and falls
					// through to the reset below.
					if(now_page > 0) {
						now_page--;
						// Returning here skips the flag reset below, so the pressed flags stay set
						// until a later release reaches that reset or execFunc runs.
						return 8;
					}
				}
				// 次のページに進む
				if(allow_right_x - touchRevisionX < touch_xPos
						&& touch_xPos < (allow_right_x + ALLOW_RIGHT_BMP_X) + touchRevisionX) {
					AndroidSystem.LogD("FAQ ALLOW RIGHT X",
							"(" + allow_right_x + "-" + touchRevisionX + ") = " + (allow_right_x - touchRevisionY)
							+ " < " + touch_xPos + " && " + touch_xPos + " < " + (allow_right_x + ALLOW_RIGHT_BMP_X + touchRevisionX)
							+ " = (" + allow_right_x + "+" + ALLOW_RIGHT_BMP_X + "+" + touchRevisionX + ")");
					// With max_page 3, a right release on page 2 fails 2 < 2 and leaves the page
					// unchanged, while page 1 moves to 2.
					if(now_page < max_page - 1) {
						now_page++;
						return 8;
					}
				}
			}
			// Reached on a release that turned no page and closed nothing; it clears every pressed
			// flag so no button stays drawn as pressed.
			cur = -1;
			AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
			allow_left_on_flg = false;
			allow_right_on_flg = false;
			break;
		}
		return ret;
	}

	// メニュー項目実行（サブMenuクラスから実行）
	@Override
	public void execFunc() {
		// Resets the arrow animation phase and every pressed flag without touching the page or the
		// loaded bitmaps.
		allow_anime = 0;
		cur = -1;
		AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
		allow_left_on_flg = false;
		allow_right_on_flg = false;
	}

	// 終了処理
	public void destroy() {
		// Clearing bInit makes the next init reload everything. The shared canvasMenu background,
		// back-button and title images are dropped too, while descript_img is left for
		// loadDescriptImage to overwrite.
		bInit = false;
		AppKoiGame.getViewMan().canvasMenu.img_bg = null;
		for (int i = 0; i < ALLOW_LEFT_IMG_NAME.length; i++) allow_left_img[i] = null;
		for (int i = 0; i < ALLOW_RIGHT_IMG_NAME.length; i++) allow_right_img[i] = null;
		for (int i = 0; i < AppKoiGame.getViewMan().canvasMenu.img_back.length; i++) AppKoiGame.getViewMan().canvasMenu.img_back[i] = null;
		AppKoiGame.getViewMan().canvasMenu.img_title = null;
		// Only requests a collection after the references are dropped; the VM decides when it
		// runs.
		System.gc();
	}
	
	// ページャーの表示
	private void drawPager(Graphics gra) {
		// The label is 1-based, e.g. now_page 0 of 3 shows "1 / 3".
		String	str_page;		// ページ番号
		int		xPos2;
		int		yPos2;
		
		// ページ番号の生成
		str_page = (now_page + 1) + " / " + max_page;
		// ページ番号の描画位置の設定
		xPos2 = (gra.drawx - f.stringWidth(str_page)) / 2;
		// The label is centred across gra.drawx using the width from f.stringWidth and sits 12
		// scaled units above gra.drawy; e.g. drawx 720 and a 60-pixel label give x 330.
		yPos2 = gra.drawy - (int)(PAGER_Y * gra.dSizeY);
		
		// 左送り表示座標設定
		allow_left_x = (int)(ALLOW_LEFT_X * gra.dSizeX);
		// Stored every frame so controlMenu's hit tests follow the current scale.
		allow_left_y = (int)(ALLOW_LEFT_Y * gra.dSizeY);
		// 右送り表示座標設定
		allow_right_x = (int)(ALLOW_RIGHT_X * gra.dSizeX);
		allow_right_y = (int)(ALLOW_RIGHT_Y * gra.dSizeY);
		
		// allow_anime counts frames, and (allow_anime>>2)%2 flips between 0 and 1 every 4 frames.
		// Each arrow therefore shifts 4 unscaled pixels outward and back: counts 0-3 give offset
		// 0, counts 4-7 give offset 4.
		allow_anime++;
		// The last page shows only the left arrow, the first only the right, and a middle page
		// both; with 3 pages, page 0 gets right, 1 both, 2 left. The last-page test comes first,
		// so a single page would show only the left arrow.
		boolean lallow = false;
		boolean rallow = false;
		
		// max_page follows the loaded image count, 3 here.
		max_page = descript_img.length;
		// ページ位置に応じて送りボタンを表示
		if (now_page+1 == max_page) {
			lallow = true;
		} else if (now_page == 0) {
			rallow = true;
		} else if (max_page > 1) {
			lallow = true ;
			rallow = true;
		}
		if (lallow) {
			// 左送りを表示する。
			if (CanvasViewMan.keyTouch == 100
					&& allow_left_on_flg == true) {
				// Index 1 is the darkened pressed bitmap built in loadAllowIcon; the left arrow
				// moves left by the animation offset.
				gra.drawImage(allow_left_img[1], allow_left_x - (4*((allow_anime>>2)%2)), allow_left_y);	// 選択時のアニメ
			} else {
				gra.drawImage(allow_left_img[0], allow_left_x - (4*((allow_anime>>2)%2)), allow_left_y);	// アイコンアニメ
			}
		}
		if (rallow) {
			// 右送りを表示する。
			if (CanvasViewMan.keyTouch == 100
					&& allow_right_on_flg == true) {
				// The right arrow moves right by the same offset, mirroring the left one.
				gra.drawImage(allow_right_img[1], allow_right_x + (4*((allow_anime>>2)%2)), allow_right_y);	// 選択時のアニメ
			} else {
				gra.drawImage(allow_right_img[0], allow_right_x + (4*((allow_anime>>2)%2)), allow_right_y);	// アイコンアニメ
			}
		}		
		
		// The page label is drawn in black after the arrows, so it stays on top of them.
		gra.setColor(Graphics.getColorOfRGB(0, 0, 0));
		gra.drawString(str_page, xPos2, yPos2);
	}
	
	// 概要・攻略画像読込
	public void loadDescriptImage() {
		// Fills exactly MAX_DSPT slots, matching the array size.
		for (int i=0; i<MAX_DSPT; i++ ) {
			// The pages bg_page_q1..q3 are looked up by name, since their ids are not consecutive.
			descript_img[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId("bg_page_q"+(i+1)));
			AndroidSystem.LogV("FAQ IMG", i+" = "+"bg_page_q"+String.format("%02d", (i+1)));
		}
	}
	
	// 送りボタン読込
	public void loadAllowIcon() {
		// 左送りボタン読み込み
		Bitmap	copy_bmp_on;
		// Index 0 is loaded from the drawable named in ALLOW_LEFT_IMG_NAME. Each later index is
		// built from index 0, which the loop order loads first.
		for (int i=0; i<ALLOW_LEFT_IMG_NAME.length; i++) {
			if (i != 0) {
				// A mutable ARGB_8888 copy is taken because setPixels needs a mutable bitmap, and
				// index 0 must stay untouched.
				copy_bmp_on = allow_left_img[0].copy(Bitmap.Config.ARGB_8888, true);
				int width = allow_left_img[0].getWidth();
				int height = allow_left_img[0].getHeight();
				int[] pixels = new int[width * height];
				copy_bmp_on.getPixels(pixels, 0, width, 0, 0, width, height);
				for (int iy=0; iy<height; iy++) {
					for (int ix=0; ix<width; ix++) {
						int pixel = pixels[iy*width+ix];
						// Pixels at least half opaque become near-black with 20% of their alpha,
						// e.g. alpha 255 gives 51 and alpha 128 gives 128*51/255 = 25. Fainter
						// pixels keep their colour.
						if (Color.alpha(pixel) >= 128) {
							pixels[iy*width+ix] =  Color.argb(Color.alpha(pixel) * 51 / 255,8,8,8);
						}
					}
				}
				copy_bmp_on.setPixels(pixels, 0, width, 0, 0, width, height);
				// The original is drawn first and the tinted copy over it, giving a darker version
				// of the same arrow at the same size.
				Bitmap create_bmp_on = Bitmap.createBitmap(allow_left_img[0].getWidth(), allow_left_img[0].getHeight(), Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(create_bmp_on);
				cv.drawBitmap(allow_left_img[0], 0, 0, null);
				cv.drawBitmap(copy_bmp_on, 0, 0, null);
				allow_left_img[i] = create_bmp_on;
			} else {
				// Loaded by drawable name through getDrawableRId.
				allow_left_img[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(ALLOW_LEFT_IMG_NAME[i]));
			}
			AndroidSystem.LogV("FAQ ALLOW_LEFT_IMG", i+" = "+ALLOW_LEFT_IMG_NAME[i]);
		}
		// 右送りボタン読み込み
		for (int i=0; i<ALLOW_RIGHT_IMG_NAME.length; i++) {
			// Same pressed-bitmap build as the left arrow, applied to allow_right_img[0].
			if (i != 0) {
				copy_bmp_on = allow_right_img[0].copy(Bitmap.Config.ARGB_8888, true);
				int width = allow_right_img[0].getWidth();
				int height = allow_right_img[0].getHeight();
				int[] pixels = new int[width * height];
				copy_bmp_on.getPixels(pixels, 0, width, 0, 0, width, height);
				for (int iy=0; iy<height; iy++) {
					for (int ix=0; ix<width; ix++) {
						int pixel = pixels[iy*width+ix];
						if (Color.alpha(pixel) >= 128) {
							pixels[iy*width+ix] =  Color.argb(Color.alpha(pixel) * 51 / 255,8,8,8);
						}
					}
				}
				copy_bmp_on.setPixels(pixels, 0, width, 0, 0, width, height);
				Bitmap create_bmp_on = Bitmap.createBitmap(allow_right_img[0].getWidth(), allow_right_img[0].getHeight(), Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(create_bmp_on);
				cv.drawBitmap(allow_right_img[0], 0, 0, null);
				cv.drawBitmap(copy_bmp_on, 0, 0, null);
				allow_right_img[i] = create_bmp_on;
			} else {
				allow_right_img[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(ALLOW_RIGHT_IMG_NAME[i]));
			}
			AndroidSystem.LogV("FAQ ALLOW_RIGHT_IMG", i+" = "+ALLOW_RIGHT_IMG_NAME[i]);
		}
	}	
}
