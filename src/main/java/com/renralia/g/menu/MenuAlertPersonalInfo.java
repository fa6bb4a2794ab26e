/*
 * A paged privacy-policy screen. drawMenu calls init, which loads the background, the page images,
 * the item bitmaps and the arrow buttons once per bInit cycle. drawMenu then draws the current
 * page, the page arrows, the title and the back button. controlMenu hit-tests touches: key code
 * 100 only marks buttons as pressed, and key code 101 performs the back navigation or turns the
 * page. destroy drops the loaded bitmaps and clears bInit so the next drawMenu reloads them, and
 * it shares img_bg, img_back, img_title and back_on_flg with canvasMenu.
 */
package com.renralia.g.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.jalraro.Graphics;
import com.renralia.AndroidSystem;
import com.renralia.g.ouji.en.AppKoiGame;
import com.renralia.g.ouji.en.CanvasViewMan;
import com.renralia.g.ouji.en.GameDataMan;
import com.renralia.g.ouji.en.R;

/**
 * 規約描画
 * 
 */
public class MenuAlertPersonalInfo extends TopMenuBase {
	private static final String TITLE = "Privacy Policy";

	// アイコン
	private final int MODE_CHOICE_ITEM = 0;
	/**
	 * Only read and decremented by the back handler in controlMenu; when it is above zero, back
	 * also clears cur and the back flag before switching menus.
	 */
	private int mode = 0;
	private final String[] ITEM_IMG_NAME = { "button_howto_01",
			"button_howto_02", "button_howto_03",
	};
	private final Bitmap[] item_img = new Bitmap[ITEM_IMG_NAME.length];
	/**
	 * Aliases the same name array, so item_img_on gets one highlighted bitmap per item image;
	 * loadItemBar builds each one from item_img rather than loading it by name.
	 */
	private final String[] ITEM_IMG_ON_NAME = ITEM_IMG_NAME;
	private final Bitmap[] item_img_on = new Bitmap[ITEM_IMG_ON_NAME.length];

	// 部品座標
	private final int DSPT_X = 0;
	private final int DSPT_Y = 0;
	/**
	 * Number of page images loaded by loadDescriptImage; drawPager sets max_page to
	 * descript_img.length, so the initial 3 in max_page is replaced by 4 on the first draw.
	 */
	private static final int MAX_DSPT = 4;
	private Bitmap[] descript_img = new Bitmap[MAX_DSPT];
	/**
	 * Index into descript_img; the release handler keeps it within 0..max_page-1, and init resets
	 * it to 0.
	 */
	private int now_page = 0;
	private int max_page = 3;
	// 部品座標
	private final int ALLOW_LEFT_X = 280;
	private final int ALLOW_LEFT_Y = 418;
	private final int ALLOW_RIGHT_X = 444;
	private final int ALLOW_RIGHT_Y = 418;
	// 部品画像
	private final String[] ALLOW_LEFT_IMG_NAME = {"button_arrow_left",""};
	private Bitmap[] allow_left_img = new Bitmap[ALLOW_LEFT_IMG_NAME.length];
	private final String[] ALLOW_RIGHT_IMG_NAME = {"button_arrow_right",""};
	private Bitmap[] allow_right_img = new Bitmap[ALLOW_RIGHT_IMG_NAME.length];
	// アニメ
	private int allow_anime = 0;
	/**
	 * Scaled screen positions written by drawPager; controlMenu hit-tests against these, so they
	 * hold 0 until the first frame has been drawn.
	 */
	private int allow_left_x = 0;
	private int allow_left_y = 0;
	private int allow_right_x = 0;
	private int allow_right_y = 0;
	/**
	 * Scaled arrow bitmap sizes, set in init from the loaded arrow images and used to size the
	 * arrow hit boxes.
	 */
	private int ALLOW_LEFT_BMP_X = 0;
	private int ALLOW_RIGHT_BMP_X = 0;
	private int ALLOW_LEFTRIGHT_BMP_Y = 0;
	// ON OFF
	private boolean allow_left_on_flg = false;
	private boolean allow_right_on_flg = false;
	
