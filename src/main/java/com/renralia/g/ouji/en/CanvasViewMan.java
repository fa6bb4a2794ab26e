/*
 * Sets up the view's drawing surface and screen scaling, builds the logo, menu and game screens
 * that share one Graphics object, and opens the SQLite database. Touch events are turned into key
 * flags: onTouchEvent records a press, a direction or a hit area, keyEvent forwards that state as
 * an event to the screen chosen by viewMode, and getKey runs keyEvent and then clears the flags.
 * Static fields such as DispX, DispY, key_Posx, key_Posy and keyTouch hold the fitted draw size,
 * the last touch point and the touch state for other classes.
 */
package com.renralia.g.ouji.en;

import android.content.Context;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.jalraro.Graphics;
import com.renralia.AndroidSystem;
import com.renralia.SQLite;
import com.renralia.g.biton.ExtGraphics;
import com.renralia.g.menu.MenuOption;

import java.io.IOException;

public class CanvasViewMan extends SurfaceView
							implements SurfaceHolder.Callback {
	/**
	 * Base layout size. Its 5:3 ratio sets the step size of the fitting loop in the constructor.
	 */
	public static final int BGSIZEX   = 800;
	public static final int BGSIZEY   = 480;

	/**
	 * Scaled draw area, equal to the base size times gra.dSizeX or gra.dSizeY truncated to int.
	 * The constructor overwrites the initial value.
	 */
	public static int bgSizeX = BGSIZEX;
	public static int bgSizeY = BGSIZEY;
	
	private static ExtGraphics extGraphics = null;
	
	/**
	 * Set to 1 only when both scale factors are below 1 for QVGA, or both above 1 for WVGA. Mixed
	 * factors, or factors of exactly 1, leave both at 0.
	 */
	public static int QVGA = 0;	/**< QVGA判定用 */
	public static int WVGA = 0; /**< WVGA判定用 */
	
	/** キーイベント：キーが押されていない */
	private static final int VKEY_FREE  = 0; 
	/** キーイベント：上ボタン */
	private static final int VKEY_UP    = 1;
	/** キーイベント：右ボタン */
	private static final int VKEY_RIGHT = 2; 
	/** キーイベント：左ボタン */
	private static final int VKEY_LEFT  = 3; 
	/** キーイベント：下ボタン */
	private static final int VKEY_DOWN  = 4; 
	
	/** 端末の画面サイズ、X座標（横） */
	public static int  DispX = 0;
	/** 端末の画面サイズ、Y座標（縦） */
	public static int  DispY = 0;
	
	/** フォーマットサイズ、X座標 */
	private float DISPX_FORMAT = CommonDef.DISP_FORMAT_X;
	/** フォーマットサイズ、Y座標 */
	private float DISPY_FORMAT = CommonDef.DISP_FORMAT_Y;
	
	// キー入力状態
	private int keyLeft;		/**< 左      */
	/**
	 * The direction, select and soft key flags are set to 1 by onTouchEvent, read by keyEvent and
	 * reset to 0 by getKey.
	 */
	private int keyRight;		/**< 右      */
	private int keyUp;			/**< 上      */
	private int keyDown;		/**< 下      */
	private int keySelect;		/**< Select  */
	private int keySoft1;		/**< ソフト1 */
	private int keySoft2;		/**< ソフト2 */
	private int keySkip;		/**< スキップ */
	/**
	 * Set to 1 by a tap in the top-left corner band.
	 */
	private int keyDebug;
	private int keyDebugMenu;
	/**
	 * Raw point of the last ACTION_DOWN. Drag offsets are measured from it, and the option and
	 * download hit tests on release use it rather than the release point.
	 */
	private float keyPosX;		/**< 画面タッチ点、X座標 */
	private float keyPosY;		/**< 画面タッチ点、Y座標 */
	
	/**
	 * Updated on ACTION_DOWN and again at the end of every event this view handles.
	 */
	public static int key_Posx = 0;	/**< タッチX座標 */
	public static int key_Posy = 0;	/**< タッチY座標 */
	/**
	 * Latch. setYposSize stores the choice geometry only while this is false, and choice hit
	 * testing on release runs only when it is true.
	 */
	public boolean setYpos;
	/**
	 * 100 after a press and 101 after a release. keyEvent changes 101 to 1 once it has dispatched,
	 * so a release is forwarded only once.
	 */
	public static int keyTouch = 0;	/**< タッチ状態 */ 
	/**
	 * Choice row i covers key_Y+(key_S+key_D)*i < y < key_Y+(key_S+key_D)*i+key_S. For example,
	 * with key_Y=100, key_S=40 and key_D=10, row 1 covers y from 150 to 190.
	 */
	private int key_Y = 0;			/**< 選択肢表示用、Y座標 */
	private int key_S = 0;			/**< 選択肢用、表示サイズ */
	private int key_D = 0;			/**< 選択肢用、選択肢の間隔 */
	/**
	 * Direction of the latest drag. It is turned into a single key flag on release and reset to
	 * free.
	 */
	private int keyVect = VKEY_FREE;	/**< キー状態 */
	/**
	 * While true, onTouchEvent returns false at once and records nothing.
	 */
	public boolean keyHold; 		/**< キーステータスの保持 */
	
	/**
	 * Counts up and down drag events while the history view is shown. Only every third one sends a
	 * scroll event, and the count resets on release.
	 */
	private int key_ud_count = 0;	/**< カウンタ UP DOWN */
	
	/** 選択肢の矢印ボタン判定の余白 */
	private final int ARROW_SPACE = 20;
	
	// 各種インスタンスの生成
	public AppKoiGame    appKoiGame = null;			/**< アンドロイド用クラス */
	public CanvasLogo      canvasLogo = null;		/**< アンドロイド用クラス */
	public CanvasMenu    canvasMenu = null;			/**< アンドロイド用クラス */
	public CanvasGame    canvasGame = null;			/**< アンドロイド用クラス */
	
	public Graphics gra = null;						/**< グラフィック制御用クラス */
	
	public SurfaceHolder holder = null;				/**< サーフェイス処理用のハンドルクラス */
	public AndroidSystem androidSystem = null;		/**< ACT制御用クラス */
	
	public SQLite sqlite = null;					/**< SQLite管理クラス */
	
	/**
	 * Selects the screen that receives events: 10 goes to canvasLogo, 11 to canvasMenu and 12 to
	 * canvasGame.
	 */
	public int viewMode = 10;		/**< View制御フラグ */
	
	/**
	 * -1 means no choice has been picked. A tap on a choice row sets it, and keyEvent copies it to
	 * selectedIndex and resets it to -1.
	 */
	private int selectNo = -1;						/**< 選択肢、選択番号 */

	/**
	 * インスタンス初期化
	 * @param aKoi	AppKoiGameインスタンス
	 * @param aCon	アプリケーションステータス(コンテキスト)
	 */
	public CanvasViewMan(AppKoiGame aKoi,
						final Context aCon){

		super(aCon);
		appKoiGame = aKoi;
		//画面サイズの取得
		WindowManager wm = (WindowManager) aCon.getSystemService (Context.WINDOW_SERVICE);
		// Raw display size. The next block may shrink DispX and DispY to a 5:3 area.
		Display disp = wm.getDefaultDisplay();
		DispX = disp.getWidth();
		DispY = disp.getHeight();
		AndroidSystem.LogV("DisplaySize"," X = " + DispX + " Y = "+ DispY);
		
		// 800x480の比率を保ったまま画面に収まる最大サイズを求める
		if(DispX >= BGSIZEX && DispY >= BGSIZEY)
		{	int tmpx = BGSIZEX;
			int tmpy = BGSIZEY;
			// Grows the area by 5x3 steps while both sides still fit. For a 1280x720 display the
			// height stops the loop after 80 steps, giving 1200x720. Displays smaller than 800x480
			// skip this block and keep their raw size.
			while( true )	{
				if( tmpx + 5 <= DispX && tmpy + 3 <= DispY )	{
					tmpx+=5;
					tmpy+=3;
				}	else	break;
			}
			DispX = tmpx;
			DispY = tmpy;
		}
		AndroidSystem.LogV("DispResize", " X = " + DispX + " Y = "+ DispY );
		
		// サーフェイス処理用のインスタンス
		holder = this.getHolder();
		holder.addCallback(this);
		// getWidth() and getHeight() are read before the view has been laid out. surfaceCreated
		// and surfaceChanged set the draw area again from the view's real size.
		holder.setFixedSize(getWidth(), getHeight());
		gra = new Graphics(holder);
		
		// Scale factor from the format size in CommonDef to the fitted size. All later scaled
		// layout, such as bgSizeX, the font size and the touch areas, multiplies by it.
		gra.dSizeX = (float)DispX/DISPX_FORMAT;
		gra.dSizeY = (float)DispY/DISPY_FORMAT;
		
		AndroidSystem.LogV("Resize Raito"," X = " + gra.dSizeX + " Y = "+ gra.dSizeY);
		// QVGA判定
		QVGA = 0;
		WVGA = 0;
		if(gra.dSizeX > 1.0f && gra.dSizeY > 1.0f){
			WVGA = 1;
			AndroidSystem.LogV("DispGraphics","This Phone is WVGA!");
		}
		else if(gra.dSizeX < 1.0f && gra.dSizeY < 1.0f){
			QVGA = 1;
			AndroidSystem.LogV("DispGraphics","This Phone is QVGA!");
		}
		
		// DispX and DispY are replaced by the scaled base size. From here on they mean the draw
		// area, not the display.
		bgSizeX = (int)((float)BGSIZEX * gra.dSizeX ); 
		bgSizeY = (int)((float)BGSIZEY * gra.dSizeY ); 
		AndroidSystem.LogV("Draw Aria"," X = " + bgSizeX + " Y = "+bgSizeY);
		DispX = bgSizeX;
		DispY = bgSizeY;
		
		// displayx and displayy keep the unfitted display size.
		gra.displayx = disp.getWidth();
		gra.displayy = disp.getHeight();
		gra.drawx = DispX;
		gra.drawy = DispY;
		// Margin that centres the draw area on the display. For example, a 1280-wide display with
		// a 1200-wide draw area gives 40. The option and download hit tests subtract this margin
		// from raw touch points.
		gra.dispbscx = (gra.displayx - DispX) / 2;
		gra.dispbscy = (gra.displayy - DispY) / 2;
		AndroidSystem.LogV("Remain Draw Aria"," X = " + gra.dispbscx + " Y = "+ gra.dispbscy);
		
		CommonDef.DRAW_AREA_X = DispX;	// フォーマットに対しての、本来の描画エリア
		CommonDef.DRAW_AREA_Y = DispY;	// フォーマットに対しての、本来の描画エリア
		gra.setDrawArea(
						(this.getWidth()-DispX)/2 ,
						(this.getHeight()-DispY)/2 ,
						(DispX),
						(DispY));
		
		// 各画面クラスの生成
		androidSystem = new AndroidSystem(aCon);
		// The screens are created before ExtGraphics, which needs canvasGame, and before the web
		// objects below, which are reached through canvasMenu and canvasGame.
		canvasLogo = new CanvasLogo(this, gra, androidSystem, aKoi);
		canvasMenu = new CanvasMenu(gra,androidSystem, aKoi);
		canvasGame   = new CanvasGame(this,gra,aKoi,DispX,DispY);

		// DB初期化
		sqlite = SQLite.getInstance(aCon);
		
		// DB作成
		try
		{
			// A failure here is only logged, and construction continues.
			sqlite.createDataBase();
		}
		catch (IOException e)
		{
			// 作成エラー
			AndroidSystem.LogE("CREATE DB ERROR","" + e.getMessage());
		}

		// DB確認
		try {
			String sql = " SELECT * FROM android_metadata";

			// Test query on the metadata table. Any exception is swallowed.
			sqlite.getDataArray(sql, null);
		
		} catch (Exception e) {
		}
		
		System.gc();
		// The static ExtGraphics is built and handed to canvasGame. extGraCreate replaces only the
		// static reference.
		extGraphics = new ExtGraphics(aKoi,gra,canvasGame,this);
		canvasGame.setExtGraphics(extGraphics);
		// Gives the website, catalog, inquiry and release-note objects the AppKoiGame instance.
		canvasMenu.menuWebSiteObj.setAppKoiGame(aKoi);
		canvasGame.webSiteObj.setAppKoiGame(aKoi);
		canvasMenu.menuWebCatalog.setAppKoiGame(aKoi);
		canvasMenu.menuWebInqobj.setAppKoiGame(aKoi);
		canvasMenu.menuReleaseNoteobj.setAppKoiGame(aKoi);
		
		
		
		// 特定の解像度でのフォントの大きさ変更
		if(QVGA == 1)
		{	AndroidSystem.LogV("QVGA Font Chg","font = " + AppKoiGame.font_medium.fsize + " -> font = " + 16);
			// The new size is 24 scaled by dSizeY and truncated. For example, a dSizeY of 0.5
			// gives 12. The WVGA branch uses the same formula.
			AppKoiGame.font_medium.fsize = (int)((float)24 * gra.dSizeY);
			gra.setFont(AppKoiGame.font_medium);
		}
		if(WVGA == 1)
		{	AndroidSystem.LogV("WVGA Font Chg","font = " + AppKoiGame.font_medium.fsize + " -> font = " + 28);
			AppKoiGame.font_medium.fsize = (int)((float)24 * gra.dSizeY);
			gra.setFont(AppKoiGame.font_medium);
		}

	}

	/**
	 * Viewの状態変更
	 * @param int aMode				変更するView
	 */
	public void changeViewMode(final int aMode){
		// Modes 11 and 12 initialise their screen before viewMode changes. Any other value is
		// stored with no initialisation, as setViewMode does.
		switch(aMode){
		case 10:
			break;
		case 11:
			// メニュー初期化
			canvasMenu.init();
			break;
		case 12:
			// ゲーム初期化;
			canvasGame.setupGame();
			break;
		default:
			break;
		}
		viewMode = aMode;
	}

	/**
	 * Viewステータス設定
	 * @param int aMode				設定するView
	 */
	public void setViewMode(final int aMode)
	{
		viewMode = aMode;
	}

	/**
	 * Viewステータス取得
	 */
	public int getViewMode(){
		return viewMode;
	}
	
	/**
	 * Menuクラス取得
	 */
	public CanvasMenu getMenuObj(){
		return canvasMenu;
	}

	/**
	 * Logoクラス取得
	 */
	public CanvasLogo getLogoObj(){
		return canvasLogo;
	}

	/**
	 * Gameクラス取得
	 */
	public CanvasGame getGameObj(){
		return canvasGame;
	}
	
	/**
	 * 画面更新
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format,
							   int width, int height) {
		// Centres the draw area in the view. For example, a view 1280 wide with DispX 1200 starts
		// drawing at x=40.
		gra.setDrawArea(
				(this.getWidth()-DispX)/2 ,
				(this.getHeight()-DispY)/2 ,
				(DispX),
				(DispY));
	}

	/**
	 * 画面描画開始
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Same centring as surfaceChanged, applied when the surface first exists.
		gra.setDrawArea(
				(this.getWidth()-DispX)/2 ,
				(this.getHeight()-DispY)/2 ,
				(DispX),
				(DispY));
	}

	/**
	 * 画面描画停止
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * タッチイベント処理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Returning false here means the view does not consume the event while keys are held.
		if(keyHold) return false;

		if (event.getAction() == MotionEvent.ACTION_MOVE){
			float px=event.getX();
			float py=event.getY();
			px -=keyPosX; // スタート座標点からの位置
			py -=keyPosY; // スタート座標点からの位置
			// 40-pixel dead zone on each axis. A small drag counts as no movement on that axis.
			int MoveRect = 40;
			if(-MoveRect < px && px < MoveRect) px = 0;
			if(-MoveRect < py && py < MoveRect) py = 0;
			if (px == 0 && py == 0){
				keyVect = VKEY_FREE;
			}else{
			 // The vertical direction wins only when |py| is greater than |px|, so ties count as
			 // horizontal. For example, px=60 and py=-80 gives 60-80<0, so the drag is vertical,
			 // and py<0 makes it VKEY_UP. fabs truncates both values to int first.
			 if (fabs((int)px) -fabs((int)py) < 0){
				if (py < 0){
					keyVect = VKEY_UP;
				}else{
					keyVect = VKEY_DOWN;
				}
			 }else{
				if (px < 0){
					keyVect = VKEY_LEFT;
				}else{
					keyVect = VKEY_RIGHT;
				}
			 }
			}
			
			// ゲーム履歴時
			if (canvasGame.gameTask == 2)
			{
				if( keyVect == VKEY_UP ) {
					key_ud_count++;
				 	if(key_ud_count % 3 == 0)  canvasGame.processEvent(101, 17);
				} 
				else if(keyVect == VKEY_DOWN)
				{
					key_ud_count++;
				 	if(key_ud_count % 3 == 0)   canvasGame.processEvent(101, 19);
				}
				else if(keyVect == VKEY_RIGHT)
				{
					
					if (GameTextHistoryMan.historyMax > GameTextHistoryMan.historyTextIdx)
						GameTextHistoryMan.history_x = (int)px;
				}
				else if(keyVect == VKEY_LEFT)
				{
					if(GameTextHistoryMan.historyTextIdx > 0)
						GameTextHistoryMan.history_x = (int)px;
				}
				keyVect = VKEY_FREE;
			}
			// Called on every move event with the vertical drag offset, whatever the current
			// screen.
			canvasMenu.controlMove((int)py);
			
		}	else if(event.getAction() == MotionEvent.ACTION_DOWN){
			// A press sets keySelect to 1 and keyTouch to 100, so keyEvent sends press event
			// 100,20 while the finger is down.
			keyPosX = event.getX();
			keyPosY = event.getY();
			key_Posx = (int)keyPosX;
			key_Posy = (int)keyPosY;
			keyTouch = 100;
			keySelect = 1;
		}	else if(event.getAction() == MotionEvent.ACTION_UP){
			keyTouch = 101;
			key_ud_count = 0;
			// ゲーム履歴時
			if (canvasGame.gameTask == 2)
			{
				// In the history view, a release more than 50 pixels left sends event 16, and more
				// than 50 right sends 18. The method then returns early, so no other handling
				// runs.
				if(GameTextHistoryMan.history_x < -50)
				{
					canvasGame.processEvent(101, 16);
				}
				else 
				{
					if(GameTextHistoryMan.history_x > 50)
						canvasGame.processEvent(101, 18);
				}
				GameTextHistoryMan.history_x = 0;
				keyVect = VKEY_FREE;
				keySelect++;
				return false;
			}
			// In choice mode every release returns false here, so the direction, game-tap and
			// option handling below never run.
			if(canvasGame.isGameStatus(canvasGame.GAME_SELECT_BIT))
			{
				if( canvasGame.noSelect == true ){
					if( setYpos ){
					// Left edge of the centred, scaled bg_choice bitmap. It is the left limit for
					// choice row taps.
					int begx =(gra.drawx - (int)(AndroidSystem.getBitmap(R.drawable.bg_choice).getWidth() * gra.dSizeX)) /2;
					if(event.getY() < (int)(105 * gra.dSizeY)){
						AndroidSystem.LogV("DEBUG Y","getY(" +event.getY()+") "+"< SizeY(" + (int)(105 * gra.dSizeY) + ") " );
						if(event.getX() < 105 * gra.dSizeX){
							AndroidSystem.LogV("DEBUG X","getX(" +event.getX()+") "+"< SizeX(" + (105 * gra.dSizeX) + ")");
							keyDebug = 1;
						}
					}
					
					// プルダウンボタン処理
					if(
						( event.getY() < key_Y )		&&	// 上ボタン
						( event.getX() > (gra.displayx - canvasGame.getArrowX())/2 - ARROW_SPACE ) &&
						( event.getX() < (gra.displayx -canvasGame.getArrowX())/2 + canvasGame.getArrowX() + ARROW_SPACE )
					)
					{
						// Reached by taps above the first choice row that fall within the centred
						// arrow width plus ARROW_SPACE on each side. They press up.
						AndroidSystem.LogV("## CHOICE 1 ##",event.getX()+ "<" + key_Y);
						keyUp = 1;
						AndroidSystem.LogV("## CHOICE UP KEY ##", "keyUp = "+ keyUp);
					}
					// プルダウンボタン処理
					else if( (gra.displayy - canvasGame.getArrowY()) < event.getY() )
					{
						// The bottom strip of the display, getArrowY() tall, is the down arrow.
						// The horizontal test gates only keyDown, so a tap in the strip outside
						// the arrow does nothing.
						AndroidSystem.LogV("## CHOICE 2 ##",key_Y+"+("+key_S+"+"+key_D+")*"+canvasGame.selectCount+" = ["+(key_Y+(key_S+key_D)*canvasGame.selectCount)+"] < "+event.getY());
						if(
							( event.getX() > (gra.displayx - canvasGame.getArrowX())/2 - ARROW_SPACE ) &&
							( event.getX() < (gra.displayx -canvasGame.getArrowX())/2 + canvasGame.getArrowX() + ARROW_SPACE )
						)
						{
							keyDown = 1;
						}
						AndroidSystem.LogV("## CHOICE DOWN KEY ##", "keyDown = "+ keyDown);
					}
					else {
					// 選択肢を処理
					for(int i=0; i<canvasGame.selectCount; i++)
					{
						// Vertical test for row i. Its horizontal bounds are begx on the left and
						// drawx minus 80 scaled pixels on the right.
						if( (key_Y+(key_S+key_D)*i < event.getY() )	&&
							(key_Y+(key_S+key_D)*i+key_S > event.getY() )
						)
						{
						AndroidSystem.LogV("## SELECTED Y ##","("+key_Y+"+("+key_S+"+"+key_D+")*"+i+")" + "=[" + (key_Y+(key_S+key_D)*i) + "]" +" < "+event.getY()+
															  " && "+key_Y+"+("+key_S+"+"+key_D+")*"+i+"+"+key_S +" = [" + (key_Y+(key_S+key_D)*i+key_S) + "]" +" > "+event.getY());
						
						if( (begx < event.getX())	&&
							(gra.drawx - 80 * gra.dSizeX > event.getX())
						)
						{
						AndroidSystem.LogV("## SELECTED X ##",begx +"*" + gra.dSizeX + " = [" + (begx * gra.dSizeX)   + "]"     +" < "+event.getX()+
																" && "+ gra.drawx +"-80*"+gra.dSizeX+" = ["+(gra.drawx - 80 * gra.dSizeX) + "]" +" > "+event.getX());
						
						// 初期化
						canvasGame.noSelect = false;
						keySelect = 1;
						// Maps the visible row to a choice index and wraps around. For example,
						// selectViewIdx=3, i=1 and selectCount=4 gives (3+1)%4=0.
						selectNo = canvasGame.selectViewIdx + i;
						selectNo = selectNo % canvasGame.selectCount;
						AndroidSystem.LogV("## CHOICE SELECT KEY ##", "selectNo = "+ selectNo);
						}
						}
					}
					}
				}
			}
				else{
					// Once a choice has been made, a later release raises keySelect again only
					// while selectNo is still pending.
					if(selectNo != -1)
					{
						keySelect = 1;
						AndroidSystem.LogV("## CHOICE SELECT KEY ##", "selectNo = "+ selectNo);
					}
					return false;
				}	
					return false;
			}
			// Outside choice mode and the history view, a drag beyond the dead zone becomes one
			// direction flag. keyEvent maps them as up to 17, down to 19, right to 18 and left to
			// 16.
			if(keyVect != VKEY_FREE ){
			 switch(keyVect){
			 	case VKEY_UP :
			 		keyUp = 1;
			 		break;
			 	case VKEY_RIGHT:
			 		keyRight = 1;
			 		break;
			 	case VKEY_LEFT :
			 		keyLeft = 1;
			 		break;
			 	case VKEY_DOWN :
			 		keyDown = 1;
			 		break;
			 }
			keyVect = VKEY_FREE;
			
			return false;
			}
			
			// In the game with gameTask 0, a tap in the top band presses debug at the left corner
			// and soft key 1 at the right corner. Taps in the middle of the band set no flag.
			if(viewMode == 12)
			{	if(canvasGame.gameTask == 0 )
				{	if(event.getY() < (int)(105 * gra.dSizeY)){
					AndroidSystem.LogV("OPTIONDEBUG Y","getY(" +event.getY()+") "+"< SizeY(" + (int)(90 * gra.dSizeY) + ") " );
					if(event.getX() < 105 * gra.dSizeX){
						AndroidSystem.LogV("DEBUG X","getX(" +event.getX()+") "+"< SizeX(" + (105 * gra.dSizeX) + ")");
						keyDebug = 1;
					}
					else if(event.getX() > gra.drawx - (105 * gra.dSizeX)){
						AndroidSystem.LogV("OPTION X","getX(" +event.getX()+ ") " + " < SizeX(" + (gra.drawx - (105 * gra.dSizeX)) + ")" );
						keySoft1 = 1;
						// 自動スキップ中に設定メニュー表示、終了時
						if(canvasGame.isAboutGameStatus(canvasGame.GAME_AUTOSKIP_BIT) &&
							(GameDataMan.auto_play_speed == 0 || GameDataMan.auto_play_speed == 1 || GameDataMan.auto_play_speed == 2) )
						{
							canvasGame.auto_playing_show_menu_flg = true;
						}
						else if((GameDataMan.auto_play_speed == 0 || GameDataMan.auto_play_speed == 1 || GameDataMan.auto_play_speed == 2) )
							GameDataMan.auto_play_speed = -1;
						// SE再生
						AppKoiGame.getMediaMan().startSoundEffect(R.raw.se_01);
					}
				}
				else
				{	
					// A tap below the top band stops auto-skip and its related flags. keySelect++
					// becomes 1 only if getKey cleared the flag after the press. Otherwise it
					// becomes 2 and keyEvent's keySelect == 1 tests do not fire.
					if( canvasGame.isAboutGameStatus(canvasGame.GAME_AUTOSKIP_BIT) )
					{	canvasGame.resetGameStatus(canvasGame.GAME_AUTOSKIP_BIT);
						canvasGame.auto_skip_flag = false;
						canvasGame.auto_play_sleep_flg = false;
						GameDataMan.auto_play_speed = -1;
						canvasGame.debug_nobl_cosk_flag = false;
						canvasGame.debug_autoselect_flag = false;
					}
					keySelect++;
				}
				}
				else
					keySelect++;
			}
			else
				keySelect++;

			// On the option screens the press point is moved into draw-area coordinates, and every
			// button gets a 10-pixel scaled margin.
			if(canvasGame.menuMode == 4 ||
				canvasMenu.getMenuMode() == 6)
			{	if(MenuOption.mkey_y - (int)(10 * gra.dSizeY) < keyPosY - gra.dispbscy && keyPosY - gra.dispbscy < MenuOption.mkey_y + MenuOption.MKEY_BMP_Y + (int)(10 * gra.dSizeY) )
				{	AndroidSystem.LogD("CanvasView VOLUME Y","(" +MenuOption.mkey_y+"-"+(int)(10 * gra.dSizeY)+") = " +(MenuOption.mkey_y - (int)(10 * gra.dSizeY)) + " < " +(keyPosY - gra.dispbscy)+" && " +(keyPosY - gra.dispbscy)
							+ " < " + (MenuOption.mkey_y + MenuOption.MKEY_BMP_Y + (int)(10 * gra.dSizeY))+ " = " +"("+MenuOption.mkey_y+"+"+MenuOption.MKEY_BMP_Y+"+"+(int)(10 * gra.dSizeY)+")");
					if(MenuOption.mkey_x - (int)(10 * gra.dSizeX) < keyPosX - gra.dispbscx && keyPosX - gra.dispbscx < MenuOption.mkey_x + MenuOption.MKEY_BMP_X + (int)(10 * gra.dSizeX))
					{	AndroidSystem.LogD("CanvasView VOLUME X","(" +MenuOption.mkey_x+"-"+(int)(10 * gra.dSizeX)+") = " +(MenuOption.mkey_x - (int)(10 * gra.dSizeX)) + " < " +(keyPosX - gra.dispbscx)+" && " +(keyPosX - gra.dispbscx)
								+ " < " +(MenuOption.mkey_x + MenuOption.MKEY_BMP_X + (int)(10 * gra.dSizeX))+ " = " +"("+MenuOption.mkey_x+"+"+MenuOption.MKEY_BMP_X+"+"+(int)(10 * gra.dSizeX)+")");
						// Volume down sits at mkey_x and volume up after the 10 volume segments.
						// Volume is kept within 0 to 10.
						if( GameDataMan.op_volume > 0)	GameDataMan.op_volume --;
						
						AppKoiGame.getMediaMan().startSoundEffect(R.raw.se_01);
					}
					else if(MenuOption.mkey_x + MenuOption.MKEY_BMP_X + MenuOption.VOLUME_BMP_X * 10 - (int)(10 * gra.dSizeX) < keyPosX - gra.dispbscx &&
							keyPosX - gra.dispbscx < MenuOption.mkey_x + MenuOption.MKEY_BMP_X * 2 + MenuOption.VOLUME_BMP_X * 10 + (int)(10 * gra.dSizeX) )
					{	AndroidSystem.LogD("CanvasView VOLUME X","(" +MenuOption.mkey_x+"+"+MenuOption.MKEY_BMP_X+"+"+MenuOption.VOLUME_BMP_X+"*10)-"+(int)(10 * gra.dSizeX)+" = " + (MenuOption.mkey_x + MenuOption.MKEY_BMP_X + MenuOption.VOLUME_BMP_X * 10 - (int)(10 * gra.dSizeX)) + " < " +(keyPosX - gra.dispbscx)+" && " +(keyPosX - gra.dispbscx)
								+ " < " +(MenuOption.mkey_x + MenuOption.MKEY_BMP_X * 2 + MenuOption.VOLUME_BMP_X * 10 + (int)(10 * gra.dSizeX))+ " = " +"("+MenuOption.mkey_x+"+"+MenuOption.MKEY_BMP_X+"*2+"+MenuOption.VOLUME_BMP_X+"*10)+"+(int)(10 * gra.dSizeX));
						if( GameDataMan.op_volume < 10)	GameDataMan.op_volume ++;
						AppKoiGame.getMediaMan().startSoundEffect(R.raw.se_01);
					}
				}
				// The vibration on button sits at onkey_x, and the off button is one ONKEY_BMP_X
				// further right.
				if(MenuOption.onkey_y - (int)(10 * gra.dSizeY) < keyPosY - gra.dispbscy && keyPosY - gra.dispbscy < MenuOption.onkey_y + MenuOption.ONKEY_BMP_Y + (int)(10 * gra.dSizeY) )
				{	AndroidSystem.LogD("CanvasView VIBRATION Y","(" +MenuOption.onkey_y+"-"+(int)(10 * gra.dSizeY)+") = " +(MenuOption.onkey_y - (int)(10 * gra.dSizeY)) + " < " +(keyPosY - gra.dispbscy)+" && " +(keyPosY - gra.dispbscy)
							+ " < " + (MenuOption.mkey_y + MenuOption.ONKEY_BMP_Y + (int)(10 * gra.dSizeY))+ " = " +"("+MenuOption.mkey_y+"+"+MenuOption.ONKEY_BMP_Y+"+"+(int)(10 * gra.dSizeY)+")");
					if(MenuOption.onkey_x - (int)(10 * gra.dSizeX) < keyPosX - gra.dispbscx && keyPosX - gra.dispbscx < MenuOption.onkey_x + MenuOption.ONKEY_BMP_X + (int)(10 * gra.dSizeX))
					{	AndroidSystem.LogD("CanvasView VIBRATION X","(" +MenuOption.onkey_x+"-"+(int)(10 * gra.dSizeX)+") = " +(MenuOption.onkey_x - (int)(10 * gra.dSizeX)) + " < " +(keyPosX - gra.dispbscx)+" && " +(keyPosX - gra.dispbscx)
								+ " < " +(MenuOption.mkey_x + MenuOption.ONKEY_BMP_X + (int)(10 * gra.dSizeX))+ " = " +"("+MenuOption.mkey_x+"+"+MenuOption.ONKEY_BMP_X+"+"+(int)(10 * gra.dSizeX)+")");
						GameDataMan.op_vibration = 1;
						AppKoiGame.getMediaMan().startSoundEffect(R.raw.se_01);
					}
					else if(MenuOption.onkey_x + MenuOption.ONKEY_BMP_X - (int)(10 * gra.dSizeX) < keyPosX - gra.dispbscx &&
							keyPosX - gra.dispbscx < MenuOption.onkey_x + MenuOption.ONKEY_BMP_X * 2 + (int)(10 * gra.dSizeX) )
					{	AndroidSystem.LogD("CanvasView VIBRATION X","(" +MenuOption.onkey_x+"+"+MenuOption.ONKEY_BMP_X+"-"+(int)(10 * gra.dSizeX)+" = " + (MenuOption.onkey_x + MenuOption.ONKEY_BMP_X - (int)(10 * gra.dSizeX)) + " < " +(keyPosX - gra.dispbscx)+" && " +(keyPosX - gra.dispbscx)
								+ " < " +(MenuOption.onkey_x + MenuOption.ONKEY_BMP_X * 2 + (int)(10 * gra.dSizeX))+ ") = " +"("+MenuOption.onkey_x+"+"+MenuOption.ONKEY_BMP_X+"*2)+"+(int)(10 * gra.dSizeX));
						GameDataMan.op_vibration = 0;
						AppKoiGame.getMediaMan().startSoundEffect(R.raw.se_01);
					}
				}
			}
			// Works out the cancel button under the scaled bg_load panel, below the gauge and two
			// font ascents. A hit inside it is only logged.
			if(GameDataMan.dl_step == 1)
			{
				int x = (int)(gra.drawx - (AndroidSystem.getBitmap(R.drawable.bg_load).getWidth() * gra.dSizeX)) / 2;
				int cx = (int)((AndroidSystem.getBitmap(R.drawable.bg_load).getWidth() * gra.dSizeX)
							  - AndroidSystem.getBitmap(R.drawable.button_cancel).getWidth() * gra.dSizeX) /2;
				int bmp_x = (int)(AndroidSystem.getBitmap(R.drawable.button_cancel).getWidth() * gra.dSizeX);
				
				int y = (int)(gra.drawy - AndroidSystem.getBitmap(R.drawable.bg_load).getHeight() * gra.dSizeY) / 2;
				int h = (int)(AndroidSystem.getBitmap(R.drawable.bg_load).getHeight()  * gra.dSizeY
							   - AndroidSystem.getBitmap(R.drawable.gage_no).getHeight() * gra.dSizeY) /2
							   - AppKoiGame.getMediumFont().getHeight();
				int bmp_y = (int)(AndroidSystem.getBitmap(R.drawable.button_cancel).getHeight() * gra.dSizeY);
				
				int xPos = x + cx;
				int yPos = y + h + AppKoiGame.getMediumFont().getAscent() * 2 + (int)(AndroidSystem.getBitmap(R.drawable.gage_no).getHeight() * gra.dSizeY);
				if(xPos - (int)(10 * gra.dSizeX) < keyPosX - gra.dispbscx && keyPosX - gra.dispbscx < (x + cx + bmp_x) + (int)(10 * gra.dSizeX))
				{	AndroidSystem.LogD("CanvasView DL X","(" +xPos+"-"+(int)(10 * gra.dSizeX)+") = " +(xPos - (int)(10 * gra.dSizeX)) + " < " +(keyPosX - gra.dispbscx)+" && " +(keyPosX - gra.dispbscx)
								+ " < " +(x + cx + bmp_x + (int)(10 * gra.dSizeX))+ " = " +"("+x+"+"+cx+"+"+bmp_x+"+"+(int)(10 * gra.dSizeX)+")");
					if(yPos - (int)(10 * gra.dSizeY) < keyPosY - gra.dispbscy && keyPosY - gra.dispbscy < yPos + bmp_y + (int)(10 * gra.dSizeY) )
					{	AndroidSystem.LogD("CanvasView DL Y","(" +yPos+"-"+(int)(10 * gra.dSizeY)+") = " +(yPos - (int)(10 * gra.dSizeY)) + " < " +(keyPosY - gra.dispbscy)+" && " +(keyPosY - gra.dispbscy)
								+ " < " + (yPos + bmp_y + (int)(10 * gra.dSizeY))+ " = " +"("+yPos+"+"+bmp_y+"+"+(int)(10 * gra.dSizeY)+")");
						AndroidSystem.LogV("SCENARIO DL","DL step cancel!!" );
					}
				}
			}
		}
		// Every event that gets this far updates the public touch point and returns true, which
		// consumes it.
		key_Posx=(int)event.getX();
		key_Posy=(int)event.getY();
		return true;
	}
	
	/**
	 * キーイベント処理
	 */
	public void keyEvent(){
		// On release exactly one event is sent, the first flag in the order checked. keyTouch
		// becomes 1 so the same release is not sent twice.
		if (keyTouch == 101){
			keyTouch = 1;
			switch(viewMode){
			case 10:
				canvasLogo.processEvent(101, 20);
				break;
			case 11:
				if (keyUp == 1) {
					canvasMenu.processEvent(101,17);
				}
				else if (keyDown == 1) {
					canvasMenu.processEvent(101,19);
				}
				else if (keyRight == 1) {
					canvasMenu.processEvent(101,18);
				}
				else if (keyLeft == 1) {
					canvasMenu.processEvent(101,16);
				}
				else if (keySelect == 1) {
					canvasMenu.processEvent(101,20);
				}
				break;
			case 12:
				if(canvasGame.isGameStatus(canvasGame.GAME_SELECT_BIT))
				{
					if (keyUp == 1) {
						canvasGame.processEvent(101,17);
					}
					else if (keyDown == 1) {
						canvasGame.processEvent(101,19);
					}
					else if (keySelect == 1) {
						// In choice mode select is forwarded only when a row was hit. selectNo is
						// copied into selectedIndex before event 20 is sent.
						if(selectNo != -1)
						{
							canvasGame.selectedIndex = selectNo;
							selectNo = -1;
							canvasGame.processEvent(101, 20);
						}
					}
					else if (keySoft2 == 1) {
						canvasGame.processEvent(101,22);
					}
				}
				else
				{
					if (keyUp == 1) {
						canvasGame.processEvent(101,17);
					}
					else if (keyDown == 1) {
						canvasGame.processEvent(101,19);
					}
					else if (keySelect == 1) {
						canvasGame.processEvent(101,20);
					}
					else if (keySoft1 == 1) {
						canvasGame.processEvent(101,21);
					}
					else if (keySoft2 == 1) {
						canvasGame.processEvent(101,22);
					}
					else if (keySkip == 1) {
						canvasGame.processEvent(101,9);
					}
					else if (keyDebug == 1) {
						canvasGame.processEvent(101,0);
					}
					else if (keyDebugMenu == 1) {
						canvasGame.processEvent(101,29);
					}
				}
				break;
			default:
				break;
			}
		}
		else if(keyTouch == 100)
		{
			// While keyTouch stays 100, meaning the finger is down and not released, each call
			// sends press event 100,20 to the menu or the game. The logo screen gets nothing.
			keySelect = 1;
			switch(viewMode)
			{
				case 11:
					if (keySelect == 1) {
						canvasMenu.processEvent(100,20);
					}
					break;
				case 12:
					if (keySelect == 1) {
						canvasGame.processEvent(100,20);
					}
					break;
			}
		}	
	}
	
	/**
	 * キー処理
	 */
	public void getKey(){
		// Dispatches first and then clears every key flag, so each touch leads to one action.
		// keyTouch and selectNo are not cleared here.
		keyEvent();
		keySelect = 0;
		keyUp     = 0;
		keyDown   = 0;
		keyRight  = 0;
		keyLeft   = 0;
		keySoft1  = 0;
		keySoft2  = 0;
		keySkip   = 0;
		keyDebug = 0;
		keyDebugMenu = 0;
		
	}

	/**
	 * 指定した整数の絶対値を返す
	 * @param a	処理したい整数値
	 * @return	処理後の数値
	 */
	private int fabs(final int a) {
		// Integer.MIN_VALUE stays negative because its negation overflows. Touch offsets are far
		// smaller than that.
		return (a < 0) ? -a : a;
	}

	/**
	 * 選択肢タッチ判定用の位置・サイズ設定
	 * @param yPos		選択肢表示の先頭Y座標
	 * @param select_size	選択肢の表示サイズ
	 * @param dev		選択肢の間隔
	 */
	public void setYposSize(int yPos ,int select_size, int dev)
	{
		// Only the first call while setYpos is false stores the values. Later calls are ignored
		// until the flag is cleared.
		if(setYpos == false){
			setYpos = true;
			key_Y = yPos;
			key_S = select_size;
			key_D = dev;
			AndroidSystem.LogV("SeelctYpos", "top " + key_Y + "/ size " + key_S + "/ div " +  key_D);
		}
	}
	

	public void extGraCreate(){
		extGraphics = new ExtGraphics(appKoiGame,gra,canvasGame,this);
	}
	
	public void selectPush(){
		// Sets the same state as a release with select, so the next keyEvent call sends event 20
		// to the current screen.
		keySelect = 1;
		keyTouch = 101;
	}
	
}
