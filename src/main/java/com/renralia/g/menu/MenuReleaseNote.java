/*
 * Draws menu icons from the shared top-menu object over the background, then asks with a
 * non-cancelable Yes/No dialog whether to leave for a web page. renoteMode moves to dialog mode
 * once the dialog is posted, then to success or finish through its buttons. The frame after an
 * answer releases the shared images and switches to view mode 11, calling akg.launchBrowser only
 * on Yes.
 */
package com.renralia.g.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jalraro.Graphics;
import com.renralia.AndroidSystem;
import com.renralia.g.ouji.en.AppKoiGame;
import com.renralia.g.ouji.en.CanvasViewMan;

public class MenuReleaseNote extends TopMenuBase
{
	/**
	 * Unscaled layout coordinates, multiplied by dSizeX and dSizeY at draw time, so IMG_Y2 = 323
	 * with dSizeY 0.5 gives y 161.
	 */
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
	/**
	 * Static and so shared by all instances, but recomputed at the start of every drawMenuToggle
	 * call.
	 */
	private static int SELECT_CHARA_BMP_X = 0;
	private static int SELECT_CHARA_BMP_Y = 0;

	/**
	 * Used by the dialog Runnable and the success branch, so setAppKoiGame must run before the
	 * first frame that reaches them.
	 */
	public AppKoiGame akg;

	private final String WEB_MSG = "Quit application and go to the Contact Us webpage?";
	private final String WEB_YES = "Yes";
	private final String WEB_NO  = "No";

	private int spaceSizeX = 0;// 横の隙間サイズ
	private int spaceSizeX2 = 0;
	private int spaceSizeX3 = 0;
	private int space_listx = 60;

	private int SELECT_BMP_X2 = 0;// 選択の画像サイズ
	private int SELECT_BMP_X3 = 0;

	/**
	 * Only the dialog buttons move renoteMode past dialog mode, and destroy returns it to top
	 * mode.
	 */
	private final int RENOTE_TOP_MODE = 0;
	private final int RENOTE_DIALOG_MODE = 1;
	private final int RENOTE_SUCCESS_MODE = 2;
	private final int RENOTE_FINISH_MODE = 3;
	private int renoteMode = RENOTE_TOP_MODE;

	/**
	 * initメソッド
	 */
	public void init(Graphics gra)
	{
		if (!bInit)
		{
			xPos = 0;
			yPos = 0;
			// Loads the icons before the img[0], img[4] and img[5] size reads below.
			AppKoiGame.getViewMan().canvasMenu.topMenuObj.loadMenuIcon();
			cur = -1;
			bInit = true;

			spaceSizeY = (int)(2 * gra.dSizeY);// 縦の隙間サイズ
			SELECT_BMP_X = (int)(AppKoiGame.getViewMan().canvasMenu.topMenuObj.img[0]
					.getWidth() * gra.dSizeX);
			SELECT_BMP_Y = (int)(AppKoiGame.getViewMan().canvasMenu.topMenuObj.img[0]
					.getHeight() * gra.dSizeY);
			SELECT_BMP_X2 = (int)(AppKoiGame.getViewMan().canvasMenu.topMenuObj.img[5]
					.getWidth() * gra.dSizeX);
			SELECT_BMP_X3 = (int)(AppKoiGame.getViewMan().canvasMenu.topMenuObj.img[4]
					.getWidth() * gra.dSizeX);
			// Base offset that controlMenu subtracts from key positions.
			touch_x = gra.dispbscx;
			touch_y = gra.dispbscy;
			touchRevisionX = (int)(10 * gra.dSizeX);
			touchRevisionY = (int)(0 * gra.dSizeY);
		}
	}

	/**
	 * 画面の描画を行う
	 */
	@Override
	public void drawMenu(final Graphics gra)
	{
		init(gra);
		gra.drawImage(AppKoiGame.getViewMan().canvasMenu.img_bg, 0, 0);
		// Background first, then the icons and the dialog handling.
		drawMenuToggle(gra);
	}

