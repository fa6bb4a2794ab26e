/*
 * Runs the scenario-number screen: each frame it draws the background, title bar, prompt lines, an
 * OK button and the shared back button, and it asks once for an Android EditText where the player
 * types a scenario number. drawMenu calls init, which does setup only while bInit is false;
 * destroy clears bInit and the shared bitmaps so the next visit reloads them and resets the saved
 * ID to empty. controlMenu takes touch events: code 100 only sets the flags that drive button
 * highlighting, while code 101 acts on the back or OK button. On OK the whitespace-stripped text
 * is saved and passed to downloadSelectScenario; a non-empty ID then loads and parses the
 * downloaded scenario data and switches to view mode 12. setAppKoiGame must be called before the
 * text box is created, because the app object is used as the EditText's context.
 */
package com.renralia.g.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalraro.Graphics;
import com.jalraro.UIException;
import com.renralia.AndroidSystem;
import com.renralia.g.biton.WbxmlParser;
import com.renralia.g.ouji.en.AppKoiGame;
import com.renralia.g.ouji.en.CanvasViewMan;
import com.renralia.g.ouji.en.OwnException;
import com.renralia.g.ouji.en.R;

import java.io.IOException;

public class MenuScenarioSelect extends TopMenuBase{
	
	/** タイトルの文字列 */
	private static final String TITLE = "シナリオ選択";
	/** シナリオ指定の文字列 */
	private static final String SCENARIO_ID = "シナリオナンバーを入力してください";
	/** 注意の文字列 */
	private static final String ATTENTION_TEXT = "＊最初からを選択する場合は何も入力せずOKを押してください";
	/** OKのボタンx座標 */
    private final int OK_BUTTON_X = 300;
    /** OKのボタンy座標 */
    private final int OK_BUTTON_Y = 386;
    /** OKボタンのX幅 */
    private static int OK_BMP_X = 0;
    /** OKボタンのY幅 */
    private static int OK_BMP_Y = 0;
    /** OKボタンの画像配列 */
    private Bitmap[] img_ok = new Bitmap[2];
    /** okボタンが押されているかどうかのフラグ */
    private boolean ok_on_flg = false;
    /** テキストボックスのx座標 */
	private final int POSX = 400;
	/** テキストボックスの幅の基準値 */
	private final int WIDTH = 400;
	/** 文字列間のスペース */
	private final int SPACE = 28;
	/** 文字列のオフセット */
	private final int OFFS = 12;
    /** ボタンのx座標 */
    private int button_ok_x;
    /** ボタンのy座標 */
    private int button_ok_y;
    /** 描画用のGraphics変数 */
    private Graphics gra = null;
    /** アプリケーション用変数 */
    private AppKoiGame akg;
	/** シナリオIDの文字 */
	private String scenarioID = "";
	/** シナリオIDの最大文字数 */
	private final int MAX_SCENARIO_ID_LENGTH = 8;
	/** シナリオID入力テキストボックス */
	public EditText scenarioIdBox;
	/** テキストボックスを表示済みかどうかのフラグ */
	public boolean textboxFlg = false;
	/** シナリオIDが入力されているかどうかのフラグ */
	public boolean idFlg = false;

    /**
     * コンストラクタ
     */
    public MenuScenarioSelect() {
    }
    /**
     * 初期化
     * @param Gra 描画関数
     */
    public void init(Graphics Gra) {
        // bInit makes this run once per visit; destroy() clears it, so the background is loaded
        // again and the ID reset on re-entry.
        if (bInit != true ){
        	loadItemBar();
        	
            // -1 means no menu item is selected.
            cur = -1;

            AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
            bInit = true;
            spaceSizeY = (int) (2.0f * Gra.dSizeY);
            touch_x = Gra.dispbscx;
    		touch_y = Gra.dispbscy;
    		// The hit-box margin is 10 base units scaled, e.g. dSizeX 1.5 widens the back and OK
    		// targets by 15 pixels.
    		touchRevisionX=(int) (10.0f * Gra.dSizeX);
    		touchRevisionY =(int) (10.0f * Gra.dSizeY);
    		xPos = 0;
            yPos = 0;
            gra = Gra;
            
            // The ID saved in game data is cleared on every entry, so a number typed on an earlier
            // visit is not reused.
            scenarioID="";
            saveScenarioID();
        }
    }

