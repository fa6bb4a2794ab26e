/*
 * Shows the first level of a scenario menu with two stacked icon buttons, a back button and an
 * optional caution text, and turns touches into a next-mode code. drawMenu calls init, which on
 * its first run loads icons for the current genre and builds darkened pressed versions of them.
 * drawMenu also places the buttons through drawMenuToggle. controlMenu hit-tests touches against
 * the positions stored by the last draw and records the result in mode, so drawing has to happen
 * before touches are handled. execFunc then acts on mode and calls destroy, which frees the
 * bitmaps and clears bInit so the next drawMenu loads everything again.
 */
package com.renralia.g.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.jalraro.Font;
import com.jalraro.Graphics;
import com.renralia.AndroidSystem;
import com.renralia.g.ouji.en.AppKoiGame;
import com.renralia.g.ouji.en.CanvasViewMan;
import com.renralia.g.ouji.en.OwnException;
import com.renralia.g.ouji.en.R;
import com.renralia.g.ouji.en.UserInterfaceMan;

import java.util.Hashtable;

/**
 * シナリオ選択（階層）　第1層クラス
 */
public class HierarchicalScenarioFst extends TopMenuBase {
	/**
	 * Keys are the button index as a string ("0", "1"), matching cur; each value must be a numeric
	 * string, which getNextMode maps to a mode code.
	 */
	private Hashtable<String,Object> tmpScenarioList = null;
	/**
	 * Set by controlMenu when a button is chosen on key 101 and read by execFunc; if it is not 102
	 * or 104, execFunc only calls destroy.
	 */
	private int mode = 0;	// 次のモード
	
	/**
	 * The caution text position is in base coordinates and is scaled by dSizeX/dSizeY when drawn,
	 * in the same way as IMG_X/IMG_Y.
	 */
	private final int CAUTION_MSG_X = 70;
	private final int CAUTION_MSG_Y = 438;
	private final String CAUTION_MSG_EPILOGUE = "*This story follows after the "
												+ "Main Story. "
												+ "\nIn order to enjoy the "
												+"development of the story, it "
												+"is recommended to complete "
												+"the Main Story.";
	private String caution_msg;		
	
	//**************************************************************************************
	//   グラフィック ：定数
	//**************************************************************************************
	public static final int IMG_X = 160;		// スタートX座標
	/**
	 * Left edge and top of the first button in base coordinates; the later buttons stack below it.
	 */
	public static final int IMG_Y = 143;		// スタートY座標
	
	/**
	 * Sets how many buttons there are: img and img_on are sized from this array, and every genre's
	 * name array also has two entries, so the load loops fit.
	 */
	public final String IMG_HONPEN_NAME[] = {	//   本編用　選択アイコン
			"button_start",					// ID0 始めから
			"button_continue" };				// ID1 続きから
	public final Bitmap img[] = new Bitmap[IMG_HONPEN_NAME.length];
		// 選択したときの表示アイコン
	public final String IMG_HONPEN_ON_NAME[] = IMG_HONPEN_NAME;	
	/**
	 * The ON name arrays point to the same arrays as the plain names, so the pressed images are
	 * never loaded by name; loadSelectIcon builds them from img.
	 */
	public final Bitmap img_on[] = new Bitmap[IMG_HONPEN_ON_NAME.length];
	
	public final String IMG_EPIZOKUHEN_NAME[] = {
			"button_story",
			"button_continue"  };				// 続きから
	public final String IMG_EPIZOKUHEN_ON_NAME[] = IMG_EPIZOKUHEN_NAME;	
	public final String IMG_BANGAIHEN_NAME[] = {
			"button_story",
			"button_continue" };				// 続きから
	public final String IMG_BANGAIHEN_ON_NAME[] = IMG_BANGAIHEN_NAME;	
	
	
	/** コンストラクタ */
	public HierarchicalScenarioFst(Hashtable<String,Object> scenarioStr) {
		
		// Keeps the caller's table itself, so changes the caller makes later are seen by
		// getNextMode.
		this.tmpScenarioList = scenarioStr;
	}

