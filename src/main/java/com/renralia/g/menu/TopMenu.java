/*
 * Draws a game's top menu and turns touches on it into a mode number. The menu has a background,
 * scenario buttons, one middle button, three small buttons and a catalog button. init loads every
 * bitmap once through loadMenuIcon and caches the scaled sizes. drawMenu paints each button with
 * its normal or pressed image, depending on cur and CanvasViewMan.keyTouch. controlMenu hit-tests
 * the touch point against the positions the last draw stored, and execFunc acts on the chosen cur.
 * For mode 1, execFunc first runs the user check, then releases the bitmaps through destroy. The
 * inherited fields cur, xPos, yPos, bInit and spaceSizeY carry state between these calls.
 */
package com.renralia.g.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.jalraro.Graphics;
import com.renralia.AndroidSystem;
import com.renralia.g.ouji.en.AppKoiGame;
import com.renralia.g.ouji.en.BannerMan;
import com.renralia.g.ouji.en.CanvasViewMan;
import com.renralia.g.ouji.en.OwnException;
import com.renralia.g.ouji.en.R;

/**
 * One index numbers every button across IMG_NAME, img, img_on and modeArray, and cur holds that
 * index. Scenario buttons are 0 to 3, the middle button is 4, the small buttons are 5 to 7, and
 * the catalog button is 8.
 */
public class TopMenu extends TopMenuBase
{
	/* ↓オーバーライド */
	public static final int SELECT_LISTX = 2;	// リストで表示する数
	
	/**
	 * Only indices 0 and 2 are true here, so only those scenario buttons can be hit in
	 * controlMenu. Index 1 is skipped even when drawing.
	 */
	public static final boolean[] PLAY_AVAIVABLE_SCENARIO = {
		true, 
		false, 
		true, 
		false, 
	};	// シナリオの有効化
	
	/**
	 * Also serves as the offset for the later buttons: the middle button gets cur 4 and the small
	 * buttons get cur 5, 6 and 7.
	 */
	public static final int MAX_PLAY_SCENARIO = 4;		// シナリオの数
	
	/* ↓設計者用定数、以下は変更しないこと */
	public static final int MAX_MIDDLE_BUTTON = 1;
	public static final int MAX_CATALOG_BUTTON = 1;
	public static final int MAX_SMALL_BUTTON = 3;
	
	public static final int FIXED_MENU＿MIDDLE = 1;
	public static final int FIXED_MENU＿CATALOG = 2;
	public static final int FIXED_MENU＿SMALL = 3;
	public static final int FIXED_MENU＿RELEASENOTE = 1;
	
	/**
	 * Base-resolution positions, multiplied by dSizeX/dSizeY at draw time. Pair 2 places the
	 * small-button row, pair 3 the middle button and pair 4 the catalog button. At a scale of 2.0,
	 * IMG_X2 = 391 becomes 782.
	 */
	public static final int IMG_X2 = 391;
	public static final int IMG_Y2 = 323;
	public static final int IMG_X3 = 391;
	public static final int IMG_Y3 = 262;
	public static final int IMG_X4 = 400;
	public static final int IMG_Y4 = 390;
	public static final int IMG_X5 = 30;
	public static final int IMG_Y5 = 30;
	
	public static final int IMG_X = 347;
	public static final int IMG_Y = 27;
	public static final int IMG_X0 = 160;
	public static final int IMG_Y0 = 27;
	
	public static final int SPACE_X = 1;
	public static final int SPACE_X2 = 1;
	public static final int SPACE_X3 = 1;
	public static final int SPACE_X4 = 1;
	public static final int SPACE_X5 = 1;
	
	private int xPos_2;
	private int yPos_2;
	private int xPos_3;
	private int yPos_3;
	private int xPos_4;
	private int yPos_4;
	private int xPos_5;
	private int yPos_5;
	
	public Bitmap img_first_guide;
	
	/* メニューユーザー登録ボタン。 */
	public MenuUserRegist menuUserRegistObj = new MenuUserRegist();

	/**
	 * Results of isUserRegistoryCheck. execFunc turns ISUSER_OK into menu mode 1 and every other
	 * value into an OwnException.
	 */
	private final static int ISUSER_OK = 0;
	private final static int ISUSER_MEMBER_ERR = 1;
	private final static int ISUSER_VERSION_ERR = 2;
	private final static int ISUSER_DIRECTORY_ERR = 3;
	private final static int ISUSER_SCNARIO_ERR = 4;
	
	// ボタン毎の遷移先モード
	private final int[] modeArray = {
		1, 
		1, 
		1, 
		1, 
		14, 
		4, 
		5, 
		6, 
		10, 
		13, 
	};
	
	/* ↓画像指定 */
	public final String[] IMG_NAME = {
		"button_top_main", 
		"button_top_main", 
		"button_top_conti", 
		"button_top_extra_gray", 
		"button_top_help", 
		"button_top_howto", 
		"button_top_album", 
		"button_top_setting", 
		"button_top_setting", 
		"icon_release_note", 
	};
	/**
	 * Filled by loadMenuIcon. Entry 8 is then replaced by a banner image downloaded through
	 * BannerMan, so the catalog button shows that banner.
	 */
	public final Bitmap[] img = new Bitmap[IMG_NAME.length];
	
	/**
	 * Shares the same array as IMG_NAME. The pressed images are made from img, not loaded by these
	 * names.
	 */
	public final String[] IMG_ON_NAME = IMG_NAME;
	public final Bitmap[] img_on = new Bitmap[IMG_ON_NAME.length];
	
