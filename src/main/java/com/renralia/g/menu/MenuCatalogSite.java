/*
 * Draws a menu screen over a shared background and icon arrays, and on the first frame posts a
 * Yes/No dialog asking whether to leave for the website. The dialog buttons only set catalogMode,
 * and later frames of drawMenuToggle read it and act. Yes tears down the shared images, switches
 * to view mode 11, sets the banner type and launches the catalog browser. No tears down and
 * switches the view only. akg must be set through setAppKoiGame before the first draw, because the
 * dialog code uses it.
 */
package com.renralia.g.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jalraro.Graphics;
import com.renralia.AndroidSystem;
import com.renralia.g.ouji.en.AppKoiGame;
import com.renralia.g.ouji.en.BannerMan;
import com.renralia.g.ouji.en.CanvasViewMan;

public class MenuCatalogSite extends TopMenuBase{
	//TODO:適切な場所に移動させる
	public static final int IMG_X = 347;
	public static final int IMG_Y = 27;
	public static final int IMG_X0 = 160;
	public static final int IMG_Y0 = 27;
	public static final int IMG_X2 = 391;
	public static final int IMG_Y2 = 323;
	public static final int IMG_X3 = 391;
	public static final int IMG_Y3 = 262;
	public static final int IMG_X4 = 400;
	public static final int IMG_Y4 = 390;
	public static final int IMG_X5 = 30;
	public static final int IMG_Y5 = 30;

	// 警告文言
	private final String WEB_MSG = "Quit application and go to our website?";
	private final String WEB_YES = "Yes";
	private final String WEB_NO = "No";

	//専用アプリ
	public AppKoiGame akg;

	/**
	 * Static, so every instance shares these values; drawMenuToggle recomputes them on each frame.
	 */
	private static int SELECT_CHARA_BMP_X = 0;
	private static int SELECT_CHARA_BMP_Y = 0;

	private int spaceSizeX = 0;
	private int spaceSizeX2 = 0;
	private int spaceSizeX3 = 0;
	private int space_listx = 60;
	private int SELECT_BMP_X2 = 0;
	private int SELECT_BMP_X3 = 0;

	/* ショップへのアクセス中はただの待ちのステップ */
	private final int CATALOG_TOP_MODE = 0;
	private final int CATALOG_DIALOG_MODE = 1;
	private final int CATALOG_SUCCESS_MODE = 2;
	private final int CATALOG_FINISH_MODE = 3;
    private int catalogMode = CATALOG_TOP_MODE;

	// 初期化
	public void init(Graphics g) {
		// bInit keeps this setup to once per entry; destroy and execFunc clear it so the next draw
		// redoes it.
		if (!this.bInit) {
			this.xPos = 0;
			this.yPos = 0;
			// The icons must be loaded first, because the widths and heights below are read from
			// img[0], img[4] and img[5].
			AppKoiGame.getViewMan().canvasMenu.topMenuObj
					.loadMenuIcon();
			this.cur = -1;
			this.bInit = true;
			// Sizes are scaled by the display factors, e.g. img[0] 100 wide with dSizeX 1.5 gives
			// SELECT_BMP_X 150.
			this.spaceSizeY = ((int) (2.0F * g.dSizeY));
			this.SELECT_BMP_X = ((int) (AppKoiGame.getViewMan().canvasMenu.topMenuObj.img[0]
					.getWidth() * g.dSizeX));
			this.SELECT_BMP_Y = ((int) (AppKoiGame.getViewMan().canvasMenu.topMenuObj.img[0]
					.getHeight() * g.dSizeY));
			this.SELECT_BMP_X2 = ((int) (AppKoiGame.getViewMan().canvasMenu.topMenuObj.img[5]
					.getWidth() * g.dSizeX));
			this.SELECT_BMP_X3 = ((int) (AppKoiGame.getViewMan().canvasMenu.topMenuObj.img[4]
					.getWidth() * g.dSizeX));

			// Stores the touch origin that controlMenu subtracts to get relative touch positions.
			this.touch_x = g.dispbscx;
			this.touch_y = g.dispbscy;

			this.touchRevisionX = ((int) (10.0F * g.dSizeX));
			this.touchRevisionY = ((int) (0.0F * g.dSizeY));
		}
	}

	// 描画
	@Override
	public void drawMenu(Graphics g) {
		init(g);
		g.drawImage(AppKoiGame.getViewMan().canvasMenu.img_bg, 0, 0);
		drawMenuToggle(g);
	}