	/** 初期化 */
	public void init(Graphics g) {
		// bInit stays true until destroy, so the loading and layout below run once per visit even
		// though drawMenu calls init every frame.
		if(!bInit) {
			loadSelectIcon();	// アイコンの読み込み
			// -1 matches no button index, so no icon starts highlighted.
			cur = -1;
			
			AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
			mode = 0;
			
			bInit = true;
			
			// Two base pixels of vertical gap between buttons.
			spaceSizeY = (int)(2*g.dSizeY);
			// Button size for both layout and hit-testing comes from img[0] alone, so
			// loadSelectIcon must have filled img[0] before this line, and all buttons are treated
			// as the same size.
			SELECT_BMP_X = (int)(img[0].getWidth()*g.dSizeX);
			SELECT_BMP_Y = (int)(img[0].getHeight()*g.dSizeY);
			
			// The touch origin is the display base offset; controlMenu subtracts it from raw touch
			// positions so they match draw coordinates.
			touch_x = g.dispbscx;
			touch_y = g.dispbscy;
			// Ten scaled pixels of padding widen the back button's hit box on each side, and widen
			// the selection buttons horizontally.
			touchRevisionX = (int)(10 * g.dSizeX);
			touchRevisionY = (int)(10 * g.dSizeY);
			// Selection buttons get no vertical padding, so neighbouring rows cannot both match a
			// touch in the gap between them.
			touchRevisionY2 = (int)(0 * g.dSizeY);
			// Cleared here; drawMenuToggle sets the real values each frame, and controlMenu
			// depends on them.
			xPos = 0;
			yPos = 0;
		}
	}
	
	/** メニュー描写 背景・戻るボタン・選択アイコンを描写
	 * 引数 グラフィック*/
	@Override
	public void drawMenu(Graphics g) {
		init(g);
		
		// スクリーン下地
		g.drawImage(AppKoiGame.getViewMan().canvasMenu.img_bg, 0, 0);
		
		// 「戻る」ボタン描写
		AppKoiGame.getViewMan().canvasMenu.drawBackBottan(g);
		
		// 選択アイコンを描写
		drawMenuToggle(g);
	}
	
