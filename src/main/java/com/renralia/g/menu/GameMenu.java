/*
 * Draws an in-game menu of four bitmap buttons over a menu background and a close button, and
 * handles touches on it. drawMenu first runs init, which loads the bitmaps once per opening. It
 * then lays out the buttons and records each one's scaled position and size in img_x, img_y,
 * img_bmp_x and img_bmp_y. controlMenu hit-tests touches against those recorded boxes, so drawMenu
 * must have run first: a press (type 100) marks the button under the finger in cur for
 * highlighting, and a release (type 101) returns a mode code. execFunc then acts on cur and calls
 * destroy, which clears bInit so the next drawMenu reloads everything.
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

public class GameMenu extends TopMenuBase {

	// mode returned for each button (the log button is handled in execFunc)
	private final int[] modeArray = {
			3,
			0,
			4,
			5,
	};

	public final String[] IMG_NAME = {
			"button_menu_save",
			"button_menu_log",
			"button_menu_setting",
			"button_menu_end",
	};
	public final Bitmap[] img = new Bitmap[IMG_NAME.length];

	/**
	 * Refers to the same array as IMG_NAME; the pressed images are not loaded by these names but
	 * built from img in loadMenuIcon, so these names only bound loops and label log lines.
	 */
	public final String[] IMG_ON_NAME = IMG_NAME;
	public final Bitmap[] img_on = new Bitmap[IMG_ON_NAME.length];
	
	private int spaceSizeX = 0;
	
	public static final int IMG_X = 250;
	public static final int IMG_Y = 123;

	public static final int IMG_X2 = 88;
	
	public static final int ORIGIN_X = 31;
	public static final int ORIGIN_Y = 28;
	
	public static final int SPACE_X = 35;
	public static final int SPACE_Y = 23;
	
	/**
	 * Top-left corner of each button in scaled pixels, as last drawn; controlMenu tests touches
	 * against these, so they stay zero until drawMenu has run once.
	 */
	public int [] img_x = new int [IMG_NAME.length];
	public int [] img_y = new int [IMG_NAME.length];
	
	/**
	 * Scaled width and height of each button as last drawn; with img_x and img_y they form the hit
	 * boxes.
	 */
	public int [] img_bmp_x = new int [IMG_NAME.length];
	public int [] img_bmp_y = new int [IMG_NAME.length];

	
	/**
	 * Runs its body only while bInit is false, so the bitmaps load once per opening, and destroy
	 * resets bInit. touch_x and touch_y take the display's base offset, which controlMenu
	 * subtracts from raw touch points. The touch margins are 10 units scaled per axis, e.g. 15
	 * pixels when dSizeX is 1.5.
	 */
	public void init(Graphics graphics){
		if(!bInit){
			loadMenuIcon();
			
			cur = -1;
			AppKoiGame.getViewMan().canvasGame.close_on_flg = false;
			
			bInit = true;
			// drawMenu overwrites this with SPACE_Y scaled before it lays out any button.
			spaceSizeY = (int)(10.0f * graphics.dSizeY);
				
			SELECT_BMP_X = 0;
			SELECT_BMP_Y = 0;
			
			touch_x = graphics.dispbscx;
			touch_y = graphics.dispbscy;
			
			touchRevisionX = (int)(10.0f * graphics.dSizeX);
			touchRevisionY = (int)(10.0f * graphics.dSizeY);

			xPos = 0;
			yPos = 0;
		}
	}
	
	@Override
	public void drawMenu(Graphics graphics) {
		
		this.init(graphics);

		/* 背景 */
		graphics.drawImage(AppKoiGame.getViewMan().canvasMenu.img_bg,(int)(ORIGIN_X * graphics.dSizeX) , (int)(ORIGIN_Y * graphics.dSizeY));
		
		graphics.drawImage(AppKoiGame.getViewMan().canvasMenu.img_title_bg,(int)(ORIGIN_X * graphics.dSizeX) , (int)(ORIGIN_Y * graphics.dSizeY));

		/* closeボタン */
		AppKoiGame.getViewMan().canvasGame.drawCloseBottan(graphics);
		
		// Buttons 0 and 3 start at column IMG_X, and the first row starts at IMG_Y; e.g. 123
		// scaled by a dSizeY of 2.0 gives y 246.
		xPos = (int)(IMG_X * graphics.dSizeX);
		yPos = (int)(IMG_Y * graphics.dSizeY);
		
		spaceSizeX = (int)(SPACE_X * graphics.dSizeX);
		spaceSizeY = (int)(SPACE_Y * graphics.dSizeY);
		
		int nextXPos = xPos;
		int nextYPos = yPos;
		
		for( int i = 0 ; i < img.length ; i++ )
		{
			int pos_x = nextXPos;
			
			// Taken before drawing; for buttons 0 and 3 this is the only width recorded, always
			// from the normal image.
			img_bmp_x[i] = (int)(img[i].getWidth() * graphics.dSizeX);
			// Buttons 1 and 2 sit side by side in one row starting at IMG_X2; button 2 is moved
			// right by button 1's width plus spaceSizeX, and only button 2 moves the row down.
			if(i == 1)
			{
				pos_x = (int)(IMG_X2 * graphics.dSizeX);
				img_x[i] = pos_x;
				img_y[i] = nextYPos;
					if(CanvasViewMan.keyTouch == 100 && cur == i)
					{
						//タッチしていたらon画像を表示
						graphics.drawImage(img_on[i],pos_x ,nextYPos);
						// img_on is created with the same size as img, so the size recorded here
						// matches the normal image and the hit box does not move while
						// highlighted.
						img_bmp_x[i] = (int)(img_on[i].getWidth() * graphics.dSizeX);
						img_bmp_y[i] = (int)(img_on[i].getHeight() * graphics.dSizeY);
					}
					else
					{
						//タッチしていなければ通常表示
						graphics.drawImage(img[i],pos_x ,nextYPos);
						img_bmp_x[i] = (int)(img[i].getWidth() * graphics.dSizeX);
						img_bmp_y[i] = (int)(img[i].getHeight() * graphics.dSizeY);
					}
			}
			else if(i == 2)
			{
				pos_x = (int)(IMG_X2 * graphics.dSizeX);
				// With a dSizeX of 1.0 and button 1 at 200 wide, button 2 starts at 88 + 200 + 35
				// = 323; img_bmp_x[1] was set in the previous loop pass.
				pos_x = pos_x + img_bmp_x[1] + spaceSizeX;
				img_x[i] = pos_x;
				img_y[i] = nextYPos;
					if(CanvasViewMan.keyTouch == 100 && cur == i)
					{
						//タッチしていたらon画像を表示
						graphics.drawImage(img_on[i],pos_x ,nextYPos);
						img_bmp_x[i] = (int)(img_on[i].getWidth() * graphics.dSizeX);
						img_bmp_y[i] = (int)(img_on[i].getHeight() * graphics.dSizeY);
					}
					else
					{
						//タッチしていなければ通常表示
						graphics.drawImage(img[i], pos_x, nextYPos);
						img_bmp_x[i] = (int)(img[i].getWidth() * graphics.dSizeX);
						img_bmp_y[i] = (int)(img[i].getHeight() * graphics.dSizeY);
					}
				// The row advance uses button 2's normal image height, so button 3 lands one row
				// below the pair whichever button is highlighted.
				SELECT_BMP_Y = (int)(img[i].getHeight() * graphics.dSizeY);
				nextYPos += SELECT_BMP_Y + spaceSizeY;
			}
			else
			{
				img_x[i] = pos_x;
					if(CanvasViewMan.keyTouch == 100 && cur == i)
					{
						graphics.drawImage(img_on[i],pos_x ,nextYPos);
						img_bmp_y[i] = (int)(img_on[i].getHeight() * graphics.dSizeY);
					}
					else
					{
						graphics.drawImage(img[i], pos_x, nextYPos);
						img_bmp_y[i] = (int)(img[i].getHeight() * graphics.dSizeY);
					}
				img_y[i] = nextYPos;
				// Button 0 advances nextYPos here, which puts the pair of buttons 1 and 2 below
				// it.
				nextYPos += img_bmp_y[i] + spaceSizeY;
			}
		}
	}

	@Override
	public int controlMenu(int type, int num) {
		// Moves the touch point into the coordinate space of the recorded button boxes by removing
		// the display base offset.
		int y = CanvasViewMan.key_Posy - touch_y;
		int x = CanvasViewMan.key_Posx - touch_x;
		
		AndroidSystem.LogD("GameMenu controlMenu", "y = " + y);
		AndroidSystem.LogD("GameMenu controlMenu", "x = " + x);

		// A press changes only highlight state and always returns -1: close_on_flg is set when the
		// touch lands in the close box, which is widened by the margin on each side, and cur
		// becomes the touched button or -1.
		if (type == 100)
		{
			if (AppKoiGame.getViewMan().canvasGame.close_x - touchRevisionX < x && x < AppKoiGame.getViewMan().canvasGame.close_x + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_X + touchRevisionX)
			{
				AndroidSystem.LogD("GameMenu CLOSE X", "(" +AppKoiGame.getViewMan().canvasGame.close_x+"-"+touchRevisionX+ ") = " + (AppKoiGame.getViewMan().canvasGame.close_x - touchRevisionX) + " < " + x + " && " + x + " < " + (AppKoiGame.getViewMan().canvasGame.close_x + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_X + touchRevisionX) + " = (" +AppKoiGame.getViewMan().canvasGame.close_x+"+"+AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_X+"+"+touchRevisionX+ ")" );
				if (AppKoiGame.getViewMan().canvasGame.close_y - touchRevisionY < y && y < AppKoiGame.getViewMan().canvasGame.close_y + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_Y + touchRevisionY)
				{
					AndroidSystem.LogD("GameMenu CLOSE Y", "(" +AppKoiGame.getViewMan().canvasGame.close_y+"-"+touchRevisionY+ ") = " + (AppKoiGame.getViewMan().canvasGame.close_y - touchRevisionY) + " < " + y + " && " + y + " < " + (AppKoiGame.getViewMan().canvasGame.close_y + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_Y + touchRevisionY) + " = (" +AppKoiGame.getViewMan().canvasGame.close_y+"+"+AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_Y+"+"+touchRevisionY+ ")" );
					AppKoiGame.getViewMan().canvasGame.close_on_flg = true;
				}
			}
			
			for (int i = 0; i < img.length; i++)
			{
				// The bounds are strict, so with img_x 250, width 200 and margin 10, a touch x
				// from 241 to 459 counts as a hit.
				if (img_x[i] - touchRevisionX < x && x < img_x[i] + img_bmp_x[i] + touchRevisionX)
				{
					AndroidSystem.LogD("GameMenu SELECT X", "(" +img_x[i]+"-"+touchRevisionX+ ") = " + (img_x[i] - touchRevisionX) + " < " + x + " && " + x + " < " + (img_x[i] + img_bmp_x[i] + touchRevisionX) + " = (" +img_x[i]+"+"+img_bmp_x[i]+"+"+touchRevisionX+ ")" );
					if (img_y[i] - touchRevisionY < y && y < img_y[i] + img_bmp_y[i] + touchRevisionY)
					{
						AndroidSystem.LogD("GameMenu SELECT X", "(" +img_y[i]+"-"+touchRevisionY+ ") = " + (img_y[i] - touchRevisionY) + " < " + y + " && " + y + " < " + (img_y[i] + img_bmp_y[i] + touchRevisionY) + " = (" +img_y[i]+"+"+img_bmp_y[i]+"+"+touchRevisionY+ ")" );
						cur = i;
						AndroidSystem.LogD("GameMenu Selected", "cur = "+cur);
						break;
					}
					else
					{
						// Each miss resets cur and a hit breaks out, so after the loop cur holds
						// the first button hit, or -1 if none was hit.
						cur = -1;
						AndroidSystem.LogD("NO", "cur = "+cur);
					}
				}
				else
				{
					cur = -1;
					AndroidSystem.LogD("NO", "cur = "+cur);
				}
			}
		}
		else if (type == 101)
		{
			// A release inside the close box plays the sound and returns 1. The autoskip status
			// bit is set when auto_skip_flag is on, and set again along with auto_play_sleep_flg
			// when auto_play_speed is 0, 1 or 2.
			if (AppKoiGame.getViewMan().canvasGame.close_x - touchRevisionX < x && x < AppKoiGame.getViewMan().canvasGame.close_x + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_X + touchRevisionX)
			{
				AndroidSystem.LogD("GameMenu CLOSE X", "(" +AppKoiGame.getViewMan().canvasGame.close_x+"-"+touchRevisionX+ ") = " + (AppKoiGame.getViewMan().canvasGame.close_x - touchRevisionX) + " < " + x + " && " + x + " < " + (AppKoiGame.getViewMan().canvasGame.close_x + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_X + touchRevisionX) + " = (" +AppKoiGame.getViewMan().canvasGame.close_x+"+"+AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_X+"+"+touchRevisionX+ ")" );
				if (AppKoiGame.getViewMan().canvasGame.close_y - touchRevisionY < y && y < AppKoiGame.getViewMan().canvasGame.close_y + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_Y + touchRevisionY)
				{
					AndroidSystem.LogD("GameMenu CLOSE Y", "(" +AppKoiGame.getViewMan().canvasGame.close_y+"-"+touchRevisionY+ ") = " + (AppKoiGame.getViewMan().canvasGame.close_y - touchRevisionY) + " < " + y + " && " + y + " < " + (AppKoiGame.getViewMan().canvasGame.close_y + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_Y + touchRevisionY) + " = (" +AppKoiGame.getViewMan().canvasGame.close_y+"+"+AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_Y+"+"+touchRevisionY+ ")" );
					if(AppKoiGame.getViewMan().canvasGame.auto_skip_flag)
					AppKoiGame.getViewMan().canvasGame.setGameStatus(AppKoiGame.getViewMan().canvasGame.GAME_AUTOSKIP_BIT);
					AppKoiGame.getMediaMan().startSoundEffect(R.raw.se_02);
					if( GameDataMan.auto_play_speed == 0
							||	GameDataMan.auto_play_speed == 1
							|| 	GameDataMan.auto_play_speed == 2)
						{
						AppKoiGame.getViewMan().canvasGame.auto_play_sleep_flg = true;
						AppKoiGame.getViewMan().canvasGame.setGameStatus(AppKoiGame.getViewMan().canvasGame.GAME_AUTOSKIP_BIT);	
						}
					
					return 1;
				}
			}
			
			for (int i = 0; i < img.length; i++)
			{
				if (img_x[i] - touchRevisionX < x && x < img_x[i] + img_bmp_x[i] + touchRevisionX)
				{
					AndroidSystem.LogD("GameMenu SELECT X", "(" +img_x[i]+"-"+touchRevisionX+ ") = " + (img_x[i] - touchRevisionX) + " < " + x + " && " + x + " < " + (img_x[i] + img_bmp_x[i] + touchRevisionX) + " = (" +img_x[i]+"+"+img_bmp_x[i]+"+"+touchRevisionX+ ")" );
					if (img_y[i] - touchRevisionY < y && y < img_y[i] + img_bmp_y[i] + touchRevisionY)
					{
						AndroidSystem.LogD("GameMenu SELECT X", "(" +img_y[i]+"-"+touchRevisionY+ ") = " + (img_y[i] - touchRevisionY) + " < " + y + " && " + y + " < " + (img_y[i] + img_bmp_y[i] + touchRevisionY) + " = (" +img_y[i]+"+"+img_bmp_y[i]+"+"+touchRevisionY+ ")" );
						cur = i;
						AndroidSystem.LogD("GameMenu Selected", "cur = "+cur);
						AppKoiGame.getMediaMan().startSoundEffect(R.raw.se_01);
						// Leaves cur set, because execFunc reads it afterwards; e.g. releasing on
						// the last button returns 5.
						return modeArray[cur];
					}
				}
			}
			// A release on no button clears both the button highlight and the close highlight,
			// then falls through to -1.
			cur = -1;
			AppKoiGame.getViewMan().canvasGame.close_on_flg = false;
		}
		
		return -1;
	}

	@Override
	public void execFunc() {
		
		// Only the second button, whose modeArray entry is 0, gets work here: gameTask is reset
		// and event 101 with 22 is sent to the game canvas.
		if( cur == 1){
			AppKoiGame.getViewMan().canvasGame.gameTask = 0;
			AppKoiGame.getViewMan().canvasGame.processEvent(101, 22);
		}
		
		
		// Clearing cur before destroy means the next drawMenu starts with no button highlighted.
		cur = -1;
		
		destroy();
	}
	
	public void destroy() {
		bInit = false;
		
		for (int i = 0; i < IMG_NAME.length; i++) {
			img[i] = null;
		}
		
		for (int i = 0; i < IMG_ON_NAME.length; i++) {
			img_on[i] = null;
		}
		
		// Also drops the game canvas's close-button bitmaps, which drawMenu draws through
		// drawCloseBottan.
		for (int i = 0; i < AppKoiGame.getViewMan().canvasGame.img_close.length; i++) {
			AppKoiGame.getViewMan().canvasGame.img_close[i] = null;
		}
		
	    System.gc();
	}
	
	public void loadMenuIcon(){
		// The background and title bar are stored on the menu canvas rather than on this object,
		// and destroy does not clear them.
		AppKoiGame.getViewMan().canvasMenu.img_bg = AndroidSystem.getBitmap(R.drawable.bg_menu);
		AndroidSystem.LogV("GameMenu IMG_BG", "bg_menu = OK");

		AppKoiGame.getViewMan().canvasMenu.img_title_bg = AndroidSystem.getBitmap(R.drawable.bar_menu);
		AndroidSystem.LogV("GameMenu IMG_TITLE", "bar_menu = OK");
		
		// img_name→img[id]へ
		for (int i = 0; i < IMG_NAME.length; i++){
			img[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_NAME[i]));
			AndroidSystem.LogV("GameMenu IMG", i + " = " + IMG_NAME[i]);
		}
		
		// img[id]→img_on[id]へ 部分的に黒くする
		for (int i = 0; i < IMG_ON_NAME.length; i++) {
			// setPixels needs a mutable bitmap, so the overlay is a mutable ARGB_8888 copy and the
			// source image is only read.
			Bitmap copy_bmp_on =  img[i].copy(Bitmap.Config.ARGB_8888, true);
			int width = img[i].getWidth();
			int height = img[i].getHeight();
			// Holds the whole image row by row, so the pixel at (cnt_x, cnt_y) sits at index cnt_y
			// * width + cnt_x.
			int[] bufg = new int[width * height];

			copy_bmp_on.getPixels( bufg,  0, width , 0, 0, width, height );

			int cnt_x = 0;
			int cnt_y = 0;
			for (cnt_y = 0 ; cnt_y < height ; cnt_y++){
				for (cnt_x = 0 ; cnt_x < width ; cnt_x++){
					int color = bufg[ cnt_y * width + cnt_x ];
					int alpha = Color.alpha(color);
					if (alpha >=128){
						// An alpha of 128 to 255 yields an overlay alpha of a fifth of it, 25 up
						// to 51; pixels under 128 keep their own color.
						bufg[cnt_y * width + cnt_x ] = Color.argb(alpha * 51 / 255, 8, 8, 8 );
					}
				}
			}
			
			copy_bmp_on.setPixels( bufg, 0, width , 0, 0, width , height );					
			bufg = null;
			
			// Draws the original and then the dark overlay onto a new bitmap of the same size, so
			// the pressed image looks darker but has exactly the dimensions of img[i].
			Bitmap create_bmp_on = Bitmap.createBitmap(img[i].getWidth(), img[i].getHeight(), Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(create_bmp_on);
			
			cv.drawBitmap(img[i],0, 0, null);
			cv.drawBitmap(copy_bmp_on,0, 0, null);
			
			img_on[i] = create_bmp_on;
			AndroidSystem.LogV("GameMenu IMG_ON", i + " = " + IMG_ON_NAME[i]);
		}
	}
}