	public static final int MODE_MAIL = 1;

	// コンストラクタ
	public MenuAlertPersonalInfo() {
		super();
	}

	/**
	 * Runs only while bInit is false, so resources load once until destroy clears the flag;
	 * controlMenu relies on the touch offsets and sizes set here.
	 */
	public void init(Graphics gra) {

		if (!bInit) {
			// リソースの読み込み
			loadItemBar();
			loadDescriptImage();
			loadAllowIcon();
			// 動作関連初期化
			cur = -1;
			AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
			allow_left_on_flg = false;
			allow_right_on_flg = false;
			now_page = 0;
			// 初期化済みフラグ
			bInit = true;
			spaceSizeY = (int) (2 * gra.dSizeY);
			// Reads item_img[0] and the arrow bitmaps, so the load calls above must run first or
			// these dereference null entries.
			SELECT_BMP_X = (int) (item_img[0].getWidth() * gra.dSizeX);
			SELECT_BMP_Y = (int) (item_img[0].getHeight() * gra.dSizeY);
			ALLOW_LEFT_BMP_X = (int) (allow_left_img[0].getWidth() * gra.dSizeX);
			ALLOW_RIGHT_BMP_X = (int) (allow_right_img[0].getWidth() * gra.dSizeX);
			ALLOW_LEFTRIGHT_BMP_Y = (int) (allow_left_img[0].getHeight() * gra.dSizeY);
			// タッチ時補正用
			touch_x = gra.dispbscx;
			touch_y = gra.dispbscy;
			// Touch tolerance of 10 base units, added on every side of each hit box; for example,
			// dSizeX 1.5 gives touchRevisionX 15.
			touchRevisionX = (int) (gra.dSizeX * 10);
			touchRevisionY = (int) (gra.dSizeY * 10);

			// 座標をリセットしておく
			xPos = yPos = 0;
		}
	}

	// メニュー描画
	@Override
	public void drawMenu(Graphics gra) {
		// Called on every frame so that, after destroy, the first draw reloads everything before
		// anything is drawn.
		init(gra);
		gra.drawImage(AppKoiGame.getViewMan().canvasMenu.img_bg, 0, 0);

		xPos = (int) (gra.dSizeX * DSPT_X);
		yPos = (int) (gra.dSizeY * DSPT_Y);
		gra.drawImage(descript_img[now_page], xPos, yPos);//各種説明文

		// The arrows are drawn before the title bar and back button, so those two paint over the
		// page and the arrows where they overlap.
		drawPager(gra);
		// タイトル
		AppKoiGame.getViewMan().canvasMenu.drawTitleBar(gra, TITLE);
		// 戻るボタン
		AppKoiGame.getViewMan().canvasMenu.drawBackBottan(gra);
	}