	/** 選択アイコン自身を描写 
	 * 引数 グラフィック*/
	private void drawMenuToggle(Graphics g) {
		// 選択アイコン位置を設定
		xPos = (int)(IMG_X * g.dSizeX);
		// Stored in fields so controlMenu can hit-test against exactly where the buttons were last
		// drawn.
		yPos = (int)(IMG_Y * g.dSizeY);
		int yPosWork = yPos;
		
		// 選択アイコンを描写
		for(int i=0;i<img.length;i++) {
			// The pressed image is used only while keyTouch is 100 and cur points at this row; cur
			// is set by controlMenu.
			if (CanvasViewMan.keyTouch == 100 && cur == i ) {	// タッチ中のアイコンは選択時の画像
				g.drawImage(img_on[i], xPos, yPosWork);
			} 
			else {
				g.drawImage(img[i], xPos, yPosWork);
			}
			// Rows step by button height plus gap; e.g. with SELECT_BMP_Y 80 and spaceSizeY 2, row
			// 1 is drawn at yPos+82.
			yPosWork += SELECT_BMP_Y + spaceSizeY;
		}
		// The font is sized at 22 base pixels scaled by width, and a new one is made on every
		// frame.
		Font fsmall = new Font((int)(22 * g.dSizeX));
		g.setFont(fsmall);
		fsmall.setGraphics(g);
		
		// 黒文字
		g.setColor(Graphics.getColorOfRGB(0, 0, 0));
		// The wrap width is the drawable width minus the left margin taken twice, so the text
		// keeps the same margin on both sides.
		UserInterfaceMan.drawText(g, fsmall,
				caution_msg,
				(int) (CAUTION_MSG_X * g.dSizeX),
				(int) (CAUTION_MSG_Y * g.dSizeY), g.drawx
						- (int) (CAUTION_MSG_X * g.dSizeX) * 2);
		// Puts the shared medium font back so later drawing is not left with the small caution
		// font.
		g.setFont(AppKoiGame.getMediumFont());
		AppKoiGame.getMediumFont().setGraphics(g);
	}
	
	
	//**************************************************************************************
	//  メニュー制御系
	//**************************************************************************************
	/** メニュー選択制御 */
	@Override
	public int controlMenu(int key, int keyRepeat) {
		// Converts the raw touch point to draw coordinates by removing the display base offset
		// stored in init.
		int keyWork = CanvasViewMan.key_Posy - touch_y;
		int keyXWork = CanvasViewMan.key_Posx - touch_x;
		AndroidSystem.LogD("HiecalFst controlMenu", "y = "+keyWork);
		AndroidSystem.LogD("HiecalFst controlMenu", "x = "+keyXWork);
		// Key 100 only updates highlight state (back_on_flg, cur) and always ends by returning -1;
		// the commit happens on key 101.
		if (key==100) { 
			//戻るボタン箇所をタッチしったとき
			if( AppKoiGame.getViewMan().canvasMenu.back_x-touchRevisionX < keyXWork && keyXWork < (AppKoiGame.getViewMan().canvasMenu.back_x+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X+touchRevisionX))
			{
				AndroidSystem.LogD("HiecalFst BACK X", "("+AppKoiGame.getViewMan().canvasMenu.back_x+"-"+touchRevisionX+") = "+ (AppKoiGame.getViewMan().canvasMenu.back_x-touchRevisionX) + " < " + keyXWork + " && " + keyXWork + " < "+(AppKoiGame.getViewMan().canvasMenu.back_x+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X+touchRevisionX) + " = ("+AppKoiGame.getViewMan().canvasMenu.back_x+"+"+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X+"+"+touchRevisionX+")");
				if( AppKoiGame.getViewMan().canvasMenu.back_y-touchRevisionY < keyWork && keyWork < (AppKoiGame.getViewMan().canvasMenu.back_y+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y+touchRevisionY))
				{
					AndroidSystem.LogD("HiecalFst BACK Y", "("+AppKoiGame.getViewMan().canvasMenu.back_y+"-"+touchRevisionY+") = "+ (AppKoiGame.getViewMan().canvasMenu.back_y-touchRevisionY) + " < " + keyWork + " && " + keyWork + " < "+(AppKoiGame.getViewMan().canvasMenu.back_y+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y+touchRevisionY) + " = ("+AppKoiGame.getViewMan().canvasMenu.back_y+"+"+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y+"+"+touchRevisionY+")");
					AppKoiGame.getViewMan().canvasMenu.back_on_flg = true;
				}
			}
			// そのほかの位置をタッチしったとき
			for(int i=0;i<img.length;i++) {
				// A touch matches row i when x lies strictly within the padded button span and y
				// lies strictly within yPos+(SELECT_BMP_Y+spaceSizeY)*i up to that plus
				// SELECT_BMP_Y. With yPos 143, height 80 and gap 2, row 1 covers y 225 to 305,
				// both ends excluded.
				if(xPos-touchRevisionX < keyXWork && keyXWork < xPos+SELECT_BMP_X+touchRevisionX) {
					AndroidSystem.LogD("HiecalFst Selected X", "("+xPos+"-"+touchRevisionX+") = "+ (xPos-touchRevisionX) + " < " + keyXWork + " && " + keyXWork + " < "+(xPos+SELECT_BMP_X+touchRevisionX) + " = ("+xPos+"+"+SELECT_BMP_X+"+"+touchRevisionX+")");
					if(yPos+(SELECT_BMP_Y + spaceSizeY)*i-touchRevisionY2 < keyWork && keyWork < yPos+(SELECT_BMP_Y + spaceSizeY)*i+SELECT_BMP_Y+touchRevisionY2) {
						AndroidSystem.LogD("HiecalFst Selected Y", "("+yPos+"+("+SELECT_BMP_Y+"+"+spaceSizeY+")*"+i+")"+"-"+touchRevisionY2+" = "+ (yPos+(SELECT_BMP_Y + spaceSizeY)*i-touchRevisionY2) + " < " + keyWork + " && " + keyWork + " < "+(yPos+(SELECT_BMP_Y + spaceSizeY)*i+SELECT_BMP_Y+touchRevisionY2) + " = ("+yPos+"+("+SELECT_BMP_Y+"+"+spaceSizeY+")*"+i+")"+"+"+SELECT_BMP_Y+"+"+touchRevisionY2);
						cur = i;
						AndroidSystem.LogD("HiecalFst Selected", "cur = "+cur);
						break;
					}
				}
			}
		}
		else if (key==101) {
	        // 最終的に選択したモード
			// 戻るボタン
			if( AppKoiGame.getViewMan().canvasMenu.back_x-touchRevisionX < keyXWork && keyXWork < (AppKoiGame.getViewMan().canvasMenu.back_x+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X+touchRevisionX))
			{
				AndroidSystem.LogD("HiecalFst BACK X", "("+AppKoiGame.getViewMan().canvasMenu.back_x+"-"+touchRevisionX+") = "+ (AppKoiGame.getViewMan().canvasMenu.back_x-touchRevisionX) + " < " + keyXWork + " && " + keyXWork + " < "+(AppKoiGame.getViewMan().canvasMenu.back_x+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X+touchRevisionX) + " = ("+AppKoiGame.getViewMan().canvasMenu.back_x+"+"+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X+"+"+touchRevisionX+")");
				if( AppKoiGame.getViewMan().canvasMenu.back_y-touchRevisionY < keyWork && keyWork < (AppKoiGame.getViewMan().canvasMenu.back_y+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y+touchRevisionY))
				{
					AndroidSystem.LogD("HiecalFst BACK Y", "("+AppKoiGame.getViewMan().canvasMenu.back_y+"-"+touchRevisionY+") = "+ (AppKoiGame.getViewMan().canvasMenu.back_y-touchRevisionY) + " < " + keyWork + " && " + keyWork + " < "+(AppKoiGame.getViewMan().canvasMenu.back_y+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y+touchRevisionY) + " = ("+AppKoiGame.getViewMan().canvasMenu.back_y+"+"+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y+"+"+touchRevisionY+")");
					// 0 is returned for the back button, and mode is left unchanged.
					return 0;
				}
			}
			
			// 選択ボタン
			for(int i=0;i<img.length;i++) {
				if(xPos-touchRevisionX < keyXWork && keyXWork < xPos+SELECT_BMP_X+touchRevisionX) {
					AndroidSystem.LogD("HiecalFst Selected X", "("+xPos+"-"+touchRevisionX+") = "+ (xPos-touchRevisionX) + " < " + keyXWork + " && " + keyXWork + " < "+(xPos+SELECT_BMP_X+touchRevisionX) + " = ("+xPos+"+"+SELECT_BMP_X+"+"+touchRevisionX+")");
					if(yPos+(SELECT_BMP_Y + spaceSizeY)*i-touchRevisionY2 < keyWork && keyWork < yPos+(SELECT_BMP_Y + spaceSizeY)*i+SELECT_BMP_Y+touchRevisionY2) {
						AndroidSystem.LogD("HiecalFst Selected Y", "("+yPos+"+("+SELECT_BMP_Y+"+"+spaceSizeY+")*"+i+")"+"-"+touchRevisionY2+" = "+ (yPos+(SELECT_BMP_Y + spaceSizeY)*i-touchRevisionY2) + " < " + keyWork + " && " + keyWork + " < "+(yPos+(SELECT_BMP_Y + spaceSizeY)*i+SELECT_BMP_Y+touchRevisionY2) + " = ("+yPos+"+("+SELECT_BMP_Y+"+"+spaceSizeY+")*"+i+")"+"+"+SELECT_BMP_Y+"+"+touchRevisionY2);
						cur = i;
						AndroidSystem.LogD("HiecalFst Selected", "cur = "+cur);
						// Storing the code in the field is what lets the later execFunc call act
						// on this choice.
						mode = getNextMode(); // ← cur より決定
						
						return 	mode;
					}
				}
			}
			// A release that hits neither the back button nor a row clears the highlight and cur,
			// and the method returns -1.
			AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
			cur = -1;
		} 
		return -1;
	}
	
	
	/** 選択したメニューに応じて処理を実行
	 * @throws OwnException */
	@Override
	public void execFunc() throws OwnException {
		// Only 104 and 102 lead to further work; 0, 3 and any other value fall through to destroy
		// alone.
		switch(mode) {
		case 104:				//階層1 続きから
			this.choiceContinueGame();
			// Both handled branches switch the menu object to mode 2 once the list is prepared.
			AppKoiGame.getViewMan().getMenuObj().setMenuMode(2);
			break;
		case 102:	//階層1 リストから選択
			this.choiceSelectAllScenario();
			AppKoiGame.getViewMan().getMenuObj().setMenuMode(2);
			break;	
		default:
		}
		// Runs for every mode, so any execFunc call ends this screen's bitmaps and forces init to
		// run again.
		destroy();
	}
	
