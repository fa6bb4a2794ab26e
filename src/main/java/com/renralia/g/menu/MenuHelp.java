/*
 * Runs a help menu screen. drawMenu loads the screen's bitmaps on first use through init, then
 * paints the background, the pager arrows, the title bar, the back button and one help icon, and
 * records the scaled positions and sizes it drew them at. controlMenu hit-tests touches against
 * those recorded boxes, so drawMenu must have run at least once before touches are handled. A
 * touch start (aType 100) only sets highlight state that the next draw shows as pressed images. A
 * touch end (aType 101) acts and returns a code to the caller. destroy drops the loaded bitmaps
 * and clears bInit, so the next drawMenu reloads everything through init.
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

/**
 * controlMenu returns -1 when nothing happens, -2 after stepping mode back, 0 after releasing
 * resources for the back button, 9 after releasing resources for a help-icon tap, and 14 after a
 * page turn.
 */
public class MenuHelp extends TopMenuBase{


	/**
	 * ゲームモード選択肢数
	 */


	final private int MODE_CHOICE_ITEM = 0;


	/**
	 * 現在のゲーム選択モード
	 */
	private int mode = 0;

	/**
	 * Within this class the bar bitmap is read only in init, where its scaled size sets the
	 * selection cursor size.
	 */
	private final	String[]	BAR_IMG_NAME	=	{
		"bar_inquire_list"
	};
	private final Bitmap[]	bar_img		=	new Bitmap[ BAR_IMG_NAME.length ];

	/**
	 * now_page stays within 0 to max_page - 1, so 0 to 2 here. Only arrow taps on touch end change
	 * it, and init resets it to 0.
	 */
	private int now_page = 0;
	private int max_page = 3;

	/**
	 * Base layout coordinates of the arrows' top-left corners. drawPager scales them by dSizeX and
	 * dSizeY; for example, a dSizeX of 1.5 puts the left arrow at x 420.
	 */
	private final	int ALLOW_LEFT_X=280;
	private final	int ALLOW_LEFT_Y=418;
	private final	int ALLOW_RIGHT_X=444;
	private final	int ALLOW_RIGHT_Y=418;
	/**
	 * Index 0 is loaded by name. Index 1 is the pressed variant that loadAllowIcon builds from
	 * index 0, so its name entry is only written to the log.
	 */
	private final	String[]	ALLOW_LEFT_IMG_NAME	=	{
			"button_arrow_left",
			""
	};
	private	Bitmap[]	allow_left_img		=	new Bitmap[ ALLOW_LEFT_IMG_NAME.length ];
	private final	String[]	ALLOW_RIGHT_IMG_NAME	=	{
			"button_arrow_right",
			""
	};
	private	Bitmap[]	allow_right_img		=	new Bitmap[ ALLOW_RIGHT_IMG_NAME.length ];
	/**
	 * Frame counter that drawPager advances on every call and execFunc resets. It drives the
	 * arrows' bounce offset.
	 */
	private int allow_anime=0;
	/**
	 * Scaled arrow positions that drawPager writes each frame and controlMenu reads for hit tests.
	 * They stay 0 until the first draw.
	 */
	private	int allow_left_x=0;
	private	int allow_left_y=0;
	private	int allow_right_x=0;
	private	int allow_right_y=0;
	/**
	 * Scaled arrow bitmap sizes set in init. Both arrows share the left arrow's height for the
	 * vertical hit band.
	 */
	private int ALLOW_LEFT_BMP_X = 0;
	private int ALLOW_RIGHT_BMP_X = 0;
	private int ALLOW_LEFTRIGHT_BMP_Y = 0;
	/**
	 * Set on a touch start over an arrow so drawPager picks the pressed image. Cleared on touch
	 * end, in init and in execFunc.
	 */
	private	boolean allow_left_on_flg = false;
	private	boolean allow_right_on_flg = false;

	/**
	 * Base top-left of the help icon, scaled by dSizeX and dSizeY in drawMenu on every frame.
	 */
	public static final	int IMG_X				=	400;
	public static final	int IMG_Y				=	400;

	/**
	 * アイコン画像の名前配列
	 */
	public final	String[]	ICON_IMG_NAME		=	{
			"button_other_help"
	};

