/*
 * Draws and handles a registration screen that asks for the player's first and last name, an email
 * address, or both, chosen by the mode passed to setMenuMode. drawMenu calls init every frame, and
 * init only does its work while bInit is false, which destoroy restores; that work loads the
 * background bitmap and the stored user info. Labels and buttons are painted on the game Graphics,
 * while the input fields are real Android EditText views whose creation is posted to
 * AppKoiGame.mHandler and added to AppKoiGame.linearLayout. controlMenu tests touches against
 * positions and scaled image sizes recorded during drawing, so a button can only be hit after it
 * has been drawn; a type-100 event only marks buttons as pressed, and a type-101 event runs the
 * button's action and returns a code. Confirming goes through isErrorCheck, which copies the typed
 * text back into the string fields, then saveUserInfo and destoroy.
 */
package com.renralia.g.menu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalraro.Font;
import com.jalraro.Graphics;
import com.renralia.AndroidSystem;
import com.renralia.g.ouji.en.AppKoiGame;
import com.renralia.g.ouji.en.BannerMan;
import com.renralia.g.ouji.en.CanvasViewMan;
import com.renralia.g.ouji.en.CommonDef;
import com.renralia.g.ouji.en.GameDataMan;
import com.renralia.g.ouji.en.OwnException;
import com.renralia.g.ouji.en.R;
import com.renralia.g.ouji.en.UserInterfaceMan;

import java.io.IOException;

/**
 * One instance serves every mode: mode picks the title string, the layout branch in drawMenu,
 * which buttons are drawn, which hit boxes controlMenu tests, and whether isErrorCheck requires
 * names.
 */
public class MenuUserRegist extends TopMenuBase {
	
	/**
	 * These values double as indexes into TITLE, so MODE_NAME shows TITLE[0], MODE_MAIL TITLE[1]
	 * and MODE_NAME_MAIL TITLE[2].
	 */
	public final static int MODE_NAME = 0 ;
	public final static int MODE_MAIL = 1 ;
	public final static int MODE_NAME_MAIL = 2 ;
	
	/**
	 * Read as TITLE[mode] on every draw; setMenuMode does no range check, so a mode outside 0 to 3
	 * makes drawMenu throw ArrayIndexOutOfBoundsException, and mode 3 gets a title but no switch
	 * branch.
	 */
	private final String[] TITLE = { "Enter your name","Register email address","Please enter your player name","Register email address" } ;
	private final String LAST_NAME_STRING = "LAST NAME" ;
	private final String FIRST_NAME_STRING = "FIRST NAME" ;
	private final String FIRST_NAME_STRING2 = "You will be called by this name in the game" ;
	private final String MAIL_ADDRESS_STRING = "Email address" ;
	private final String MAIL_DESCRIPTION = "You can receive the messages from characters if you register your email address." ;
	private final String RECCOMEND_DESCRIPTION = "You can receive the messages from characters if you register your email address." ;
	
	/**
	 * POSX and WIDTH are design units: drawMenu multiplies POSX by dSizeX for the label column,
	 * and each text box width is WIDTH times dSizeX, divided further for the name boxes.
	 */
	private final int POSX = 150;	
	private final int WIDTH = 500 ;

	/**
	 * Vertical step between rows, recomputed in drawMenu for MODE_NAME and MODE_NAME_MAIL; being
	 * public static, one value is shared by every instance and keeps whatever the last such draw
	 * set.
	 */
	public static int    space = 0 ;
	private final int    SPACE = 28;				// 項目離す
	private final int    MAIL_SPACE_X = 20;		// 項目離す
	private final int    MAIL_SPACE_Y = 35;		// 項目離す
	private final int    OFFS  = 12;			// 項目バーとテキストボックスの間
	private final int    SEND_MAIL_SPACE_Y = 35; // 項目離す
	
	// ボタン関係
	private final int    OK_NAME_X   = 300;		// APPLIボタン
	/**
	 * These are design pixels; drawing and controlMenu each multiply them by dSizeX or dSizeY, so
	 * a drawn button and its hit box only stay matched while both use the same constant.
	 */
	private final int    OK_NAME_Y   = 350;
	private final int    SEND_MAIL_X = 191;		// メール送信ボタン
	private final int    SEND_MAIL_Y = 386;		
	private final int    OK_NAMEMAIL_X   = 155;		// APPLIボタン
	private final int    OK_NAMEMAIL_Y   = 396;
	private final int    SEND_MAIL_NAMEMAIL_X = 191;		// メール送信ボタン
	private final int    SEND_MAIL_NAMEMAIL_Y = 396;		
		
	// 調整整数
	private final int    ADJUST_Y = 60;			// Y 軸補正
	/**
	 * Design-pixel rows multiplied by dSizeY: MAIL_Y places the email label in MODE_MAIL and
	 * NAME_Y the name labels in MODE_NAME_MAIL.
	 */
	private final int    MAIL_Y = 120;			// メールアドレス入力ボックス上部
	private final int    NAME_Y = 100;			// お名前入力ボックス上部Yピクセル
	private final int    PERINFO_X = 450;			// 個人情報保護ボタンX
	private final int    PERINFO_Y = 396;			// 個人情報保護ボタンY
	
	private final int    CHK_BOX_X = 120;
	private final int    NAME_MAIL_CHK_BOX_Y = 70;
	private final int    MAIL_MAG_X = 335;	// メールmagチェックボックス
	private final int    MAIL_MAG_Y = 370;
	private final int    M_MAIL_MAG_Y = 320;
	
	// 制限文字数
	private final int MAX_NAME_LENGTH = 10;
	/**
	 * Both limits are enforced by an InputFilter.LengthFilter on the EditText views, so typing
	 * cannot go past 10 characters for a name or 70 for an address.
	 */
	private final int MAX_MAIL_LENGTH = 70;
	
	// 編集テキスト変数
	private int mode = MODE_NAME ;
	public boolean STARTING_FLAG = false ;
	private AppKoiGame akg ;
	/**
	 * The native input views; each is assigned inside a Runnable posted to AppKoiGame.mHandler, so
	 * it stays null until that Runnable has run, and isErrorCheck skips any that are still null.
	 */
	public LinearLayout fullnameLinearLayout ;
	public EditText fnameTextBox ;
	public EditText lnameTextBox ;
	public EditText mailTextBox ;
	public CheckBox  mailCheckBox ;
	
	/**
	 * Working copies of the user info: filled by loadUserInfo, overwritten from the text boxes by
	 * isErrorCheck and written out by saveUserInfo; they start as empty strings, which
	 * isErrorCheck treats as missing names.
	 */
	private String last_name = "";
	private String first_name = "";
	private String mail_address = "";
	
	/**
	 * fullnameFlg and mailFlg are set true the first time drawMenu requests the matching box; no
	 * method here sets them back, so later frames skip the request even after destoroy.
	 */
	public boolean fnameFlg = false ;
	public boolean fullnameFlg = false ;
	public boolean lnameFlg = false ;
	public boolean mailFlg  = false ;
	
	/**
	 * Where drawSkipBottan last drew the skip button, in screen pixels; controlMenu tests touches
	 * against this point plus SKIP_BMP_X/Y. img_skip[0] is the normal image, img_skip[1] the
	 * pressed one built on first draw, and skip_on_flg selects between them.
	 */
	private int button_skip_x;
	private int button_skip_y;
	private Bitmap[] img_skip	    = new Bitmap[2];	//反転アイコン
	private boolean   skip_on_flg    = false;			// 反転フラグ
	
	/**
	 * Screen position recorded by drawOkBottan; only the MODE_MAIL release test reads it, while
	 * the name modes recompute the position from the OK constants.
	 */
	private int button_ok_x;
	private int button_ok_y;
	private Bitmap[] img_ok	    = new Bitmap[2];	// 反転アイコン
	private boolean   ok_on_flg    = false;				// 反転フラグ
	