	/**
	 * Cell size of the scenario grid. The field is static, and drawMenuToggle and controlMenu
	 * reassign it before each use.
	 */
	private static int SELECT_CHARA_BMP_X = 0;
	private static int SELECT_CHARA_BMP_Y = 0;
	
	/**
	 * Scaled sizes set in init: pair 2 from img[5] (small), pair 3 from img[4] (middle), pair 4
	 * from img[8] (catalog) and pair 5 from img[9].
	 */
	private int SELECT_BMP_X2 = 0;
	private int SELECT_BMP_Y2 = 0;
	private int SELECT_BMP_X3 = 0;
	private int SELECT_BMP_Y3 = 0;
	private int SELECT_BMP_X4 = 0;
	private int SELECT_BMP_Y4 = 0;
	private int SELECT_BMP_X5 = 0;
	private int SELECT_BMP_Y5 = 0;
	private int spaceSizeX = 0;
	private int spaceSizeX2 = 0;
	private int spaceSizeX3 = 0;
	private int spaceSizeX4 = 0;
	private int spaceSizeX5 = 0;
	/**
	 * Scale factors kept from init, because controlMenu receives no Graphics to read them from.
	 */
	private float dSizeX = 0;
	private float dSizeY = 0;
	/* ↑画像指定 */

	public void init(Graphics aGra)
	{
		// Runs once per load. destroy clears bInit, so the next drawMenu reloads every bitmap.
		if(bInit == false)
		{
			// Must come before the size reads below, because img is empty until it runs.
			loadMenuIcon();
			// loadMenuIcon changes -1 to 0 for its banner lookup. Resetting cur here means no
			// button is highlighted on the first frame.
			cur = -1;
			bInit = true;
			// Vertical gap of 2 base pixels. At dSizeY 1.5 this is 3.
			spaceSizeY = (int)(2 * aGra.dSizeY);	// 縦の間隔

			SELECT_BMP_X = (int)(img[0].getWidth() * aGra.dSizeX);
			SELECT_BMP_Y = (int)(img[0].getHeight() * aGra.dSizeY);
			
			SELECT_BMP_X2 = (int)(img[5].getWidth() * aGra.dSizeX);
			SELECT_BMP_Y2 = (int)(img[5].getHeight() * aGra.dSizeY);
			
			SELECT_BMP_X3 = (int)(img[4].getWidth() * aGra.dSizeX);
			SELECT_BMP_Y3 = (int)(img[4].getHeight() * aGra.dSizeY);
			
			// IMG_NAME.length-2 is index 8, the catalog button, whose size comes from the
			// downloaded banner. IMG_NAME.length-1 is index 9.
			SELECT_BMP_X4 = (int)(img[IMG_NAME.length-2].getWidth() * aGra.dSizeX);
			SELECT_BMP_Y4 = (int)(img[IMG_NAME.length-2].getHeight() * aGra.dSizeY);
			
			SELECT_BMP_X5 = (int)(img[IMG_NAME.length-1].getWidth() * aGra.dSizeX);
			SELECT_BMP_Y5 = (int)(img[IMG_NAME.length-1].getHeight() * aGra.dSizeY);
			
			// controlMenu subtracts this origin from the raw touch point, so hit tests run in
			// drawing coordinates.
			touch_x = aGra.dispbscx;	// タッチ表示位置
			touch_y = aGra.dispbscy;
			// Horizontal margin of 10 base pixels on each side of the middle, small and catalog
			// hit boxes. The vertical margin is 0.
			touchRevisionX = (int)(10 * aGra.dSizeX);
			touchRevisionY = (int)(0 * aGra.dSizeY);
			dSizeX = aGra.dSizeX;
			dSizeY = aGra.dSizeY;
		}
	}
	
	
	
	/**
	 * init is called on every frame but does real work only while bInit is false. The background
	 * is drawn before the buttons so they sit on top of it.
	 */
	@Override
	public void drawMenu(Graphics aGra)
	{
		init(aGra);
		
		// 背景
		aGra.drawImage(AppKoiGame.getViewMan().canvasMenu.img_bg, 0, 0);

		// メニューボタン（トグル区別）
		drawMenuToggle(aGra);
	}
	