	/** 変数を初期化 */
	private void destroy() {
		bInit = false;
		AppKoiGame.getViewMan().canvasMenu.img_bg = null;
		
		// The loop bounds come from the name arrays, which have the same lengths as img and
		// img_on.
		for(int i=0;i<IMG_HONPEN_NAME.length;i++) img[i] = null;	// 選択アイコンを消去
		for(int i=0;i<IMG_HONPEN_ON_NAME.length;i++) img_on[i] = null;		// 選択時のアイコンを消去
		for(int i=0;i<AppKoiGame.getViewMan().canvasMenu.img_back.length;i++) AppKoiGame.getViewMan().canvasMenu.img_back[i] = null;
		// Asks the VM to collect now that the bitmap references are dropped; the VM may ignore
		// this request.
		System.gc();
	}
	
	/** 次のモード取得 */
	private int getNextMode() {
		String tmpScenarioId;
		// cur is turned into the string key. A missing entry gives null, which Integer.valueOf
		// rejects by throwing NumberFormatException. For example, cur 1 with value "200" gives
		// 104, while a value of "300" gives 0.
		tmpScenarioId = (String)tmpScenarioList.get(Integer.toString(cur));
		// ハッシュのキーは選択番号（0から始まる）
		return (Integer.valueOf(tmpScenarioId).intValue() == 100 ? 102 :
				Integer.valueOf(tmpScenarioId).intValue() == 200 ? 104 :
				Integer.valueOf(tmpScenarioId).intValue() == 400 ? 3 :
				0 );
	}
	