	// メニュー操作
	@Override
	public int controlMenu(int keyCode, int keyStatus) {
		// Stays -1 unless a key code 101 touch triggers back (7) or a page turn (11).
		int nextMode = -1;
		// 操作座標・ボタン位置
		int item_x;
		int item_y;

		// 動作設定
		int key_Posy = CanvasViewMan.key_Posy;
		int key_Posx = CanvasViewMan.key_Posx;

		int cursorY = key_Posy - touch_y;
		int cursorX = key_Posx - touch_x;
		AndroidSystem.LogD("PerInfo controlMenu", "y = " + cursorY);
		AndroidSystem.LogD("PerInfo controlMenu", "x = " + cursorX);
		// Key code 100 only sets pressed flags for drawing; no navigation happens in this branch.
		if (keyCode == 100) {
			// 戻る
			item_x = AppKoiGame.getViewMan().canvasMenu.back_x;
			item_y = AppKoiGame.getViewMan().canvasMenu.back_y;
			// Strict bounds widened by the tolerance: with back_x 20, BACK_BMP_X 60 and
			// touchRevisionX 15, cursorX must lie strictly between 5 and 95.
			if (item_x - touchRevisionX < cursorX
					&& cursorX < item_x
							+ AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X
							+ touchRevisionX) {
				AndroidSystem.LogD("PerInfo BACK X", "(" + item_x + "-"
						+ touchRevisionX + ") = " + (item_x - touchRevisionX)
						+ " < " + cursorX + " && " + cursorX + " < "
						+ (item_x
								+ AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X
								+ touchRevisionX) + " = (" + item_x + "+"
						+ AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + "+"
						+ touchRevisionX + ")");
				if (item_y - touchRevisionY < cursorY
						&& cursorY < item_y
								+ AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y
								+ touchRevisionY) {
					AndroidSystem.LogD("PerInfo BACK Y", "(" + item_y + "-"
							+ touchRevisionY + ") = " + (item_y - touchRevisionY)
							+ " < " + cursorY + " && " + cursorY + " < "
							+ (item_y
									+ AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y
									+ touchRevisionY) + " = (" + item_y + "+"
							+ AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + "+"
							+ touchRevisionY + ")");
					AppKoiGame.getViewMan().canvasMenu.back_on_flg = true;
				}
			}
			// 次へ・前へ
			item_x = allow_left_x;
			item_y = allow_left_y;
			if (item_y - touchRevisionY < cursorY
					&& cursorY < item_y + ALLOW_LEFTRIGHT_BMP_Y
							+ touchRevisionY) {
				AndroidSystem.LogD("PerInfo ALLOW LEFTRIGHT Y", "(" + item_y
						+ "-" + touchRevisionY + ") = "
						+ (item_y - touchRevisionY) + " < " + cursorY + " && "
						+ cursorY + " < "
						+ (item_y + ALLOW_LEFTRIGHT_BMP_Y + touchRevisionY)
						+ " = (" + item_y + "+" + ALLOW_LEFTRIGHT_BMP_Y + "+"
						+ touchRevisionY + ")");
				if (item_x - touchRevisionX < cursorX
						&& cursorX < item_x + ALLOW_LEFT_BMP_X + touchRevisionX) {
					AndroidSystem.LogD("PerInfo ALLOW LEFT X", "(" + item_x
							+ "-" + touchRevisionX + ") = "
							+ (item_x - touchRevisionY) + " < " + cursorX
							+ " && " + cursorX + " < "
							+ (item_x + ALLOW_LEFT_BMP_X + touchRevisionX)
							+ " = (" + item_x + "+" + ALLOW_LEFT_BMP_X + "+"
							+ touchRevisionX + ")");
					allow_left_on_flg = true;
				}
				item_x = allow_right_x;
				if (item_x - touchRevisionX < cursorX
						&& cursorX < item_x + ALLOW_RIGHT_BMP_X + touchRevisionX) {
					AndroidSystem.LogD("PerInfo ALLOW RIGHT X", "(" + item_x
							+ "-" + touchRevisionX + ") = "
							+ (item_x - touchRevisionY) + " < " + cursorX
							+ " && " + cursorX + " < "
							+ (item_x + ALLOW_RIGHT_BMP_X + touchRevisionX)
							+ " = (" + item_x + "+" + ALLOW_RIGHT_BMP_X + "+"
							+ touchRevisionX + ")");
					allow_right_on_flg = true;
				}
			}
		} else if (keyCode == 101) {
			// 戻る
			item_x = AppKoiGame.getViewMan().canvasMenu.back_x;
			item_y = AppKoiGame.getViewMan().canvasMenu.back_y;
			if (item_x - touchRevisionX < cursorX
					&& cursorX < item_x
							+ AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X
							+ touchRevisionX) {
				AndroidSystem.LogD("PerInfo BACK X", "(" + item_x + "-"
						+ touchRevisionX + ") = " + (item_x - touchRevisionX)
						+ " < " + cursorX + " && " + cursorX + " < "
						+ (item_x
								+ AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X
								+ touchRevisionX) + " = (" + item_x + "+"
						+ AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + "+"
						+ touchRevisionX + ")");
				if (item_y - touchRevisionY < cursorY
						&& cursorY < item_y
								+ AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y
								+ touchRevisionY) {
					AndroidSystem.LogD("PerInfo BACK Y", "(" + item_y + "-"
							+ touchRevisionY + ") = " + (item_y - touchRevisionY)
							+ " < " + cursorY + " && " + cursorY + " < "
							+ (item_y
									+ AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y
									+ touchRevisionY) + " = (" + item_y + "+"
							+ AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + "+"
							+ touchRevisionY + ")");

					// 戻る
					if(GameDataMan.alart_personal_info_flag ==1){
						if (mode > 0){
							nextMode = 7;
							mode--;
							cur = -1;
							destroy();
							// 戻るボタンの押下状態を解除
							AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
							AppKoiGame.getViewMan().getMenuObj().menuUserRegistObj.setMenuMode(1);
							AppKoiGame.getViewMan().getMenuObj().setMenuMode(nextMode);
							return nextMode;
						} else {
							nextMode = 7;
							destroy();
							AppKoiGame.getViewMan().getMenuObj().menuUserRegistObj.setMenuMode(1);
							AppKoiGame.getViewMan().getMenuObj().setMenuMode(nextMode);
							return nextMode;
						}
					}else{
						// 戻る
						if (mode > 0){
							nextMode = 7;
							mode--;
							cur = -1;
							destroy();
							// 戻るボタンの押下状態を解除
							AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
							AppKoiGame.getViewMan().getMenuObj().menuUserRegistObj.setMenuMode(2);
							AppKoiGame.getViewMan().getMenuObj().setMenuMode(nextMode);
							return nextMode;
						} else {
							nextMode = 7;
							destroy();
							AppKoiGame.getViewMan().getMenuObj().menuUserRegistObj.setMenuMode(2);
							AppKoiGame.getViewMan().getMenuObj().setMenuMode(nextMode);
							return nextMode;
						}
					}
				}
			}
			// Same widened-box test as in the press branch, but reading the arrow fields directly.
			if (allow_left_y - touchRevisionY < cursorY
					&& cursorY < allow_left_y + ALLOW_LEFTRIGHT_BMP_Y
							+ touchRevisionY) {
				AndroidSystem.LogD("PerInfo ALLOW LEFTRIGHT Y", "("
						+ allow_left_y + "-" + touchRevisionY + ") = "
						+ (allow_left_y - touchRevisionY) + " < " + cursorY
						+ " && " + cursorY + " < "
						+ (allow_left_y + ALLOW_LEFTRIGHT_BMP_Y + touchRevisionY)
						+ " = (" + allow_left_y + "+" + ALLOW_LEFTRIGHT_BMP_Y + "+"
						+ touchRevisionY + ")");
				if (allow_left_x - touchRevisionX < cursorX
						&& cursorX < allow_left_x + ALLOW_LEFT_BMP_X + touchRevisionX) {
					AndroidSystem.LogD("PerInfo ALLOW LEFT X", "(" + allow_left_x
							+ "-" + touchRevisionX + ") = "
							+ (allow_left_x - touchRevisionY) + " < " + cursorX
							+ " && " + cursorX + " < "
							+ (allow_left_x + ALLOW_LEFT_BMP_X + touchRevisionX)
							+ " = (" + allow_left_x + "+" + ALLOW_LEFT_BMP_X + "+"
							+ touchRevisionX + ")");
					// The left arrow turns the page only when a previous page exists; this return
					// skips the flag reset below, so the pressed flags stay set until a later
					// release or execFunc.
					if (now_page > 0) {
						nextMode = 11;
						now_page--;
						return nextMode;
					}
				}
				if (allow_right_x - touchRevisionX < cursorX
						&& cursorX < allow_right_x + ALLOW_RIGHT_BMP_X + touchRevisionX) {
					AndroidSystem.LogD("PerInfo ALLOW RIGHT X", "("
							+ allow_right_x + "-" + touchRevisionX + ") = "
							+ (allow_right_x - touchRevisionY) + " < " + cursorX
							+ " && " + cursorX + " < "
							+ (allow_right_x + ALLOW_RIGHT_BMP_X + touchRevisionX)
							+ " = (" + allow_right_x + "+" + ALLOW_RIGHT_BMP_X + "+"
							+ touchRevisionX + ")");
					// With max_page 4, the right arrow advances only from pages 0 to 2, so
					// now_page never passes 3.
					if (now_page < max_page - 1){
						nextMode = 11;
						now_page++;
						return nextMode;
					}
				}
			}
			// A release that triggers nothing clears every pressed state, so a finger dragged off
			// a button leaves no highlight.
			cur = -1;
			AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
			allow_left_on_flg = false;
			allow_right_on_flg = false;
		}
		return -1;
	}