	/**
	 * アイコン画像の配列
	 */
	public final	Bitmap[]	icon_img		=	new Bitmap[ ICON_IMG_NAME.length ];

	/**
	 * 押下時アイコン画像の名前配列
	 */
	private final	String[]	ICON_IMG_ON_NAME		=	ICON_IMG_NAME;

	/**
	 * 押下時アイコン画像の配列
	 */
	private final	Bitmap[]	icon_img_on		=	new Bitmap[ ICON_IMG_NAME.length ];

	/**
	 * Parallel per-icon arrays of scaled position and size. drawMenu writes them and controlMenu
	 * reads them, so a hit test uses whatever the latest frame drew.
	 */
	public int img_x[] = new int[ICON_IMG_NAME.length];
	public int img_y[] = new int[ICON_IMG_NAME.length];
	public int img_bmp_x[] = new int[ICON_IMG_NAME.length];
	public int img_bmp_y[] = new int[ICON_IMG_NAME.length];

	/**
	 * 初期化処理
	 */
	public void init( Graphics aGra ){

		// 初期化済みの場合は処理しない
		if( bInit )	return;

		// リソースの読み込み
		loadItemBar();
		// Both loaders must run before the size reads below, which call getWidth and getHeight on
		// the bitmaps they fill.
		loadAllowIcon();

		// 項目選択フラグの初期化
		cur = -1;
		// menu戻る選択フラグの初期化
		AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;

		// ページ送り選択フラグの初期化
		allow_left_on_flg = false;
		allow_right_on_flg = false;

		// The page goes back to 0 on every reload, so after destroy the help pages start over from
		// the first.
		now_page = 0;

		// 初期化フラグON
		bInit = true;

		// 端末の解像度によるラインのスペースと選択カーソルのサイズの計算
		spaceSizeY = (int)( 2.0F * aGra.dSizeY );

		// The cursor size is the bar bitmap's pixel size scaled to the device. For example, a
		// width of 600 at a dSizeX of 1.5 gives 900.
		SELECT_BMP_X = (int)( bar_img[ 0 ].getWidth() * aGra.dSizeX );
		SELECT_BMP_Y = (int)( bar_img[ 0 ].getHeight() * aGra.dSizeY );

		// ページ送り画像サイズの取得
		ALLOW_LEFT_BMP_X = (int)( allow_left_img[ 0 ].getWidth() * aGra.dSizeX );
		ALLOW_RIGHT_BMP_X = (int)( allow_right_img[ 0 ].getWidth() * aGra.dSizeX );
		ALLOW_LEFTRIGHT_BMP_Y = (int)( allow_left_img[ 0 ].getHeight() * aGra.dSizeY );

		// controlMenu subtracts this origin from the raw touch position, so touches compare
		// directly with the scaled draw coordinates.
		touch_x = aGra.dispbscx;
		touch_y = aGra.dispbscy;
		// Hit boxes grow by 10 base pixels on every side, scaled like the layout. At a dSizeX of 2
		// that is 20 pixels.
		touchRevisionX = (int)( 10 * aGra.dSizeX );
		touchRevisionY = (int)( 10 * aGra.dSizeY );

		xPos = 0;
		yPos = 0;
	}


	/**
	 *	メニュー描画関数
	 */
	@Override
	public void drawMenu( Graphics aGra ){

		// 初期化処理
		init( aGra );

		// 背景描画
		aGra.drawImage( AppKoiGame.getViewMan().canvasMenu.img_bg, 0, 0 );

		// pagerの描画
		drawPager(aGra);

		// タイトルバーの描画
		AppKoiGame.getViewMan().canvasMenu.drawHelpTitleBar( aGra );

		// 戻るボタンを描画する
		AppKoiGame.getViewMan().canvasMenu.drawBackBottan( aGra );

		/* アイコン描画 */
		// 座標
		xPos = (int)( IMG_X * aGra.dSizeX );
		// Recomputed every frame from the base coordinates, so the stored hit box always matches
		// the current scale.
		yPos = (int)( IMG_Y * aGra.dSizeY );
		int xPos2 = xPos;
		int yPos2 = yPos;


		//各アイコンの描画
		for( int j = 0; j < icon_img.length; j++ ) {
			// The width is recorded on every frame because controlMenu reads img_bmp_x for the hit
			// test.
			img_bmp_x[j]  = (int)( icon_img[ j ].getWidth() * aGra.dSizeX );
			if(j==0){
				img_x[j] = xPos2;
				img_y[j] = yPos2;
				// The pressed image shows only while keyTouch is 100, the value controlMenu treats
				// as a touch start, and the touch start selected this icon.
				if( CanvasViewMan.keyTouch == 100  &&  cur == j ) {
					aGra.drawImageForHelp( icon_img_on[ j ], xPos2 , yPos2 );
					img_bmp_y[j] = (int)( icon_img[ j ].getHeight() * aGra.dSizeY );
				}else{
					aGra.drawImageForHelp( icon_img[ j ], xPos2 , yPos2 );
					img_bmp_y[j] = (int)( icon_img[ j ].getHeight() * aGra.dSizeY );
				}
			}

		}
	}