	/**
	 * drawMenuToggleメソッド
	 */
	public void drawMenuToggle(final Graphics gra)
	{
		spaceSizeX = (int)(1 * gra.dSizeX);// 横の隙間サイズ
		spaceSizeX2 = (int)(1 * gra.dSizeX);
		spaceSizeX3 = (int)(1 * gra.dSizeX);

		xPos = (int)(IMG_X * gra.dSizeX);
		yPos = (int)(IMG_Y * gra.dSizeY);

		SELECT_CHARA_BMP_X = (int)(AppKoiGame.getViewMan().canvasMenu.topMenuObj.img[2].getWidth() * gra.dSizeX);
		SELECT_CHARA_BMP_Y = (int)((AppKoiGame.getViewMan().canvasMenu.topMenuObj.img[0].getHeight()+10) * gra.dSizeY);

		
		int temp_x = xPos;
		int temp_y = yPos;

		int temp_x2 = xPos;
		int temp_y2 = yPos;

		int temp_x3 = xPos;
		int temp_y3 = yPos;

		int temp_x4 = xPos;
		int temp_y4 = yPos;

		int i = 0;
		// Icon i goes to column i % 2 and row i / 2, so icon 3 sits one column step right of and
		// one row step below the IMG_X, IMG_Y origin.
		for (i = 0; i < 4; i++)
		{

			if (i != 1)
			{
				if (i == 0)
				{
					xPos += 75 * gra.dSizeX;
				}
				else if (i == 2)
				{
					xPos = (int)(IMG_X * gra.dSizeX);
				}

				if (i == 2 && i == 1)
				{
					gra.drawImage(AppKoiGame.getViewMan().canvasMenu.topMenuObj.img_on[i], xPos, yPos);
				}

				else if (CanvasViewMan.keyTouch == 100 && cur == i)
				{
					gra.drawImage(AppKoiGame.getViewMan().canvasMenu.topMenuObj.img_on[i],xPos + ((SELECT_CHARA_BMP_X + spaceSizeX) * (i % 2)), yPos + ((SELECT_CHARA_BMP_Y + spaceSizeY) * (i / 2)));
				}
				else
				{
					gra.drawImage(AppKoiGame.getViewMan().canvasMenu.topMenuObj.img[i],xPos + ((SELECT_CHARA_BMP_X + spaceSizeX) * (i % 2)), yPos + ((SELECT_CHARA_BMP_Y + spaceSizeY) * (i / 2)));
				}
				if (i == 1)
				{
					xPos += space_listx;
				}
			}
		}
		int drawX3 = (int)(IMG_X3 * gra.dSizeX);
		int drawY3 = (int)(IMG_Y3 * gra.dSizeY);
		for (i = 4; i < 5; i++)
		{
			// img_on is drawn only while keyTouch equals 100 and cur is this index; cur is -1
			// after init, which matches no index.
			if (CanvasViewMan.keyTouch == 100 && cur == i)
			{
				gra.drawImage(AppKoiGame.getViewMan().canvasMenu.topMenuObj.img_on[i], drawX3, drawY3);
			}
			else
			{
				gra.drawImage(AppKoiGame.getViewMan().canvasMenu.topMenuObj.img[i], drawX3, drawY3);
			}
			drawX3 += (SELECT_BMP_X3 + spaceSizeX3);
		}

		int drawX2 = (int)(IMG_X2 * gra.dSizeX);
		int drawY2 = (int)(IMG_Y2 * gra.dSizeY);
		// Three icons, 5 to 7, spaced by img[5]'s scaled width plus a one-unit gap.
		for (i = 5; i < 8; i++)
		{
			if (CanvasViewMan.keyTouch == 100 && cur == i)
			{
				gra.drawImage(AppKoiGame.getViewMan().canvasMenu.topMenuObj.img_on[i], drawX2,
						drawY2);
			}
			else
			{
				gra.drawImage(AppKoiGame.getViewMan().canvasMenu.topMenuObj.img[i], drawX2, drawY2);
			}
			drawX2 += (SELECT_BMP_X2 + spaceSizeX2);
		}

		int drawX4 = (int)(IMG_X4 * gra.dSizeX);
		int drawY4 = (int)(IMG_Y4 * gra.dSizeY);
		// A single pass for the second-to-last icon at (IMG_X4, IMG_Y4).
		for (i = AppKoiGame.getViewMan().canvasMenu.topMenuObj.img.length - 2; i < AppKoiGame.getViewMan().canvasMenu.topMenuObj.img.length - 1; i++)
		{
			if (CanvasViewMan.keyTouch == 100 && cur == i)
			{
				gra.drawImage(AppKoiGame.getViewMan().canvasMenu.topMenuObj.img_on[i], drawX4,
						drawY4);
			}
			else
			{
				gra.drawImage(AppKoiGame.getViewMan().canvasMenu.topMenuObj.img[i], drawX4, drawY4);
			}
		}

		int drawX5 = (int)(IMG_X5 * gra.dSizeX);
		int drawY5 = (int)(IMG_Y5 * gra.dSizeY);

		// Runs after every icon is drawn, so destroy nulling the bitmaps leaves this frame's
		// drawing intact.
		switch (renoteMode)
		{

			case RENOTE_TOP_MODE:
				// Posting defers the dialog to mHandler, and renoteMode becomes dialog mode right
				// after, which stops repeat posts on later frames.
				AppKoiGame.mHandler.post(
						new Runnable()
						{
							@Override
							public void run()
							{
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AndroidSystem.con);
								alertDialogBuilder.setMessage(WEB_MSG);
								alertDialogBuilder.setPositiveButton(WEB_YES, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(final DialogInterface dialog, final int which)
									{
										renoteMode = RENOTE_SUCCESS_MODE;
									}
								}
								);
								alertDialogBuilder.setNegativeButton(WEB_NO,  new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(final DialogInterface dialog, final int which)
									{
										renoteMode = RENOTE_FINISH_MODE;
									}
								});

								// With cancel off, the only way out of dialog mode is one of the
								// two buttons.
								alertDialogBuilder.setCancelable(false);
								akg.alertDialog = alertDialogBuilder.create();
								akg.alertDialog.show();
							}
						}
				);
				renoteMode = RENOTE_DIALOG_MODE;
				break;

			// Unlike the other exit, this one also opens a browser through akg.launchBrowser after
			// the view switch.
			case RENOTE_SUCCESS_MODE:
				// 終了処理
				destroy();
				AppKoiGame.getViewMan().changeViewMode(11);
				akg.launchBrowser();
			break;

			case RENOTE_FINISH_MODE:
				// 終了処理
				destroy();
				AppKoiGame.getViewMan().changeViewMode(11);
				break;

			default:
			break;
		}
	}

	/**
	 * コントロールを行う
	 */
	@Override
	public int controlMenu(int inputMode, int cause)
	{
		// Logged only; controlMenu returns -1 whatever the input mode or cause.
		int y = CanvasViewMan.key_Posy - touch_y;// 入力座標関係
		int x = CanvasViewMan.key_Posx - touch_x;

		AndroidSystem.LogD("WebSite controlMenu", "y = " + y);
		AndroidSystem.LogD("WebSite controlMenu", "x = " + x);
		return -1;
	}

	/**
	 * 現在のカーソルによって、実行したい処理を行う
	 */
	@Override
	public void execFunc()
	{
		// Forces init to run again on the next drawMenu.
		bInit = false;
	}

	/**
	 * destroyメソッド
	 */
	private void destroy()
	{
		// Returns the screen to its first-visit state: init reruns, the dialog is asked again and
		// the shared bitmaps are dropped.
		bInit = false;
		renoteMode = RENOTE_TOP_MODE;
		AppKoiGame.getViewMan().canvasMenu.img_bg = null;

		int i = 0;
		for (i = 0; i < (AppKoiGame.getViewMan().canvasMenu.topMenuObj.IMG_NAME).length; i++)
		{
			AppKoiGame.getViewMan().canvasMenu.topMenuObj.img[i] = null;
		}

		for (i = 0; i < (AppKoiGame.getViewMan().canvasMenu.topMenuObj.IMG_ON_NAME).length; i++)
		{
			AppKoiGame.getViewMan().canvasMenu.topMenuObj.img_on[i] = null;
		}
	}

	/**
	 * setAppKoiGameメソッド
	 */
	public void setAppKoiGame(final AppKoiGame akg_)
	{
		this.akg = akg_;
	}
}