	// 状態リセット
	@Override
	public void execFunc() {
		// Clears the animation counter and all pressed flags, including the shared back flag in
		// canvasMenu.
		allow_anime = 0;
		cur = -1;
		AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
		allow_left_on_flg = false;
		allow_right_on_flg = false;
	}

	/**
	 * 読み込んだリソースの解放を行う
	 */
	public void destroy() {
		// Clearing bInit makes the next drawMenu call init and reload everything.
		bInit = false;
		// サイズ確保分のループ
		AppKoiGame.getViewMan().canvasMenu.img_bg = null;
		int i = 0;
		for (i = 0; i < ITEM_IMG_NAME.length; i++) {
			item_img[i] = null;
		}
		for (i = 0; i < ITEM_IMG_ON_NAME.length; i++) {
			item_img_on[i] = null;
		}
		for (i = 0; i < ALLOW_LEFT_IMG_NAME.length; i++) {
			allow_left_img[i] = null;
		}
		for (i = 0; i < ALLOW_RIGHT_IMG_NAME.length; i++) {
			allow_right_img[i] = null;
		}
		for (i = 0; i < AppKoiGame.getViewMan().canvasMenu.img_back.length; i++) {
			AppKoiGame.getViewMan().canvasMenu.img_back[i] = null;
		}
		AppKoiGame.getViewMan().canvasMenu.img_title = null;

		// Asks the VM to collect the bitmaps that are no longer referenced.
		System.gc();
	}

