/*
 * Draws and handles touch for a two-level scenario menu whose screen is chosen by the static field
 * mode: a SELECTED screen of two stacked image buttons, and a CONTINUE screen that lists
 * scenarioList entries three per page with left and right arrows. drawMenu loads bitmaps once
 * through init and then draws the current screen. Drawing also stores the layout that controlMenu
 * hit-tests (xPos, yPos, row size, spacing, arrow positions), so a touch is judged against the
 * last frame drawn. controlMenu turns key-down and key-up events into a pressed entry in cur and a
 * returned menu code. execFunc then parses the chosen entry, loads or downloads the scenario,
 * switches the view and releases the bitmaps through destroy.
 */
package com.renralia.g.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.jalraro.ConnectionException;
import com.jalraro.Graphics;
import com.jalraro.UIException;
import com.renralia.AndroidSystem;
import com.renralia.g.biton.WbxmlParser;
import com.renralia.g.ouji.en.AppKoiGame;
import com.renralia.g.ouji.en.CanvasViewMan;
import com.renralia.g.ouji.en.CommonDef;
import com.renralia.g.ouji.en.GameDataMan;
import com.renralia.g.ouji.en.OwnException;
import com.renralia.g.ouji.en.R;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Reads and writes state owned by AppKoiGame.getViewMan().canvasMenu: its background, the back
 * button's position and pressed flag, and scenarioFstObj's images.
 */
public class HierarchicalScenarioSnd extends TopMenuBase{
	/**
	 * Index into CommonDef.PLAY_SCENARIO_NAME that startNormalScenario uses to pick the game name.
	 */
	private final int GAME_SELECTSCRNARIO_MODE = 0;
	
	private static final int SELECTED	= 102;	
	private static final int CONTINUE = 104;
	
	/**
	 * Static, so the screen chosen through setMenuMode is shared by every instance and survives
	 * destroy; it starts on the SELECTED screen.
	 */
	private static int mode = SELECTED; 
	
	/**
	 * Button i is drawn as row i on the SELECTED screen, and controlMenu looks up the same i as a
	 * key in scenarioList.
	 */
	private static final String[] IMG_NAME	= {
		"button_prologue",
		"button_chara",
	};

	/**
	 * This is the same array object as IMG_NAME, so both have the same length; img_on is static
	 * and holds the pressed versions that loadSelectIcon builds, one per bitmap in img.
	 */
	public static final String[] IMG_ON_NAME	= IMG_NAME;
	public static final Bitmap[] img_on		= new Bitmap[IMG_ON_NAME.length];
	
	private final int TOPMENU_HIERARCHICAL_TRD_MODE = 1;
	private Hashtable<String,Object> scenarioList								= null;
	/**
	 * Menu codes returned by controlMenu. They are the same values that startNormalScenario and
	 * startSaveScenario compare against getMenuMode(): only 105 starts a scenario, while 3 and 1
	 * only set the menu mode again and release bitmaps.
	 */
	private int[] modeList = {105,3,1};
	private final int TOPMENU_HIERARCHICAL_FST_MODE = 2;
	/**
	 * Filled by loadSelectIcon; init reads img[0] to size every SELECTED row and its hit box.
	 */
	private final Bitmap[] img					= new Bitmap[IMG_NAME.length];	
	private final int SELECTED_X 	= 160;
	private final int SELECTED_Y 	= 143;
	
	/**
	 * Slice bounds in IMG_NAME_CON. Index 0 is the shared row background, indexes 1 to 7 serve
	 * genre 0 (and any unknown genre), 8 to 13 genre 1, 14 to 19 genre 2, and 20 to 25 genre 3.
	 */
	private final int IMG_ARRAY_IDX 	= 1;
	private final int IMG_ARRAY_IDX_EP 	= 8;
	private final int IMG_ARRAY_IDX_ZO 	= 14;
	private final int IMG_ARRAY_IDX_ST 	= 20;
	
	/**
	 * Full name table; loadContinueIcon copies only the background and one genre's slice into
	 * img_con, packed from index 0.
	 */
	private final String[] IMG_NAME_CON 	= {
		"bg_data_load",
		"data_load_00",
		"data_load_01",
		"data_load_02",
		"data_load_03",
		"data_load_04",
		"data_load_05",
		"data_load_06",
		"",
		"",
		"",
		"",
		"",
		"",
		"data_load_01",
		"data_load_02",
		"data_load_03",
		"data_load_04",
		"data_load_05",
		"data_load_06",
		"",
		"",
		"",
		"",
		"",
		"",
	};
	/**
	 * After loadContinueIcon, slot 0 holds the row background and slot k (k ≥ 1) holds the icon
	 * for list entry k-1; slots past the loaded slice keep their earlier value or null.
	 */
	private final Bitmap[] img_con				= new Bitmap[IMG_NAME_CON.length];
	private final int CONTINUE_BG	= 0;
	private final int CONTINUE_X 	= 160;
	private final int CONTINUE_Y 	= 15;
	private final int SPACE_Y 		= 15;
	
	/**
	 * Half-open entry range [loop_start, loop_end) drawn on the current CONTINUE page; controlMenu
	 * adds loop_start to a row index to get the absolute scenarioList key.
	 */
	private int loop_start = 0;
	private int loop_end = 0;
	
	/**
	 * now_page is zero based. drawPager sets max_page and remainder_page per genre and derives
	 * allow_max_page, the last page the right arrow can reach.
	 */
	private int now_page = 0;
	private int remainder_page = 0;
	private int max_page = 0;
	private int allow_max_page = 0;
	/**
	 * Rows on a full page. select_listy is the row count of the current page and bounds the row
	 * hit-test in controlMenu.
	 */
	private final int SELECT_LISTY = 3;
	private int select_listy = 3;
	/**
	 * Frame counter that drives the arrow bob in drawPager; execFunc resets it.
	 */
	private int allow_anime = 0;
	
	/**
	 * Arrow top-left corners computed by drawPager and used by controlMenu for hit-tests.
	 */
	private int allow_left_x = 0;
	private int allow_left_y = 0;
	
	private int allow_right_x = 0;
	private int allow_right_y = 0;
	
	/**
	 * Arrow bitmap sizes scaled in init; they set the width and height of each arrow's hit box.
	 */
	private int ALLOW_LEFT_BMP_X = 0;
	private int ALLOW_LEFT_BMP_Y = 0;
	private int ALLOW_RIGHT_BMP_X = 0;
	private int ALLOW_RIGHT_BMP_Y = 0;
	