	/**
	 *	メニュー処理関数
	 */
	@Override
	public int controlMenu( int aType, int aParam ){

		// -1 is returned when a touch end hits nothing, and for any aType other than 100 or 101.
		int ret	=	-1;
		// The touch is made relative to the origin saved in init. For example, key_Posx 450 with
		// touch_x 50 gives tx 400.
		int ty = CanvasViewMan.key_Posy - touch_y;
		int tx = CanvasViewMan.key_Posx - touch_x;

		AndroidSystem.LogD( "FAQ controlMenu", "y = " + ty );
		AndroidSystem.LogD( "FAQ controlMenu", "x = " + tx );

		// タッチ起動
		if( aType == 100 ){
			// 戻る

			if( AppKoiGame.getViewMan().canvasMenu.back_x - touchRevisionX < tx  &&  tx < AppKoiGame.getViewMan().canvasMenu.back_x + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + touchRevisionX ){
				AndroidSystem.LogD( "FAQ BACK X", "(" + AppKoiGame.getViewMan().canvasMenu.back_x + "-" + touchRevisionX + ") = " + ( AppKoiGame.getViewMan().canvasMenu.back_x - touchRevisionX ) + " < " + tx + " && " + tx + " < " + ( AppKoiGame.getViewMan().canvasMenu.back_x + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + touchRevisionX ) + " = (" + AppKoiGame.getViewMan().canvasMenu.back_x + "+" + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + "+" + touchRevisionX + ")" );
				if( AppKoiGame.getViewMan().canvasMenu.back_y - touchRevisionY < ty  &&  ty < AppKoiGame.getViewMan().canvasMenu.back_y + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + touchRevisionY ){
					AndroidSystem.LogD( "FAQ BACK Y", "(" + AppKoiGame.getViewMan().canvasMenu.back_y + "-" + touchRevisionY + ") = " + ( AppKoiGame.getViewMan().canvasMenu.back_y - touchRevisionY ) + " < " + ty + " && " + ty + " < " + ( AppKoiGame.getViewMan().canvasMenu.back_y + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + touchRevisionY ) + " = (" + AppKoiGame.getViewMan().canvasMenu.back_y + "+" + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + "+" + touchRevisionY + ")" );
					// 選択フラグON
					AppKoiGame.getViewMan().canvasMenu.back_on_flg = true;
				}
			}

			// The y band is checked first, shared by both arrows. Each arrow's x range is then
			// tested separately, so one touch can flag both arrows only where the two x ranges
			// overlap.
			if( allow_left_y - touchRevisionY < ty  &&  ty < allow_left_y + ALLOW_LEFTRIGHT_BMP_Y + touchRevisionY ){
				AndroidSystem.LogD( "FAQ ALLOW LEFTRIGHT Y", "(" + allow_left_y + "-" + touchRevisionY + ") = " + ( allow_left_y - touchRevisionY ) + " < " + ty + " && " + ty + " < " + ( allow_left_y + ALLOW_LEFTRIGHT_BMP_Y + touchRevisionY ) + " = (" + allow_left_y + "+" + ALLOW_LEFTRIGHT_BMP_Y + "+" + touchRevisionY + ")" );
				if( allow_left_x - touchRevisionX < tx  &&  tx < allow_left_x + ALLOW_LEFT_BMP_X + touchRevisionX ){
					AndroidSystem.LogD( "FAQ ALLOW LEFT X", "(" + allow_left_x + "-" + touchRevisionX + ") = " + ( allow_left_x - touchRevisionY ) + " < " + tx + " && " + tx + " < " + ( allow_left_x + ALLOW_LEFT_BMP_X + touchRevisionX ) + " = (" + allow_left_x + "+" + ALLOW_LEFT_BMP_X + "+" + touchRevisionX + ")" );
					allow_left_on_flg = true;
				}
				if( allow_right_x - touchRevisionX < tx  &&  tx < allow_right_x + ALLOW_RIGHT_BMP_X + touchRevisionX ){
					AndroidSystem.LogD( "FAQ ALLOW RIGHT X", "(" + allow_right_x + "-" + touchRevisionX + ") = " + ( allow_right_x - touchRevisionY ) + " < " + tx + " && " + tx + " < " + ( allow_right_x + ALLOW_RIGHT_BMP_X + touchRevisionX ) + " = (" + allow_right_x + "+" + ALLOW_RIGHT_BMP_X + "+" + touchRevisionX + ")" );
					allow_right_on_flg = true;
				}
			}
			// 各アイコンの選択判定
			for( int j = 0; j < icon_img.length; j++ ){
				// Each hit box is an open interval widened by the tolerance. With img_x 400, width
				// 100 and tolerance 10, tx values 391 to 509 hit.
				if( img_x[j] - touchRevisionX < tx  &&  tx < img_x[j] + img_bmp_x[j] + touchRevisionX ){
					AndroidSystem.LogD( "MenuDebugMode SELECT X", "(" + img_x[j] + "-" + touchRevisionX + ") = " + ( img_x[j] - touchRevisionX ) + " < " + tx + " && " + tx + " < " + ( img_x[j] + img_bmp_x[j] + touchRevisionX ) + " = (" + img_x[j] + "+" + img_bmp_x[j] + "+" + touchRevisionX + ")" );
					if( img_y[j] - touchRevisionY < ty  &&  ty < img_y[j] + img_bmp_y[j] + touchRevisionY ){
						AndroidSystem.LogD( "MenuDebugMode SELECT X", "(" + img_y[j] + "-" + touchRevisionY + ") = " + ( img_y[j] - touchRevisionY ) + " < " + ty + " && " + ty + " < " + ( img_y[j] + img_bmp_y[j] + touchRevisionY ) + " = (" + img_y[j] + "+" + img_bmp_y[j] + "+" + touchRevisionY + ")" );
						// The first icon hit wins and the loop stops. A miss leaves cur unchanged
						// until the touch end resets it.
						cur = j;
						AndroidSystem.LogD( "MenuDebugMode Selected", "cur = " + cur );
						break;
					}
					AndroidSystem.LogD( "NO", "cur = " + cur );
				}
				else {
					AndroidSystem.LogD( "NO", "cur = " + cur );
				}
			}
		}



		// タッチ終了
		else if( aType == 101 ){


			//戻る
			if( AppKoiGame.getViewMan().canvasMenu.back_x - touchRevisionX < tx  &&  tx < AppKoiGame.getViewMan().canvasMenu.back_x + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + touchRevisionX ){
				AndroidSystem.LogD( "FAQ BACK X", "(" + AppKoiGame.getViewMan().canvasMenu.back_x + "-" + touchRevisionX + ") = " + ( AppKoiGame.getViewMan().canvasMenu.back_x - touchRevisionX ) + " < " + tx + " && " + tx + " < " + ( AppKoiGame.getViewMan().canvasMenu.back_x + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + touchRevisionX ) + " = (" + AppKoiGame.getViewMan().canvasMenu.back_x + "+" + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + "+" + touchRevisionX + ")" );
				if( AppKoiGame.getViewMan().canvasMenu.back_y - touchRevisionY < ty  &&  ty < AppKoiGame.getViewMan().canvasMenu.back_y + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + touchRevisionY ){
					AndroidSystem.LogD( "FAQ BACK Y", "(" + AppKoiGame.getViewMan().canvasMenu.back_y + "-" + touchRevisionY + ") = " + ( AppKoiGame.getViewMan().canvasMenu.back_y - touchRevisionY ) + " < " + ty + " && " + ty + " < " + ( AppKoiGame.getViewMan().canvasMenu.back_y + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + touchRevisionY ) + " = (" + AppKoiGame.getViewMan().canvasMenu.back_y + "+" + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + "+" + touchRevisionY + ")" );
					// With mode above 0 the screen steps back one mode and asks the caller to
					// rebuild. At mode 0 it releases its resources and returns 0.
					if( mode > 0 ){
						// 前の選択モードに戻る
						mode--;

						// 項目選択フラグの初期化
						cur = -1;
						// menu戻る選択フラグの初期化
						AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;

						// メニュー画面再生成フラグON
						return -2;
					}
					else {
						// top画面に戻る
						destroy();
						return	0;
					}
				}
			}

			if( allow_left_y - touchRevisionY < ty  &&  ty < allow_left_y + ALLOW_LEFTRIGHT_BMP_Y + touchRevisionY ){
				AndroidSystem.LogD( "FAQ ALLOW LEFTRIGHT Y", "(" + allow_left_y + "-" + touchRevisionY + ") = " + ( allow_left_y - touchRevisionY ) + " < " + ty + " && " + ty + " < " + ( allow_left_y + ALLOW_LEFTRIGHT_BMP_Y + touchRevisionY ) + " = (" + allow_left_y + "+" + ALLOW_LEFTRIGHT_BMP_Y + "+" + touchRevisionY + ")" );
				if( allow_left_x - touchRevisionX < tx  &&  tx < allow_left_x + ALLOW_LEFT_BMP_X + touchRevisionX ){
					AndroidSystem.LogD( "FAQ ALLOW LEFT X", "(" + allow_left_x + "-" + touchRevisionX + ") = " + ( allow_left_x - touchRevisionY ) + " < " + tx + " && " + tx + " < " + ( allow_left_x + ALLOW_LEFT_BMP_X + touchRevisionX ) + " = (" + allow_left_x + "+" + ALLOW_LEFT_BMP_X + "+" + touchRevisionX + ")" );
					// Pages turn only inside the range. An arrow tap at a limit, such as right at
					// now_page 2 with max_page 3, falls through to the icon test.
					if( now_page > 0 ){
						now_page--;
						return	14;
					}
				}
				if( allow_right_x - touchRevisionX < tx  &&  tx < allow_right_x + ALLOW_RIGHT_BMP_X + touchRevisionX ){
					AndroidSystem.LogD( "FAQ ALLOW RIGHT X", "(" + allow_right_x + "-" + touchRevisionX + ") = " + ( allow_right_x - touchRevisionY ) + " < " + tx + " && " + tx + " < " + ( allow_right_x + ALLOW_RIGHT_BMP_X + touchRevisionX ) + " = (" + allow_right_x + "+" + ALLOW_RIGHT_BMP_X + "+" + touchRevisionX + ")" );
					if( now_page < max_page - 1 ){
						now_page++;
						return	14;
					}
				}
			}

			//各アイコンの選択判定
			for( int j = 0; j < icon_img.length; j++ ) {
				if( img_x[j] - touchRevisionX < tx  &&  tx < img_x[j] + img_bmp_x[j] + touchRevisionX ){
					AndroidSystem.LogD( "MenuDebugMode SELECT X", "(" + img_x[j] + "-" + touchRevisionX + ") = " + ( img_x[j] - touchRevisionX ) + " < " + tx + " && " + tx + " < " + ( img_x[j] + img_bmp_x[j] + touchRevisionX ) + " = (" + img_x[j] + "+" + img_bmp_x[j] + "+" + touchRevisionX + ")" );
					if( img_y[j] - touchRevisionY < ty  &&  ty < img_y[j] + img_bmp_y[j] + touchRevisionY ){
						AndroidSystem.LogD( "MenuDebugMode SELECT X", "(" + img_y[j] + "-" + touchRevisionY + ") = " + ( img_y[j] - touchRevisionY ) + " < " + ty + " && " + ty + " < " + ( img_y[j] + img_bmp_y[j] + touchRevisionY ) + " = (" + img_y[j] + "+" + img_bmp_y[j] + "+" + touchRevisionY + ")" );
						cur = j;
						AndroidSystem.LogD( "MenuDebugMode Selected", "cur = " + cur );
						// Resources are released before returning 9, so the next drawMenu reloads
						// them through init.
						destroy();
						return	9;
					}
				}
			}
			// A release that hits no target clears all highlight state, so the next draw shows
			// only unpressed images.
			cur = -1;
			// menu戻る選択フラグの初期化
			AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;

			// ページ送り選択フラグの初期化
			allow_left_on_flg = false;
			allow_right_on_flg = false;

		}

		return	ret;
	}