	// 部品座標と放映画像
	private void drawPager(Graphics gra) {
		// Recomputed on every frame from the current scale; controlMenu reads these same values.
		allow_left_x = (int) (ALLOW_LEFT_X * gra.dSizeX);
		allow_left_y = (int) (ALLOW_LEFT_Y * gra.dSizeY);
		allow_right_x = (int) (ALLOW_RIGHT_X * gra.dSizeX);
		allow_right_y = (int) (ALLOW_RIGHT_Y * gra.dSizeY);

		// アニメ用
		allow_anime++;
		boolean lallow = false;
		boolean rallow = false;
		max_page = descript_img.length;
		// Last page shows only the left arrow, page 0 only the right, middle pages both; with
		// max_page 4, page 3 gives left only and pages 1 and 2 give both; if max_page were 1, page
		// 0 would take the first branch and show the left arrow.
		if (now_page + 1 == max_page){
			lallow = true;
		} else if (now_page == 0) {
			rallow = true;
		} else {
			if(max_page>1){
				lallow = true;
				rallow = true;
			}
		}
		// 左
		if (lallow) {
			if (CanvasViewMan.keyTouch == 100 && allow_left_on_flg) {
				// The left arrow shifts left and the right arrow shifts right by the same 0-or-4
				// offset, so the two wobble outward together.
				gra.drawImage(allow_left_img[1], allow_left_x
						- (((allow_anime >> 2) % 2) * 4), allow_left_y);
			} else {
				gra.drawImage(allow_left_img[0], allow_left_x
						- (((allow_anime >> 2) % 2) * 4), allow_left_y);
			}
		}
		if (rallow) {
			// 右
			if (CanvasViewMan.keyTouch == 100 && allow_right_on_flg) {
				gra.drawImage(allow_right_img[1], allow_right_x
						+ (((allow_anime >> 2) % 2) * 4), allow_right_y);
			} else {
				gra.drawImage(allow_right_img[0], allow_right_x
						+ (((allow_anime >> 2) % 2) * 4), allow_right_y);
			}
		}

		// Leaves the drawing colour white for whatever is drawn after the pager.
		gra.setColor(Graphics.getColorOfRGB(255, 255, 255));

	}