	/**
	 * メニュー表示。トグル区別画面表示
	 * @param aGra 画面描画用クラス
	 */
	private void drawMenuToggle(Graphics aGra)
	{
		// Horizontal gap of 1 base pixel for each button group.
		spaceSizeX = (int)(1 * aGra.dSizeX);	// 横の間隔
		spaceSizeX2 = (int)(1 * aGra.dSizeX);	// 横の間隔
		spaceSizeX3 = (int)(1 * aGra.dSizeX);	// 横の間隔
		spaceSizeX4 = (int)(1 * aGra.dSizeX);	// 横の間隔
		spaceSizeX5 = (int)(1 * aGra.dSizeX);	// 横の間隔
		
		xPos = (int)(IMG_X * aGra.dSizeX);	// 表示位置
		yPos = (int)(IMG_Y * aGra.dSizeY);
		// Cell width comes from img[2]. Cell height comes from img[0] plus 10 base pixels, which
		// spaces the two scenario rows apart.
		SELECT_CHARA_BMP_X = (int)(img[2].getWidth() * aGra.dSizeX);
		SELECT_CHARA_BMP_Y = (int)((img[0].getHeight()+10) * aGra.dSizeY);
		
		xPos_2= (int)(IMG_X2 * aGra.dSizeX);
		yPos_2= (int)(IMG_Y2 * aGra.dSizeY);
		
		xPos_3= (int)(IMG_X3 * aGra.dSizeX);
		yPos_3= (int)(IMG_Y3 * aGra.dSizeY);
		
		xPos_4= (int)(IMG_X4 * aGra.dSizeX);
		yPos_4= (int)(IMG_Y4 * aGra.dSizeY);
		
		xPos_5= (int)(IMG_X5 * aGra.dSizeX);
		yPos_5= (int)(IMG_Y5 * aGra.dSizeY);
		
		// 本編・外伝（チャプター情報）
		for(int i = 0; i < MAX_PLAY_SCENARIO; i++)
		{
			// Button i sits in column i%2 and row i/2. At scale 1, index 0 lands at x = 347+75 =
			// 422. Index 2 is at x = 347 and y = 27 + (height of img[0] + 10 + 2).
			if(i != 1){
				if(i==0){
					xPos = (int)(xPos+(75 * aGra.dSizeX));	// 表示位置
				}else if(i==2){
					// Resetting xPos to IMG_X here also leaves it at that value for controlMenu,
					// which adds 75 again for index 0.
					xPos = (int)(IMG_X * aGra.dSizeX);	// 表示位置
				}
				if(PLAY_AVAIVABLE_SCENARIO[i] == true)	// プレイ可能コンテンツ
				{
					// The pressed image is used only while keyTouch is 100 and cur is this button.
					// Otherwise the normal image is drawn.
					if(CanvasViewMan.keyTouch == 100 && cur == i)
						aGra.drawImage(img_on[i], xPos + (SELECT_CHARA_BMP_X + spaceSizeX) * (i % 2), yPos + (SELECT_CHARA_BMP_Y + spaceSizeY) * (i / 2));	// 選択表示
					else
						aGra.drawImage(img[i], xPos + (SELECT_CHARA_BMP_X + spaceSizeX) * (i % 2), yPos + (SELECT_CHARA_BMP_Y + spaceSizeY) * (i / 2));	// 選択箇所
				}
				else
					aGra.drawImage(img[i], xPos + (SELECT_CHARA_BMP_X + spaceSizeX) * (i % 2), yPos + (SELECT_CHARA_BMP_Y + spaceSizeY) * (i / 2));	// 選択箇所
			}
		}
		// The middle button is index 4. The loop runs once.
		int middleX = (int)(IMG_X3 * aGra.dSizeX);
		int middleY = (int)(IMG_Y3 * aGra.dSizeY);
		// 外伝・ミニエピソード（マンション情報）
		for(int i = 4; i < 5; i++){
			if(CanvasViewMan.keyTouch == 100 && cur == i)
			{
				aGra.drawImage(img_on[i], middleX, middleY);
			}else{
				aGra.drawImage(img[i], middleX, middleY);
			}
			middleX += SELECT_BMP_X3 + spaceSizeX3;
		}
		// Buttons 5 to 7 run left to right, each step being the width of img[5] plus the gap. At
		// scale 1 with width w, they sit at x = 391, 392+w and 393+2w.
		int smallX = (int)(IMG_X2 * aGra.dSizeX);
		int smallY = (int)(IMG_Y2 * aGra.dSizeY);
		for(int i = 5; i < 8; i++){
			if(CanvasViewMan.keyTouch == 100 && cur == i)
			{
				aGra.drawImage(img_on[i], smallX, smallY);
			}else{
				aGra.drawImage(img[i], smallX, smallY);
			}
			smallX += SELECT_BMP_X2 + spaceSizeX2;	
		}
		
		// The catalog button is index 8, drawn once at the IMG_X4/IMG_Y4 position.
		xPos_4= (int)(IMG_X4 * aGra.dSizeX);
		yPos_4= (int)(IMG_Y4 * aGra.dSizeY);
		for(int i = IMG_NAME.length - 2; i < IMG_NAME.length-1; i++)
		{
			if(CanvasViewMan.keyTouch == 100 && cur == i)
			{
				aGra.drawImage(img_on[i], xPos_4, yPos_4);
			}else{
				aGra.drawImage(img[i], xPos_4, yPos_4);
			}
		}
		
		xPos_5= (int)(IMG_X5 * aGra.dSizeX);
		yPos_5= (int)(IMG_Y5 * aGra.dSizeY);
		
		// ↓ユーザー登録ボタン
		boolean startingFlag = AppKoiGame.getViewMan().getMenuObj().menuUserRegistObj.STARTING_FLAG;
	}
	