	/**
	 * 遷移先から帰ってくる処理
	 */
	@Override
	public void execFunc(){
		// Restarts the arrow bounce and clears highlights, keeping the loaded bitmaps and now_page
		// as they are.
		allow_anime = 0;

		// 項目選択フラグの初期化
		cur = -1;
		// menu戻る選択フラグの初期化
		AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;

		// ページ送り選択フラグの初期化
		allow_left_on_flg = false;
		allow_right_on_flg = false;
	}

	/**
	 * 解放処理
	 */
	public void destroy(){
		// Clearing bInit makes the next init call reload every bitmap and recompute every size.
		bInit = false;

		// 背景画像をnullに
		AppKoiGame.getViewMan().canvasMenu.img_bg = null;

		// バーの画像をnullに
		for(int i=0; i<BAR_IMG_NAME.length; i++)	bar_img[i] = null;
		// ページャーの画像をnullに
		for(int i=0; i<ALLOW_LEFT_IMG_NAME.length; i++) allow_left_img[i] = null;
		for(int i=0; i<ALLOW_RIGHT_IMG_NAME.length; i++) allow_right_img[i] = null;

		// 戻るの画像をnullに
		for(int i=0; i<AppKoiGame.getViewMan().canvasMenu.img_back.length; i++) AppKoiGame.getViewMan().canvasMenu.img_back[i] = null;

		// iconの画像をnullに
		for(int i=0; i<ICON_IMG_NAME.length; i++) icon_img[i] = null;
		// iconの画像をnullに
		for(int i=0; i<ICON_IMG_ON_NAME.length; i++) icon_img_on[i] = null;

		// titlebarの画像をnullに
		AppKoiGame.getViewMan().canvasMenu.img_title = null;
		// Asks the runtime to collect the bitmaps dropped above. This is only a request.
		System.gc();
	}