	/**
	 * Set on key-down over an arrow so that drawPager draws it darkened while the key is held.
	 * Cleared on a page turn or on a key-up that hits nothing.
	 */
	private boolean allow_left_on_flg = false;
	private boolean allow_right_on_flg = false;
	
	/**
	 * Keeps the table by reference. Keys are decimal strings "0", "1" and so on. Values are
	 * '@'-separated fields, and the readers of the table expect every shown row's key to exist and
	 * its value to contain '@'.
	 */
	public HierarchicalScenarioSnd(Hashtable<String,Object> scenariosList){
		scenarioList	= scenariosList;
	}

	/**
	 * Runs its body only while bInit is false; destroy clears it, so the next frame reloads. The
	 * bitmaps load first because the select sizes come from img[0]. Every size is scaled by
	 * dSizeX/dSizeY; for example, with dSizeY 1.5 the 2-pixel row gap becomes spaceSizeY 3.
	 */
	public void init(Graphics aGra){
		if(!bInit){
			loadSelectIcon();
			// The CONTINUE screen draws scenarioFstObj's first two images as its backdrop, so they
			// are loaded here as well.
			AppKoiGame.getViewMan().canvasMenu.scenarioFstObj.loadSelectIcon();
			loadContinueIcon();
			// -1 means no row is pressed.
			cur = -1;
			now_page = 0;
			AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
			allow_left_on_flg = false;
			allow_right_on_flg = false;
			bInit = true;
			
			spaceSizeY				= (int)(2.0F*aGra.dSizeY);
			SELECT_BMP_X			= (int)(img[0].getWidth()*aGra.dSizeX);
			SELECT_BMP_Y			= (int)(img[0].getHeight()*aGra.dSizeY);
			
			ALLOW_LEFT_BMP_X			= (int)(AndroidSystem.getBitmap(R.drawable.button_arrow_left).getWidth()*aGra.dSizeX);
			ALLOW_LEFT_BMP_Y			= (int)(AndroidSystem.getBitmap(R.drawable.button_arrow_left).getHeight()*aGra.dSizeY);
			
			ALLOW_RIGHT_BMP_X			= (int)(AndroidSystem.getBitmap(R.drawable.button_arrow_right).getWidth()*aGra.dSizeX);
			ALLOW_RIGHT_BMP_Y			= (int)(AndroidSystem.getBitmap(R.drawable.button_arrow_right).getHeight()*aGra.dSizeY);
			
			// controlMenu subtracts this origin from the raw key positions, so touches are
			// measured in the same frame as the drawn layout.
			touch_x = aGra.dispbscx;
			touch_y = aGra.dispbscy;
			// The back button and arrow boxes are widened by 10 scaled pixels on each side. Rows
			// use touchRevisionY2, which is 0, so a touch in the gap between rows selects nothing.
			touchRevisionX = (int)(10*aGra.dSizeX);
			touchRevisionY = (int)(10*aGra.dSizeY);
			touchRevisionY2= (int)(0*aGra.dSizeY);
			xPos = 0;
			yPos = 0;
			loop_end = 0;
			loop_start = 0;
			
			max_page = 0;
			remainder_page = 0;
		}
	}
	
	@Override
	public void drawMenu(Graphics aGra) {
		// init guards itself, so calling it every frame loads only once.
		init(aGra);
		aGra.drawImage(AppKoiGame.getViewMan().canvasMenu.img_bg, 0, 0);
		drawScenarioToggle(aGra);
	}

	/**
	 * Draws nothing, not even the back button, while scenarioList is null.
	 */
	private void drawScenarioToggle(Graphics aGra){
		if(scenarioList != null){
			switch(mode){
				case SELECTED:
					// Buttons start at (160,143) scaled, and each next one sits
					// SELECT_BMP_Y+spaceSizeY lower. A button is drawn from img_on while keyTouch
					// is 100 and cur is its index.
					xPos	= (int)(SELECTED_X*aGra.dSizeX);
					yPos	= (int)(SELECTED_Y*aGra.dSizeY);
					
					int yPos2 = yPos;
					
					for(int i=0;i<img.length;i++){
						if(CanvasViewMan.keyTouch == 100 && cur == i){
							aGra.drawImage(img_on[i], xPos,yPos2);
						}
						else{		
							aGra.drawImage(img[i], xPos,yPos2);	
						}
						yPos2 += (SELECT_BMP_Y+spaceSizeY);
					}
					break;
				case CONTINUE:
					// Draws the two scenarioFstObj images stacked with a 2-pixel gap, then dims
					// the whole draw area with fillRop before the list goes on top.
					aGra.drawImage(AppKoiGame.getViewMan().canvasMenu.scenarioFstObj.img[0], (int)(SELECTED_X*aGra.dSizeX), (int)(SELECTED_Y*aGra.dSizeY));
					aGra.drawImage(AppKoiGame.getViewMan().canvasMenu.scenarioFstObj.img[1], (int)(SELECTED_X*aGra.dSizeX), (int)(SELECTED_Y*aGra.dSizeY)+(int)(AppKoiGame.getViewMan().canvasMenu.scenarioFstObj.img[0].getHeight()*aGra.dSizeY)+((int)(2*aGra.dSizeY)));
					
					aGra.setColor(Graphics.getColorOfRGB(0, 0, 0));
					aGra.fillRop(0, 0, aGra.drawx, aGra.drawy, 200);
					
					xPos 					= (int)(CONTINUE_X*aGra.dSizeX);
					yPos 					= (int)(CONTINUE_Y*aGra.dSizeY);
					// These overwrite the SELECTED sizes from init with the row background's size
					// and 15-pixel spacing. controlMenu's row hit-tests use these values until
					// init runs again.
					spaceSizeY				= (int)(SPACE_Y*aGra.dSizeY);
					SELECT_BMP_X			= (int)(img_con[CONTINUE_BG].getWidth()*aGra.dSizeX);
					SELECT_BMP_Y			= (int)(img_con[CONTINUE_BG].getHeight()*aGra.dSizeY);
					
					int yPos3 = yPos;
					// h is half the difference between the row height and f.getHeight(); added to
					// the ascent, it centres the text line vertically in the row.
					int h = (SELECT_BMP_Y - f.getHeight())/2;
					
					// Example for genre 0 (max_page 2, remainder_page 1): page 0 draws entries 0
					// to 2, page 1 draws 3 to 5, and page 2 draws entry 6 only. With max_page 0,
					// only remainder_page rows are drawn: one for genre 1, none for genre 3.
					// drawPager sets these counts at the end of this branch, so each frame uses
					// the previous frame's values, and the first CONTINUE frame after init draws
					// no rows.
					loop_start = now_page * SELECT_LISTY;
					
					if(max_page == 0){
						loop_end = remainder_page;
						select_listy = remainder_page;
					}
					else if(now_page == max_page){
						loop_end = (now_page*SELECT_LISTY) + remainder_page;
						
						select_listy = remainder_page;
					}
					else{
						loop_end = (now_page+1)*SELECT_LISTY;
						select_listy = SELECT_LISTY;
					}
					
					for(int i=loop_start;i<loop_end;i++){
						// The label is the text before the first '@'. The icon is img_con[i+1],
						// because slot 0 holds the background.
						String buf = (String)scenarioList.get(Integer.toString(i));
						String name = buf.substring(0,buf.indexOf("@"));
						
						aGra.drawImage(img_con[CONTINUE_BG], xPos, yPos3);
						aGra.drawImage(img_con[i+1], xPos, yPos3+5);
						
						// Overlays the pressed row while the key is held over it.
						if(CanvasViewMan.keyTouch == 100 && cur == i){
							aGra.fillRop(xPos, yPos3, img_con[CONTINUE_BG].getWidth(), img_con[CONTINUE_BG].getHeight(), 300);
						}
						// The label starts just right of the scaled icon width.
						aGra.drawString(name, xPos+ ((int)(img_con[i+1].getWidth()*aGra.dSizeX)), f.getAscent()+yPos3+h);
						
						yPos3 += (SELECT_BMP_Y+spaceSizeY);
					}
					
					// Runs after the rows because it reads the xPos and SELECT_BMP_X set above.
					drawPager(aGra);
					
					break;
			}
			// The back button is drawn last on both screens, so it sits on top.
			AppKoiGame.getViewMan().canvasMenu.drawBackBottan(aGra);
		}
	}
	
