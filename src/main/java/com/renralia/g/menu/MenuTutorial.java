/*
 * Shows a tutorial screen with two states: a list of three buttons and, after one is released, a
 * full-screen explanation image with a page counter and left/right arrows for paging. Bitmaps are
 * loaded lazily by init on the first drawMenu call and released by destroy, which clears bInit so
 * the next draw loads them again. drawMenu computes the scaled positions of the buttons and arrows
 * each frame and stores them in fields. controlMenu hit-tests touches against those stored values,
 * so it follows the layout from the most recent draw. A touch-down only marks what is pressed for
 * highlighting; the action happens on touch-up, and a touch-up that triggers nothing clears the
 * marks.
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

public class MenuTutorial extends TopMenuBase {
	/**
	 * The two screen states: releasing a row moves mode to MODE_SELECT_DETAIL, and releasing Back
	 * in detail mode steps it back to MODE_CHOICE_ITEM.
	 */
	private final int MODE_CHOICE_ITEM = 0;
	private final int MODE_SELECT_DETAIL = 1;
	private int mode = MODE_CHOICE_ITEM;
	/**
	 * Drawable names looked up at load time for the normal row buttons, drawn top to bottom in
	 * this order.
	 */
	private final String[] ITEM_IMG_NAME = {
			"button_howto_01",
			"button_howto_02",
			"button_howto_03",
	};
	private final Bitmap[] item_img = new Bitmap[ITEM_IMG_NAME.length];
	/**
	 * Used only for loop bounds and logging, because the pressed images are built by darkening
	 * item_img; this array must not be longer than ITEM_IMG_NAME.
	 */
	private final String[] ITEM_IMG_ON_NAME = {
			"button_howto_01",
			"button_howto_02",
			"button_howto_03",
	};
	private final Bitmap[] item_img_on = new Bitmap[ITEM_IMG_ON_NAME.length];
	/**
	 * Rows drawn and hit-tested; the chosen row index becomes the page index, so this must not
	 * exceed MAX_DSPT.
	 */
	private final int MAX_ITEMS = 3;
	/**
	 * Base-layout coordinates of the first row, multiplied by gra.dSizeX and gra.dSizeY at draw
	 * time.
	 */
	private final int TITLE_X = 150;
	private final int TITLE_Y = 90;
	private static final String TITLE = "How to Play";

	private final int SPACE_Y = 31;

	/**
	 * Number of explanation pages; loadDescriptImage fills descript_img with this many drawables.
	 */
	private static final int MAX_DSPT = 3;
	private final int DSPT_X = 0;
	private final int DSPT_Y = 0;
	private Bitmap[] descript_img = new Bitmap[MAX_DSPT];
	
	/**
	 * Index into descript_img of the page shown; paging keeps it within 0..max_page-1.
	 */
	private int now_page = 0;
	/**
	 * Reassigned to descript_img.length on every drawPager call.
	 */
	private int max_page = MAX_DSPT;
	/**
	 * Base-layout distance of the page counter text above the bottom edge gra.drawy.
	 */
	private final int PAGER_Y = 12;
	
	/**
	 * Base-layout arrow positions; both arrows share one Y, which controlMenu relies on by testing
	 * only allow_left_y for both.
	 */
	private final int ALLOW_LEFT_X = 280;
	private final int ALLOW_LEFT_Y = 418;
	private final int ALLOW_RIGHT_X = 444;
	private final int ALLOW_RIGHT_Y = 418;
	
	/**
	 * Index 0 is loaded by name; index 1 is the pressed image derived from index 0, so its empty
	 * name is only logged.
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
	/**
	 * Frame counter for the arrow nudge; drawPager increments it each frame and execFunc resets
	 * it.
	 */
	private int allow_anime = 0;
	/**
	 * Scaled arrow positions written by drawPager and read by the hit tests in controlMenu; they
	 * stay 0 until the first detail page is drawn.
	 */
	private int allow_left_x = 0;
	private int allow_left_y = 0;
	private int allow_right_x = 0;
	private int allow_right_y = 0;
	/**
	 * Scaled arrow bitmap sizes, set once in init.
	 */
	private int ALLOW_LEFT_BMP_X = 0;
	private int ALLOW_RIGHT_BMP_X = 0;
	private int ALLOW_LEFTRIGHT_BMP_Y = 0;
	/**
	 * Set when a touch-down lands on an arrow, so drawPager shows the darker variant while the
	 * finger is down.
	 */
	private boolean allow_left_on_flg = false;
	private boolean allow_right_on_flg = false;

	/**
	 * Tutorial 初期化メソッド<br>
	 */
	public void init(Graphics gra) {
		// Runs once per load even though drawMenu calls it every frame; destroy resets bInit so
		// the next call loads again.
		if (bInit == false) {
			// Loading must come first, because the sizes below read item_img[0] and the arrow
			// bitmaps.
			loadItemBar();
			loadDescriptImage();
			loadAllowIcon();
			// -1 means no row is pressed.
			cur = -1;
			AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
			allow_left_on_flg = false;
			allow_right_on_flg = false;
			now_page = 0;
			bInit = true;
			// drawMenu overwrites this with the SPACE_Y scaling before laying out the rows.
			spaceSizeY = (int)(2.0f * gra.dSizeY);
			// Sizes are scaled like positions: a 300-pixel-wide button with dSizeX 1.5 gives
			// SELECT_BMP_X 450.
			SELECT_BMP_X = (int)(item_img[0].getWidth() * gra.dSizeX);
			SELECT_BMP_Y = (int)(item_img[0].getHeight() * gra.dSizeY);
			ALLOW_LEFT_BMP_X = (int)(allow_left_img[0].getWidth() * gra.dSizeX);
			ALLOW_RIGHT_BMP_X = (int)(allow_right_img[0].getWidth() * gra.dSizeX);
			ALLOW_LEFTRIGHT_BMP_Y = (int)(allow_left_img[0].getHeight() * gra.dSizeY);
			touch_x = gra.dispbscx;
			touch_y = gra.dispbscy;
			// Hit boxes grow by 10 base units on each side; with dSizeX 2.0 that is 20 pixels.
			touchRevisionX = (int)(gra.dSizeX * 10.0f);
			touchRevisionY = (int)(gra.dSizeY * 10.0f);
			xPos = 0;
			yPos = 0;
		}
	}
	/**
	 * Tutorial 描画メソッド<br>
	 */
	@Override
	public void drawMenu(Graphics gra) {
		// Lazy load; cheap after the first call because of bInit.
		init(gra);
		gra.drawImage(AppKoiGame.getViewMan().canvasMenu.img_bg, 0, 0);
		if (mode == MODE_CHOICE_ITEM) {
			// The xPos and yPos left here are what controlMenu uses to locate the rows.
			xPos = (int)(TITLE_X * gra.dSizeX);
			yPos = (int)(TITLE_Y * gra.dSizeY);
			spaceSizeY = (int)(SPACE_Y * gra.dSizeY);
			int dPos_y = yPos;
			// Rows start at yPos and step by button height plus gap: with yPos 90, SELECT_BMP_Y 60
			// and spaceSizeY 31 the tops are 90, 181 and 272.
			for (int i = 0; i < MAX_ITEMS; i++) {
				// 100: TouchDown
				if (CanvasViewMan.keyTouch == 100 &&
						cur == i)
					gra.drawImage(item_img_on[i], xPos, dPos_y);
				else gra.drawImage(item_img[i], xPos, dPos_y);
				dPos_y += SELECT_BMP_Y + spaceSizeY;
			}
		} else if (mode == MODE_SELECT_DETAIL) {
			// The page image is drawn at the scaled origin, and the pager is drawn on top of it.
			xPos = (int)(DSPT_X * gra.dSizeX);
			yPos = (int)(DSPT_Y * gra.dSizeY);
			gra.drawImage(descript_img[now_page], xPos, yPos);
			drawPager(gra);
		}
		// タイトルバー・Backボタンの描画を行う
		AppKoiGame.getViewMan().canvasMenu.drawTitleBar(gra, TITLE);
		AppKoiGame.getViewMan().canvasMenu.drawBackBottan(gra);
	}
	/**
	 * Tutorial 制御メソッド<br>
	 * @param type		入力イベントの種類	
	 * @return int		次のモード
	 */
	@Override
	public int controlMenu(int type, int trg_stat) {
		// Debug logs of the touch position relative to the display origin saved in init.
		AndroidSystem.LogD("Tutorial controlMenu", "y = "+(CanvasViewMan.key_Posy - touch_y));
		AndroidSystem.LogD("Tutorial controlMenu", "x = "+(CanvasViewMan.key_Posx - touch_x));
		// TouchDown
        if (type == 100) {
    		// Shifted by the display origin saved in init before comparing with the layout
    		// coordinates.
    		int key_x = CanvasViewMan.key_Posx - touch_x;
    		int key_y = CanvasViewMan.key_Posy - touch_y;
          	// back button
    		if (AppKoiGame.getViewMan().canvasMenu.back_x - touchRevisionX < key_x && 
    				key_x < AppKoiGame.getViewMan().canvasMenu.back_x +
    				AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + touchRevisionX) {
    			// Inside the widened X range of the Back button; the highlight is set only if the
    			// Y range below matches too, and all bounds are exclusive.
    			AndroidSystem.LogD("Tutorial BACK X", "("+AppKoiGame.getViewMan().canvasMenu.back_x+"-"+touchRevisionX+") = "+(AppKoiGame.getViewMan().canvasMenu.back_x - touchRevisionX)+" < "+key_x+" && "+key_x+" < "+(AppKoiGame.getViewMan().canvasMenu.back_x + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + touchRevisionX)+" = ("+AppKoiGame.getViewMan().canvasMenu.back_x+"+"+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X+"+"+touchRevisionX+")");
    			if (AppKoiGame.getViewMan().canvasMenu.back_y - touchRevisionY < key_y && 
    					key_y < AppKoiGame.getViewMan().canvasMenu.back_y +
    					AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + touchRevisionY) {
    				AndroidSystem.LogD("Tutorial BACK Y", "("+AppKoiGame.getViewMan().canvasMenu.back_y+"-"+touchRevisionY+") = "+(AppKoiGame.getViewMan().canvasMenu.back_y - touchRevisionY)+" < "+key_y+" && "+key_y+" < "+(AppKoiGame.getViewMan().canvasMenu.back_y + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + touchRevisionY)+" = ("+AppKoiGame.getViewMan().canvasMenu.back_y+"+"+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y+"+"+touchRevisionY+")");
					AppKoiGame.getViewMan().canvasMenu.back_on_flg = true;
    			}
    		}
    		// Arrow boxes are tested in either mode, using positions from the last drawPager call;
    		// on touch-down they only set highlight flags.
    		if (allow_left_y - touchRevisionY < key_y && key_y < allow_left_y + ALLOW_LEFTRIGHT_BMP_Y + touchRevisionY) {
    			AndroidSystem.LogD("Tutorial ALLOW LEFTRIGHT Y", "("+allow_left_y+"-"+touchRevisionY+") = "+(allow_left_y - touchRevisionY)+" < "+key_y+" && "+key_y+" < "+(allow_left_y + ALLOW_LEFTRIGHT_BMP_Y + touchRevisionY)+" = ("+allow_left_y+"+"+ALLOW_LEFTRIGHT_BMP_Y+"+"+touchRevisionY+")");
    			if (allow_left_x - touchRevisionX < key_x && key_x < allow_left_x + ALLOW_LEFT_BMP_X + touchRevisionX) {
        			AndroidSystem.LogD("Tutorial ALLOW LEFT X", "("+allow_left_x+"-"+touchRevisionX+") = "+(allow_left_x - touchRevisionY)+" < "+key_x+" && "+key_x+" < "+(allow_left_x + ALLOW_LEFT_BMP_X + touchRevisionX)+" = ("+allow_left_x+"+"+ALLOW_LEFT_BMP_X+"+"+touchRevisionX+")");
        			allow_left_on_flg = true;
    			}
    			if (allow_right_x - touchRevisionX < key_x && key_x < allow_right_x + ALLOW_RIGHT_BMP_X + touchRevisionX) {
        			AndroidSystem.LogD("Tutorial ALLOW RIGHT X", "("+allow_right_x+"-"+touchRevisionX+") = "+(allow_right_x - touchRevisionY)+" < "+key_x+" && "+key_x+" < "+(allow_right_x + ALLOW_RIGHT_BMP_X + touchRevisionX)+" = ("+allow_right_x+"+"+ALLOW_RIGHT_BMP_X+"+"+touchRevisionX+")");
        			allow_right_on_flg = true;
    			}
    		}
			// All rows share one X range, so only the Y test picks the row; the loop does not stop
			// early, so if widened boxes overlap, the last matching row wins.
			if (mode == MODE_CHOICE_ITEM) {
				for (int i = 0 ; i < MAX_ITEMS ; i++ ) {
					if (xPos - touchRevisionX < key_x && key_x < xPos + SELECT_BMP_X + touchRevisionX) {
						AndroidSystem.LogD("Tutorial Selected X", "("+xPos+"-"+touchRevisionX+") = "+(xPos - touchRevisionY)+" < "+key_x+" && "+key_x+" < "+(xPos + SELECT_BMP_X + touchRevisionX)+" = ("+xPos+"+"+SELECT_BMP_X+"+"+touchRevisionX+")");
						// Row i starts at yPos + (SELECT_BMP_Y + spaceSizeY) * i: with yPos 90,
						// height 60, gap 31 and revision 10, row 1 matches 171 < key_y < 251.
						if (yPos + (SELECT_BMP_Y + spaceSizeY) * i - touchRevisionY < key_y && key_y < yPos + (SELECT_BMP_Y + spaceSizeY) * i + SELECT_BMP_Y + touchRevisionY) {
							AndroidSystem.LogD("Tutorial Selected Y", "("+yPos+"+("+SELECT_BMP_Y+"+"+spaceSizeY+")*"+i+")-"+touchRevisionY+" = "+(yPos + (SELECT_BMP_Y + spaceSizeY) * i - touchRevisionY)+" < "+key_y+" && "+key_y+" < "+(yPos + (SELECT_BMP_Y + spaceSizeY) * i + SELECT_BMP_Y + touchRevisionY)+" = ("+yPos+"+("+SELECT_BMP_Y+"+"+spaceSizeY+")*"+i+"+"+SELECT_BMP_Y+")+"+touchRevisionY);
							// Only marks the row for the pressed image; selection waits for
							// touch-up.
							cur = i;
							AndroidSystem.LogD("TopMenu Selected", "cur = "+cur);
						}
					}
				}
			}
		} // TouchUp
        else if (type == 101) {
    		// Touch-up repeats the same tests in priority order with early returns: Back first,
    		// then arrows, then rows.
    		int key_x = CanvasViewMan.key_Posx - touch_x;
    		int key_y = CanvasViewMan.key_Posy - touch_y;
          	// back button
    		if (AppKoiGame.getViewMan().canvasMenu.back_x - touchRevisionX < key_x && 
    				key_x < AppKoiGame.getViewMan().canvasMenu.back_x +
    				AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + touchRevisionX) {
    			AndroidSystem.LogD("Tutorial BACK X", "("+AppKoiGame.getViewMan().canvasMenu.back_x+"-"+touchRevisionX+") = "+(AppKoiGame.getViewMan().canvasMenu.back_x - touchRevisionX)+" < "+key_x+" && "+key_x+" < "+(AppKoiGame.getViewMan().canvasMenu.back_x + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + touchRevisionX)+" = ("+AppKoiGame.getViewMan().canvasMenu.back_x+"+"+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X+"+"+touchRevisionX+")");
    			if (AppKoiGame.getViewMan().canvasMenu.back_y - touchRevisionY < key_y && 
    					key_y < AppKoiGame.getViewMan().canvasMenu.back_y +
    					AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + touchRevisionY) {
    				AndroidSystem.LogD("Tutorial BACK Y", "("+AppKoiGame.getViewMan().canvasMenu.back_y+"-"+touchRevisionY+") = "+(AppKoiGame.getViewMan().canvasMenu.back_y - touchRevisionY)+" < "+key_y+" && "+key_y+" < "+(AppKoiGame.getViewMan().canvasMenu.back_y + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + touchRevisionY)+" = ("+AppKoiGame.getViewMan().canvasMenu.back_y+"+"+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y+"+"+touchRevisionY+")");
    				// In detail mode Back returns to the list with -2; in list mode it releases
    				// the bitmaps and returns 0.
    				if (mode > MODE_CHOICE_ITEM) {
    					mode--;
    					cur = -1;
    					AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
    					return -2;
    				} else {
    					destroy();
    					return 0;
    				}
    			}
    		}
    		if (allow_left_y - touchRevisionY < key_y && key_y < allow_left_y + ALLOW_LEFTRIGHT_BMP_Y + touchRevisionY) {
    			AndroidSystem.LogD("Tutorial ALLOW LEFTRIGHT Y", "("+allow_left_y+"-"+touchRevisionY+") = "+(allow_left_y - touchRevisionY)+" < "+key_y+" && "+key_y+" < "+(allow_left_y + ALLOW_LEFTRIGHT_BMP_Y + touchRevisionY)+" = ("+allow_left_y+"+"+ALLOW_LEFTRIGHT_BMP_Y+"+"+touchRevisionY+")");
    			if (allow_left_x - touchRevisionX < key_x && key_x < allow_left_x + ALLOW_LEFT_BMP_X + touchRevisionX) {
        			AndroidSystem.LogD("Tutorial ALLOW LEFT X", "("+allow_left_x+"-"+touchRevisionX+") = "+(allow_left_x - touchRevisionY)+" < "+key_x+" && "+key_x+" < "+(allow_left_x + ALLOW_LEFT_BMP_X + touchRevisionX)+" = ("+allow_left_x+"+"+ALLOW_LEFT_BMP_X+"+"+touchRevisionX+")");
        			// The page is clamped here rather than by arrow visibility, so tapping a
        			// hidden arrow on the first or last page changes nothing and falls through to
        			// the reset below.
        			if (now_page > 0) {
        				now_page--;
        				return 4;
        			}
    			}
    			if (allow_right_x - touchRevisionX < key_x && key_x < allow_right_x + ALLOW_RIGHT_BMP_X + touchRevisionX) {
        			AndroidSystem.LogD("Tutorial ALLOW RIGHT X", "("+allow_right_x+"-"+touchRevisionX+") = "+(allow_right_x - touchRevisionY)+" < "+key_x+" && "+key_x+" < "+(allow_right_x + ALLOW_RIGHT_BMP_X + touchRevisionX)+" = ("+allow_right_x+"+"+ALLOW_RIGHT_BMP_X+"+"+touchRevisionX+")");
        			// With max_page 3, now_page moves up only from 0 or 1, so it never passes 2.
        			if (now_page < max_page - 1) {
        				now_page++;
        				return 4;
        			}
    			}
    		}
			if (mode == MODE_CHOICE_ITEM) {
				for (int i = 0 ; i < MAX_ITEMS ; i++ ) {
					// Release selects the row under the finger even if it differs from the row
					// pressed on touch-down.
					if (xPos - touchRevisionX < key_x && key_x < xPos + SELECT_BMP_X + touchRevisionX) {
						AndroidSystem.LogD("Tutorial Selected X", "("+xPos+"-"+touchRevisionX+") = "+(xPos - touchRevisionY)+" < "+key_x+" && "+key_x+" < "+(xPos + SELECT_BMP_X + touchRevisionX)+" = ("+xPos+"+"+SELECT_BMP_X+"+"+touchRevisionX+")");
						if (yPos + (SELECT_BMP_Y + spaceSizeY) * i - touchRevisionY < key_y && key_y < yPos + (SELECT_BMP_Y + spaceSizeY) * i + SELECT_BMP_Y + touchRevisionY) {
							AndroidSystem.LogD("Tutorial Selected Y", "("+yPos+"+("+SELECT_BMP_Y+"+"+spaceSizeY+")*"+i+")-"+touchRevisionY+" = "+(yPos + (SELECT_BMP_Y + spaceSizeY) * i - touchRevisionY)+" < "+key_y+" && "+key_y+" < "+(yPos + (SELECT_BMP_Y + spaceSizeY) * i + SELECT_BMP_Y + touchRevisionY)+" = ("+yPos+"+("+SELECT_BMP_Y+"+"+spaceSizeY+")*"+i+"+"+SELECT_BMP_Y+")+"+touchRevisionY);
							// The row index is reused as the page index, so row 2 opens the third
							// explanation image.
							now_page = i;
							AndroidSystem.LogD("Tutorial Selected", "now_page = "+now_page);
							mode = MODE_SELECT_DETAIL;
							// Every page change in this method returns 4, both from the arrows and
							// from opening a row.
							return 4;
						}
					}
				}
			}
			// Reached when no action returned: clears every press highlight so nothing stays
			// darkened after release.
			cur = -1;
			AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
			allow_left_on_flg = false;
			allow_right_on_flg = false;
		}
		// Returned for touch-down, for a touch-up that hits nothing, and for any type other than
		// 100 or 101.
		return -1;
	}
	
	@Override
	public void execFunc() {
		// Resets the animation and press highlights without touching the loaded bitmaps, mode or
		// page.
		allow_anime = 0;
		cur = -1;
		AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
		allow_left_on_flg = false;
		allow_right_on_flg = false;
	}

	public void destroy() { 
		bInit = false;
		// Bitmaps held by the shared canvas menu are cleared here as well as this screen's own.
		AppKoiGame.getViewMan().canvasMenu.img_bg = null;
		for (int i = 0; i < ITEM_IMG_NAME.length; i++)
			item_img[i] = null;
		for (int i = 0; i < ITEM_IMG_ON_NAME.length; i++)
			item_img_on[i] = null;
		for (int i = 0; i < ALLOW_LEFT_IMG_NAME.length; i++)
			allow_left_img[i] = null;
		for (int i = 0; i < ALLOW_RIGHT_IMG_NAME.length; i++)
			allow_right_img[i] = null;
		for (int i = 0; i < AppKoiGame.getViewMan().canvasMenu.img_back.length; i++)
			AppKoiGame.getViewMan().canvasMenu.img_back[i] = null;
		AppKoiGame.getViewMan().canvasMenu.img_title = null;
		// Requests a collection after dropping the references; the runtime is free to ignore it.
		System.gc();
	}
	
	

	private void drawPager(Graphics gra) {
		// One-based label, such as "2 / 3" when now_page is 1.
		String str_page = ""+(now_page+1)+" / "+max_page;
		// Centers the label horizontally: with drawx 480 and a 40-pixel label, xPos2 is 220.
		int xPos2 = (gra.drawx-f.stringWidth(str_page))/2;
		int yPos2 = gra.drawy - (int)(PAGER_Y * gra.dSizeY);
		// Arrow positions are recomputed every frame and stored for the hit tests in controlMenu.
		allow_left_x = (int)(ALLOW_LEFT_X * gra.dSizeX);
		allow_left_y = (int)(ALLOW_LEFT_Y * gra.dSizeY);
		allow_right_x = (int)(ALLOW_RIGHT_X * gra.dSizeX);
		allow_right_y = (int)(ALLOW_RIGHT_Y * gra.dSizeY);
		// (allow_anime >> 2) % 2 flips between 0 and 1 every four frames: frames 0-3 give 0 and
		// frames 4-7 give 1, so the arrows nudge 4 pixels outward and back.
		allow_anime++;
		boolean lallow = false;
		boolean rallow = false;
		max_page = descript_img.length;
		// The last page shows only the left arrow, the first page only the right, and middle pages
		// both; with 3 pages that is right, both, left for pages 0, 1, 2. A single page counts as
		// last, so only the left arrow shows.
		if (now_page+1 == max_page) lallow = true;
		else if (now_page == 0) rallow = true;
		else if (max_page > 1) {
			lallow = true;
			rallow = true;
		}
		if (lallow) {
			// The darker index-1 image is shown only while a touch is down on that arrow.
			if (CanvasViewMan.keyTouch == 100 && allow_left_on_flg)
				gra.drawImage(allow_left_img[1], allow_left_x + (allow_anime >> 2)%2*-4, allow_left_y);
			else gra.drawImage(allow_left_img[0], allow_left_x + (allow_anime >> 2)%2*-4, allow_left_y);
		}
		if (rallow) {
			if (CanvasViewMan.keyTouch == 100 && allow_right_on_flg)
				gra.drawImage(allow_right_img[1], allow_right_x + (allow_anime >> 2)%2*4, allow_right_y);
			else gra.drawImage(allow_right_img[0], allow_right_x + (allow_anime >> 2)%2*4, allow_right_y);
		}
		gra.setColor(Graphics.getColorOfRGB(0, 0, 0));
		gra.drawString(str_page, xPos2, yPos2);
	}
	
	public void loadItemBar() {
		// Stored on the shared canvas menu, where drawMenu reads it.
		AppKoiGame.getViewMan().canvasMenu.img_bg = AndroidSystem.getBitmap(R.drawable.bg_page);
		AndroidSystem.LogV("Tutorial IMG", "bg_page = OK");
		for (int i = 0; i < ITEM_IMG_NAME.length; i++) {
			item_img[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(ITEM_IMG_NAME[i]));
			AndroidSystem.LogV("Tutorial IMG", ""+i+" = "+ITEM_IMG_NAME[i]);
		}
		for (int i = 0; i < ITEM_IMG_ON_NAME.length; i++) {
			// ▼暗くロード
			Bitmap copy_bmp_on = item_img[i].copy(Bitmap.Config.ARGB_8888,true);
			int copy_bmp_on_width = item_img[i].getWidth();
			int copy_bmp_on_height = item_img[i].getHeight();
			int[] copy_img_pix_on = new int[copy_bmp_on_width * copy_bmp_on_height];
			copy_bmp_on.getPixels(copy_img_pix_on, 0, copy_bmp_on_width, 0, 0, copy_bmp_on_width, copy_bmp_on_height);
			for (int iy=0 ; iy < copy_bmp_on_height ; iy++ ) {
				for (int ix=0 ; ix < copy_bmp_on_width ; ix++ ) {
					int present_color = copy_img_pix_on[iy*copy_bmp_on_width + ix];
					// Pixels at least half opaque become near-black (8,8,8) at a fifth of their
					// alpha: 255 gives 51 and 128 gives 25. Fainter pixels keep their own color,
					// so the overlay draws them over themselves.
					if ((Color.alpha(present_color) >= 128))
					copy_img_pix_on[iy*copy_bmp_on_width + ix] = Color.argb(Color.alpha(present_color) * 51 / 255, 8, 8, 8);
				}
			}
			copy_bmp_on.setPixels(copy_img_pix_on, 0, copy_bmp_on_width, 0, 0, copy_bmp_on_width, copy_bmp_on_height);
			// Composes on a fresh bitmap, original first and overlay second, so item_img stays
			// unaltered.
			Bitmap create_bmp_on = Bitmap.createBitmap(item_img[i].getWidth(), item_img[i].getHeight(), Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(create_bmp_on);
			cv.drawBitmap(item_img[i], 0, 0, null);
			cv.drawBitmap(copy_bmp_on, 0, 0, null);
			item_img_on[i] = create_bmp_on;
			// ▲暗くロード
			AndroidSystem.LogV("Tutorial IMG_ON", ""+i+" = "+ITEM_IMG_ON_NAME[i]);
		}
	}
	public void loadDescriptImage() {
		for (int i = 0; i < MAX_DSPT; i++) {
			// Relies on the howto drawables having consecutive resource ids starting at howto_01;
			// the log prints the expected name, not the resolved one.
			descript_img[i] = AndroidSystem.getBitmap(R.drawable.howto_01+i);
			AndroidSystem.LogV("Tutorial IMG", ""+i+" = howto_"+String.format("%02d", i+1));
		}
	}
	public void loadAllowIcon() {
		for (int i = 0; i < ALLOW_LEFT_IMG_NAME.length; i++) {
			// Each later index is derived from index 0, which the loop order loads first.
			if (i != 0) {
				// ▼暗くロード
				Bitmap copy_bmp_on = allow_left_img[0].copy(Bitmap.Config.ARGB_8888,true);
				int copy_bmp_on_width = allow_left_img[0].getWidth();
				int copy_bmp_on_height = allow_left_img[0].getHeight();
				int[] copy_img_pix_on = new int[copy_bmp_on_width * copy_bmp_on_height];
				copy_bmp_on.getPixels(copy_img_pix_on, 0, copy_bmp_on_width, 0, 0, copy_bmp_on_width, copy_bmp_on_height);
				for (int iy=0 ; iy < copy_bmp_on_height ; iy++ ) {
					for (int ix=0 ; ix < copy_bmp_on_width ; ix++ ) {
						int present_color = copy_img_pix_on[iy*copy_bmp_on_width + ix];
						if ((Color.alpha(present_color) >= 128))
						copy_img_pix_on[iy*copy_bmp_on_width + ix] = Color.argb(Color.alpha(present_color) * 51 / 255, 8, 8, 8);
					}
				}
				copy_bmp_on.setPixels(copy_img_pix_on, 0, copy_bmp_on_width, 0, 0, copy_bmp_on_width, copy_bmp_on_height);
				Bitmap create_bmp_on = Bitmap.createBitmap(allow_left_img[0].getWidth(), allow_left_img[0].getHeight(), Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(create_bmp_on);
				cv.drawBitmap(allow_left_img[0], 0, 0, null);
				cv.drawBitmap(copy_bmp_on, 0, 0, null);
				allow_left_img[i] = create_bmp_on;
				// ▲暗くロード
			} else allow_left_img[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(ALLOW_LEFT_IMG_NAME[i]));
			AndroidSystem.LogV("Tutorial ALLOW_LEFT_IMG", ""+i+" = "+ALLOW_LEFT_IMG_NAME[i]);
		}
		// The right arrow follows the same steps as the left.
		for (int i = 0; i < ALLOW_RIGHT_IMG_NAME.length; i++) {
			if (i != 0) {
				// ▼暗くロード
				Bitmap copy_bmp_on = allow_right_img[0].copy(Bitmap.Config.ARGB_8888,true);
				int copy_bmp_on_width = allow_right_img[0].getWidth();
				int copy_bmp_on_height = allow_right_img[0].getHeight();
				int[] copy_img_pix_on = new int[copy_bmp_on_width * copy_bmp_on_height];
				copy_bmp_on.getPixels(copy_img_pix_on, 0, copy_bmp_on_width, 0, 0, copy_bmp_on_width, copy_bmp_on_height);
				for (int iy=0 ; iy < copy_bmp_on_height ; iy++ ) {
					for (int ix=0 ; ix < copy_bmp_on_width ; ix++ ) {
						int present_color = copy_img_pix_on[iy*copy_bmp_on_width + ix];
						if ((Color.alpha(present_color) >= 128))
						copy_img_pix_on[iy*copy_bmp_on_width + ix] = Color.argb(Color.alpha(present_color) * 51 / 255, 8, 8, 8);
					}
				}
				copy_bmp_on.setPixels(copy_img_pix_on, 0, copy_bmp_on_width, 0, 0, copy_bmp_on_width, copy_bmp_on_height);
				Bitmap create_bmp_on = Bitmap.createBitmap(allow_right_img[0].getWidth(), allow_right_img[0].getHeight(), Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(create_bmp_on);
				cv.drawBitmap(allow_right_img[0], 0, 0, null);
				cv.drawBitmap(copy_bmp_on, 0, 0, null);
				allow_right_img[i] = create_bmp_on;
				// ▲暗くロード
			} else allow_right_img[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(ALLOW_RIGHT_IMG_NAME[i]));
			AndroidSystem.LogV("Tutorial ALLOW_RIGHT_IMG", ""+i+" = "+ALLOW_RIGHT_IMG_NAME[i]);
		}
	}
}