	/**
	 * ページャー更新処理
	 */
	private void drawPager( Graphics aGra ){
		// 座標
		allow_left_x = (int)( ALLOW_LEFT_X * aGra.dSizeX );
		// These positions are kept in fields because controlMenu's arrow hit tests read them.
		allow_left_y = (int)( ALLOW_LEFT_Y * aGra.dSizeY );
		allow_right_x = (int)( ALLOW_RIGHT_X * aGra.dSizeX );
		allow_right_y = (int)( ALLOW_RIGHT_Y * aGra.dSizeY );

		// The counter feeds the bounce offset below.
		allow_anime++;

		boolean lallow, rallow;
		lallow = false;
		rallow = false;

		if( lallow ){
			// 矢印描画
			if( CanvasViewMan.keyTouch == 100  &&  allow_left_on_flg ){
				// (allow_anime >> 2) % 2 alternates between 0 and 1 every four frames, so the
				// arrow shifts by 0 or 4 unscaled pixels: counts 4 to 7 give 4 and counts 8 to 11
				// give 0. The left arrow moves left and the right arrow moves right.
				aGra.drawImage( allow_left_img[ 1 ], allow_left_x - ( ( allow_anime >> 2 ) % 2 ) * 4 , allow_left_y );
			}
			else {
				aGra.drawImage( allow_left_img[ 0 ], allow_left_x - ( ( allow_anime >> 2 ) % 2 ) * 4, allow_left_y );
			}
		}

		if( rallow ){
			// 矢印描画
			if( CanvasViewMan.keyTouch == 100  &&  allow_right_on_flg ){
				aGra.drawImage( allow_right_img[ 1 ], allow_right_x + ( ( allow_anime >> 2 ) % 2 ) * 4 , allow_right_y );
			}
			else {
				aGra.drawImage( allow_right_img[ 0 ], allow_right_x + ( ( allow_anime >> 2 ) % 2 ) * 4, allow_right_y );
			}
		}
	}