    @Override
	public void drawMenu(Graphics Gra)
	{
    	// Called every frame, but init does work only while bInit is false.
    	init(Gra);
    	
        Gra.drawImage(AppKoiGame.getViewMan().canvasMenu.img_bg, 0, 0);
        AppKoiGame.getViewMan().canvasMenu.drawTitleBar(Gra, TITLE);
        
        xPos = (int) (POSX * Gra.dSizeX);
        // The text area starts below the scaled title bar height plus a 28-unit gap; the prompt,
        // box and note are placed relative to this y.
        yPos = (int) (AppKoiGame.getViewMan().canvasMenu.TITLE_BMP_Y * Gra.dSizeY) + (int)(SPACE * Gra.dSizeY);
        int y = yPos;
        
    	Gra.setColor(Color.BLACK);
    	// Centred on an 800-unit-wide base layout: half of 800 scaled, minus half the string
    	// width; it sits 4 scaled offsets (48 base units) below y.
    	Gra.drawString(SCENARIO_ID, (int)(Gra.dSizeX*800.0f/2) - AppKoiGame.getGameFont().stringWidth(SCENARIO_ID)/2,(int)((Gra.dSizeY*OFFS)*4)+y);
    	// The scaled offset is truncated before multiplying, e.g. dSizeY 1.5 gives 18 × 18 = 324
    	// pixels below y.
    	Gra.drawString(ATTENTION_TEXT, (int)(Gra.dSizeX*800.0f/2) - AppKoiGame.getGameFont().stringWidth(ATTENTION_TEXT)/2,(int)(Gra.dSizeY*OFFS)*18 + y);
    	
        // The box is requested only once per object; destroy() does not clear textboxFlg.
        if(!textboxFlg){
        	textboxFlg = true;
			// The box goes 8 offsets below y, between the prompt and the note.
			drawTextBox(scenarioID, xPos, (int)(Gra.dSizeY*OFFS)*8 + y);				
		}
        
        // Drawing the button also refreshes button_ok_x/y and OK_BMP_X/Y, which controlMenu's hit
        // test reads, so the hit area follows the last drawn frame.
        drawOkBottan(Gra, OK_BUTTON_X, OK_BUTTON_Y);
        AppKoiGame.getViewMan().canvasMenu.drawBackBottan(Gra);
	}