	/**
	 * Same position, image pair and pressed flag pattern for the send-mail button, filled by
	 * drawSendMailButton.
	 */
	private int button_send_mail_x;
	private int button_send_mail_y;
	private Bitmap[] img_send_mail	    = new Bitmap[2];	// 反転アイコン
	private boolean   send_mail_on_flg    = false;				// 反転フラグ

	/**
	 * Same pattern for the personal-info button, which drawMenu draws at PERINFO_X/PERINFO_Y in
	 * both mail modes.
	 */
	private int button_perinfo_x;
	private int button_perinfo_y;
	private Bitmap[] img_perinfo	= new Bitmap[2];	// 反転アイコン
	private boolean   perinfo_on_flg = false;			// 反転フラグ
	
	public boolean mailmagFlg   = false;
	
	/**
	 * Scaled width and height of the image each button helper last drew, shared by all instances
	 * as statics; they stay 0 until the matching button is drawn, which shrinks its hit box to the
	 * touch margins and, for skip and send mail, disables the release action through the
	 * greater-than-zero guards.
	 */
	private static int SKIP_BMP_X = 0;
	private static int SKIP_BMP_Y = 0;
	private static int OK_BMP_X = 0;
	private static int OK_BMP_Y = 0;
	private static int SEND_MAIL_BMP_X = 0;
	private static int SEND_MAIL_BMP_Y = 0;
	private static int PERINFO_BMP_X = 0;
	private static int PERINFO_BMP_Y = 0;
	
	/**
	 * Graphics saved on the first init; controlMenu reads its dSizeX/dSizeY for hit boxes and the
	 * box Runnables read dSizeX for widths, so drawMenu must run before controlMenu or any box
	 * creation.
	 */
	private Graphics gra;
	
	
	/**
	 * bInit is set here and cleared only by destoroy, so the first drawMenu after destoroy reloads
	 * the background and user info and clears the pressed flags again.
	 */
	public void init(Graphics aGra){
		if(!bInit){
			loadBgIcon();
			loadUserInfo();
			cur = 0;
			// back_on_flg lives in canvasMenu and is shared with the back button drawn there, so
			// it is reset along with this screen's own flags.
			AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
			ok_on_flg      = false;
			skip_on_flg    = false;
			send_mail_on_flg = false;
			bInit       = true;
			spaceSizeY = (int)(2 * aGra.dSizeY);
			// touch_x/touch_y hold the display base offset; controlMenu subtracts them from the
			// raw key position so touches and drawn coordinates share one origin.
			touch_x  = aGra.dispbscx;
			touch_y  = aGra.dispbscy;
			// Extra touch margin around each button, 10 design units scaled: dSizeX 1.5 gives 15
			// pixels.
			touchRevisionX = (int)(10 * aGra.dSizeX);
			touchRevisionY = (int)(10 * aGra.dSizeY);
			xPos = 0;
			yPos = 0;
			this.gra = aGra;
		}
	}	