	@Override
	public int controlMenu(int aType,int aParam) {
		int y = CanvasViewMan.key_Posy - touch_y;
		int x = CanvasViewMan.key_Posx - touch_x;
		
		AndroidSystem.LogD("HiecalSnd controlMenu", "y = " + y);
		AndroidSystem.LogD("HiecalSnd controlMenu", "x = " + x);
		
		// Key-down inside the widened back button box only marks it as pressed.
		if(aType == 100){
			//Key Down
			//BACKBUTTAN
			if((AppKoiGame.getViewMan().canvasMenu.back_x - touchRevisionX < x) && (x < AppKoiGame.getViewMan().canvasMenu.back_x + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + touchRevisionX)){
				AndroidSystem.LogD("HiecalSnd BACK X", "(" + AppKoiGame.getViewMan().canvasMenu.back_x + "-" + touchRevisionX + ") = " + (AppKoiGame.getViewMan().canvasMenu.back_x - touchRevisionX) + " < " + x + " && " + x + " < " + (AppKoiGame.getViewMan().canvasMenu.back_x + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + touchRevisionX) + " = (" + AppKoiGame.getViewMan().canvasMenu.back_x + "+" + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + "+" + touchRevisionX + ")");
				
				if(AppKoiGame.getViewMan().canvasMenu.back_y - touchRevisionY < y && y < AppKoiGame.getViewMan().canvasMenu.back_y + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + touchRevisionY){
					AndroidSystem.LogD("HiecalSnd BACK Y", "(" + AppKoiGame.getViewMan().canvasMenu.back_y + "-" + touchRevisionY + ") = " + (AppKoiGame.getViewMan().canvasMenu.back_y - touchRevisionY) + " < " + y + " && " + y + " < " + (AppKoiGame.getViewMan().canvasMenu.back_y + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + touchRevisionY) + " = (" + AppKoiGame.getViewMan().canvasMenu.back_y + "+" + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + "+" + touchRevisionY + ")");
					AppKoiGame.getViewMan().canvasMenu.back_on_flg = true;
				}
			}
		}
		else if(aType == 101){
			//KEY Up
			//BACKBUTTAN
			if((AppKoiGame.getViewMan().canvasMenu.back_x - touchRevisionX < x) && (x < AppKoiGame.getViewMan().canvasMenu.back_x + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + touchRevisionX)){
				AndroidSystem.LogD("HiecalSnd BACK X", "(" + AppKoiGame.getViewMan().canvasMenu.back_x + "-" + touchRevisionX + ") = " + (AppKoiGame.getViewMan().canvasMenu.back_x - touchRevisionX) + " < " + x + " && " + x + " < " + (AppKoiGame.getViewMan().canvasMenu.back_x + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + touchRevisionX) + " = (" + AppKoiGame.getViewMan().canvasMenu.back_x + "+" + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + "+" + touchRevisionX + ")");
				
				if(AppKoiGame.getViewMan().canvasMenu.back_y - touchRevisionY < y && y < AppKoiGame.getViewMan().canvasMenu.back_y + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + touchRevisionY){
					AndroidSystem.LogD("HiecalSnd BACK Y", "(" + AppKoiGame.getViewMan().canvasMenu.back_y + "-" + touchRevisionY + ") = " + (AppKoiGame.getViewMan().canvasMenu.back_y - touchRevisionY) + " < " + y + " && " + y + " < " + (AppKoiGame.getViewMan().canvasMenu.back_y + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + touchRevisionY) + " = (" + AppKoiGame.getViewMan().canvasMenu.back_y + "+" + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + "+" + touchRevisionY + ")");
					AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
					
					// Releasing inside the back box returns modeList[2], which is 1. If x is
					// inside but y is not, handling falls through to the screen-specific tests
					// below.
					return modeList[TOPMENU_HIERARCHICAL_FST_MODE]; //TOP
				}
			}
		}
		
		switch(mode){
			case SELECTED:
				//Key Down
				if(aType == 100){
					
					// The first row whose box contains the touch becomes cur. Row i spans from
					// yPos+(SELECT_BMP_Y+spaceSizeY)*i downward for SELECT_BMP_Y; for example,
					// with yPos 143, row height 40 and gap 2, row 1 covers y 185 up to 225
					// exclusive.
					for(int i=0;i<img.length;i++){
						if((xPos - touchRevisionX < x) && (x < xPos + SELECT_BMP_X + touchRevisionX)){
							AndroidSystem.LogD("HiecalSnd Selected X", "(" + xPos + "-" + touchRevisionX + ") = " + (xPos - touchRevisionX) + " < " + x + " && " + x + " < " + (xPos + SELECT_BMP_X + touchRevisionX) + " = (" + xPos + "+" + SELECT_BMP_X + "+" + touchRevisionX + ")");
							
							if((yPos+(SELECT_BMP_Y+spaceSizeY)*i - touchRevisionY2 < y) && (y < yPos+(SELECT_BMP_Y+spaceSizeY)*i + SELECT_BMP_Y + touchRevisionY2)){
								AndroidSystem.LogD("HiecalSnd Selected Y", "(" + yPos + "+(" + SELECT_BMP_Y + "+" + spaceSizeY + ")*" + i + ")-" + touchRevisionY2 + " = " + (yPos+(SELECT_BMP_Y+spaceSizeY)*i - touchRevisionY2) + " < " + y + " && " + y + " < " + (yPos+(SELECT_BMP_Y+spaceSizeY)*i + SELECT_BMP_Y + touchRevisionY2) + " = (" + yPos + "+(" + SELECT_BMP_Y + "+" + spaceSizeY + ")*" + i + ")+" + SELECT_BMP_Y + "+" + touchRevisionY2);
								cur = i;
								AndroidSystem.LogD("HiecalSnd Selected", "cur = " + cur);
								break;
							}
						}
					}
				}
				//KEY Up
				else if(aType == 101){
					for(int i=0;i<img.length;i++){
						if((xPos - touchRevisionX < x) && (x < xPos + SELECT_BMP_X + touchRevisionX)){
							AndroidSystem.LogD("HiecalSnd Selected X", "(" + xPos + "-" + touchRevisionX + ") = " + (xPos - touchRevisionX) + " < " + x + " && " + x + " < " + (xPos + SELECT_BMP_X + touchRevisionX) + " = (" + xPos + "+" + SELECT_BMP_X + "+" + touchRevisionX + ")");
							
							if((yPos+(SELECT_BMP_Y+spaceSizeY)*i - touchRevisionY2 < y) && (y < yPos+(SELECT_BMP_Y+spaceSizeY)*i + SELECT_BMP_Y + touchRevisionY2)){
								AndroidSystem.LogD("HiecalSnd Selected Y", "(" + yPos + "+(" + SELECT_BMP_Y + "+" + spaceSizeY + ")*" + i + ")-" + touchRevisionY2 + " = " + (yPos+(SELECT_BMP_Y+spaceSizeY)*i - touchRevisionY2) + " < " + y + " && " + y + " < " + (yPos+(SELECT_BMP_Y+spaceSizeY)*i + SELECT_BMP_Y + touchRevisionY2) + " = (" + yPos + "+(" + SELECT_BMP_Y + "+" + spaceSizeY + ")*" + i + ")+" + SELECT_BMP_Y + "+" + touchRevisionY2);
								cur = i;
								AndroidSystem.LogD("HiecalSnd Selected", "cur = " + cur);
								
								// The entry's first '@' field picks the code: 300 gives
								// modeList[0] (105), 400 gives modeList[1] (3), and any other
								// number gives modeList[2] (1). For example, "400@A@B" returns 3.
								String buf = (String)scenarioList.get(Integer.toString(cur));
								String name = buf.substring(0,buf.indexOf("@"));
								
								return (Integer.valueOf(name).intValue() == 300) ? modeList[0]:((Integer.valueOf(name).intValue() == 400) ? modeList[TOPMENU_HIERARCHICAL_TRD_MODE] : modeList[TOPMENU_HIERARCHICAL_FST_MODE]);
							}
						}
					}
					// A release outside every button drops the selection and the back button's
					// pressed state.
					cur = -1;
					AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
				}
				break;
			case CONTINUE:
				//Key Down
				if(aType == 100){
					// Both arrows are tested inside the left arrow's vertical band, because
					// drawPager centres both arrows on the same height.
					if((allow_left_y - touchRevisionY < y) && (y < allow_left_y + ALLOW_LEFT_BMP_Y + touchRevisionY)){
						AndroidSystem.LogD("HiecalSnd ALLOW LEFTRIGHT Y", "(" + allow_left_y + "-" + touchRevisionY + ") = " + (allow_left_y - touchRevisionY) + " < " + y + " && " + y + " < " + (allow_left_y + ALLOW_LEFT_BMP_Y + touchRevisionY) + " = (" + allow_left_y + "+" + ALLOW_LEFT_BMP_Y + "+" + touchRevisionY + ")");
						
						if((allow_left_x - touchRevisionX < x) && (x < allow_left_x + ALLOW_LEFT_BMP_X + touchRevisionX)){
							AndroidSystem.LogD("HiecalSnd ALLOW LEFT X", "(" + allow_left_x + "-" + touchRevisionX + ") = " + (allow_left_x - touchRevisionY) + " < " + x + " && " + x + " < " + (allow_left_x + ALLOW_LEFT_BMP_X + touchRevisionX) + " = (" + allow_left_x + "+" + ALLOW_LEFT_BMP_X + "+" + touchRevisionX + ")");
							allow_left_on_flg = true;
						}
						
						if((allow_right_x - touchRevisionX < x) && (x < allow_right_x + ALLOW_RIGHT_BMP_X + touchRevisionX)){
							AndroidSystem.LogD("HiecalSnd ALLOW RIGHT X", "(" + allow_right_x + "-" + touchRevisionX + ") = " + (allow_right_x - touchRevisionY) + " < " + x + " && " + x + " < " + (allow_right_x + ALLOW_RIGHT_BMP_X + touchRevisionX) + " = (" + allow_right_x + "+" + ALLOW_RIGHT_BMP_X + "+" + touchRevisionX + ")");
							allow_right_on_flg = true;
						}
					}
					
					// Only rows on the current page are tested; cur is stored as an absolute entry
					// index.
					for(int i=0;i<select_listy;i++){
						if((xPos - touchRevisionX < x) && (x < xPos + SELECT_BMP_X + touchRevisionX)){
							AndroidSystem.LogD("HiecalSnd Selected X", "(" + xPos + "-" + touchRevisionX + ") = " + (xPos - touchRevisionX) + " < " + x + " && " + x + " < " + (xPos + SELECT_BMP_X + touchRevisionX) + " = (" + xPos + "+" + SELECT_BMP_X + "+" + touchRevisionX + ")");
							
							if((yPos+(SELECT_BMP_Y+spaceSizeY)*i - touchRevisionY2 < y) && (y < yPos+(SELECT_BMP_Y+spaceSizeY)*i + SELECT_BMP_Y + touchRevisionY2)){
								AndroidSystem.LogD("HiecalSnd Selected Y", "(" + yPos + "+(" + SELECT_BMP_Y + "+" + spaceSizeY + ")*" + i + ")-" + touchRevisionY2 + " = " + (yPos+(SELECT_BMP_Y+spaceSizeY)*i - touchRevisionY2) + " < " + y + " && " + y + " < " + (yPos+(SELECT_BMP_Y+spaceSizeY)*i + SELECT_BMP_Y + touchRevisionY2) + " = (" + yPos + "+(" + SELECT_BMP_Y + "+" + spaceSizeY + ")*" + i + ")+" + SELECT_BMP_Y + "+" + touchRevisionY2);
								cur = loop_start+i;
								AndroidSystem.LogD("HiecalSnd Selected", "cur = " + cur);
								break;
							}
						}
					}
				}
				//KEY Up
				else if(aType == 101){
					if((allow_left_y - touchRevisionY < y) && (y < allow_left_y + ALLOW_LEFT_BMP_Y + touchRevisionY)){
						AndroidSystem.LogD("HiecalSnd ALLOW LEFTRIGHT Y", "(" + allow_left_y + "-" + touchRevisionY + ") = " + (allow_left_y - touchRevisionY) + " < " + y + " && " + y + " < " + (allow_left_y + ALLOW_LEFT_BMP_Y + touchRevisionY) + " = (" + allow_left_y + "+" + ALLOW_LEFT_BMP_Y + "+" + touchRevisionY + ")");
						
						if((allow_left_x - touchRevisionX < x) && (x < allow_left_x + ALLOW_LEFT_BMP_X + touchRevisionX)){
							AndroidSystem.LogD("HiecalSnd ALLOW LEFT X", "(" + allow_left_x + "-" + touchRevisionX + ") = " + (allow_left_x - touchRevisionY) + " < " + x + " && " + x + " < " + (allow_left_x + ALLOW_LEFT_BMP_X + touchRevisionX) + " = (" + allow_left_x + "+" + ALLOW_LEFT_BMP_X + "+" + touchRevisionX + ")");
	
							// Pages back only when not on the first page, and returns at once so
							// no row test runs. A left-arrow hit on page 0 falls through to the
							// right-arrow and row tests.
							if(now_page > 0){
								now_page--;
								allow_left_on_flg = false;
								allow_right_on_flg = false;
								return 2;
							}
						}
						
						if((allow_right_x - touchRevisionX < x) && (x < allow_right_x + ALLOW_RIGHT_BMP_X + touchRevisionX)){
							AndroidSystem.LogD("HiecalSnd ALLOW RIGHT X", "(" + allow_right_x + "-" + touchRevisionX + ") = " + (allow_right_x - touchRevisionY) + " < " + x + " && " + x + " < " + (allow_right_x + ALLOW_RIGHT_BMP_X + touchRevisionX) + " = (" + allow_right_x + "+" + ALLOW_RIGHT_BMP_X + "+" + touchRevisionX + ")");
							
							// Forward paging stops at allow_max_page; for genre 0 the reachable
							// pages are 0 to 2.
							if(now_page < allow_max_page){
								now_page++;
								allow_left_on_flg = false;
								allow_right_on_flg = false;
								return 2;
							}
						}
					}
					
					for(int i=0;i<select_listy;i++){
						if((xPos - touchRevisionX < x) && (x < xPos + SELECT_BMP_X + touchRevisionX)){
							AndroidSystem.LogD("HiecalSnd Selected X", "(" + xPos + "-" + touchRevisionX + ") = " + (xPos - touchRevisionX) + " < " + x + " && " + x + " < " + (xPos + SELECT_BMP_X + touchRevisionX) + " = (" + xPos + "+" + SELECT_BMP_X + "+" + touchRevisionX + ")");
							
							if((yPos+(SELECT_BMP_Y+spaceSizeY)*i - touchRevisionY2 < y) && (y < yPos+(SELECT_BMP_Y+spaceSizeY)*i + SELECT_BMP_Y + touchRevisionY2)){
								AndroidSystem.LogD("HiecalSnd Selected Y", "(" + yPos + "+(" + SELECT_BMP_Y + "+" + spaceSizeY + ")*" + i + ")-" + touchRevisionY2 + " = " + (yPos+(SELECT_BMP_Y+spaceSizeY)*i - touchRevisionY2) + " < " + y + " && " + y + " < " + (yPos+(SELECT_BMP_Y+spaceSizeY)*i + SELECT_BMP_Y + touchRevisionY2) + " = (" + yPos + "+(" + SELECT_BMP_Y + "+" + spaceSizeY + ")*" + i + ")+" + SELECT_BMP_Y + "+" + touchRevisionY2);
								cur = loop_start+i;
								AndroidSystem.LogD("HiecalSnd Selected", "cur = " + cur);
								
								// The entry's last '@' field picks the code: -1 gives modeList[1]
								// (3), and anything else gives modeList[0] (105). For example,
								// "A@-1" returns 3 and "A@5" returns 105.
								String buf = (String)scenarioList.get(Integer.toString(cur));
								String id = buf.substring(buf.lastIndexOf("@")+1);
								
								return (Integer.parseInt(id) == -1) ? modeList[TOPMENU_HIERARCHICAL_TRD_MODE] : modeList[0];
							}
						}
					}
					// A release that hits no arrow or row clears the selection and both arrow
					// flags.
					cur = -1;
					allow_left_on_flg = false;
					allow_right_on_flg = false;
				}
				break;
		}
		return -1;
	}
	