    @Override
	public int controlMenu (int n, int c) {
        /** 押した座標 */
        int y = CanvasViewMan.key_Posy - touch_y;
        // Touch coordinates are taken relative to the display origin saved in init.
        int x = CanvasViewMan.key_Posx - touch_x;
        
        AndroidSystem.LogD("PerInfo controlMenu","y = " + y);
        AndroidSystem.LogD("PerInfo controlMenu","x = " + x);
        // Code 100 only sets the highlight flags; nothing is navigated until code 101.
        if(n == 100) {
        	if( AppKoiGame.getViewMan().canvasMenu.back_x-touchRevisionX < x && x < AppKoiGame.getViewMan().canvasMenu.back_x+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + touchRevisionX) {
    			AndroidSystem.LogD("PerInfo BACK X","("+AppKoiGame.getViewMan().canvasMenu.back_x+"-"+touchRevisionX+") = " + (AppKoiGame.getViewMan().canvasMenu.back_x-touchRevisionX) + " < " + x + " && " + x + " < "+ (AppKoiGame.getViewMan().canvasMenu.back_x+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X+touchRevisionX) + " = (" + AppKoiGame.getViewMan().canvasMenu.back_x + "+" + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + "+" + touchRevisionX + ")");
    			if(AppKoiGame.getViewMan().canvasMenu.back_y-touchRevisionY < y && y < AppKoiGame.getViewMan().canvasMenu.back_y+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + touchRevisionY) {
        			AndroidSystem.LogD("PerInfo BACK Y","("+AppKoiGame.getViewMan().canvasMenu.back_y+"-"+touchRevisionY+") = " + (AppKoiGame.getViewMan().canvasMenu.back_y-touchRevisionY) + " < " + y + " && " + y + " < "+ (AppKoiGame.getViewMan().canvasMenu.back_y+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y+touchRevisionY) + " = (" + AppKoiGame.getViewMan().canvasMenu.back_y + "+" + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + "+" + touchRevisionY + ")");
    				AppKoiGame.getViewMan().canvasMenu.back_on_flg = true;
    			}
    		}
        	// OKボタンの押下判定
        	if(button_ok_x < x && x < button_ok_x + OK_BMP_X + touchRevisionX) {
    			AndroidSystem.LogD("UserRegist OK_NAMEMAIL_X","OK_NAMEMAIL_X" + ":" + x);
    			if(button_ok_y - touchRevisionY < y && y < button_ok_y + OK_BMP_Y + touchRevisionY) {
    				AndroidSystem.LogD("UserRegist OK_NAMEMAIL_Y","OK_NAMEMAIL_Y" + ":" + y);
    				// With this flag set and keyTouch 100, drawOkBottan shows the darkened image.
    				ok_on_flg = true;
    			}
    		}
        } else if(n == 101) {
        	// Code 101 uses the same back-button hit box as code 100.
        	if( AppKoiGame.getViewMan().canvasMenu.back_x-touchRevisionX < x && x < AppKoiGame.getViewMan().canvasMenu.back_x+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + touchRevisionX) {
    			AndroidSystem.LogD("PerInfo BACK X","("+AppKoiGame.getViewMan().canvasMenu.back_x+"-"+touchRevisionX+") = " + (AppKoiGame.getViewMan().canvasMenu.back_x-touchRevisionX) + " < " + x + " && " + x + " < "+ (AppKoiGame.getViewMan().canvasMenu.back_x+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X+touchRevisionX) + " = (" + AppKoiGame.getViewMan().canvasMenu.back_x + "+" + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + "+" + touchRevisionX + ")");
    			if(AppKoiGame.getViewMan().canvasMenu.back_y-touchRevisionY < y && y < AppKoiGame.getViewMan().canvasMenu.back_y+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + touchRevisionY) {
        			AndroidSystem.LogD("PerInfo BACK Y","("+AppKoiGame.getViewMan().canvasMenu.back_y+"-"+touchRevisionY+") = " + (AppKoiGame.getViewMan().canvasMenu.back_y-touchRevisionY) + " < " + y + " && " + y + " < "+ (AppKoiGame.getViewMan().canvasMenu.back_y+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y+touchRevisionY) + " = (" + AppKoiGame.getViewMan().canvasMenu.back_y + "+" + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + "+" + touchRevisionY + ")");
            		// 戻るを選択
            		cur = -1;
                    
                    // Shared bitmaps are released and bInit cleared before leaving, so the next
                    // visit starts from init again.
                    destroy();
        			AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
                	
                    // メールアドレス未登録ならメールアドレス登録画面へ
        			if(AppKoiGame.getGameDataMan().getMailAddress().equals("")){
        				// An empty mail address routes to menu mode 7, anything else to mode 3;
        				// the mode is both set on the menu object and returned.
        				AppKoiGame.getViewMan().getMenuObj().setMenuMode(7);
                		return 7;
                	}
        			else{
        				AppKoiGame.getViewMan().getMenuObj().setMenuMode(3);
        				return 3;
        			}
        		}
    		}
        	/** OKボタン */
        	if(button_ok_x < x && x < button_ok_x + OK_BMP_X + touchRevisionX) {
    			AndroidSystem.LogD("UserRegist OK X","(" + button_ok_x + "-" + touchRevisionX + ") = " + (button_ok_x-touchRevisionX) + " < " + x + " && " + x + " < " + (button_ok_x+OK_BMP_X+touchRevisionX) + " = (" + button_ok_x + "+" + OK_BMP_X +"+" + touchRevisionX + ")");
    			if(button_ok_y-touchRevisionY < y && y < button_ok_y+OK_BMP_Y + touchRevisionY) {
    				AndroidSystem.LogD("UserRegist OK Y","(" + button_ok_y + "-" + touchRevisionY + ") = " + (button_ok_y-touchRevisionY) + " < " + y + " && " + y + " < " + (button_ok_y+OK_BMP_Y+touchRevisionY) + " = (" + button_ok_y + "+" + OK_BMP_Y +"+" + touchRevisionY + ")");
	                try {			
	                	AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
	                	ok_on_flg = false;
	                	// Reads the box, strips whitespace, saves the result and yields true only
	                	// when something is left.
	                	idFlg = isTextBoxCheck();
	                	// The download is requested whether or not an ID was entered; the flag
	                	// tells it which case applies.
	                	AppKoiGame.getViewMan().getMenuObj().scenarioTrdObj.downloadSelectScenario(idFlg);
	                	
	                	if(idFlg){
		                	try {
					    		// User info is loaded before the scenario bytes are parsed into
					    		// game data.
					    		AppKoiGame.getGameDataMan().loadScratchpadUserInfo();
					        	// ダウンロードしたシナリオを読み込んで解析
					        	byte[] wbxmlData = AppKoiGame.getGameDataMan().loadDownloadScenario();
								WbxmlParser wbxmlParser = new WbxmlParser(wbxmlData);
								wbxmlParser.setGameDataMan(AppKoiGame.getGameDataMan());
								wbxmlParser.parse();
							} catch (IOException e) {
								// Both load failures become OwnException with mode 45, which the
								// outer catch turns into an error message and a return of 45.
								throw new OwnException("An error has occurred", 45);
							} catch (UIException e) {
								throw new OwnException("An error has occurred", 45);
							}
							// Object 1 with text 0 and texts 0 marks the very start of play, and
							// only then is initSelect called.
							if ((AppKoiGame.getGameDataMan().getPlayObjectId() == 1) && (AppKoiGame.getGameDataMan().getPlayTextId() == 0)
								 && (AppKoiGame.getGameDataMan().getPlayTextTextsId() == 0)) {
								AppKoiGame.getGameDataMan().initSelect();
							}
							AppKoiGame.getTextHistoryMan().genHistory();
			        		// The text history is built before switching to view 12, which then
			        		// has it ready.
			        		AppKoiGame.getViewMan().changeViewMode(12);
	                	}
	                	// Reached for both empty and non-empty IDs; -1 tells the caller no menu
	                	// mode change is returned.
	                	destroy();
					    return -1;
					} catch (OwnException e) {
						e.printStackTrace();
						// On error the ID is reset to empty and saved, so a failed number is not
						// kept for the next try.
						scenarioID="";
						saveScenarioID();
						AppKoiGame.getErrorDialog().setErrorMessage(e.getMessage());
						return e.getMode();
					}
    			}
            }
        	// Any other release clears the selection and the back highlight.
        	cur = -1;
        	AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
        }	
		return -1;
	}