	/**
	 * aType 100 only updates cur for highlighting and returns -1. aType 101 returns modeArray[cur]
	 * for the first hit, or clears cur and returns -1. Hit tests use xPos, xPos_2, xPos_3 and
	 * xPos_4 as the last drawMenuToggle left them, so all four are 0 before any draw.
	 */
	@Override
	public int controlMenu(int aType, int aParam)
	{
		// Touch point relative to the display origin saved in init.
		int y = CanvasViewMan.key_Posy - touch_y;//idline
		int x = CanvasViewMan.key_Posx - touch_x;//idcolumn
		AndroidSystem.LogD("TopMenu " +"controlMenu", "y = "+y);
		AndroidSystem.LogD("TopMenu " +"controlMenu", "x = "+x);
		
		// メニューボタン（トグル区別）
		if(aType == 100)	// Selected
		{
			// Any select event clears the registration starting flag, whether or not a button is
			// hit.
			if(AppKoiGame.getViewMan().getMenuObj().menuUserRegistObj.STARTING_FLAG == true )
			{
				AppKoiGame.getViewMan().getMenuObj().menuUserRegistObj.STARTING_FLAG = false;
			}
			int i = 0;
			// 本編・外伝（チャプター情報）
			for(i = 0; i < MAX_PLAY_SCENARIO; i++)
			{
				if(PLAY_AVAIVABLE_SCENARIO[i] == false)	// プレイ不可能コンテンツ
					continue;
				if(i!=1){
					if(i==0){
						// xPos enters at IMG_X*dSizeX, because the last draw or scan ended at
						// index 2. Index 0 is thus tested at IMG_X+75 base pixels, where it was
						// drawn. Its height is the bare image height, while index 2 uses the
						// padded height so its row offset equals the drawn one.
						xPos = (int)(xPos+(dSizeX * 75));	// 表示位置
						SELECT_CHARA_BMP_X = (int)(img[0].getWidth() * dSizeX);
						SELECT_CHARA_BMP_Y = (int)(img[0].getHeight() * dSizeY);
					} else if(i==2){
						xPos = (int)(IMG_X * dSizeX);	// 表示位置
						SELECT_CHARA_BMP_X = (int)(img[2].getWidth() * dSizeX);
						SELECT_CHARA_BMP_Y = (int)((img[0].getHeight()+10) * dSizeY);
					} else {
						SELECT_CHARA_BMP_X = (int)(img[2].getWidth() * dSizeX);
						SELECT_CHARA_BMP_Y = (int)((img[0].getHeight()+10) * dSizeY);
						xPos = (int)(IMG_X * dSizeX);
					}
					// Scenario hit boxes take no touchRevision margin, and the strict comparisons
					// leave the edge pixels out.
					if(xPos + (SELECT_CHARA_BMP_X + spaceSizeX) * (i % 2) < x 
						&& x < xPos + SELECT_CHARA_BMP_X + (SELECT_CHARA_BMP_X + spaceSizeX) * (i % 2))
					{
						// Builds diagnostic text only. The values it prints do not feed the
						// selection.
						AndroidSystem.LogD("TopMenu " +"Selected X", "(" + xPos + "+" + spaceSizeY + "*" + i + ")-" + touchRevisionX
							+ " = " + (xPos + spaceSizeX * i - touchRevisionX + " < " + x + " && " + x + " < "
							+ "(" + xPos + "+" + "(" + spaceSizeY + "*" + i + ")+" + SELECT_BMP_X + ")+" + touchRevisionX
							+ " = " + (xPos + spaceSizeX * i + SELECT_BMP_X + touchRevisionX)));
						if(yPos + (SELECT_CHARA_BMP_Y + spaceSizeY) * (i / 2) < y
								&& y < yPos + SELECT_CHARA_BMP_Y + (SELECT_CHARA_BMP_Y + spaceSizeY) * (i / 2))
						{
							AndroidSystem.LogD("TopMenu " +"Selected Y", "(" + yPos + "+(" + SELECT_BMP_Y + "+" + spaceSizeY + ")*" + i + ")-" + touchRevisionY
									+ " = " + (yPos + (SELECT_BMP_Y + spaceSizeY) * i - touchRevisionY + " < " + y + " && " + y + " < "
									+ (yPos + (SELECT_BMP_Y + spaceSizeY) * i + SELECT_BMP_Y + touchRevisionY) + " = (" + yPos
									+ "+(" + SELECT_BMP_Y + "+" + spaceSizeY + ")*" + i + "+" + SELECT_BMP_Y + ")+" + touchRevisionY));
							cur = i;
							AndroidSystem.LogD("TopMenu " +"Selected", "cur = "+cur);
							break;	
						}
					}
				}
			}
			// 外伝・ミニエピソード（マンション情報）
			for(i = 0; i < 1; i++){
				// Here i is always 0, so the step term drops out. At scale 1 with xPos_3 = 391 and
				// width w3, a hit needs 381 < x < 401+w3.
				if(xPos_3 + (SELECT_BMP_X3 + spaceSizeX3) * i - touchRevisionX < x
						&& x < xPos_3 + (SELECT_BMP_X3 + spaceSizeX3) * i + SELECT_BMP_X3 + touchRevisionX)
					{
						AndroidSystem.LogD("TopMenu " +"Selected X", "(" + xPos_3 + "+(" + SELECT_BMP_X3 + "+" + spaceSizeX3 + ")*" + i + ")-" + touchRevisionX
								+ " = " + (xPos_3 + (SELECT_BMP_X3 + spaceSizeX3) * i - touchRevisionX + " < " + x + " && " + x + " < "
								+ (xPos_3 + (SELECT_BMP_X3 + spaceSizeX3) * i + SELECT_BMP_X3 + touchRevisionX) + " = (" + xPos_3
								+ "+(" + SELECT_BMP_X3 + "+" + spaceSizeX3 + ")*" + i + "+" + SELECT_BMP_X3 + ")+" + touchRevisionX));
						if(yPos_3 - touchRevisionY < y
								&& y < yPos_3 + SELECT_BMP_Y3 + touchRevisionY)
						{
							AndroidSystem.LogD("TopMenu " +"Selected Y", yPos_3 + "-" + touchRevisionY
									+ " = " + (yPos_3 - touchRevisionY + " < " + y + " && " + y + " < "
									+ (yPos_3 + SELECT_BMP_Y3 + touchRevisionY) + " = " + yPos_3
									+ "+" + SELECT_BMP_Y3 + "+" + touchRevisionY));
							// The middle button maps to cur 4. Its vertical range uses
							// SELECT_BMP_Y3, its own height.
							cur = i+MAX_PLAY_SCENARIO;
							AndroidSystem.LogD("TopMenu " +"Selected", "cur = "+cur);
							break;	
						}
					}
			}
			// 外伝・ミニエピソード（マンション情報）
			for(i = 0; i < MAX_SMALL_BUTTON; i++){
				// The 10-pixel margins are wider than the 1-pixel gap, so neighbouring boxes
				// overlap. A touch in the overlap picks the lower index, because the loop stops at
				// the first hit.
				if(xPos_2 + (SELECT_BMP_X2 + spaceSizeX2) * i - touchRevisionX < x
						&& x < xPos_2 + (SELECT_BMP_X2 + spaceSizeX2) * i + SELECT_BMP_X2 + touchRevisionX)
					{
						AndroidSystem.LogD("TopMenu " +"Selected X", "(" + xPos_2 + "+(" + SELECT_BMP_X2 + "+" + spaceSizeX2 + ")*" + i + ")-" + touchRevisionX
								+ " = " + (xPos_2 + (SELECT_BMP_X2 + spaceSizeX2) * i - touchRevisionX + " < " + x + " && " + x + " < "
								+ (xPos_2 + (SELECT_BMP_X2 + spaceSizeX2) * i + SELECT_BMP_X2 + touchRevisionX) + " = (" + xPos_2
								+ "+(" + SELECT_BMP_X2 + "+" + spaceSizeX2 + ")*" + i + "+" + SELECT_BMP_X2 + ")+" + touchRevisionX));
						if(yPos_2 - touchRevisionY < y
								&& y < yPos_2 + SELECT_BMP_Y2 + touchRevisionY)
						{
							AndroidSystem.LogD("TopMenu " +"Selected Y", yPos_2 + "-" + touchRevisionY
									+ " = " + (yPos_2 - touchRevisionY + " < " + y + " && " + y + " < "
									+ (yPos_2 + SELECT_BMP_Y2 + touchRevisionY) + " = " + yPos_2
									+ "+" + SELECT_BMP_Y2 + "+" + touchRevisionY));
							// Small buttons map to cur 5, 6 and 7, which modeArray turns into
							// modes 4, 5 and 6.
							cur = i+MAX_PLAY_SCENARIO+MAX_MIDDLE_BUTTON;
							AndroidSystem.LogD("TopMenu " +"Selected", "cur = "+cur);
							break;	
						}
					}
			}
			for(i = 0; i < MAX_CATALOG_BUTTON; i++){
				if(xPos_4 + (SELECT_BMP_X4 + spaceSizeX4) * i - touchRevisionX < x
						&& x < xPos_4 + (SELECT_BMP_X4 + spaceSizeX4) * i + SELECT_BMP_X4 + touchRevisionX)
					{
						AndroidSystem.LogD("TopMenu " +"Selected X", "(" + xPos_4 + "+(" + SELECT_BMP_X4 + "+" + spaceSizeX4 + ")*" + i + ")-" + touchRevisionX
								+ " = " + (xPos_4 + (SELECT_BMP_X4 + spaceSizeX4) * i - touchRevisionX + " < " + x + " && " + x + " < "
								+ (xPos_4 + (SELECT_BMP_X4 + spaceSizeX4) * i + SELECT_BMP_X4 + touchRevisionX) + " = (" + xPos_4
								+ "+(" + SELECT_BMP_X4 + "+" + spaceSizeX4 + ")*" + i + "+" + SELECT_BMP_X4 + ")+" + touchRevisionX));
						if(yPos_4 - touchRevisionY < y
								&& y < yPos_4 + SELECT_BMP_Y4 + touchRevisionY)
						{
							AndroidSystem.LogD("TopMenu " +"Selected Y", yPos_4 + "-" + touchRevisionY
									+ " = " + (yPos_4 - touchRevisionY + " < " + y + " && " + y + " < "
									+ (yPos_4 + SELECT_BMP_Y4 + touchRevisionY) + " = " + yPos_4
									+ "+" + SELECT_BMP_Y4 + "+" + touchRevisionY));
							// The catalog button maps to cur 8, which is mode 10.
							cur = i+IMG_NAME.length-2;
							AndroidSystem.LogD("TopMenu " +"Selected", "cur = "+cur);
							break;	
						}
					}
			}
		}
		else if(aType == 101)	// Touched
		{
			// 本編・外伝（チャプター情報）
			for(int i = 0; i < MAX_PLAY_SCENARIO; i++)
			{
				if(PLAY_AVAIVABLE_SCENARIO[i] == false)	// プレイ不可能コンテンツ
					continue;
				if(i!=1){
					if(i==0){
						xPos = (int)(xPos+(dSizeX * 75));	// 表示位置
						SELECT_CHARA_BMP_X = (int)(img[0].getWidth() * dSizeX);
						SELECT_CHARA_BMP_Y = (int)(img[0].getHeight() * dSizeY);
					} else if(i==2){
						xPos = (int)(IMG_X * dSizeX);	// 表示位置
						SELECT_CHARA_BMP_X = (int)(img[2].getWidth() * dSizeX);
						SELECT_CHARA_BMP_Y = (int)((img[0].getHeight()+10) * dSizeY);
					} else {
						SELECT_CHARA_BMP_X = (int)(img[2].getWidth() * dSizeX);
						SELECT_CHARA_BMP_Y = (int)((img[0].getHeight()+10) * dSizeY);
						xPos = (int)(IMG_X * dSizeX);
					}
					if(xPos + (SELECT_CHARA_BMP_X + spaceSizeX) * (i % 2) < x 
							&& x < xPos + SELECT_CHARA_BMP_X + (SELECT_CHARA_BMP_X + spaceSizeX) * (i % 2))
						{
							AndroidSystem.LogD("TopMenu " +"Selected X", "(" + xPos + "+" + spaceSizeY + "*" + i + ")-" + touchRevisionX
								+ " = " + (xPos + spaceSizeX * i - touchRevisionX + " < " + x + " && " + x + " < "
								+ "(" + xPos + "+" + "(" + spaceSizeY + "*" + i + ")+" + SELECT_BMP_X + ")+" + touchRevisionX
								+ " = " + (xPos + spaceSizeX * i + SELECT_BMP_X + touchRevisionX)));
							if(yPos + (SELECT_CHARA_BMP_Y + spaceSizeY) * (i / 2) < y
									&& y < yPos + SELECT_CHARA_BMP_Y + (SELECT_CHARA_BMP_Y + spaceSizeY) * (i / 2))
							{
								AndroidSystem.LogD("TopMenu " +"Selected Y", "(" + yPos + "+(" + SELECT_BMP_Y + "+" + spaceSizeY + ")*" + i + ")-" + touchRevisionY
									+ " = " + (yPos + (SELECT_BMP_Y + spaceSizeY) * i - touchRevisionY + " < " + y + " && " + y + " < "
										+ (yPos + (SELECT_BMP_Y + spaceSizeY) * i + SELECT_BMP_Y + touchRevisionY) + " = (" + yPos
										+ "+(" + SELECT_BMP_Y + "+" + spaceSizeY + ")*" + i + "+" + SELECT_BMP_Y + ")+" + touchRevisionY));
								cur = i;
								AndroidSystem.LogD("TopMenu " +"Selected", "cur = "+cur);
								return modeArray[cur];	// ここに一発で来れるはず
							}
						}
				}
			}
			// 外伝・ミニエピソード（マンション情報）
			for(int i = 0; i < 1; i++){
					if(xPos_3 + (SELECT_BMP_X3 + spaceSizeX3) * i - touchRevisionX < x
							&& x < xPos_3 + (SELECT_BMP_X3 + spaceSizeX3) * i + SELECT_BMP_X3 + touchRevisionX)
						{
							AndroidSystem.LogD("TopMenu " +"Selected X", "(" + xPos_3 + "+(" + SELECT_BMP_X3 + "+" + spaceSizeX3 + ")*" + i + ")-" + touchRevisionX
									+ " = " + (xPos_3 + (SELECT_BMP_X3 + spaceSizeX3) * i - touchRevisionX + " < " + x + " && " + x + " < "
									+ (xPos_3 + (SELECT_BMP_X3 + spaceSizeX3) * i + SELECT_BMP_X3 + touchRevisionX) + " = (" + xPos_3
									+ "+(" + SELECT_BMP_X3 + "+" + spaceSizeX3 + ")*" + i + "+" + SELECT_BMP_X3 + ")+" + touchRevisionX));
							if(yPos_3 - touchRevisionY < y
									&& y < yPos_3 + SELECT_BMP_Y3 + touchRevisionY)
							{
								AndroidSystem.LogD("TopMenu " +"Selected Y", yPos_3 + "-" + touchRevisionY
										+ " = " + (yPos_3 - touchRevisionY + " < " + y + " && " + y + " < "
										+ (yPos_3 + SELECT_BMP_Y3 + touchRevisionY) + " = " + yPos_3
										+ "+" + SELECT_BMP_Y3 + "+" + touchRevisionY));
								cur = i+MAX_PLAY_SCENARIO;
								AndroidSystem.LogD("TopMenu " +"Selected", "cur = "+cur);
								return modeArray[cur];	// ここに一発で来れるはず
							}
						}
				}
			// 外伝・ミニエピソード（マンション情報）
				for(int i = 0; i < MAX_SMALL_BUTTON; i++)
				{
					if(xPos_2 + (SELECT_BMP_X2 + spaceSizeX2) * i - touchRevisionX < x
							&& x < xPos_2 + (SELECT_BMP_X2 + spaceSizeX2) * i + SELECT_BMP_X2+ touchRevisionX)
						{
							AndroidSystem.LogD("TopMenu " +"Selected X", "(" + xPos_2 + "+(" + SELECT_BMP_X2 + "+" + spaceSizeX2 + ")*" + i + ")-" + touchRevisionX
									+ " = " + (xPos_2 + (SELECT_BMP_X2 + spaceSizeX2) * i - touchRevisionX + " < " + x + " && " + x + " < "
									+ (xPos_2 + (SELECT_BMP_X2 + spaceSizeX2) * i + SELECT_BMP_X2 + touchRevisionX) + " = (" + xPos_2
									+ "+(" + SELECT_BMP_X2 + "+" + spaceSizeX2 + ")*" + i + "+" + SELECT_BMP_X2 + ")+" + touchRevisionX));
							if(yPos_2 - touchRevisionY < y
									&& y < yPos_2 + SELECT_BMP_Y2 + touchRevisionY)
							{
								AndroidSystem.LogD("TopMenu " +"Selected Y", yPos_2 + "-" + touchRevisionY
								+ " = " + (yPos_2 - touchRevisionY + " < " + y + " && " + y + " < "
								+ (yPos_2 + SELECT_BMP_Y2 + touchRevisionY) + " = " + yPos_2
								+ "+" + SELECT_BMP_Y2 + "+" + touchRevisionY));
								cur = i+MAX_PLAY_SCENARIO+MAX_MIDDLE_BUTTON;
								AndroidSystem.LogD("TopMenu " +"Selected", "cur = "+cur);
								return modeArray[cur];	// ここに一発で来れるはず
							}
						}
				}
			for(int i = 0; i < MAX_CATALOG_BUTTON; i++){
				if(xPos_4 + (SELECT_BMP_X4+ spaceSizeX4) * i - touchRevisionX < x
						&& x < xPos_4 + (SELECT_BMP_X4 + spaceSizeX4) * i + SELECT_BMP_X4+ touchRevisionX)
					{
						AndroidSystem.LogD("TopMenu " +"Selected X", "(" + xPos_4 + "+(" + SELECT_BMP_X4 + "+" + spaceSizeX4 + ")*" + i + ")-" + touchRevisionX
								+ " = " + (xPos_4 + (SELECT_BMP_X4 + spaceSizeX4) * i - touchRevisionX + " < " + x + " && " + x + " < "
								+ (xPos_4 + (SELECT_BMP_X4 + spaceSizeX4) * i + SELECT_BMP_X4 + touchRevisionX) + " = (" + xPos_4
								+ "+(" + SELECT_BMP_X4 + "+" + spaceSizeX4 + ")*" + i + "+" + SELECT_BMP_X4 + ")+" + touchRevisionX));
						if(yPos_4 - touchRevisionY < y
								&& y < yPos_4 + SELECT_BMP_Y4 + touchRevisionY)
						{
							AndroidSystem.LogD("TopMenu " +"Selected Y", yPos_4 + "-" + touchRevisionY
									+ " = " + (yPos_4 - touchRevisionY + " < " + y + " && " + y + " < "
									+ (yPos_4 + SELECT_BMP_Y4 + touchRevisionY) + " = " + yPos_4
									+ "+" + SELECT_BMP_Y4 + "+" + touchRevisionY));
							cur = i+IMG_NAME.length-2;
							AndroidSystem.LogD("TopMenu " +"Selected", "cur = "+cur);
							return modeArray[cur];	// ここに一発で来れるはず
						}
					}
			}
			// A touch that hits no button clears the selection.
			cur = -1;
		}
		// Also the result of every select event.
		return -1;
	}
	