	@Override
	public void execFunc() throws OwnException{
		allow_anime = 0;
		if(mode == CONTINUE){
			startSaveScenario();
		}
		else if(mode == SELECTED){
			startNormalScenario();
		}
	}
	
	/**
	 * After this runs, the next drawMenu reloads through init. It also nulls the shared canvasMenu
	 * background, back-button images and scenarioFstObj images, so those stay empty until
	 * something loads them again.
	 */
	private void destroy(){
		bInit = false;
		
		AppKoiGame.getViewMan().canvasMenu.img_bg = null;
		
		for(int i=0;i<IMG_NAME.length;i++){
			img[i]	= null;
		}
		for(int i=0;i<IMG_ON_NAME.length;i++){
			img_on[i]		= null;
		}
		for(int i=0;i<IMG_NAME_CON.length;i++){
			img_con[i]		= null;
		}
		for(int i=0;i<AppKoiGame.getViewMan().canvasMenu.scenarioFstObj.IMG_HONPEN_NAME.length;i++){
			AppKoiGame.getViewMan().canvasMenu.scenarioFstObj.img[i] = null;
		}
		for(int i=0;i<AppKoiGame.getViewMan().canvasMenu.img_back.length;i++){
			AppKoiGame.getViewMan().canvasMenu.img_back[i]	= null;
		}
		System.gc();
	}
	