	@Override
	public void execFunc()
	{
		// Clears the selection and back-button highlight.
		cur = -1;
		AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
	}
	
	/**
     * 破棄
     */
    public void destroy() {
        // img_ok is kept in this object and reused; only the images on canvasMenu are dropped.
        bInit = false;
        AppKoiGame.getViewMan().canvasMenu.img_bg = null;
        int i = 0;
        for ( i = 0; i < AppKoiGame.getViewMan().canvasMenu.img_back.length ; i ++) {
        	AppKoiGame.getViewMan().canvasMenu.img_back[i] = null;
        }
        AppKoiGame.getViewMan().canvasMenu.img_title = null;
        System.gc();
    }
    
    /**
	 * 背景画像の読み込み
	 */
    public void loadItemBar () {
	    // The background is stored on the shared canvasMenu, where drawMenu reads it and destroy
	    // nulls it.
	    AppKoiGame.getViewMan().canvasMenu.img_bg    = AndroidSystem.getBitmap(R.drawable.bg_page);
	    AndroidSystem.LogV("PerInfo IMG","bg_page = OK");
    }
    
    /**
	 * OKボタンの描画
	 * @param Gra 画面への描画機能を提供するクラス
	 * @param basePosX ボタンの基準x座標
	 * @param basePosY ボタンの基準y座標
	 */
    private void drawOkBottan (Graphics Gra, int basePosX, int basePosY) {
        // The base position is scaled each draw, e.g. 300 with dSizeX 1.5 gives x 450.
        button_ok_x = (int) (basePosX * Gra.dSizeX);
        button_ok_y = (int) (basePosY * Gra.dSizeY);
        
        // OKボタン
        /** 画像をメモリ上に読み込ませる */
        if(img_ok[0] == null) {
        	// The normal image is loaded once and kept across visits.
        	img_ok[0] = AndroidSystem.getBitmap(R.drawable.button_ok);
        }
        // The pressed image is built once from the normal one: a darkened copy is laid over the
        // original.
        if(img_ok[1] == null) {
        	/*** コピーして半透明ハイライト */
    		Bitmap copy_bmp_on = img_ok[0].copy(Bitmap.Config.ARGB_8888, true);
    		/*** 画像の縦横サイズ取得 */
    		int width = img_ok[0].getWidth();
    		int height = img_ok[0].getHeight();
    		/*** Bitmap内ピクセル数分の配列用意 */
    		int pixels[] = new int[width * height];
    		/*** デコードした画像からピクセル情報を取得 */
    		copy_bmp_on.getPixels(pixels, 0, width, 0, 0, width, height);
    		
    		/*** ピクセル数分のハイライト */
    		for (int i = 0; i < height; i ++) {
    			for (int j = 0; j < width; j ++) {
    				/*** 今あるピクセル色情報 */
    				int now_color = pixels[i * width + j];
    				/*** 強すぎるアルファだけ変更 */
    				if(Color.alpha(now_color) >= 128) {
    					// Pixels with alpha 128 or more become near-black with a fifth of their
    					// alpha, e.g. 51 for an opaque pixel.
    					pixels[i * width + j] = Color.argb(Color.alpha(now_color) * 51 / 255, 8, 8, 8);
    				}
    			}
    		}
    		/*** 変更したピクセルを設定 */
    		copy_bmp_on.setPixels(pixels, 0, width, 0, 0, width, height);
    		
    		// 半透明の状態でbmpに書き込み
            Bitmap create_bmp_on = Bitmap.createBitmap(img_ok[0].getWidth(), img_ok[0].getHeight(), Bitmap.Config.ARGB_8888);
            // Drawing the original first and the darkened copy on top gives a dimmed version of
            // the same button.
            Canvas cv = new Canvas(create_bmp_on);
            cv.drawBitmap(img_ok[0], 0f, 0f, null);
            cv.drawBitmap(copy_bmp_on, 0f, 0f, null);
            img_ok[1] = create_bmp_on;
        }
        /*** 押下中はハイライト画像を描画 */
        if(CanvasViewMan.keyTouch == 100 && ok_on_flg) {
        	// ダンプした画像配列を描画
        	Gra.drawImage(img_ok[1], button_ok_x, button_ok_y);
        	// The sizes are static fields, so every instance shares them; both images have the
        	// same dimensions, e.g. width 120 with dSizeX 1.5 gives 180.
        	OK_BMP_X = (int) (img_ok[1].getWidth() * Gra.dSizeX);
        	OK_BMP_Y = (int) (img_ok[1].getHeight() * Gra.dSizeY);
    	} else {
    		// ダンプした画像配列を描画
    		Gra.drawImage(img_ok[0], button_ok_x, button_ok_y);
        	OK_BMP_X = (int) (img_ok[0].getWidth() * Gra.dSizeX);
        	OK_BMP_Y = (int) (img_ok[0].getHeight() * Gra.dSizeY);
    	}
    }
	/**
	 * テキストボックスを表示します
	 * @param text 初期表示する文字列
	 * @param x テキストボックスのx座標
	 * @param y テキストボックスのy座標
	 */
	public void drawTextBox(String text, int x, int y){
		// テキストボックスを作成
		if(scenarioIdBox == null){
			// UI記述を遅延実行させる
			AppKoiGame.mHandler.post(new Runnable(){
				@Override
				public void run() {
					// Runs on the thread behind mHandler; akg must already be set, as it is the
					// EditText's context.
					scenarioIdBox = new EditText(akg);
			        // The box is twice the scaled POSX wide, e.g. 400 × 1.5 × 2 = 1200 pixels.
			        scenarioIdBox.setWidth((int) (gra.dSizeX * POSX) * 2);
			        scenarioIdBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
			        scenarioIdBox.setText(text);
			        // Input is capped at MAX_SCENARIO_ID_LENGTH (8) characters.
			        scenarioIdBox.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MAX_SCENARIO_ID_LENGTH)});
			        scenarioIdBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				    LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				    // Half of x is used as both side margins, and y becomes the top margin inside
				    // the shared layout.
				    boxParams.setMargins(x / 2, y, x / 2, 0);
				    scenarioIdBox.setLayoutParams(boxParams);
				    // アクティビティにセット
				    AppKoiGame.linearLayout.addView(scenarioIdBox);
				}
			});
		}
	}
	
	public void setAppKoiGame(AppKoiGame akg){
		this.akg = akg;
	}
	
	/**
	 * テキストボックスから文字列を取得し、saveScenarioID()を呼び出します
	 * @return シナリオIDが入力されていればtrue
	 */
	public boolean isTextBoxCheck(){
		
		if(scenarioID != null){
			// The box must already exist, which needs the posted creation to have run; its text is
			// cast to SpannableStringBuilder.
			SpannableStringBuilder sb = (SpannableStringBuilder) scenarioIdBox.getText();
			scenarioID = sb.toString();
			
			// All whitespace is removed, not only the ends, e.g. " 12 34 " becomes "1234".
			scenarioID = scenarioID.replaceAll("\\s", "");
			saveScenarioID(); 
		}
		
		// An ID that is empty after stripping counts as not entered.
		return !scenarioID.equals(""); 
	}
	/**
	 * シナリオIDを保存
	 */
	public void saveScenarioID(){
		// The value is trimmed again before it is stored in game data.
		AppKoiGame.getGameDataMan().setScenarioID(scenarioID.trim());
        AndroidSystem.saveMailmag();
	}
}