	/**
	 * 選択バーを読み込み
	 */
	public void	loadItemBar(){

		// 背景イメージの読み込み
		AppKoiGame.getViewMan().canvasMenu.img_bg = AndroidSystem.getBitmap( R.drawable.bg_page_q1_a );
		AndroidSystem.LogV( "FAQ IMG", "bg_page = OK" );

		// バーの画像読み込み
		for( int i = 0; i < BAR_IMG_NAME.length; i++ ) {
			// Each bitmap is found by resource name through getDrawableRId.
			bar_img[ i ] = AndroidSystem.getBitmap( AndroidSystem.getDrawableRId( BAR_IMG_NAME[ i ] ) );
			AndroidSystem.LogV( "FAQ IMG", "" + i + " = " + BAR_IMG_NAME[ i ] );
		}

		// アイコンの読み込み
		for( int i = 0; i < ICON_IMG_NAME.length; i++ ) {
			icon_img[ i ] = AndroidSystem.getBitmap( AndroidSystem.getDrawableRId( ICON_IMG_NAME[ i ] ) );
			AndroidSystem.LogV( "MenuDebugMode IMG", "" + i + " = " + ICON_IMG_NAME[ i ] );
		}
		// 押下時アイコンの生成
		for( int i = 0; i < ICON_IMG_ON_NAME.length; i++ ) {
			// The pressed icon starts as a mutable ARGB copy whose pixels are read into a
			// row-major array indexed y * width + x.
			Bitmap copy_bmp_on = icon_img[ i ].copy( Bitmap.Config.ARGB_8888, true );
			int w_off = icon_img[ i ].getWidth();
			int h_off = icon_img[ i ].getHeight();
			int[] pix_arr_on = new int[ w_off * h_off ];
			copy_bmp_on.getPixels( pix_arr_on, 0, w_off, 0, 0, w_off, h_off );
			for( int y = 0; y < h_off; y++ ){
				for( int x = 0; x < w_off; x++ ){
					int pix = pix_arr_on[ y * w_off + x ];
					// 不透明度の高い画素を暗い色に置き換える
					if( Color.alpha( pix ) >= 128 ){
						// The darkening overlay gives each opaque pixel a fifth of its own alpha:
						// 51 for alpha 255, a faint near-black. Pixels under alpha 128 keep their
						// colour.
						int alpha = Color.alpha( pix ) * 51 / 255;
						pix_arr_on[ y * w_off + x ] = Color.argb( alpha, 8, 8, 8 );
					}
				}
			}
			copy_bmp_on.setPixels( pix_arr_on, 0, w_off, 0, 0, w_off, h_off );
			// A blank bitmap of the icon's size receives the original first and the darkened copy
			// on top. Copy pixels below alpha 128 are unchanged, so they are drawn twice over
			// themselves.
			Bitmap create_bmp_on = Bitmap.createBitmap( icon_img[ i ].getWidth(), icon_img[ i ].getHeight(), Bitmap.Config.ARGB_8888 );
			Canvas cv_on = new Canvas( create_bmp_on );
			cv_on.drawBitmap( icon_img[ i ], 0 , 0 , null );
			cv_on.drawBitmap( copy_bmp_on, 0 , 0 , null );
			// The pressed icon has the same size as the normal one, so drawMenu's height read from
			// icon_img holds for both.
			icon_img_on[ i ] = create_bmp_on;
			AndroidSystem.LogV( "FAQ IMG_ON", "" + i + " = " + ICON_IMG_ON_NAME[ i ] );
		}
	}