	/**
	 * Only menu mode 105 starts a game. Modes 3 and 1 only set the same mode again and release
	 * bitmaps, and any other mode does nothing.
	 */
	public void startNormalScenario() throws	OwnException{
		if(AppKoiGame.getViewMan().getMenuObj().getMenuMode() == 105){
			// For an entry "X@Y@Z", app_name becomes "Y" and charaId becomes everything after the
			// second '@', here "Z".
			String story = (String)scenarioList.get(Integer.toString(cur));
			String scenario = story.substring(story.indexOf("@")+1);
			AppKoiGame.getGameDataMan().app_name = scenario.substring(0,scenario.indexOf("@"));
			AndroidSystem.LogV("-- NORMAL APP NAME 2nd--",AppKoiGame.getGameDataMan().app_name);
			GameDataMan.charaId = scenario.substring(scenario.indexOf("@")+1);
			AndroidSystem.LogV("-- NORMAL CHARA ID --",GameDataMan.charaId);
			
			AppKoiGame.getGameDataMan().game_name = CommonDef.PLAY_SCENARIO_NAME[GAME_SELECTSCRNARIO_MODE];
			AndroidSystem.LogV("-- NORMAL GAME NAME --",AppKoiGame.getGameDataMan().game_name);
			
			// The save data is reset and the scenario name set before the user info is loaded and
			// the scenario is read from assets; convertGameData then turns that data into game
			// data. Each failure is rethrown as OwnException with the connection status or a fixed
			// code (30, 100, 31, 33, 34), and the view stays unchanged.
			AppKoiGame.getGameDataMan().initSaveData();
			AppKoiGame.getGameDataMan().setScenarioName(AppKoiGame.getGameDataMan().app_name);
			
			try {
				AppKoiGame.getGameDataMan().loadScratchpadUserInfo();
				AppKoiGame.getGameDataMan().downloadScenarioFromAsset();
			} catch (ConnectionException e) {
				throw new OwnException("Connection error.",e.getStatus());
			} catch (IOException e) {
				throw new OwnException("An error has occurred",30);
			} catch (NegativeArraySizeException e) {
				throw new OwnException("An error has occurred",100);
			}
			
			//BINARY to GAME
			try {
				AppKoiGame.getGameDataMan().convertGameData();
			} catch (IndexOutOfBoundsException e) {
				throw new OwnException("An error has occurred",31);
			} catch (IOException e) {
				throw new OwnException("An error has occurred",33);
			} catch (UIException e) {
				throw new OwnException("An error has occurred",34);
			}
			
			// Releases bitmaps before switching to view mode 12; startSaveScenario does these two
			// steps in the opposite order.
			destroy();
			AppKoiGame.getViewMan().changeViewMode(12);
		}
		else if(AppKoiGame.getViewMan().getMenuObj().getMenuMode() == 3){
			AppKoiGame.getViewMan().getMenuObj().setMenuMode(3);
			
			destroy();
		}
		else if(AppKoiGame.getViewMan().getMenuObj().getMenuMode() == 1){
			AppKoiGame.getViewMan().getMenuObj().setMenuMode(1);
			
			destroy();
		}
	}
	