	// シナリオ選択。
	@Override
	public void execFunc() throws OwnException
	{
		// Needs cur to be a valid index, as set by a touch hit. With cur at -1 the array read
		// would throw. The scenario buttons share mode 1.
		if(modeArray[cur] == 1)	// 本編
		{
			// Switches to mode 100 before the check. Only ISUSER_OK moves on to mode 1.
			AppKoiGame.getViewMan().getMenuObj().setMenuMode(100);
			
			int ret = isUserRegistoryCheck();
			
			switch(ret)
			{
				case ISUSER_OK:
				{
					AppKoiGame.getViewMan().getMenuObj().setMenuMode(1);
				}
				break;
				
				case ISUSER_MEMBER_ERR:
				{
					// Any throw here skips destroy, so the menu bitmaps stay loaded.
					throw new OwnException("Please enter your personal information in order to proceed from here.");
				}
				
				case ISUSER_VERSION_ERR:
				{
					throw new OwnException("Please update your app to the latest version.");
				}
				
				case ISUSER_DIRECTORY_ERR:
				{
					throw new OwnException("An error has occurred", 100);
				}

				case ISUSER_SCNARIO_ERR:
				{
					throw new OwnException("An error has occurred", 100);
				}
				
				default:
				{
					throw new OwnException("An error has occurred", 10);
				}
			}
		}
		
		// Reached for every mode other than 1, and for mode 1 after a successful check.
		destroy();
	}
	