	/**
	 * 続きから
	 * @throws OwnException 
	 */
	private void choiceContinueGame() throws OwnException {
		// Picks the continue-list setter for genre ids 0 to 3. For any other id no list is set,
		// but the mode 104 call below still runs.
		if( (AppKoiGame.getViewMan().getMenuObj().getGenreId() == 0)) {
			// 本編
			AppKoiGame.getViewMan().getMenuObj().setScenarioListContinue();
		} else if ((AppKoiGame.getViewMan().getMenuObj().getGenreId() == 1)) {
			AppKoiGame.getViewMan().getMenuObj().setScenarioListContinueEpilogue();
		} else if ((AppKoiGame.getViewMan().getMenuObj().getGenreId() == 2)){
			AppKoiGame.getViewMan().getMenuObj().setScenarioListContinueZokuhen();
		}else if ((AppKoiGame.getViewMan().getMenuObj().getGenreId() == 3)){
			AppKoiGame.getViewMan().getMenuObj().setScenarioListContinueBangaihen();
		}
		// Gives the second-level object the same code this level used, 104, so it knows which
		// entry path it was opened from.
		AppKoiGame.getViewMan().canvasMenu.scenarioSndObj.setMenuMode(104);
	}
	/**
	 * シナリオ一覧から選択
	 * @throws OwnException 
	 */
	private void choiceSelectAllScenario() throws OwnException{ 
		// Builds the full scenario list first, then gives the second-level object code 102.
		AppKoiGame.getViewMan().getMenuObj().setScenarioListSnd();
				AppKoiGame.getViewMan().canvasMenu.scenarioSndObj.setMenuMode(102);
	}
	