	/**
	 * ページャーを読み込み
	 */
	public void	loadAllowIcon(){
		// ページ送りの画像読み込み
		for( int i = 0; i < ALLOW_LEFT_IMG_NAME.length; i++ ) {
			// Index 0 must already hold the loaded arrow before any later index runs. The
			// ascending loop guarantees this, because the pressed variant is built from
			// allow_left_img[0].
			if( i != 0 ){
				Bitmap copy_bmp_on = allow_left_img[ 0 ].copy( Bitmap.Config.ARGB_8888, true );
				int w_off = allow_left_img[ 0 ].getWidth();
				int h_off = allow_left_img[ 0 ].getHeight();
				int[] pix_arr_on = new int[ w_off * h_off ];
				copy_bmp_on.getPixels( pix_arr_on, 0, w_off, 0, 0, w_off, h_off );
				for( int y = 0; y < h_off; y++ ){
					for( int x = 0; x < w_off; x++ ){
						int pix = pix_arr_on[ y * w_off + x ];
						// 不透明度の高い画素を暗い色に置き換える
						if( Color.alpha( pix ) >= 128 ){
							// This uses the same darkening as the pressed help icon: 255 becomes
							// 51 and 200 becomes 40.
							int alpha = Color.alpha( pix ) * 51 / 255;
							pix_arr_on[ y * w_off + x ] = Color.argb( alpha, 8, 8, 8 );
						}
					}
				}
				copy_bmp_on.setPixels( pix_arr_on, 0, w_off, 0, 0, w_off, h_off );
				Bitmap create_bmp_on = Bitmap.createBitmap( allow_left_img[ 0 ].getWidth(), allow_left_img[ 0 ].getHeight(), Bitmap.Config.ARGB_8888 );
				Canvas cv_on = new Canvas( create_bmp_on );
				cv_on.drawBitmap( allow_left_img[ 0 ], 0 , 0 , null );
				cv_on.drawBitmap( copy_bmp_on, 0 , 0 , null );
				allow_left_img[ i ] = create_bmp_on;
			}
			else {
				// Only the first entry comes from resources.
				allow_left_img[ i ] = AndroidSystem.getBitmap( AndroidSystem.getDrawableRId( ALLOW_LEFT_IMG_NAME[ i ] ) );
			}
			AndroidSystem.LogV( "FAQ ALLOW_LEFT_IMG", "" + i + " = " + ALLOW_LEFT_IMG_NAME[ i ] );
		}

		// The right arrow goes through the same two steps: load index 0, then build the pressed
		// variant from it.
		for( int i = 0; i < ALLOW_RIGHT_IMG_NAME.length; i++ ) {
			if( i != 0 ){
				Bitmap copy_bmp_on = allow_right_img[ 0 ].copy( Bitmap.Config.ARGB_8888, true );
				int w_off = allow_right_img[ 0 ].getWidth();
				int h_off = allow_right_img[ 0 ].getHeight();
				int[] pix_arr_on = new int[ w_off * h_off ];
				copy_bmp_on.getPixels( pix_arr_on, 0, w_off, 0, 0, w_off, h_off );
				for( int y = 0; y < h_off; y++ ){
					for( int x = 0; x < w_off; x++ ){
						int pix = pix_arr_on[ y * w_off + x ];
						// 不透明度の高い画素を暗い色に置き換える
						if( Color.alpha( pix ) >= 128 ){
							int alpha = Color.alpha( pix ) * 51 / 255;
							pix_arr_on[ y * w_off + x ] = Color.argb( alpha, 8, 8, 8 );
						}
					}
				}
				copy_bmp_on.setPixels( pix_arr_on, 0, w_off, 0, 0, w_off, h_off );
				Bitmap create_bmp_on = Bitmap.createBitmap( allow_right_img[ 0 ].getWidth(), allow_right_img[ 0 ].getHeight(), Bitmap.Config.ARGB_8888 );
				Canvas cv_on = new Canvas( create_bmp_on );
				cv_on.drawBitmap( allow_right_img[ 0 ], 0 , 0 , null );
				cv_on.drawBitmap( copy_bmp_on, 0 , 0 , null );
				allow_right_img[ i ] = create_bmp_on;
			}
			else {
				// Loaded before index 1 for the same reason as the left arrow.
				allow_right_img[ i ] = AndroidSystem.getBitmap( AndroidSystem.getDrawableRId( ALLOW_RIGHT_IMG_NAME[ i ] ) );
			}
			AndroidSystem.LogV( "FAQ ALLOW_RIGHT_IMG", "" + i + " = " + ALLOW_RIGHT_IMG_NAME[ i ] );
		}
	}
}