	/**
	 * メニュー描画
	 */
	@Override
	public void drawMenu(Graphics aGra){
		init(aGra);

		// BG
		aGra.drawImage(AppKoiGame.getViewMan().canvasMenu.img_bg, 0, 0);
		
		//TITLE BAR
		AppKoiGame.getViewMan().canvasMenu.drawTitleBar(aGra,TITLE[mode]);
		
		//BODY
		aGra.setColor(Graphics.getColorOfRGB(255, 255, 255));

		// xPos is the label column; yPos starts one SPACE below the title bar, and x sits 100
		// design units left of xPos.
		xPos = (int)(aGra.dSizeX * POSX);
		yPos = (int)(AppKoiGame.getViewMan().canvasMenu.TITLE_BMP_Y * aGra.dSizeY) + (int)(SPACE * aGra.dSizeY);
		int   x     = xPos - (int)(100 * aGra.dSizeX);
		int   y     = yPos;
		
		switch(mode){
		case MODE_NAME:
			// Row step for this layout: with dSizeY 1.5 and f.getHeight() 30, it is 18 + (60 + 15)
			// + 42 = 135.
			space = (int)(OFFS*aGra.dSizeY)+(f.getHeight()*2+f.getHeight()/2)+(int)(SPACE*aGra.dSizeY) ; // 座標補正
			// Centres the name block in the space below yPos, then lifts it by ADJUST_Y unscaled
			// pixels: with drawy 800, y 100 and f.getHeight() 30, (800 - 100 - 45) / 2 - 60 = 267.
			y = ((aGra.drawy - y - (f.getHeight()+f.getHeight()/2) )/2) - ADJUST_Y ;
			
			aGra.setColor(Graphics.getColorOfRGB(0, 0, 0));
			// お名前入力の文言を描画
			aGra.drawString(FIRST_NAME_STRING2, xPos,(int)(40 * aGra.dSizeY)+y) ;
			// The first/last labels sit 80 scaled units below y, 40 below the prompt; first name
			// at xPos/3, last name from the middle of the screen.
			y += (int) (80 * aGra.dSizeY);
			aGra.drawString(FIRST_NAME_STRING, xPos/3, y) ;
			aGra.drawString(LAST_NAME_STRING, aGra.getWidth()/2 ,y) ;

			if (!fullnameFlg)
			{
				// drawFullNameTextBox divides aY by dSizeY again, so the top margin ends near
				// f.getHeight() + y: with y 387, f.getHeight() 30 and dSizeY 1.5, aY is (int)(417
				// * 1.5) = 625 and the margin (int)(625 / 1.5) = 416.
				fullnameFlg = true ;
				// テキストボックス更新
				drawFullNameTextBox(last_name, first_name, xPos, (int)((f.getHeight()+y)*aGra.dSizeY), aGra.dSizeY);
			}
			
			// apliボタン
			drawOkBottan(aGra, OK_NAME_X, OK_NAME_Y);
			break;
		case MODE_MAIL:
			
			// MODE_MAIL does not centre; the email label goes on the fixed row MAIL_Y scaled by
			// dSizeY.
			y = (int) (MAIL_Y * aGra.dSizeY);
			aGra.setColor(Graphics.getColorOfRGB(0, 0, 0));
			
			aGra.drawString(MAIL_ADDRESS_STRING, x, y) ;							
			// x moves to xPos/2 for the description and the mail box, replacing the xPos - 100
			// units used for the label.
			x = xPos/2 ;
			y += (int)(MAIL_SPACE_Y * aGra.dSizeY) ;							

			// The description uses a smaller font scaled by dSizeX; the medium font is restored
			// before the mail box and buttons are placed.
			Font smallFont = new Font((int)(20 * aGra.dSizeX));	
			aGra.setFont(smallFont);
			smallFont.setGraphics(aGra);

			// drawText returns the y below the wrapped text, which becomes the row for the mail
			// box; the wrap width is the drawable width minus the display base offset.
			y = UserInterfaceMan.drawText(aGra, smallFont, MAIL_DESCRIPTION	, x - 10, y, aGra.drawx-gra.dispbscx, MAIL_DESCRIPTION.length(), 6, false, false, 0);
			
			aGra.setFont(AppKoiGame.getMediumFont());
			AppKoiGame.getMediumFont().setGraphics(aGra);
			
			if (!mailFlg)
			{
				mailFlg = true ;
				// Unlike the name boxes, drawMailTextBox uses aY as the margin directly, without
				// dividing by dSizeY.
				drawMailTextBox(mail_address, x, f.getAscent() + y, aGra.dSizeY);
			}

			// 個人情報の取り扱い
			drawAlertPerInfoBotton(aGra, PERINFO_X,  PERINFO_Y);
			// APLIボタン
			drawOkBottan(aGra, OK_NAMEMAIL_X,  OK_NAMEMAIL_Y);
			//Back
			AppKoiGame.getViewMan().canvasMenu.drawBackBottan(aGra);
			break;
		case MODE_NAME_MAIL:
			aGra.setColor(Graphics.getColorOfRGB(0, 0, 0));
			// Row step for the combined layout uses a third of f.getHeight() instead of a half:
			// with dSizeY 1.5 and height 30, 18 + (60 + 10) + 42 = 130.
			space = (int)(OFFS*aGra.dSizeY)+(f.getHeight()*2+f.getHeight()/3)+(int)(SPACE*aGra.dSizeY) ; // 座標補正

			// NAME_Y is a fixed design row, so unlike MODE_NAME this layout does not depend on the
			// screen height.
			y = (int)(NAME_Y * aGra.dSizeY) ;
			aGra.drawString(FIRST_NAME_STRING, xPos/3, y-f.getHeight()+f.getAscent()) ;
			aGra.drawString(LAST_NAME_STRING, aGra.getWidth()/2,y-f.getHeight()+f.getAscent());
			if (!fullnameFlg)
			{
				// Here aY is (y + OFFS * dSizeY) * dSizeY, which drawFullNameTextBox divides back,
				// leaving a top margin of about y plus the scaled OFFS gap.
				fullnameFlg = true ;
				// テキストボックス更新
				drawFullNameTextBox(
						last_name, first_name,
						xPos, (int)( (y+OFFS*aGra.dSizeY)*aGra.dSizeY), aGra.dSizeY);	
			}
			// Moves down one row step to the email label.
			y += space ;
			aGra.drawString(MAIL_ADDRESS_STRING,xPos/3, y-f.getHeight()+f.getAscent()) ;
			x = xPos/2 ;

			if (!mailFlg)
			{
				mailFlg = true ;
				// The mail box margin is built from f.getHeight() + OFFS scaled by dSizeY, not
				// from y.
				drawMailTextBox(mail_address, x, (int)((f.getHeight()+OFFS)*aGra.dSizeY), aGra.dSizeY);
			}

			Font descFont = new Font((int)(20 * aGra.dSizeX));	
			aGra.setFont(descFont);
			descFont.setGraphics(aGra);

			// Advances another row step for the recommendation text, drawn with a temporary
			// 20-unit font before the medium font is restored.
			y += space ;
			UserInterfaceMan.drawText(aGra, descFont, RECCOMEND_DESCRIPTION	, xPos/3, y, aGra.drawx-gra.dispbscx, RECCOMEND_DESCRIPTION.length(), 6, false, false, 0);
			
			aGra.setFont(AppKoiGame.getMediumFont());
			AppKoiGame.getMediumFont().setGraphics(aGra);

			// 個人情報の取り扱い
			drawAlertPerInfoBotton(aGra, PERINFO_X,  PERINFO_Y);
			// APLIボタン
			drawOkBottan(aGra, OK_NAMEMAIL_X,  OK_NAMEMAIL_Y);
			//Back
			AppKoiGame.getViewMan().canvasMenu.drawBackBottan(aGra);
			break;
		}
	}
	
	
	/**
	 * Tests one touch event against the buttons of the current mode. For aType 100 it only raises
	 * pressed flags for the next draw and returns -1; for aType 101 the first matching button acts
	 * and returns its code, and a release that matches nothing clears the pressed flags and
	 * returns -1. Other aType values only log and return -1.
	 */
	@Override
	public int controlMenu(int aType,int aParam){
		int   ret  = 0;

		
		int aY =0;
		int aX =0;
		// Raw key position minus the base offset recorded by init, comparable with the scaled
		// button positions.
		aY = CanvasViewMan.key_Posy - touch_y;
		aX = CanvasViewMan.key_Posx - touch_x;
		AndroidSystem.LogD("UserRegist controlMenu", "y = " + aY);
		AndroidSystem.LogD("UserRegist controlMenu", "x = " + aX);
		// aType 100: only mark the button under the touch; the draw helpers switch to the
		// alternate image while CanvasViewMan.keyTouch is 100 and the flag is set.
		if(aType==100){
			AndroidSystem.LogD("UserRegist controlMenu", "mode = " + mode);
			// The back button box is back_x/back_y and BACK_BMP_X/Y from canvasMenu, widened by
			// the touch margin on every side.
			if((AppKoiGame.getViewMan().canvasMenu.back_x-touchRevisionX<aX)&&(aX<AppKoiGame.getViewMan().canvasMenu.back_x+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X+touchRevisionX)){
				AndroidSystem.LogD("UserRegist BACK X", "("+AppKoiGame.getViewMan().canvasMenu.back_x+"-"+touchRevisionX+") = " + (AppKoiGame.getViewMan().canvasMenu.back_x-touchRevisionX) + " < " + aX + " && " + aX + " < " + (AppKoiGame.getViewMan().canvasMenu.back_x+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X+touchRevisionX) +" = ("+AppKoiGame.getViewMan().canvasMenu.back_x + "+" + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + "+" + touchRevisionX + ")");
				if((AppKoiGame.getViewMan().canvasMenu.back_y-touchRevisionY<aY)&&(aY<AppKoiGame.getViewMan().canvasMenu.back_y+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y+touchRevisionY)){
					AndroidSystem.LogD("UserRegist BACK Y", "("+AppKoiGame.getViewMan().canvasMenu.back_y+"-"+touchRevisionY+") = " + (AppKoiGame.getViewMan().canvasMenu.back_y-touchRevisionY) + " < " + aY + " && " + aY + " < " + (AppKoiGame.getViewMan().canvasMenu.back_y+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y+touchRevisionY) +" = ("+AppKoiGame.getViewMan().canvasMenu.back_y + "+" + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + "+" + touchRevisionY + ")");
					AppKoiGame.getViewMan().canvasMenu.back_on_flg = true;
				}
			}
			// Worked example for MODE_NAME with dSizeX 1.5, a 100-pixel-wide OK image and
			// touchRevisionX 15: the left edge is 450 and OK_BMP_X is 150, so aX must lie strictly
			// between 450 and 615.
			if(mode == MODE_NAME ){
				// These bounds use the OK_NAME_X/OK_NAME_Y design values that drawMenu draws at.
				// The left edge has no touch margin.
				if((gra.dSizeX*OK_NAME_X< aX)&&(aX< gra.dSizeX*OK_NAME_X+OK_BMP_X+touchRevisionX)){
					AndroidSystem.LogD("UserRegist OK_NAME_X", "OK_NAME_X:" + aY);
					if((gra.dSizeY*OK_NAME_Y-touchRevisionY<aY)&&(aY<gra.dSizeY*OK_NAME_Y+OK_BMP_Y+touchRevisionY)){
						AndroidSystem.LogD("UserRegist OK_NAME_Y", "OK_NAME_Y:" + aY);
						ok_on_flg = true;
					}
				}
			}else if(mode == MODE_NAME_MAIL ){
				// These bounds use OK_NAMEMAIL_X/OK_NAMEMAIL_Y.
				if((gra.dSizeX*OK_NAMEMAIL_X< aX)&&(aX< gra.dSizeX*OK_NAMEMAIL_X+OK_BMP_X+touchRevisionX)){
					AndroidSystem.LogD("UserRegist OK_NAMEMAIL_X", "OK_NAMEMAIL_X:" + aX);
					if((gra.dSizeY*OK_NAMEMAIL_Y-touchRevisionY<aY)&&(aY<gra.dSizeY*OK_NAMEMAIL_Y+OK_BMP_Y+touchRevisionY)){
						AndroidSystem.LogD("UserRegist OK_NAMEMAIL_Y", "OK_NAMEMAIL_Y:" + aY);
						ok_on_flg = true;
					}
				}
			}
			
			// The send-mail box widens the left and vertical edges by the touch margin but not the
			// right edge, and uses SEND_MAIL_BMP_X/Y recorded by drawSendMailButton.
			if(mode == MODE_MAIL ){
				if((gra.dSizeX*SEND_MAIL_X-touchRevisionX<aX)&&(aX<gra.dSizeX*SEND_MAIL_X+SEND_MAIL_BMP_X)){
					AndroidSystem.LogD("UserRegist SEND_MAIL_X", "SEND_MAIL_X:" + aX);
					if((gra.dSizeY*SEND_MAIL_Y-touchRevisionY<aY)&&(aY<gra.dSizeY*SEND_MAIL_Y+SEND_MAIL_BMP_Y+touchRevisionY)){
						AndroidSystem.LogD("UserRegist SEND_MAIL_Y", "SEND_MAIL_Y:" + aY);
						send_mail_on_flg = true;
					}
				}
			}else if(mode == MODE_NAME_MAIL){
				if((gra.dSizeX*SEND_MAIL_NAMEMAIL_X-touchRevisionX<aX)&&(aX<gra.dSizeX*SEND_MAIL_NAMEMAIL_X+SEND_MAIL_BMP_X)){
					AndroidSystem.LogD("UserRegist SEND_MAIL_NAMEMAIL_X", "SEND_MAIL_NAMEMAIL_X:" + aX);
					if((gra.dSizeY*SEND_MAIL_NAMEMAIL_Y-touchRevisionY<aY)&&(aY<gra.dSizeY*SEND_MAIL_NAMEMAIL_Y+SEND_MAIL_BMP_Y+touchRevisionY)){
						AndroidSystem.LogD("UserRegist SEND_MAIL_NAMEMAIL_Y", "SEND_MAIL_NAMEMAIL_Y:" + aY);
						send_mail_on_flg = true;
					}
				}
			}
			
			// Skip is only tested in MODE_MAIL and uses the position drawSkipBottan recorded
			// rather than a constant.
			if(mode == MODE_MAIL){
				if((button_skip_x-touchRevisionX<aX)&&(aX<button_skip_x+SKIP_BMP_X+touchRevisionX)){
					AndroidSystem.LogD("UserRegist SKIP X", "("+button_skip_x+"-"+touchRevisionX+") = " + (button_skip_x-touchRevisionX) + " < " + aX + " && " + aX + " < " + (button_skip_x+SKIP_BMP_X+touchRevisionX) +" = ("+button_skip_x + "+" + SKIP_BMP_X + "+" + touchRevisionX + ")");
					if((button_skip_y-touchRevisionY<aY)&&(aY<button_skip_y+SKIP_BMP_Y+touchRevisionY)){
						AndroidSystem.LogD("UserRegist SKIP Y", "("+button_skip_y+"-"+touchRevisionY+") = " + (button_skip_y-touchRevisionY) + " < " + aY + " && " + aY + " < " + (button_skip_y+SKIP_BMP_Y+touchRevisionY) +" = ("+button_skip_y + "+" + SKIP_BMP_Y + "+" + touchRevisionY + ")");
						skip_on_flg = true;
					}
				}
			}
			
			// The personal-info button is tested in both mail modes against the position
			// drawAlertPerInfoBotton recorded on the last draw.
			if((mode == MODE_MAIL) || (mode == MODE_NAME_MAIL)){
				if((button_perinfo_x-touchRevisionX<aX)&&(aX<button_perinfo_x+PERINFO_BMP_X+touchRevisionX)){
					AndroidSystem.LogD("UserRegist perinfo X", "("+button_perinfo_x+"-"+touchRevisionX+") = " + (button_perinfo_x-touchRevisionX) + " < " + aX + " && " + aX + " < " + (button_perinfo_x + PERINFO_BMP_X + touchRevisionX) +" = ("+button_perinfo_x + "+" + PERINFO_BMP_X + "+" + touchRevisionX + ")");
					if((button_perinfo_y-touchRevisionY<aY)&&(aY<button_perinfo_y+PERINFO_BMP_Y+touchRevisionY)){
						AndroidSystem.LogD("UserRegist perinfo Y", "("+button_perinfo_y+"-"+touchRevisionY+") = " + (button_perinfo_y-touchRevisionY) + " < " + aY + " && " + aY + " < " + (button_perinfo_y+PERINFO_BMP_Y+touchRevisionY) +" = ("+button_perinfo_y + "+" + PERINFO_BMP_Y + "+" + touchRevisionY + ")");
						perinfo_on_flg = true;
					}
				}
			}
		}else if (aType == 101){
			// Release on back: destoroy drops the bitmaps, and the caller gets 3 from MODE_MAIL
			// and -2 from the other modes; nothing typed is saved.
			if((AppKoiGame.getViewMan().canvasMenu.back_x-touchRevisionX<aX)&&(aX<AppKoiGame.getViewMan().canvasMenu.back_x+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X+touchRevisionX)){
				AndroidSystem.LogD("UserRegist BACK X", "("+AppKoiGame.getViewMan().canvasMenu.back_x+"-"+touchRevisionX+") = " + (AppKoiGame.getViewMan().canvasMenu.back_x-touchRevisionX) + " < " + aX + " && " + aX + " < " + (AppKoiGame.getViewMan().canvasMenu.back_x+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X+touchRevisionX) +" = ("+AppKoiGame.getViewMan().canvasMenu.back_x + "+" + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_X + "+" + touchRevisionX + ")");
				if((AppKoiGame.getViewMan().canvasMenu.back_y-touchRevisionY<aY)&&(aY<AppKoiGame.getViewMan().canvasMenu.back_y+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y+touchRevisionY)){
					AndroidSystem.LogD("UserRegist BACK Y", "("+AppKoiGame.getViewMan().canvasMenu.back_y+"-"+touchRevisionY+") = " + (AppKoiGame.getViewMan().canvasMenu.back_y-touchRevisionY) + " < " + aY + " && " + aY + " < " + (AppKoiGame.getViewMan().canvasMenu.back_y+AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y+touchRevisionY) +" = ("+AppKoiGame.getViewMan().canvasMenu.back_y + "+" + AppKoiGame.getViewMan().canvasMenu.BACK_BMP_Y + "+" + touchRevisionY + ")");
					destoroy();
					return mode == MODE_MAIL?3:-2;
				}
			}
			
			// OK in MODE_NAME saves only when isErrorCheck passes; on failure no later test
			// applies to this mode, so it reaches the flag reset and returns -1 and the screen
			// stays up.
			if(mode == MODE_NAME ){
				if((gra.dSizeX*OK_NAME_X< aX)&&(aX< gra.dSizeX*OK_NAME_X+OK_BMP_X+touchRevisionX)){
					AndroidSystem.LogD("UserRegist OK_NAME_X", "OK_NAME_X:" + aY);
					if((gra.dSizeY*OK_NAME_Y-touchRevisionY<aY)&&(aY<gra.dSizeY*OK_NAME_Y+OK_BMP_Y+touchRevisionY)){
						AndroidSystem.LogD("UserRegist OK_NAME_Y", "OK_NAME_Y:" + aY);
						if(isErrorCheck()){
							saveUserInfo();
							destoroy();
							// バナーの表示処理
							if (mode == MODE_NAME){
								BannerMan.showBanner(0);
							}
							// Returns 0, since ret is never changed, once the names are saved and
							// the banner shown.
							return ret;
						}
					}
				}
			}else if(mode == MODE_NAME_MAIL ){
				if((gra.dSizeX*OK_NAMEMAIL_X< aX)&&(aX< gra.dSizeX*OK_NAMEMAIL_X+OK_BMP_X+touchRevisionX)){
					AndroidSystem.LogD("UserRegist OK_NAMEMAIL_X", "OK_NAMEMAIL_X:" + aX);
					if((gra.dSizeY*OK_NAMEMAIL_Y-touchRevisionY<aY)&&(aY<gra.dSizeY*OK_NAMEMAIL_Y+OK_BMP_Y+touchRevisionY)){
						AndroidSystem.LogD("UserRegist OK_NAMEMAIL_Y", "OK_NAMEMAIL_Y:" + aY);
						if(isErrorCheck()){
							saveUserInfo();
							destoroy();
							// MODE_NAME_MAIL also returns 0 after saving, without the banner call.
							return ret;
						}
					}
				}
			}else if(mode == MODE_MAIL){
				// MODE_MAIL tests against button_ok_x/y recorded by drawOkBottan, which drawMenu
				// draws at OK_NAMEMAIL_X/Y in this mode; the left edge has no touch margin.
				if((button_ok_x<aX)&&(aX<button_ok_x+OK_BMP_X+touchRevisionX)){
					AndroidSystem.LogD("UserRegist OK X", "("+button_ok_x+"-"+touchRevisionX+") = " + (button_ok_x-touchRevisionX) + " < " + aX + " && " + aX + " < " + (button_ok_x+OK_BMP_X+touchRevisionX) +" = ("+button_ok_x + "+" + OK_BMP_X + "+" + touchRevisionX + ")");
					if((button_ok_y-touchRevisionY<aY)&&(aY<button_ok_y+OK_BMP_Y+touchRevisionY))
					{
						AndroidSystem.LogD("UserRegist OK Y", "("+button_ok_y+"-"+touchRevisionY+") = " + (button_ok_y-touchRevisionY) + " < " + aY + " && " + aY + " < " + (button_ok_y+OK_BMP_Y+touchRevisionY) +" = ("+button_ok_y + "+" + OK_BMP_Y + "+" + touchRevisionY + ")");
						if (!isErrorCheck()) return 7;
						// The info is saved and the bitmaps dropped before the scenario download,
						// so a failing download still leaves the address stored.
						saveUserInfo();
						destoroy();
						
						try {
				    		// destoroy does not clear the pressed flags, so they are reset here
				    		// before leaving the screen.
				    		AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
							ok_on_flg = false;
							skip_on_flg = false;

				    		// If downloadSingleChargeScenario throws OwnException, its message is
				    		// shown on the error screen.
				    		AppKoiGame.getViewMan().getMenuObj().scenarioTrdObj.downloadSingleChargeScenario();
				    		return 3;
				    	} catch (OwnException e) {
				    		AppKoiGame.getErrorDialog().setErrorMessage(e.getMessage());
				    		// On failure the exception supplies the return code as well as the
				    		// message.
				    		return e.getMode();
				    	}
					}
				}
			}
			
			// SEND_MAIL_BMP_X is 0 until drawSendMailButton has run, so the send-mail action only
			// fires after that button has been drawn at least once.
			if(mode == MODE_MAIL && SEND_MAIL_BMP_X > 0){
				if((gra.dSizeX*SEND_MAIL_X-touchRevisionX<aX)&&(aX<gra.dSizeX*SEND_MAIL_X+SEND_MAIL_BMP_X)){
					AndroidSystem.LogD("UserRegist SEND_MAIL_X", "SEND_MAIL_X:" + aX);
					if((gra.dSizeY*SEND_MAIL_Y-touchRevisionY<aY)&&(aY<gra.dSizeY*SEND_MAIL_Y+SEND_MAIL_BMP_Y+touchRevisionY)){
						AndroidSystem.LogD("UserRegist SEND_MAIL_Y", "SEND_MAIL_Y:" + aY);
						// showSendMailView starts another activity but this method keeps going, so
						// the later tests run and the flags are reset before -1 is returned.
						showSendMailView() ;
					}
				}
			}else if(mode == MODE_NAME_MAIL && SEND_MAIL_BMP_X > 0){
				if((gra.dSizeX*SEND_MAIL_NAMEMAIL_X-touchRevisionX<aX)&&(aX<gra.dSizeX*SEND_MAIL_NAMEMAIL_X+SEND_MAIL_BMP_X)){
					AndroidSystem.LogD("UserRegist SEND_MAIL_NAMEMAIL_X", "SEND_MAIL_NAMEMAIL_X:" + aX);
					if((gra.dSizeY*SEND_MAIL_NAMEMAIL_Y-touchRevisionY<aY)&&(aY<gra.dSizeY*SEND_MAIL_NAMEMAIL_Y+SEND_MAIL_BMP_Y+touchRevisionY)){
						AndroidSystem.LogD("UserRegist SEND_MAIL_NAMEMAIL_Y", "SEND_MAIL_NAMEMAIL_Y:" + aY);
						showSendMailView() ;
					}
				}
			}
		
			// Skip leaves without isErrorCheck or saveUserInfo, so nothing typed is stored, yet
			// the scenario download runs just as after OK.
			if(mode == MODE_MAIL && SKIP_BMP_X > 0){
				if((button_skip_x-touchRevisionX<aX)&&(aX<button_skip_x+SKIP_BMP_X+touchRevisionX)){
					AndroidSystem.LogD("UserRegist SKIP X", "("+button_skip_x+"-"+touchRevisionX+") = " + (button_skip_x-touchRevisionX) + " < " + aX + " && " + aX + " < " + (button_skip_x+SKIP_BMP_X+touchRevisionX) +" = ("+button_skip_x + "+" + SKIP_BMP_X + "+" + touchRevisionX + ")");
					if((button_skip_y-touchRevisionY<aY)&&(aY<button_skip_y+SKIP_BMP_Y+touchRevisionY)){
						AndroidSystem.LogD("UserRegist SKIP Y", "("+button_skip_y+"-"+touchRevisionY+") = " + (button_skip_y-touchRevisionY) + " < " + aY + " && " + aY + " < " + (button_skip_y+SKIP_BMP_Y+touchRevisionY) +" = ("+button_skip_y + "+" + SKIP_BMP_Y + "+" + touchRevisionY + ")");
						destoroy();
						
				    	try {
				    		AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
							ok_on_flg = false;
							skip_on_flg = false;
				    	
				    		AppKoiGame.getViewMan().getMenuObj().scenarioTrdObj.downloadSingleChargeScenario();
				    	
				    		return 3;
				    	} catch (OwnException e) {
				    		AppKoiGame.getErrorDialog().setErrorMessage(e.getMessage());
				    		return e.getMode();
				    	}
					}
				}

			}

			if((mode == MODE_MAIL) || (mode == MODE_NAME_MAIL)){
				if((button_perinfo_x-touchRevisionX<aX)&&(aX<button_perinfo_x+PERINFO_BMP_X+touchRevisionX)){
					AndroidSystem.LogD("UserRegist perinfo X", "("+button_perinfo_x+"-"+touchRevisionX+") = " + (button_perinfo_x-touchRevisionX) + " < " + aX + " && " + aX + " < " + (button_perinfo_x+PERINFO_BMP_X+touchRevisionX) +" = ("+button_perinfo_x + "+" + PERINFO_BMP_X + "+" + touchRevisionX + ")");
					if((button_perinfo_y-touchRevisionY<aY)&&(aY<button_perinfo_y+PERINFO_BMP_Y+touchRevisionY)){
						AndroidSystem.LogD("UserRegist perinfo Y", "("+button_perinfo_y+"-"+touchRevisionY+") = " + (button_perinfo_y-touchRevisionY) + " < " + aY + " && " + aY + " < " + (button_perinfo_y+PERINFO_BMP_Y+touchRevisionY) +" = ("+button_perinfo_y + "+" + PERINFO_BMP_Y + "+" + touchRevisionY + ")");
						// Pressed flags are cleared here because destoroy leaves them as they are.
						AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
						ok_on_flg = false;
						skip_on_flg = false;
						perinfo_on_flg = false;
						destoroy();
						
				    	if (mode == MODE_MAIL){
				    		// The value records which mode the button was released in: 1 for
				    		// MODE_MAIL, 2 for MODE_NAME_MAIL.
				    		GameDataMan.alart_personal_info_flag = 1;
				    	} else {
				    		GameDataMan.alart_personal_info_flag = 2;
				    	}
						
			    		// Nothing typed is saved before returning 11.
			    		return 11;
					}
				}
			}
			
			// Reached only when no branch above returned, so every pressed image reverts on the
			// next draw.
			AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
			ok_on_flg = false;
			skip_on_flg = false;
			perinfo_on_flg = false;
			send_mail_on_flg = false;
		}
		return -1;
	}
	