	public void destroy()
	{
		// Makes the next drawMenu run init and load everything again.
		bInit = false;
		img_first_guide = null;

		AppKoiGame.getViewMan().canvasMenu.img_bg = null;
		
		for(int i = 0; i < IMG_NAME.length; i++)
			img[i] = null;
		
		for(int i = 0; i < IMG_ON_NAME.length; i++)
			img_on[i] = null;
		
		// Asks the VM to collect the bitmaps just released.
		System.gc();
		
	}
	
	// ユーザーが登録をしているか状態をチェックし、返却する
	private int isUserRegistoryCheck()
	{
		// Set to ISUSER_MEMBER_ERR before loading. Only a run that gets through every step reaches
		// ISUSER_OK.
		int result = ISUSER_OK;
		try {
			{
				result = ISUSER_MEMBER_ERR;	// 登録なし
				
				try {
					// Any exception while loading or writing the names returns
					// ISUSER_DIRECTORY_ERR. That includes a null name, because trim would then
					// throw.
					AppKoiGame.getGameDataMan().loadScratchpadUserInfo();

					String last_name = AppKoiGame.getGameDataMan().getUserLName();
					// Blank or whitespace-only names are replaced by "Heroine" before being
					// written back.
					last_name = last_name.trim();
					if(last_name.equals(""))
						last_name = "Heroine";
					
					String first_name = AppKoiGame.getGameDataMan().getUserFName();
					first_name = first_name.trim();
					if(first_name.equals(""))
						first_name = "Heroine";
					
					// 定数同士の比較（常に不成立）
					if("1".equals("0"))
					{
						return result;
					}
					
					// 今まで入力データからユーザー名読み込んで、設定の終り。
					AppKoiGame.getGameDataMan().setUserLName(last_name);
					AppKoiGame.getGameDataMan().setUserFName(first_name);
				} catch (Exception e) {
					
					return ISUSER_DIRECTORY_ERR;	// 格納ディレクトリなし
				}
				
				// Sets the genre to cur and picks the scenario list. Indexes 1 and 2 share the
				// same list setter. An exception here becomes ISUSER_SCNARIO_ERR through the outer
				// catch.
				if(cur == 0)	// 本編
				{
					AppKoiGame.getViewMan().getMenuObj().setGenreId(0);
					AppKoiGame.getViewMan().getMenuObj().setScenarioListHonpen();
				}
				else if(cur == 1)	// 外伝
				{
					AppKoiGame.getViewMan().getMenuObj().setGenreId(1);
					AppKoiGame.getViewMan().getMenuObj().setScenarioListEpiZokuhen();
				}else if(cur == 2){// 続編 ミニエピソード
					AppKoiGame.getViewMan().getMenuObj().setGenreId(2);
					AppKoiGame.getViewMan().getMenuObj().setScenarioListEpiZokuhen();
				}else if(cur == 3){// 番外編
					AppKoiGame.getViewMan().getMenuObj().setGenreId(3);
					AppKoiGame.getViewMan().getMenuObj().setScenarioListBangaihen();
				}

				result = ISUSER_OK;	// 通常起動
			}
		} catch (Exception e) {
			result = ISUSER_SCNARIO_ERR;	// 異常
		}
		return result;
	}
	// アイコン
	public void loadMenuIcon()
	{
		// 背景
		AppKoiGame.getViewMan().canvasMenu.img_bg = AndroidSystem.getBitmap(R.drawable.bg_top);
		AndroidSystem.LogV("TopMenu " +"IMG_BG", "bg_top = OK");
		
		img_first_guide = AndroidSystem.getBitmap(R.drawable.top_guide);
		AndroidSystem.LogV("TopMenu " +"IMG_FIRST_GUIDE", "top_guide = OK");
		
		// ボタン
		for(int i = 0; i < IMG_NAME.length; i++)
		{
			// Each button bitmap is looked up by name, so a name missing from the drawables fails
			// here.
			img[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_NAME[i]));
			
			AndroidSystem.LogV("TopMenu " +"IMG", i + " = " + IMG_NAME[i]);
		}