	//**********************************************************************************
	// * 画像ロード *
	//**********************************************************************************
	public void loadSelectIcon(){
		// The background goes into a field shared with canvasMenu, which drawMenu draws and
		// destroy clears.
		AppKoiGame.getViewMan().canvasMenu.img_bg = AndroidSystem.getBitmap(R.drawable.bg_game_select); 
		AndroidSystem.LogV("HiecalFst IMG", "bg_game_select = OK");
		// ジャンルに応じてアイコンを読み込む
		if( AppKoiGame.getViewMan().getMenuObj().getGenreId() == 0) {
			// 本編初期メニュー（2項目）
			for(int i=0;i<IMG_HONPEN_NAME.length;i++){
				img[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_HONPEN_NAME[i]));
				AndroidSystem.LogV("HiecalFst IMG_HONPEN", i+" = "+IMG_HONPEN_NAME[i]);
			}
			// 本編選択メニュー（2項目）
			for(int i=0;i<IMG_HONPEN_ON_NAME.length;i++){
				
				//img_onを作成
				Bitmap copy_bmp_on = img[i].copy(Bitmap.Config.ARGB_8888, true);
				int width  = img[i].getWidth();
				int height = img[i].getHeight();
				int[] pixels = new int[width*height];
				// Reads the mutable copy row by row with stride width, so pixel (x,y) is at index
				// y*width+x.
				copy_bmp_on.getPixels(pixels, 0, width, 0, 0, width, height);
				for(int y=0; y<height; y++) {
					for(int x=0; x<width; x++) {
						int pixel = pixels[(y*width)+x];
						// Only pixels with alpha of 128 or more are recoloured, to dark grey
						// (8,8,8) with a fifth of the original alpha. Fainter
						// pixels are kept as they were.
						if(Color.alpha(pixel) >= 128) {
							pixels[(y*width)+x] = Color.argb(Color.alpha(pixel) * 51 / 255, 8, 8, 8);
						}
					}
				}
				copy_bmp_on.setPixels(pixels, 0, width, 0, 0, width, height);
				// 背景に描写（img_on）
				Bitmap create_bmp_on = Bitmap.createBitmap(img[i].getWidth(), img[i].getHeight(), Bitmap.Config.ARGB_8888);
				// Draws the original and then the darkened copy onto a blank bitmap. With null
				// paint the second layer is blended over the first, so strong pixels are overlaid
				// with translucent dark grey. An alpha of 255 becomes 51 (255*51/255) and an alpha
				// of 200 becomes 40, which darkens the button by about a fifth.
				Canvas cv = new Canvas(create_bmp_on);
				cv.drawBitmap(img[i], 0, 0, null);
				cv.drawBitmap(copy_bmp_on, 0, 0, null);
				img_on[i] = create_bmp_on;	
				AndroidSystem.LogV("HiecalFst IMG_HONPEN_ON", i+" = "+IMG_HONPEN_ON_NAME[i]);
				
			}
			// The caution line is empty for genre 0, so nothing visible is drawn under its
			// buttons.
			caution_msg = "";
			
		}else
			
		if( AppKoiGame.getViewMan().getMenuObj().getGenreId() == 1) {
			// 続編初期メニュー（2項目）
			for(int i=0;i<IMG_EPIZOKUHEN_NAME.length;i++){
				// Genre 1 loads its icons by name and then builds the pressed images with the same
				// alpha-threshold darkening as genre 0.
				img[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_EPIZOKUHEN_NAME[i]));
				AndroidSystem.LogV("HiecalFst IMG_EPIZOKUHEN", i+" = "+IMG_EPIZOKUHEN_NAME[i]);
			}
			// 続編選択メニュー（2項目）
			for(int i=0;i<IMG_EPIZOKUHEN_ON_NAME.length;i++){
			// Same darkening as genre 0: pixels with alpha 128 or more become (8,8,8) at a fifth
			// of their alpha, and fainter pixels are kept as they were.
			Bitmap copy_bmp_on = img[i].copy(Bitmap.Config.ARGB_8888, true);	
			int width  = img[i].getWidth();
			int height = img[i].getHeight();
			int[] pixels = new int[width*height];
			copy_bmp_on.getPixels(pixels, 0, width, 0, 0, width, height);
			for(int y=0; y<height; y++) {
				for(int x=0; x<width; x++) {
					int pixel = pixels[(y*width)+x];
					if(Color.alpha(pixel) >= 128) {
						pixels[(y*width)+x] = Color.argb(Color.alpha(pixel) * 51 / 255, 8, 8, 8);
					}
				}
			}
			copy_bmp_on.setPixels(pixels, 0, width, 0, 0, width, height);
			// 背景に描写（img_on）
				Bitmap create_bmp_on = Bitmap.createBitmap(img[i].getWidth(), img[i].getHeight(), Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(create_bmp_on);
				cv.drawBitmap(img[i], 0, 0, null);
				cv.drawBitmap(copy_bmp_on, 0, 0, null);
				img_on[i] = create_bmp_on;
				AndroidSystem.LogV("HiecalFst IMG_EPIZOKUHEN_ON", i+" = "+IMG_EPIZOKUHEN_ON_NAME[i]);
			}
			// Only genre 1 shows the recommendation text under the buttons.
			caution_msg = CAUTION_MSG_EPILOGUE;
			
		}else
			