	/**
	 * Clears the pressed flags for back, OK, skip and send mail; perinfo_on_flg is left as it is.
	 */
	@Override
	public void execFunc(){
		AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
		ok_on_flg      = false;
		skip_on_flg    = false;
		send_mail_on_flg = false;
	}

	/**
	 * Releases the bitmaps shared through canvasMenu and this screen's OK, skip and personal-info
	 * images, and clears bInit so the next drawMenu reloads the background and user info and the
	 * helpers rebuild their images. The EditText views and their flags are not touched here.
	 */
	public void destoroy(){
		bInit = false;
		AppKoiGame.getViewMan().canvasMenu.img_bg = null;
		
		for(int i=0;i<img_ok.length;i++){
			img_ok[i] = null;
		}
		for(int i=0;i<img_skip.length;i++){
			img_skip[i] = null;
		}
		for(int i=0;i<img_perinfo.length;i++){
			img_perinfo[i] = null;
		}
		// img_back and img_title are held by canvasMenu rather than by this class, so clearing
		// them here also empties them for canvasMenu.
		for(int i=0;i<AppKoiGame.getViewMan().canvasMenu.img_back.length;i++){
			AppKoiGame.getViewMan().canvasMenu.img_back[i] = null;
		}

		AppKoiGame.getViewMan().canvasMenu.img_title = null;
		
	}
	