	/**
	 * For an entry "X@Y", game_name becomes "X" and charaId becomes "Y". The genre id picks which
	 * pair of scratchpad loads runs; an id outside 0 to 3 loads neither.
	 */
	public void startSaveScenario() throws OwnException{
		if(AppKoiGame.getViewMan().getMenuObj().getMenuMode() == 105){
			String story = (String)scenarioList.get(Integer.toString(cur));
			AndroidSystem.LogV("-- SAVEDATA STORY --",story);
			AppKoiGame.getGameDataMan().game_name = story.substring(0,story.indexOf("@"));
			AndroidSystem.LogV("-- SAVEDATA GAME NAME --",AppKoiGame.getGameDataMan().game_name);
			GameDataMan.charaId = story.substring(story.indexOf("@")+1);
			AndroidSystem.LogV("-- SAVEDATA CHARA ID --",GameDataMan.charaId);	
			AndroidSystem.LogV("-- AppKoiGame.getViewMan().getMenuObj().getGenreId --",""+AppKoiGame.getViewMan().getMenuObj().getGenreId());	
			
			try {
				if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 0){
					AppKoiGame.getGameDataMan().loadScratchpad(Integer.parseInt(GameDataMan.charaId));
					AppKoiGame.getGameDataMan().loadScratchpadDownloadFlag(Integer.parseInt(GameDataMan.charaId));
				}
				else if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 1){
					AppKoiGame.getGameDataMan().loadScratchpadEpilogue(Integer.parseInt(GameDataMan.charaId));
					AppKoiGame.getGameDataMan().loadScratchpadDownloadFlagEpilogue(Integer.parseInt(GameDataMan.charaId));
				}
				else if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 2){
					AppKoiGame.getGameDataMan().loadScratchpadZokuhen(Integer.parseInt(GameDataMan.charaId));
					AppKoiGame.getGameDataMan().loadScratchpadDownloadFlagZokuhen(Integer.parseInt(GameDataMan.charaId));
				}
				else if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 3){
					AppKoiGame.getGameDataMan().loadScratchpadBangaihen(Integer.parseInt(GameDataMan.charaId));
					AppKoiGame.getGameDataMan().loadScratchpadDownloadFlagBangaihen(Integer.parseInt(GameDataMan.charaId));
				}
				
				// The scenario name comes from the scratchpad data just loaded.
				AppKoiGame.getGameDataMan().app_name = AppKoiGame.getGameDataMan().getScenarioName();
				AndroidSystem.LogV("-- SAVE APP NAME --",AppKoiGame.getGameDataMan().app_name);
				AndroidSystem.LogV("-- SAVE APP NAME --",""+AppKoiGame.getGameDataMan().getDLCompletionFlg());
				AndroidSystem.LogV("-- dl ",""+(GameDataMan.charaId.equals(0)));
				
				// charaId "0" is read from assets; any other id is downloaded from the server.
				if(GameDataMan.charaId.equals("0")){
					AndroidSystem.LogV("-- dl asset","");
					AppKoiGame.getGameDataMan().downloadScenarioFromAsset();
				}
				else{
					AndroidSystem.LogV("-- dl server","");
					AppKoiGame.getGameDataMan().downloadnextScenarioFromSever();
				}

			} catch (ConnectionException e) {
				throw new OwnException("Connection error.",e.getStatus());
			} catch (IOException e) {
				throw new OwnException("An error has occurred",30);
			} catch (NegativeArraySizeException e) {
				throw new OwnException("An error has occurred",100);
			}
			//DECODE
			try {
				// Parses the downloaded bytes with WbxmlParser into the game data manager; both IO
				// and UI failures map to code 45.
				AppKoiGame.getGameDataMan().loadScratchpadUserInfo();
				byte[] wbxmlData = AppKoiGame.getGameDataMan().loadDownloadScenario();
				WbxmlParser parser;
				parser = new WbxmlParser(wbxmlData);
				parser.setGameDataMan(AppKoiGame.getGameDataMan());
				parser.parse();
			} catch (IOException e) {
				throw new OwnException("An error has occurred",45);
			} catch (UIException e) {
				throw new OwnException("An error has occurred",45);
			}
			
			// Calls initSelect only when the loaded position is object 1, text 0, texts 0.
			if((AppKoiGame.getGameDataMan().getPlayObjectId() == 1) && (AppKoiGame.getGameDataMan().getPlayTextId() == 0) && (AppKoiGame.getGameDataMan().getPlayTextTextsId() == 0)){
				AppKoiGame.getGameDataMan().initSelect();
			}
			
			// Builds the text history from the loaded state, then switches view and releases
			// bitmaps.
			AppKoiGame.getTextHistoryMan().genHistory();
			
			AppKoiGame.getViewMan().changeViewMode(12);
			
			destroy();
		}
		else if(AppKoiGame.getViewMan().getMenuObj().getMenuMode() == 3){
			AppKoiGame.getViewMan().getMenuObj().setMenuMode(3);
			
			destroy();
		}
		else if(AppKoiGame.getViewMan().getMenuObj().getMenuMode() == 1){
			AppKoiGame.getViewMan().getMenuObj().setMenuMode(1);
			
			destroy();
		}
	}
	
	/**
	 * Per genre: genre 0 sets (2,1), genre 1 sets (0,1), genre 2 sets (1,0), genre 3 sets (0,0);
	 * any other id keeps the earlier values. allow_max_page is max_page, minus one when
	 * remainder_page is 0. So genre 2 gets 0 and shows no arrows, and genre 0 gets 2.
	 */
	private void drawPager(Graphics aGra){
		//画面表示範囲
		if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 0){
			max_page = 2;
			remainder_page = 1;
		}
		else if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 1){
			max_page = 0;
			remainder_page = 1;
		}
		else if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 2){
			max_page = 1;
			remainder_page = 0;
		}
		else if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 3){
			max_page = 0;
			remainder_page = 0;
		}
		
		AndroidSystem.LogV("--- max_page ---",""+max_page);
		AndroidSystem.LogV("--- allow_max_page ---",""+allow_max_page);
		AndroidSystem.LogV("--- remainder_page ---",""+remainder_page);
		allow_max_page = max_page;
		
		if(remainder_page == 0){
			allow_max_page--;
		}
		
		// Each arrow is centred in the space beside the list. For example, with xPos 160 and an
		// arrow 40 wide, allow_left_x is 60. The right arrow is centred between the list's right
		// edge and drawx.
		allow_left_x = (xPos - ALLOW_LEFT_BMP_X)/2;
		allow_left_y = (aGra.drawy - ALLOW_LEFT_BMP_Y)/2;
		
		allow_right_x =((aGra.drawx - (xPos + SELECT_BMP_X)) - (ALLOW_RIGHT_BMP_X))/2 + (xPos + SELECT_BMP_X);
		allow_right_y =(aGra.drawy - ALLOW_RIGHT_BMP_Y)/2;
		
		// (allow_anime>>2)%2 switches between 0 and 1 every four frames. Multiplied by 4, it moves
		// the arrows 4 pixels outward; for example, frames 4 to 7 are offset by 4.
		allow_anime++;
		
		boolean lallow = false;
		boolean rallow = false;
		
		// On the last page only the left arrow shows, on page 0 only the right. Middle pages show
		// both only when max_page > 1. For genre 0: page 0 shows right, page 1 shows both, page 2
		// shows left.
		if(allow_max_page>0){
			if(now_page == allow_max_page){
				lallow = true;
			}
			else{
				if(now_page == 0){
					rallow = true;
				}
				else{
					if(max_page>1){
						lallow = true;
						rallow = true;
					}
				}
			}
		}
		if(lallow){		
			if(CanvasViewMan.keyTouch == 100 && allow_left_on_flg == true){
				// While held, a darkened copy is built every frame and drawn over the original
				// into a new bitmap.
				Bitmap copy_bmp_on = AndroidSystem.getBitmap(R.drawable.button_arrow_left).copy(Bitmap.Config.ARGB_8888,true);
				
				int width  = AndroidSystem.getBitmap(R.drawable.button_arrow_left).getWidth();
			    int height = AndroidSystem.getBitmap(R.drawable.button_arrow_left).getHeight();
			    int pixels[] = new int[width * height];
	
			    copy_bmp_on.getPixels(pixels, 0, width, 0, 0, width, height);
			    
			    for (int y = 0; y < height; y++) {
			        for (int x = 0; x < width; x++) {
			        	int pixel = pixels[y * width + x];
	
			            if (Color.alpha(pixel) >= 128) {
			            	// The overlay takes a fifth of the pixel's alpha. Example: a fully
			            	// opaque pixel (255) becomes alpha 0x33, so about 20% dark gray.
			            	// Pixels below 128 alpha are left as they are.
			            	pixels[y * width + x] = Color.argb(Color.alpha(pixel) * 0x33 / 0xff, 0x08, 0x08, 0x08);
			            }
			        }
			    }
			    
			    copy_bmp_on.setPixels(pixels, 0, width, 0, 0, width, height);
			    
			    Bitmap create_bmp_on = Bitmap.createBitmap(AndroidSystem.getBitmap(R.drawable.button_arrow_left).getWidth(),AndroidSystem.getBitmap(R.drawable.button_arrow_left).getHeight(),Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(create_bmp_on);
				cv.drawBitmap(AndroidSystem.getBitmap(R.drawable.button_arrow_left),0f, 0f,null);
				cv.drawBitmap(copy_bmp_on,0f,0f,null);
				
				aGra.drawImage(create_bmp_on, allow_left_x-(((allow_anime)>>2) % 2)*4, allow_left_y);
			}
			else{
				aGra.drawImage(AndroidSystem.getBitmap(R.drawable.button_arrow_left), allow_left_x-(((allow_anime)>>2) % 2)*4, allow_left_y);
			}
		}
		
		if(rallow){
			if(CanvasViewMan.keyTouch == 100 && allow_right_on_flg == true){
				// Builds the right arrow's pressed image the same way as the left one, with the
				// same alpha threshold and overlay.
				Bitmap copy_bmp_on = AndroidSystem.getBitmap(R.drawable.button_arrow_right).copy(Bitmap.Config.ARGB_8888,true);
				
				int width  = AndroidSystem.getBitmap(R.drawable.button_arrow_right).getWidth();
			    int height = AndroidSystem.getBitmap(R.drawable.button_arrow_right).getHeight();
			    int pixels[] = new int[width * height];
	
			    copy_bmp_on.getPixels(pixels, 0, width, 0, 0, width, height);
			    
			    for (int y = 0; y < height; y++) {
			        for (int x = 0; x < width; x++) {
			        	int pixel = pixels[y * width + x];
	
			            if (Color.alpha(pixel) >= 128) {
			            	pixels[y * width + x] = Color.argb(Color.alpha(pixel) * 0x33 / 0xff, 0x08, 0x08, 0x08);
			            }
			        }
			    }
			    
			    copy_bmp_on.setPixels(pixels, 0, width, 0, 0, width, height);
			    
			    Bitmap create_bmp_on = Bitmap.createBitmap(AndroidSystem.getBitmap(R.drawable.button_arrow_right).getWidth(),AndroidSystem.getBitmap(R.drawable.button_arrow_right).getHeight(),Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(create_bmp_on);
				cv.drawBitmap(AndroidSystem.getBitmap(R.drawable.button_arrow_right),0f, 0f,null);
				cv.drawBitmap(copy_bmp_on,0f,0f,null);
				
				aGra.drawImage(create_bmp_on, allow_right_x+(((allow_anime)>>2) % 2)*4, allow_right_y);
			}
			else{
				aGra.drawImage(AndroidSystem.getBitmap(R.drawable.button_arrow_right), allow_right_x+(((allow_anime)>>2) % 2)*4, allow_right_y);
			}
		}
	}

	/**
	 * Sets the shared background, loads the SELECTED buttons, then builds their pressed versions
	 * in img_on.
	 */
	public void loadSelectIcon(){
		AppKoiGame.getViewMan().canvasMenu.img_bg = AndroidSystem.getBitmap(R.drawable.bg_game_select);
		AndroidSystem.LogV("HiecalSnd IMG","bg_game_select = OK");
		
		for(int i=0;i<IMG_NAME.length;i++){
			img[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_NAME[i]));
			AndroidSystem.LogV("HiecalSnd IMG",i+" = "+IMG_NAME[i]);
		}
		
		// build a darkened copy of each button for the pressed state
		for(int i=0;i<IMG_ON_NAME.length;i++){
			// Pixels with alpha of 128 or more are replaced by the dark overlay, and the overlay
			// is drawn over the original into a new bitmap, so the opaque areas come out darker.
			Bitmap copy_bmp_on = img[i].copy(Bitmap.Config.ARGB_8888,true);
			
			int width  = img[i].getWidth();
		    int height = img[i].getHeight();
		    int pixels[] = new int[width * height];

		    copy_bmp_on.getPixels(pixels, 0, width, 0, 0, width, height);
		    
		    for (int y = 0; y < height; y++) {
		        for (int x = 0; x < width; x++) {
		        	int pixel = pixels[y * width + x];

		            if (Color.alpha(pixel) >= 128) {
		            	pixels[y * width + x] = Color.argb(Color.alpha(pixel) * 0x33 / 0xff, 0x08, 0x08, 0x08);
		            }
		        }
		    }
		    
		    copy_bmp_on.setPixels(pixels, 0, width, 0, 0, width, height);
		    
		    Bitmap create_bmp_on = Bitmap.createBitmap(img[i].getWidth(),img[i].getHeight(),Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(create_bmp_on);
			cv.drawBitmap(img[i],0f, 0f,null);
			cv.drawBitmap(copy_bmp_on,0f,0f,null);
			
			img_on[i] = create_bmp_on;
			
			AndroidSystem.LogV("HiecalSnd IMG_ON",i+" = "+IMG_ON_NAME[i]);
		}
	}
	
	/**
	 * Packs the background plus one genre's slice into img_con from slot 0. Genre 0, or any id
	 * other than 1 to 3, fills 8 slots (background plus 7 icons); the other genres fill 7.
	 */
	public void loadContinueIcon(){
		int j=0;
		for(int i=0;i<IMG_NAME_CON.length;i++){
			if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 3){
				if(i == 0  || i >= IMG_ARRAY_IDX_ST && i < IMG_NAME_CON.length){
					img_con[j] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_NAME_CON[i]));
					AndroidSystem.LogV("HiecalSnd IMG",j+" = "+IMG_NAME_CON[i]);
					j++;
				}
			}
			else if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 2){
				if(i == 0 || i >= IMG_ARRAY_IDX_ZO && i < IMG_ARRAY_IDX_ST){
					img_con[j] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_NAME_CON[i]));
					AndroidSystem.LogV("HiecalSnd IMG",j+" = "+IMG_NAME_CON[i]);
					j++;
				}
			}
			else if(AppKoiGame.getViewMan().getMenuObj().getGenreId() == 1){
				if(i == 0 || i >= IMG_ARRAY_IDX_EP && i < IMG_ARRAY_IDX_ZO){
					img_con[j] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_NAME_CON[i]));
					AndroidSystem.LogV("HiecalSnd IMG",j+" = "+IMG_NAME_CON[i]);
					j++;
				}
			}
			else{
				if(i == 0 || i >= IMG_ARRAY_IDX && i < IMG_ARRAY_IDX_EP){
					img_con[j] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_NAME_CON[i]));
					AndroidSystem.LogV("HiecalSnd IMG",j+" = "+IMG_NAME_CON[i]);
					j++;
				}
			}
		}
	}
	
	/**
	 * Changes the static mode shared by all instances. It affects the next draw, hit-test and
	 * execFunc, but does not rerun init.
	 */
	public void setMenuMode(int aMode){
		mode = aMode;
	}
}