		if( AppKoiGame.getViewMan().getMenuObj().getGenreId() == 2) {
			// 続、続編初期メニュー（2項目）
			for(int i=0;i<IMG_EPIZOKUHEN_NAME.length;i++){
				// Genre 2 reuses the genre 1 icon names, so both show the same buttons; only the
				// caution text differs.
				img[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_EPIZOKUHEN_NAME[i]));
				AndroidSystem.LogV("HiecalFst IMG_EPIZOKUHEN", i+" = "+IMG_EPIZOKUHEN_NAME[i]);
			}
			
			// Builds pressed images in the same way as the genres above.
			for(int i=0;i<IMG_EPIZOKUHEN_ON_NAME.length;i++){				
				Bitmap copy_bmp_on = img[i].copy(Bitmap.Config.ARGB_8888, true);
				int width  = img[i].getWidth();
				int height = img[i].getHeight();
				int[] pixels = new int[width*height];
				copy_bmp_on.getPixels(pixels, 0, width, 0, 0, width, height);
				for(int y=0; y<height; y++) {
					for(int x=0; x<width; x++) {
						int pixel = pixels[(y*width)+x];
						if(Color.alpha(pixel) >= 128) {
							pixels[(y*width)+x] = Color.argb(Color.alpha(pixel) * 51 / 255, 8, 8, 8);
						}
					}
				}
			copy_bmp_on.setPixels(pixels, 0, width, 0, 0, width, height);
			// 背景に描写（img_on）
				Bitmap create_bmp_on = Bitmap.createBitmap(img[i].getWidth(), img[i].getHeight(), Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(create_bmp_on);
				cv.drawBitmap(img[i], 0, 0, null);
				cv.drawBitmap(copy_bmp_on, 0, 0, null);
				img_on[i] = create_bmp_on;
				AndroidSystem.LogV("HiecalFst IMG_EPIZOKUHEN_ON", i+" = "+IMG_EPIZOKUHEN_ON_NAME[i]);
			}
			// Genre 2 shows no caution text.
			caution_msg = "";		
			
		}else if( AppKoiGame.getViewMan().getMenuObj().getGenreId() == 3) {
			// 番外初期メニュー（2項目）
			for(int i=0;i<IMG_BANGAIHEN_NAME.length;i++){
				// Genre 3 uses its own name array, which holds the same names as genre 1, and
				// darkens the icons in the same way.
				img[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(IMG_BANGAIHEN_NAME[i]));
				AndroidSystem.LogV("HiecalFst IMG_BANGAIHEN", i+" = "+IMG_BANGAIHEN_NAME[i]);
			}
			// 番外選択メニュー（2項目）
			for(int i=0;i<IMG_BANGAIHEN_ON_NAME.length;i++){
				
				// The copy is mutable ARGB_8888 so that setPixels can write the darkened values
				// back.
				Bitmap copy_bmp_on = img[i].copy(Bitmap.Config.ARGB_8888, true);
				int width  = img[i].getWidth();
				int height = img[i].getHeight();
				int[] pixels = new int[width*height];
				copy_bmp_on.getPixels(pixels, 0, width, 0, 0, width, height);
				for(int y=0; y<height; y++) {
					for(int x=0; x<width; x++) {
						int pixel = pixels[(y*width)+x];
						if(Color.alpha(pixel) >= 128) {
							pixels[(y*width)+x] = Color.argb(Color.alpha(pixel) * 51 / 255, 8, 8, 8);
						}
					}
				}
				copy_bmp_on.setPixels(pixels, 0, width, 0, 0, width, height);
				// 背景に描写（img_on）
				Bitmap create_bmp_on = Bitmap.createBitmap(img[i].getWidth(), img[i].getHeight(), Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(create_bmp_on);
				cv.drawBitmap(img[i], 0, 0, null);
				cv.drawBitmap(copy_bmp_on, 0, 0, null);
				img_on[i] = create_bmp_on;
				AndroidSystem.LogV("HiecalFst IMG_BANGAIHEN_ON", i+" = "+IMG_BANGAIHEN_ON_NAME[i]);
			}
			// Genre 3 shows no caution text. For a genre id outside 0 to 3 none of these branches
			// runs, and img and caution_msg keep their previous values.
			caution_msg = "";
		}
	}

	

}
