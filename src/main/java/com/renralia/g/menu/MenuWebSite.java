/*
 * Shows a confirmation screen for leaving to a web page: each frame it draws the shared background
 * and four top-menu buttons, then posts a runnable that shows a Yes/No dialog. init loads the
 * top-menu icons and their scaled size once per bInit cycle. Yes or No sets the flags so that the
 * next posted run calls destroy and switches to view mode 11; Yes also calls akg.launchBrowser.
 * Touches on the canvas are only logged, since the dialog handles the answer.
 */
package com.renralia.g.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jalraro.Graphics;
import com.renralia.AndroidSystem;
import com.renralia.g.ouji.en.AppKoiGame;
import com.renralia.g.ouji.en.CanvasViewMan;

/**
 * Webサイトへの移動確認画面
 */
public class MenuWebSite extends TopMenuBase{
	
	/** アプリケーション用変数 */
	public AppKoiGame akg;
	/** ダイアログボックスの文字 */
	private final String WEB_MSG = "Quit application and go to the Contact Us webpage?";
	private final String WEB_YES = "Yes";
	private final String WEB_NO = "No";
	/** ダイアログの二重表示を防ぐ */
	private boolean dialogFlag = false;
	/** 押下した後の挙動 */
	private boolean doubleFlag = false;
	/** ボタンとボタンの差 */
    private int spaceSizeX = 0;

    /**
     * コンストラクタ
     */
    public MenuWebSite() {
    }
    /**
     * 初期化
     * @param Gra 描画関数
     */
    public void init(Graphics Gra) {
        // Runs once until destroy or execFunc clears bInit; the button size comes from the first
        // icon, scaled.
        if (bInit != true ){
            AppKoiGame.getViewMan().canvasMenu.topMenuObj.loadMenuIcon();
            cur = 0;
            bInit = true;
            spaceSizeY = (int) (2.0f * Gra.dSizeY);
            SELECT_BMP_X = (int) (AppKoiGame.getViewMan().canvasMenu.topMenuObj.img[0].getWidth() * Gra.dSizeX);
            SELECT_BMP_Y = (int) (AppKoiGame.getViewMan().canvasMenu.topMenuObj.img[0].getHeight() * Gra.dSizeY);
            touch_x = Gra.dispbscx;
    		touch_y = Gra.dispbscy;
            
            xPos = 0;
            yPos = 0;
        }
    }
    
    @Override
	public void drawMenu(Graphics Gra)
	{
    	init(Gra);

        Gra.drawImage(AppKoiGame.getViewMan().canvasMenu.img_bg, 0, 0);
        drawMenuToggle(Gra);
	}
    
    /**
	 * メニュー項目の描画と確認ダイアログの表示
	 * @param Gra 画面への描画機能を提供するクラス
	 */
	public void drawMenuToggle(Graphics Gra) {
		// Each row moves down by the scaled icon height plus 2 scaled units and right by 1 scaled
		// unit.
		spaceSizeX = (int) (1.0f * Gra.dSizeX);
        xPos = (int)(347f * Gra.dSizeX);
        yPos = (int)(27.0f * Gra.dSizeY);
        int x = xPos;
        int y = yPos;
        
		for (int i = 0; i < 4; i++) {
			// Index 2 is always drawn with its pressed image; indexes 0, 1 and 3 use it only while
			// keyTouch is 100 and cur matches.
			if(i != 0 && i != 1 && i != 3){
				/*** ボタンをダンプしてあるので、それを描画 */
				Gra.drawImage(AppKoiGame.getViewMan().canvasMenu.topMenuObj.img_on[i], x, y);
			}else{
				/*** ボタンをダンプしてあるので、それを描画 */
				//タッチされたボタンを半透明にする
				if(CanvasViewMan.keyTouch == 100 && cur == i) {
		        	// ダンプした画像配列を描画
		        	Gra.drawImage(AppKoiGame.getViewMan().canvasMenu.topMenuObj.img_on[i], x, y);
		    	} else {
		    		// ダンプした画像配列を描画
		    		Gra.drawImage(AppKoiGame.getViewMan().canvasMenu.topMenuObj.img[i], x, y);
		    	}
			}
			//改行処理
    		y += (SELECT_BMP_Y + spaceSizeY);
    		x += spaceSizeX;
		}
		// This is posted on every draw. The flags decide what each run does: dialogFlag keeps a
		// second dialog from showing, and doubleFlag marks that an answer was given. Runs still
		// queued once the answer has left the game view do nothing.
		AppKoiGame.mHandler.post(new Runnable(){
			@Override
			public void run() {
				// A run that executes after the view has left mode 12 does nothing.
				if (AppKoiGame.getViewMan().getViewMode() != 12) return;
		        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AndroidSystem.con);
		        alertDialogBuilder.setMessage(WEB_MSG);
		        alertDialogBuilder.setPositiveButton(WEB_YES,
		                new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                    		dialogFlag = false;
		                    		doubleFlag = true;
		                    		
		                    		//WEBサイトに飛ばす
		                        	akg.launchBrowser();
		                    }
		                });
		        alertDialogBuilder.setNegativeButton(WEB_NO,
		                new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                    	// NOタッチ
		                    	dialogFlag = false;
		                    	doubleFlag = true;
		                    }
		                });
		        if(!doubleFlag){
		        	alertDialogBuilder.setCancelable(false);
		        	// A dialog is built on each run until answered, but it is shown only while
		        	// dialogFlag is false.
		        	akg.alertDialog = alertDialogBuilder.create();
		   
		        	if(!dialogFlag){        		
		        		akg.alertDialog.show();
		        		dialogFlag = true;
		        	}
		        }else{
		        	destroy();
		        	// destroy also clears both flags, so the dialog appears again on the next
		        	// visit.
		        	AppKoiGame.getViewMan().changeViewMode(11);
		        }
			}
		});
	    
	}


	@Override
	public int controlMenu (int n, int c) {
        /** 押した座標 */
        int y = CanvasViewMan.key_Posy - touch_y;
        int x = CanvasViewMan.key_Posx - touch_x;
        AndroidSystem.LogD("WebSite controlMenu","y = " + y);
        AndroidSystem.LogD("WebSite controlMenu","x = " + x);
		// Touches on the canvas are logged and ignored.
		return -1;
	}
    
	@Override
	public void execFunc()
	{
		// Clearing bInit makes the next draw reload the icons and sizes.
		this.bInit = false;
	}

	/**
     * 破棄
     */
    private void destroy() {
        // Both flags are reset along with the shared images, which makes the next entry start with
        // no dialog shown and no answer recorded.
        bInit = false;
        dialogFlag = false;
        doubleFlag = false;
        AppKoiGame.getViewMan().canvasMenu.img_bg = null;
        int i = 0;
        for ( i = 0; i < AppKoiGame.getViewMan().canvasMenu.topMenuObj.IMG_NAME.length ; i ++) {
        	AppKoiGame.getViewMan().canvasMenu.topMenuObj.img[i] = null;
        }
        for ( i = 0; i < AppKoiGame.getViewMan().canvasMenu.topMenuObj.IMG_ON_NAME.length ; i ++) {
        	AppKoiGame.getViewMan().canvasMenu.topMenuObj.img_on[i] = null;
        }
        System.gc();
    }
	
	/**
	 * アプリケーション変数をセットする
	 * @param akg
	 */
	public void setAppKoiGame(AppKoiGame akg){
		this.akg = akg;
	}
	
}