	// リソースの読み込み
	// アイテムバー
	public void loadItemBar() {
		// bg
		AppKoiGame.getViewMan().canvasMenu.img_bg = AndroidSystem
				.getBitmap(R.drawable.bg_page);
		AndroidSystem.LogV("PerInfo IMG", "bg_page = " + "OK");
		// アイテムアイコン
		int i = 0;
		for (i = 0; i < ITEM_IMG_NAME.length; i++) {
			item_img[i] = AndroidSystem.getBitmap(AndroidSystem
					.getDrawableRId(ITEM_IMG_NAME[i]));
			AndroidSystem.LogV("PerInfo IMG",
					i + " = " + ITEM_IMG_NAME[i]);
		}
		for (i = 0; i < ITEM_IMG_ON_NAME.length; i++) {
			// Builds the highlight: in a mutable copy, pixels with alpha of at least 128 become
			// near-black at a fifth of their alpha, and the copy is then drawn over the original.
			// Pixels below 128 are left unchanged in the copy and are therefore drawn twice, which
			// raises their opacity.
			Bitmap copy_bmp_on = item_img[i].copy(Bitmap.Config.ARGB_8888, true);
			int width = item_img[i].getWidth();
			int height = item_img[i].getHeight();
			int[] pixels = new int[width * height];
			copy_bmp_on.getPixels(pixels, 0, width, 0, 0, width, height);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int c = pixels[y * width + x];
					// Only pixels with alpha of at least 128 are recolored, to an overlay with a
					// fifth of their alpha (at most 51).
					if ((Color.alpha(c)) >= 128) {
						pixels[y * width + x] = Color.argb(Color.alpha(c) * 51 / 255, 8, 8, 8);
					}
				}
			}
			copy_bmp_on.setPixels(pixels, 0, width, 0, 0, width, height);
			// A fresh ARGB bitmap the size of the original is the target, so the original and the
			// copy are composited without changing either.
			Bitmap create_bmp_on = Bitmap.createBitmap(item_img[i].getWidth(),
					item_img[i].getHeight(), Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(create_bmp_on);
			cv.drawBitmap(item_img[i], 0.0f, 0.0f, null);
			cv.drawBitmap(copy_bmp_on, 0.0f, 0.0f, null);
			item_img_on[i] = create_bmp_on;
			AndroidSystem.LogV("PerInfo IMG_ON",
					i + " = " + ITEM_IMG_ON_NAME[i]);
		}
	}

	// 規約画像
	public void loadDescriptImage() {
		// 部品画像
		int img_riyoukiyaku1_id = R.drawable.bg_page_per1;
		int i;
		for(i = 0; i < MAX_DSPT; i++){
			// Each page is loaded by adding i to the first page's resource id, so this needs the
			// MAX_DSPT page images to have consecutive resource ids starting at bg_page_per1. If
			// a resource is added that sorts between them, the wrong bitmap is shown.
			descript_img[i] = AndroidSystem.getBitmap(img_riyoukiyaku1_id + i);
			// The name in this log line is built from the loop index only; the bitmap actually
			// loaded comes from the id arithmetic above.
			AndroidSystem.LogV("KIYAKU IMG", i + " = " + "riyoukiyaku" + String.format("%02d", i + 1));
		}
	}

	/**
	 * Index 0 must be loaded before index 1, because index 1 is derived from it; the ascending
	 * loop keeps that order for both arrays.
	 */
	public void loadAllowIcon() {
		// 画像
		int i;
		for (i = 0; i < ALLOW_LEFT_IMG_NAME.length; i++) {
			// Same darkening overlay as in loadItemBar, applied to the arrow so the pressed image
			// matches its shape exactly.
			if (i != 0) {
				Bitmap copy_bmp_on = allow_left_img[0].copy(
						Bitmap.Config.ARGB_8888, true);
				int width = allow_left_img[0].getWidth();
				int height = allow_left_img[0].getHeight();
				int[] pixels = new int[width * height];
				copy_bmp_on.getPixels(pixels, 0, width, 0, 0, width, height);
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						int c = pixels[y * width + x];
						if ((Color.alpha(c)) >= 128) {
							pixels[y * width + x] = Color.argb(Color.alpha(c) * 51 / 255, 8, 8,
									8);
						}
					}
				}
				copy_bmp_on.setPixels(pixels, 0, width, 0, 0, width, height);
				Bitmap create_bmp_on = Bitmap.createBitmap(
						allow_left_img[0].getWidth(),
						allow_left_img[0].getHeight(), Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(create_bmp_on);
				cv.drawBitmap(allow_left_img[0], 0.0f, 0.0f, null);
				cv.drawBitmap(copy_bmp_on, 0.0f, 0.0f, null);
				allow_left_img[i] = create_bmp_on;
			} else {
				allow_left_img[i] = AndroidSystem
						.getBitmap(AndroidSystem
								.getDrawableRId(ALLOW_LEFT_IMG_NAME[i]));
			}
			AndroidSystem.LogV("PerInfo ALLOW_LEFT_IMG", i + " = " + ALLOW_LEFT_IMG_NAME[i]);
		}
		// The right arrow repeats the left-arrow steps on its own arrays: load index 0 by name,
		// then build the darkened index 1 from it.
		for (i = 0; i < ALLOW_RIGHT_IMG_NAME.length; i++) {
			if (i != 0) {
				Bitmap copy_bmp_on = allow_right_img[0].copy(
						Bitmap.Config.ARGB_8888, true);
				int width = allow_right_img[0].getWidth();
				int height = allow_right_img[0].getHeight();
				int[] pixels = new int[width * height];
				copy_bmp_on.getPixels(pixels, 0, width, 0, 0, width, height);
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						int c = pixels[y * width + x];
						if ((Color.alpha(c)) >= 128) {
							pixels[y * width + x] = Color.argb(Color.alpha(c) * 51 / 255, 8, 8,
									8);
						}
					}
				}
				copy_bmp_on.setPixels(pixels, 0, width, 0, 0, width, height);
				Bitmap create_bmp_on = Bitmap.createBitmap(
						allow_right_img[0].getWidth(),
						allow_right_img[0].getHeight(), Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(create_bmp_on);
				cv.drawBitmap(allow_right_img[0], 0.0f, 0.0f, null);
				cv.drawBitmap(copy_bmp_on, 0.0f, 0.0f, null);
				allow_right_img[i] = create_bmp_on;
			} else {
				allow_right_img[i] = AndroidSystem
						.getBitmap(AndroidSystem
								.getDrawableRId(ALLOW_RIGHT_IMG_NAME[i]));
			}
			AndroidSystem.LogV("PerInfo ALLOW_RIGHT_IMG", i + " = " + ALLOW_RIGHT_IMG_NAME[i]);
		}
	}
}