	// メニューの描画
	public void drawMenuToggle(Graphics g) {
		// xPos is reset every frame, so the per-index shifts below never build up across frames.
		this.spaceSizeX = ((int) (1.0F * g.dSizeX));
		this.spaceSizeX2 = ((int) (1.0F * g.dSizeX));
		this.spaceSizeX3 = ((int) (1.0F * g.dSizeX));
		this.xPos = ((int) (IMG_X * g.dSizeX));
		this.yPos = ((int) (IMG_Y * g.dSizeY));
		SELECT_CHARA_BMP_X = ((int) (AppKoiGame.getViewMan().canvasMenu.topMenuObj.img[2]
				.getWidth() * g.dSizeX));
		SELECT_CHARA_BMP_Y = ((int) ((AppKoiGame.getViewMan().canvasMenu.topMenuObj.img[0]
				.getHeight() + 10) * g.dSizeY));
		int currentX = this.xPos;
		int currentY = this.yPos;
		int cx = this.xPos;
		int cy = this.yPos;
		int cx2 = this.xPos;
		int cy2 = this.yPos;
		int cx3 = this.xPos;
		int cy3 = this.yPos;
		// Index 1 is skipped, so the branches for i == 1 below never run here; only images 0, 2
		// and 3 are drawn.
		for (int i = 0; i < 4; i++) {
			if (i == 1) {
				continue;
			}
			// With dSizeX and dSizeY of 1: i=0 is drawn at (422, 27). i=2 resets xPos to 347 and
			// goes one row down. i=3 keeps x 347, is shifted right by SELECT_CHARA_BMP_X plus
			// spacing, and stays in the lower row.
			if (i == 0) {
				this.xPos = (int) (this.xPos + 75.0F * g.dSizeX);
			}
			if (i == 2) {
				this.xPos = (int) (IMG_X * g.dSizeX);
			}
			if ((i == 2) && (i == 1)) {
				g.drawImage(
						AppKoiGame.getViewMan().canvasMenu.topMenuObj.img_on[i],
						this.xPos, this.yPos);
			} else if ((CanvasViewMan.keyTouch == 100) && (this.cur == i)) {
				// The highlighted image is used only when keyTouch is 100 and cur matches; init
				// sets cur to -1, so no icon is highlighted until cur is changed.
				g.drawImage(
						AppKoiGame.getViewMan().canvasMenu.topMenuObj.img_on[i],
						this.xPos
								+ (SELECT_CHARA_BMP_X + this.spaceSizeX) * (i % 2),
						this.yPos
								+ (SELECT_CHARA_BMP_Y + this.spaceSizeY) * (i / 2));
			} else {
				g.drawImage(
						AppKoiGame.getViewMan().canvasMenu.topMenuObj.img[i],
						this.xPos
								+ (SELECT_CHARA_BMP_X + this.spaceSizeX) * (i % 2),
						this.yPos
								+ (SELECT_CHARA_BMP_Y + this.spaceSizeY) * (i / 2));
			}
			if (i == 1) {
				this.xPos = this.xPos + this.space_listx;
			}
		}

		cx3 = (int) (IMG_X3 * g.dSizeX);
		cy3 = (int) (IMG_Y3 * g.dSizeY);

		// Draws only index 4, at (391, 262) scaled.
		for (int i = 4; i < 5; i++) {
			if ((CanvasViewMan.keyTouch == 100) && (this.cur == i)) {
				g.drawImage(
						AppKoiGame.getViewMan().canvasMenu.topMenuObj.img_on[i],
						cx3, cy3);
			} else {
				g.drawImage(
						AppKoiGame.getViewMan().canvasMenu.topMenuObj.img[i],
						cx3, cy3);
			}
			// 座標インクリメント
			cx3 += SELECT_BMP_X3 + this.spaceSizeX3;
		}

		cx2 = (int) (IMG_X2 * g.dSizeX);
		cy2 = (int) (IMG_Y2 * g.dSizeY);

		// Indices 5 to 7 are drawn in a row, each step adding the width of img[5] plus spacing;
		// with a width of 60 and a factor of 1 they land at x 391, 452 and 513.
		for (int i = 5; i < 8; i++) {
			if ((CanvasViewMan.keyTouch == 100) && (this.cur == i)) {
				g.drawImage(
						AppKoiGame.getViewMan().canvasMenu.topMenuObj.img_on[i],
						cx2, cy2);
			} else {
				g.drawImage(
						AppKoiGame.getViewMan().canvasMenu.topMenuObj.img[i],
						cx2, cy2);
			}
			// 座標インクリメント
			cx2 += SELECT_BMP_X2 + this.spaceSizeX2;
		}

		cx2 = (int) (IMG_X4 * g.dSizeX);
		cy2 = (int) (IMG_Y4 * g.dSizeY);

		// Draws only the second-to-last icon, e.g. index 8 when the array holds 10.
		for (int i = (AppKoiGame.getViewMan().canvasMenu.topMenuObj.img.length - 2); i < AppKoiGame
				.getViewMan().canvasMenu.topMenuObj.img.length - 1; i++) {
			if ((CanvasViewMan.keyTouch == 100) && (this.cur == i)) {
				g.drawImage(
						AppKoiGame.getViewMan().canvasMenu.topMenuObj.img_on[i],
						cx2, cy2);
			} else {
				g.drawImage(
						AppKoiGame.getViewMan().canvasMenu.topMenuObj.img[i],
						cx2, cy2);
			}
		}
		int cx5 = (int) (IMG_X5 * g.dSizeX);
		int cy5 = (int) (IMG_Y5 * g.dSizeY);
		// webサイトへ
		switch (catalogMode) {
			case CATALOG_TOP_MODE:
				// 警告文言表示
				AppKoiGame.mHandler.post(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AndroidSystem.con);
						alertDialogBuilder.setMessage(WEB_MSG);
						alertDialogBuilder.setPositiveButton(WEB_YES,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {

										// Yesを押した場合
										catalogMode = CATALOG_SUCCESS_MODE;

									}
								});
						alertDialogBuilder.setNegativeButton(WEB_NO,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {

										// Noを押した場合
										catalogMode = CATALOG_FINISH_MODE;

									}
								});
						// The dialog cannot be cancelled, so only a button press moves the mode
						// out of DIALOG.
						alertDialogBuilder.setCancelable(false);
						// アラートダイアログのインスタンス生成
						akg.alertDialog = alertDialogBuilder.create();
						// アラートダイアログ表示
						akg.alertDialog.show();
					}
				});
				// Set right after posting, so the next frame does not post a second dialog.
				this.catalogMode = CATALOG_DIALOG_MODE;
				break;

			case CATALOG_DIALOG_MODE:
				break;

			case CATALOG_SUCCESS_MODE:
				// destroy also resets catalogMode to TOP and clears bInit, so entering this screen
				// again shows the prompt again.
				destroy();
				AppKoiGame.getViewMan().changeViewMode(11);
				BannerMan.nowSettingBannerType = 1;

				akg.launchCatalogBrowser();
				break;

			case CATALOG_FINISH_MODE:
				destroy();
				AppKoiGame.getViewMan().changeViewMode(11);
				break;

			default:
				break;
		}
	}

	// ボタン操作
	@Override
	public int controlMenu(int mode, int mdpush) {
		// The touch is only made relative to the stored origin and logged; this method always
		// returns -1.
		int Pos_y = CanvasViewMan.key_Posy - this.touch_y;
		int Pos_x = CanvasViewMan.key_Posx - this.touch_x;
		AndroidSystem.LogD("WebSite controlMenu","y = "+Pos_y);
		AndroidSystem.LogD("WebSite controlMenu","x = "+Pos_x);
		return -1;
	}

	// 関数
	@Override
	public void execFunc() {
		// Clearing bInit makes the next drawMenu call run init again.
		this.bInit = false;
	}

	// 削除
	private void destroy() {
		this.bInit = false;
		catalogMode = CATALOG_TOP_MODE;
		AppKoiGame.getViewMan().canvasMenu.img_bg = null;
		// Clears entries by the length of the name arrays, so img and img_on must be at least that
		// long.
		for (int i = 0; i < AppKoiGame.getViewMan().canvasMenu.topMenuObj.IMG_NAME.length; i++) {
			AppKoiGame.getViewMan().canvasMenu.topMenuObj.img[i] = null;
		}
		for (int i = 0; i < AppKoiGame.getViewMan().canvasMenu.topMenuObj.IMG_ON_NAME.length; i++) {
			AppKoiGame.getViewMan().canvasMenu.topMenuObj.img_on[i] = null;
		}

		System.gc();

	}

	/**
	 * Must be called before the first drawMenu call, because the dialog and the browser launch go
	 * through akg.
	 */
	public void setAppKoiGame(AppKoiGame appKoiGame) {
		this.akg = appKoiGame;
	}

}