	/* 編集テキストボックス関係*/
	
	// 名前用テキストボックス
	public void drawFNameTextBox(String aStr, final int aX, final int aY, final float dSizeY){
	
		// The null check stops a second box once the posted Runnable has assigned fnameTextBox.
		if(fnameTextBox == null)	{
	    	
	    	// The views are created on the thread that owns AppKoiGame.mHandler; the Runnable runs
	    	// later, so the box does not exist yet when this method returns.
	    	AppKoiGame.mHandler.post(new Runnable() {
	    		public void run(){

	    			fnameTextBox = new EditText(akg);
	    			fnameTextBox.setWidth((int)(WIDTH*gra.dSizeX));
	    			fnameTextBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
	    			fnameTextBox.setText(aStr);
		    				    			
					fnameTextBox.setFilters(new InputFilter[] {
							new InputFilter.LengthFilter(MAX_NAME_LENGTH)});
					fnameTextBox.setInputType(InputType.TYPE_CLASS_TEXT |
							InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		    				LinearLayout.LayoutParams fnameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    				AndroidSystem.LogV("(int) (aY/dSizeY)",(int) (aY/dSizeY) + "");
		    				// The top margin is aY divided by dSizeY, undoing a scale the caller
		    				// applied.
		    				fnameParams.setMargins(aX, (int) (aY/dSizeY), 0 ,0);
		    				fnameTextBox.setLayoutParams(fnameParams);

		    				AppKoiGame.linearLayout.addView(fnameTextBox);
	    			
	    		}
	    	});
		}
	}

	/**
	 * Builds one horizontal row holding the first-name box and then the last-name box, and adds
	 * the row to AppKoiGame.linearLayout while fullnameLinearLayout is still null.
	 */
	public void drawFullNameTextBox(String lStr, String fStr, final int aX, final int aY, final float dSizeY){
	
		if(fullnameLinearLayout == null)	{
	    	
	    	AppKoiGame.mHandler.post(new Runnable() {
	    		public void run(){

	    			fullnameLinearLayout = new LinearLayout(akg);
	    			LinearLayout.LayoutParams fullnameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    			fullnameLinearLayout.setLayoutParams(fullnameParams);


	    			fnameTextBox = new EditText(akg);
	    			// Each name box is a third of the scaled WIDTH: 500 × 1.5 = 750 gives 250
	    			// pixels; weight 1 on both lets them share spare row width equally.
	    			fnameTextBox.setWidth((int)(WIDTH*gra.dSizeX)/3);
	    			fnameTextBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
	    			fnameTextBox.setText(fStr);
					fnameTextBox.setFilters(new InputFilter[] {
							new InputFilter.LengthFilter(MAX_NAME_LENGTH)});

					fnameTextBox.setInputType(InputType.TYPE_CLASS_TEXT |
							InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

    				LinearLayout.LayoutParams fnameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    		// The first box gets a left margin of aX/2 and the last box a right margin of
		    		// aX/2, so the pair is inset equally from both sides with the same top margin
		    		// aY/dSizeY.
		    		fnameParams.setMargins(aX/2, (int) (aY/dSizeY), 0 ,0);
		    		fnameParams.weight = 1 ;
					fnameTextBox.setLayoutParams(fnameParams);


					fullnameLinearLayout.addView(fnameTextBox);

					lnameTextBox = new EditText(akg);
					lnameTextBox.setWidth((int)(WIDTH*gra.dSizeX)/3);
					lnameTextBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
	    			lnameTextBox.setText(lStr);
					lnameTextBox.setFilters(new InputFilter[] {
							new InputFilter.LengthFilter(MAX_NAME_LENGTH)});
					lnameTextBox.setInputType(InputType.TYPE_CLASS_TEXT |
							InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

		    		LinearLayout.LayoutParams lnameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    		lnameParams.setMargins(0, (int) (aY/dSizeY), aX/2,0);
		    		lnameParams.weight = 1 ;
					lnameTextBox.setLayoutParams(lnameParams);


		    				fullnameLinearLayout.addView(lnameTextBox);
		    				// The row is attached only after both boxes are in it.
		    				AppKoiGame.linearLayout.addView(fullnameLinearLayout);
	    			
	    		}
	    	});
		}
	}
	
	/**
	 * Stand-alone last-name box; unlike the other helpers it takes no dSizeY and uses aY as the
	 * margin unscaled.
	 */
	public void drawLNameTextBox(String aStr, final int aX, final int aY){
		
		if(lnameTextBox == null)
		{	    	
	    	AppKoiGame.mHandler.post(new Runnable() {
	    		public void run(){

	    			lnameTextBox = new EditText(akg);
	    			lnameTextBox.setWidth((int)(WIDTH*gra.dSizeX));
	    			lnameTextBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
	    			lnameTextBox.setText(aStr);
	    			lnameTextBox.setFilters(new InputFilter[] {
							new InputFilter.LengthFilter(MAX_NAME_LENGTH)});
					lnameTextBox.setInputType(InputType.TYPE_CLASS_TEXT |
							InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

					LinearLayout.LayoutParams lnameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    		lnameParams.setMargins(aX, aY, 0 ,0);
					lnameTextBox.setLayoutParams(lnameParams);

		    				AppKoiGame.linearLayout.addView(lnameTextBox);
	    			
	    		}
	    	});
		}
	}
	
	// mail address用テキストボックス
	public void drawMailTextBox(String aStr, final int aX, final int aY, final float dSizeY){
		
		if(mailTextBox == null) 
		{	    	
	    	AppKoiGame.mHandler.post(new Runnable() {
	    		public void run(){
	    			mailTextBox = new EditText(akg);
	    			// The mail box is 7/5 of the scaled WIDTH, the integer scale taken first: with
	    			// dSizeX 1.5 that is 750 × 7 / 5 = 1050 pixels.
	    			mailTextBox.setWidth((int)(WIDTH*gra.dSizeX)*7/5);
	    			mailTextBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
	    			mailTextBox.setText(aStr);
	    			mailTextBox.setFilters(new InputFilter[] {
							new InputFilter.LengthFilter(MAX_MAIL_LENGTH)});
					// TYPE_TEXT_VARIATION_EMAIL_ADDRESS asks the keyboard for an email layout; it
					// does not validate the address.
					mailTextBox.setInputType(InputType.TYPE_CLASS_TEXT |
					        				InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		    		LinearLayout.LayoutParams mailParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    		mailParams.setMargins(aX, aY, 0 ,0);
					mailTextBox.setLayoutParams(mailParams);

		    		AppKoiGame.linearLayout.addView(mailTextBox);
	    			
	    		}
	    	});
		}
	}

	/**
	 * There is no null check, so each call posts the creation of another CheckBox; its initial
	 * state comes from GameDataMan.mail_mag_flag.
	 */
	public void drawMailCheckBox(String aStr, final int aX, final int aY, final float dSizeY){
		AppKoiGame.mHandler.post(new Runnable() {
	    	public void run(){
	    		mailCheckBox = new CheckBox(akg);
	    		mailCheckBox.setWidth((int)(WIDTH*gra.dSizeX)/2);
	    		mailCheckBox.setText("Yes, I'd like to receive updates.");
	    		mailCheckBox.setTextColor(Color.rgb(0, 0, 0));
	    		mailCheckBox.setChecked(GameDataMan.mail_mag_flag);
	    	    LinearLayout.LayoutParams mailmagParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				mailmagParams.setMargins(aX, (int) (aY/dSizeY)
						, 0 ,0);
	    		mailCheckBox.setLayoutParams(mailmagParams);
	    		
	    		AppKoiGame.linearLayout.addView(mailCheckBox);
	    	}
		});
	}
	
	/**
	 * Copies the current text of each existing box into its string field, then in the two name
	 * modes fails when either name is empty; in MODE_MAIL it always returns true. Boxes not yet
	 * created leave the loaded values in place.
	 */
	public boolean isErrorCheck()
	{
		if (fnameTextBox != null)
		{
			SpannableStringBuilder sb = (SpannableStringBuilder) fnameTextBox.getText();
			first_name  = sb.toString();
			// \s removes every whitespace character, not just the ends: " Ann Marie " becomes
			// "AnnMarie", and input made only of spaces becomes empty and fails the name check.
			first_name = first_name.replaceAll("\\s", "");
		}
		if (lnameTextBox != null)
		{
			SpannableStringBuilder sb = (SpannableStringBuilder) lnameTextBox.getText();
			last_name   = sb.toString();
			last_name = last_name.replaceAll("\\s", "");
		}
		if (mailTextBox != null)
		{
			SpannableStringBuilder sb = (SpannableStringBuilder) mailTextBox.getText();
			mail_address    = sb.toString();
			mail_address = mail_address.replaceAll("\\s", "");
		}
		
 		if((mode == MODE_NAME) || (mode == MODE_NAME_MAIL))
		{
			if (first_name.equals("") || last_name.equals("")) return false;
		}
		
		return true ;
	}

	/**
	 * Writes the three strings into GameDataMan, persists them with saveScratchpadUserInfo, then
	 * sets GameDataMan.mail_mag_flag and stores it with saveMailmag.
	 */
	public void saveUserInfo(){
		try {
			AppKoiGame.getGameDataMan().setUserLName(last_name.trim());
			AppKoiGame.getGameDataMan().setUserFName(first_name.trim());
			AppKoiGame.getGameDataMan().setMailAddress(mail_address.trim());
			AppKoiGame.getGameDataMan().saveScratchpadUserInfo();
		    AndroidSystem.LogE("save scratch","OK");
		    
			if(mode != MODE_NAME){
				GameDataMan.mail_mag_flag = true;
			}else{
				GameDataMan.mail_mag_flag = true ;
			}
			AndroidSystem.saveMailmag();
		} catch (IOException e) {
			AndroidSystem.LogE("UserRegist\u3000saveUserInfo",e.toString());
		}
	}
	
	/**
	 * If loading throws IOException the strings keep their earlier values, which are empty on a
	 * first run.
	 */
	public void loadUserInfo(){
		try {
			AppKoiGame.getGameDataMan().loadScratchpadUserInfo();
			AndroidSystem.loadMailmag();
			last_name   = AppKoiGame.getGameDataMan().getUserLName().trim();
			first_name  = AppKoiGame.getGameDataMan().getUserFName().trim();
			mail_address    = AppKoiGame.getGameDataMan().getMailAddress().trim();
		} catch (IOException e) {
			AndroidSystem.LogE("UserRegist loadUserInfo",e.toString());
		}

	}

	public void loadBgIcon(){
		// The background goes into canvasMenu.img_bg, which drawMenu paints first and destoroy
		// nulls.
		AppKoiGame.getViewMan().canvasMenu.img_bg = AndroidSystem.getBitmap( R.drawable.bg_page);
		AndroidSystem.LogV("UserRegist IMG","bg_page = OK");
	}
	
	/**
	 * Records the button's screen position, loads the normal image on first use, builds the
	 * pressed image once, then draws one of them and stores its scaled size in OK_BMP_X/Y for
	 * controlMenu.
	 */
	private void drawOkBottan(Graphics aGra, int aX, int aY){

		button_ok_x = (int)(aX * aGra.dSizeX);
		button_ok_y = (int)(aY * aGra.dSizeY); 
		
	    if(img_ok[0] == null){
    		img_ok[0] = AndroidSystem.getBitmap(R.drawable.button_ok);
    	}
	    if(img_ok[1] == null){
	    	// The pressed image starts from a mutable ARGB_8888 copy whose mostly opaque pixels
	    	// are shaded, then drawn over the original.
	    	Bitmap copy_bmp_on = img_ok[0].copy(Bitmap.Config.ARGB_8888, true);

	        int   width  = img_ok[0].getWidth();
	        int   height = img_ok[0].getHeight();
	        int[] pixels = new int[width * height];
	        int y;
	        int x;
	        int p;
	        
	        copy_bmp_on.getPixels(pixels, 0, width, 0, 0, width, height );
	        
	        for( y = 0; y < height; y++ ){
	            for( x = 0; x < width; x++ ){
	            	p = pixels[ y * width + x ];
	                // Pixels with alpha 128 or more become near-black at about a fifth of their
	                // alpha, e.g. alpha 255 gives 51 and alpha 200 gives 40; more transparent
	                // pixels are left unchanged.
	                if( Color.alpha( p ) >= 128 ){
	                    pixels[ y * width + x ] = Color.argb(Color.alpha(p) * 51 / 255, 8, 8, 8 );
	                }
	            }
	        }
	        copy_bmp_on.setPixels( pixels, 0, width, 0, 0, width, height );

	        Bitmap create_bmp_on = Bitmap.createBitmap(img_ok[0].getWidth(), img_ok[0].getHeight(), Bitmap.Config.ARGB_8888);
	        Canvas  cv     = new Canvas(create_bmp_on);

	        // Original first, then the shaded copy on top, darkening the button wherever it was at
	        // least half opaque.
	        cv.drawBitmap(img_ok[0], 0, 0, null );
	        cv.drawBitmap(copy_bmp_on, 0, 0, null );       

	        img_ok[1] = create_bmp_on;
	    }
	    
		// OKボタン描画
		if((CanvasViewMan.keyTouch == 100)&&(ok_on_flg)){
			aGra.drawImage(img_ok[1], button_ok_x, button_ok_y);
			// The size is refreshed on every draw, scaled by dSizeX/dSizeY, so the hit box follows
			// whichever image was shown last.
			OK_BMP_X = (int) (img_ok[1].getWidth() * aGra.dSizeX);
			OK_BMP_Y = (int) (img_ok[1].getHeight() * aGra.dSizeY);
		}else{
			aGra.drawImage(img_ok[0], button_ok_x, button_ok_y);
			OK_BMP_X = (int) (img_ok[0].getWidth() * aGra.dSizeX);
			OK_BMP_Y = (int) (img_ok[0].getHeight() * aGra.dSizeY);
		}

	}

	/**
	 * Same pattern as drawOkBottan for the send-mail button; storing SEND_MAIL_BMP_X is what lets
	 * the release guard in controlMenu pass.
	 */
	private void drawSendMailButton(Graphics aGra, int aX, int aY){

		button_send_mail_x = (int)(aX * aGra.dSizeX);
		button_send_mail_y = (int)(aY * aGra.dSizeY); 
		
	    if(img_send_mail[0] == null){
    		img_send_mail[0] = AndroidSystem.getBitmap(R.drawable.button_mailsend);
    	}
	    if(img_send_mail[1] == null){
	    	Bitmap copy_bmp_on = img_send_mail[0].copy(Bitmap.Config.ARGB_8888, true);

	        int   width  = img_send_mail[0].getWidth();
	        int   height = img_send_mail[0].getHeight();
	        int[] pixels = new int[width * height];
	        int y;
	        int x;
	        int p;
	        
	        copy_bmp_on.getPixels(pixels, 0, width, 0, 0, width, height );
	        
	        for( y = 0; y < height; y++ ){
	            for( x = 0; x < width; x++ ){
	            	p = pixels[ y * width + x ];
	                if( Color.alpha( p ) >= 128 ){
	                    pixels[ y * width + x ] = Color.argb(Color.alpha(p) * 51 / 255, 8, 8, 8 );
	                }
	            }
	        }
	        copy_bmp_on.setPixels( pixels, 0, width, 0, 0, width, height );

	        Bitmap create_bmp_on = Bitmap.createBitmap(img_send_mail[0].getWidth(), img_send_mail[0].getHeight(), Bitmap.Config.ARGB_8888);

	        Canvas  cv     = new Canvas(create_bmp_on);
	        cv.drawBitmap(img_send_mail[0], 0, 0, null );

	        img_send_mail[1] = create_bmp_on;
	    }
		// メール送信ボタン描画
		if((CanvasViewMan.keyTouch == 100)&&(send_mail_on_flg)){
			aGra.drawImage(img_send_mail[1], button_send_mail_x, button_send_mail_y);
			SEND_MAIL_BMP_X = (int) (img_send_mail[1].getWidth() * aGra.dSizeX);
			SEND_MAIL_BMP_Y = (int) (img_send_mail[1].getHeight() * aGra.dSizeY);
		}else{
			aGra.drawImage(img_send_mail[0], button_send_mail_x, button_send_mail_y);
			SEND_MAIL_BMP_X = (int) (img_send_mail[0].getWidth() * aGra.dSizeX);
			SEND_MAIL_BMP_Y = (int) (img_send_mail[0].getHeight() * aGra.dSizeY);
		}

	}

	// 個人情報の取り扱いボタン
	private void drawAlertPerInfoBotton(Graphics aGra, int aX, int aY){

		// Same pattern for the personal-info button; drawMenu calls it in both mail modes, which
		// sets the position controlMenu tests.
		button_perinfo_x = (int)(aX * aGra.dSizeX);
		button_perinfo_y = (int)(aY * aGra.dSizeY); 
		
	    if(img_perinfo[0] == null){
	    	img_perinfo[0] = AndroidSystem.getBitmap(R.drawable.button_personal);
	    	
	    }
	    if(img_perinfo[1] == null){
	    	Bitmap copy_bmp_on = img_perinfo[0].copy(Bitmap.Config.ARGB_8888, true);

	        int   width  = img_perinfo[0].getWidth();
	        int   height = img_perinfo[0].getHeight();
	        int[] pixels = new int[width * height];
	        int y;
	        int x;
	        int p;
	        
	        copy_bmp_on.getPixels(pixels, 0, width, 0, 0, width, height );
	        
	        for( y = 0; y < height; y++ ){
	            for( x = 0; x < width; x++ ){
	            	p = pixels[ y * width + x ];
	                if( Color.alpha( p ) >= 128 ){
	                    pixels[ y * width + x ] = Color.argb(Color.alpha(p) * 51 / 255, 8, 8, 8 );
	                }
	            }
	        }
	        copy_bmp_on.setPixels( pixels, 0, width, 0, 0, width, height );

	        Bitmap create_bmp_on = Bitmap.createBitmap(img_perinfo[0].getWidth(), img_perinfo[0].getHeight(), Bitmap.Config.ARGB_8888);
	        Canvas  cv     = new Canvas(create_bmp_on);

	        cv.drawBitmap(img_perinfo[0], 0, 0, null );
	        cv.drawBitmap(copy_bmp_on, 0, 0, null );

	        img_perinfo[1] = create_bmp_on;
	    }
		// 個人情報ボタン描画
		if((CanvasViewMan.keyTouch == 100)&&(perinfo_on_flg)){
			aGra.drawImage(img_perinfo[1], button_perinfo_x, button_perinfo_y);
			PERINFO_BMP_X = (int) (img_perinfo[1].getWidth() * aGra.dSizeX);
			PERINFO_BMP_Y = (int) (img_perinfo[1].getHeight() * aGra.dSizeY);
		}else{
			aGra.drawImage(img_perinfo[0], button_perinfo_x, button_perinfo_y);
			PERINFO_BMP_X = (int) (img_perinfo[0].getWidth() * aGra.dSizeX);
			PERINFO_BMP_Y = (int) (img_perinfo[0].getHeight() * aGra.dSizeY);
		}

	}
	// skipボタン
	private void drawSkipBottan(Graphics aGra, int aX, int aY){

		// Same pattern for the skip button; until it runs, button_skip_x/y and SKIP_BMP_X stay 0
		// and the release action cannot fire.
		button_skip_x = (int)(aX * aGra.dSizeX);
		button_skip_y = (int)(aY * aGra.dSizeY); 
		
	    if(img_skip[0] == null){
    		img_skip[0] = AndroidSystem.getBitmap(R.drawable.button_skip);
    	}
	    if(img_skip[1] == null){
	    	Bitmap copy_bmp_on = img_skip[0].copy(Bitmap.Config.ARGB_8888, true);

	        int   width  = img_skip[0].getWidth();
	        int   height = img_skip[0].getHeight();
	        int[] pixels = new int[width * height];
	        int y;
	        int x;
	        int p;
	        
	        copy_bmp_on.getPixels(pixels, 0, width, 0, 0, width, height );
	        
	        for( y = 0; y < height; y++ ){
	            for( x = 0; x < width; x++ ){
	            	p = pixels[ y * width + x ];
	                if( Color.alpha( p ) >= 128 ){
	                    pixels[ y * width + x ] = Color.argb(Color.alpha(p) * 51 / 255, 8, 8, 8 );
	                }
	            }
	        }
	        copy_bmp_on.setPixels( pixels, 0, width, 0, 0, width, height );

	        Bitmap create_bmp_on = Bitmap.createBitmap(img_skip[0].getWidth(), img_skip[0].getHeight(), Bitmap.Config.ARGB_8888);
	        Canvas  cv     = new Canvas(create_bmp_on);

	        cv.drawBitmap(img_skip[0], 0, 0, null );

	        img_skip[1] = create_bmp_on;
	    }
		// SKIPボタン描画
		if((CanvasViewMan.keyTouch == 100)&&(skip_on_flg)){
			aGra.drawImage(img_skip[1], button_skip_x, button_skip_y);
			SKIP_BMP_X = (int) (img_skip[1].getWidth() * aGra.dSizeX);
			SKIP_BMP_Y = (int) (img_skip[1].getHeight() * aGra.dSizeY);
		}else{
			aGra.drawImage(img_skip[0], button_skip_x, button_skip_y);
			SKIP_BMP_X = (int) (img_skip[0].getWidth() * aGra.dSizeX);
			SKIP_BMP_Y = (int) (img_skip[0].getHeight() * aGra.dSizeY);
		}

	}
	

	/**
	 * setter
	 * **/
	public void setAppKoiGame(AppKoiGame aAkg){
		// akg is the Context for every view created in the Runnables and starts the mail activity,
		// so it must be set before drawMenu first requests a box.
		akg = aAkg;
	}
	
	public void setMenuMode(int aMode) {
		// No range check; since each box is requested only once, a box placed for one mode keeps
		// that position if the mode changes later.
		mode = aMode ;
	}
	
	//pass用に暗号化されたものをメール送信です
	public void showSendMailView(){
		//入れるものはここで暗号化したものです
		String cipherTextStr = AndroidSystem.pass(GameDataMan.subScriberId);
		
		// Opens an email app addressed by the URI in CommonDef.mail_to_add, with a fixed subject
		// and a body produced by AndroidSystem.pass from GameDataMan.subScriberId.
		Uri uri = Uri.parse(CommonDef.mail_to_add);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra(Intent.EXTRA_SUBJECT,
        				"そのまま送信して下さい");
		intent.putExtra(Intent.EXTRA_TEXT, cipherTextStr);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	    // If no app handles ACTION_SENDTO for this URI, startActivity throws
	    // ActivityNotFoundException, which is not caught here.
	    akg.startActivity(intent);
	}
}