		for(int i = 0; i < IMG_ON_NAME.length; i++)
		{
			// The pressed image is built from a mutable ARGB_8888 copy. Pixels with alpha at least
			// 0x80 get a dark colour (8,8,8) whose alpha is a fifth of the original alpha. The copy
			// is then drawn over the original onto a fresh bitmap, so img itself is never changed.
			Bitmap copy_bmp_on = img[i].copy(Bitmap.Config.ARGB_8888, true);
			int width = img[i].getWidth();
			int height = img[i].getHeight();
			int pixels[] = new int[width * height];
			copy_bmp_on.getPixels(pixels, 0, width, 0, 0, width, height);
			for(int y = 0; y < height; y++){
				for (int x=0;x<width;x++){
					int pixel = pixels[width*y+x];
					if(Color.alpha(pixel)>= 0x80){
						// Alpha is scaled by 51/255. Opaque 255 becomes 51, and 128 becomes 25,
						// since 6528/255 rounds down in integer division. Pixels below 0x80 keep
						// their colour in the copy.
						pixels[width*y+x] = Color.argb(Color.alpha(pixel) * 51 / 255, 8, 8, 8);
					}
				}
			}
			copy_bmp_on.setPixels(pixels, 0, width, 0, 0, width, height);
			Bitmap create_bmp_on = Bitmap.createBitmap(img[i].getWidth(),img[i].getHeight(),Bitmap.Config.ARGB_8888);
			//Canvas生成
			Canvas cv = new Canvas(create_bmp_on);
			cv.drawBitmap(img[i],0,0,null);
			cv.drawBitmap(copy_bmp_on,0,0,null);
			img_on[i] = create_bmp_on;
			AndroidSystem.LogV("TopMenu " +"IMG_ON", i + " = " + IMG_ON_NAME[i]);
			// Everything from here to the end of the loop body runs once for each of the ten
			// images, so the banner refresh and download repeat each pass.
			BannerMan.nowSettingBannerType = 1;
			
			// Gives modeArray a valid index on first load. modeArray[0] is 1, so
			// updateBannerData(1) runs. init resets cur to -1 afterwards.
			if(cur == -1)	// 初回（仮定）
				cur = 0;
			if(modeArray[cur] != 10 && modeArray[cur] != 9)	// モード10・9以外の場合
				BannerMan.updateBannerData(1);
			// Overwrites both catalog images with the downloaded banner. init then measures
			// SELECT_BMP_X4/Y4 from it.
			img[8] = BannerMan.downloadImgFromServer(BannerMan.bannerData[1].getImgName());
			img_on[8] = BannerMan.downloadImgFromServer(BannerMan.bannerData[1].getImgName());

			// 表示中のバナー種別を再設定。
			if(BannerMan.isShowBanner == true)
			{
				BannerMan.nowSettingBannerType = BannerMan.nowShowingBannerType;
				if(BannerMan.nowShowingBannerType == 2)
					BannerMan.updateEndingBannerData();
			}
			
		}
	}
	
}
