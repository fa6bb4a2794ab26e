/*
 * Shows an end-of-game confirmation over the game-menu icons. Each drawMenu call first lays out
 * and draws the shared icons of gameMenuObj, storing their scaled positions and sizes in its
 * arrays. It then steps a four-state machine. The top state posts a non-cancelable AlertDialog to
 * the UI thread and moves at once to the waiting state. The dialog's button listeners set the ok
 * or cancel state, which a later drawMenu acts on by calling destroy and switching the view or the
 * game-menu mode. controlMenu only logs the touch offset and returns -1.
 */
package com.renralia.g.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.jalraro.Graphics;
import com.renralia.AndroidSystem;
import com.renralia.g.ouji.en.AppKoiGame;
import com.renralia.g.ouji.en.CanvasViewMan;
import com.renralia.g.ouji.en.OwnException;

public class GameEndGameMenu  extends TopMenuBase{

    /**
     * Must be set through setAppKoiGame before the first drawMenu, because the posted Runnable
     * stores the created dialog in akg.alertDialog.
     */
    private AppKoiGame akg;
    private static final String GAME_END_TITLE_MSG = "Unsaved data will be deleted";
    private static final String GAME_END_YES = "YES";
    private static final String GAME_END_NO = "NO";

    /**
     * Origin of the background and title images in base units, scaled by dSizeX and dSizeY when
     * drawn.
     */
    private final int ORIGIN_X = 31;
    private final int ORIGIN_Y = 28;

    /**
     * The states run 0 to 3: top, waiting for a button, YES chosen, NO chosen.
     */
    private final int GAME_END_TOP_MODE = 0;
    private final int GAME_END_DIALOG_MODE = GAME_END_TOP_MODE + 1;
    private final int GAME_END_OK_MODE = GAME_END_DIALOG_MODE + 1;
    private final int GAME_END_CANSEL_MODE = GAME_END_OK_MODE + 1;

    /**
     * Written by the dialog listeners on the UI thread and read by drawMenu.
     */
    private int gameEndMode = 0;	/*	モード	*/

    private Bitmap img_ok[] = new Bitmap[2];
    private Bitmap img_cancel[] = new Bitmap[2];

    private int spaceSizeX = 0;//ボタン間のスペースX

    /**
     * Runs its body only while bInit is false, i.e. on the first draw and after destroy, reloading
     * the menu icons and resetting the state to top. Touch revisions and spacing are 10 base units
     * scaled, e.g. 15 at dSizeY 1.5.
     */
    public void init(Graphics aGra){
        if( !bInit ){
            AppKoiGame.getViewMan().canvasGame.gameMenuObj.loadMenuIcon();
            gameEndMode = GAME_END_TOP_MODE;
            cur = 0;
            bInit = true;
            // drawMenu overwrites this on every call from GameMenu.SPACE_Y.
            spaceSizeY = (int)(10.0f * aGra.dSizeY);//ボタン間のスペースY

            SELECT_BMP_X = 0;
            SELECT_BMP_Y = 0;

            //タッチ座標の修正値
            touch_x = aGra.dispbscx;
            touch_y = aGra.dispbscy;
            touchRevisionX = (int)(10.0f * aGra.dSizeX);
            touchRevisionY = (int)(10.0f * aGra.dSizeY);

            xPos = 0;
            yPos = 0;
        }
    }

    @Override
    public void drawMenu(Graphics aGra){

        // Because init is called on every draw, the first draw after destroy reloads the icons and
        // restarts the dialog flow.
        init(aGra);
        aGra.drawImage(AppKoiGame.getViewMan().canvasMenu.img_bg,(int)(aGra.dSizeX * ORIGIN_X), (int)(aGra.dSizeY * ORIGIN_Y));
        aGra.drawImage(AppKoiGame.getViewMan().canvasMenu.img_title_bg,(int)(aGra.dSizeX * ORIGIN_X), (int)(aGra.dSizeY * ORIGIN_Y));

        AppKoiGame.getViewMan().canvasGame.drawCloseBottan(aGra);//CLOSEボタンの描画

        //描画開始座標の設定
        xPos = (int)(GameMenu.IMG_X * aGra.dSizeX);
        // sumY is the top of the next row, starting at the scaled IMG_Y.
        int sumY = yPos = (int)(GameMenu.IMG_Y * aGra.dSizeY);

        spaceSizeX = (int)(GameMenu.SPACE_X * aGra.dSizeX);//ボタン間のスペースX
        spaceSizeY = (int)(GameMenu.SPACE_Y * aGra.dSizeY);//ボタン間のスペースY

        //アイコンの描画
        for(int i = 0; i < AppKoiGame.getViewMan().canvasGame.gameMenuObj.img.length; i++){

            // Icons 1 and 2 share one row starting at IMG_X2; every other icon gets its own row at
            // IMG_X.
            int tmpX = (int)(GameMenu.IMG_X * aGra.dSizeX);//描画座標

            //各アイコンの描画座標の設定
            AppKoiGame.getViewMan().canvasGame.gameMenuObj.img_bmp_x[i] = (int)(AppKoiGame.getViewMan().canvasGame.gameMenuObj.img[i].getWidth() * aGra.dSizeX);

            // Icon 1 does not advance sumY, so icon 2 lands on the same row.
            if(i == 1){
                tmpX = (int)(GameMenu.IMG_X2 * aGra.dSizeX);//描画座標
                AppKoiGame.getViewMan().canvasGame.gameMenuObj.img_x[i] = tmpX;
                AppKoiGame.getViewMan().canvasGame.gameMenuObj.img_y[i] = sumY;
                AppKoiGame.getViewMan().canvasGame.gameMenuObj.img_bmp_x[i] = (int)(AppKoiGame.getViewMan().canvasGame.gameMenuObj.img[i].getWidth() * aGra.dSizeX);
                AppKoiGame.getViewMan().canvasGame.gameMenuObj.img_bmp_y[i] = (int)(AppKoiGame.getViewMan().canvasGame.gameMenuObj.img[i].getHeight() * aGra.dSizeY);
                // アイコンの描画
                aGra.drawImage(AppKoiGame.getViewMan().canvasGame.gameMenuObj.img[i], tmpX, sumY);
            }else if(i == 2){
                // Icon 2's offset uses img_bmp_x[1], which is written earlier in the same pass, so
                // it relies on icon 1 being handled before icon 2.
                tmpX = (int)(GameMenu.IMG_X2 * aGra.dSizeX);//描画座標
                // With dSizeX 1.5 and icon 1 100 wide, icon 2 starts at 132 + 150 + spaceSizeX.
                tmpX += AppKoiGame.getViewMan().canvasGame.gameMenuObj.img_bmp_x[1] + spaceSizeX;
                AppKoiGame.getViewMan().canvasGame.gameMenuObj.img_x[i] = tmpX;
                AppKoiGame.getViewMan().canvasGame.gameMenuObj.img_y[i] = sumY;
                AppKoiGame.getViewMan().canvasGame.gameMenuObj.img_bmp_x[i] = (int)(AppKoiGame.getViewMan().canvasGame.gameMenuObj.img[i].getWidth() * aGra.dSizeX);
                AppKoiGame.getViewMan().canvasGame.gameMenuObj.img_bmp_y[i] = (int)(AppKoiGame.getViewMan().canvasGame.gameMenuObj.img[i].getHeight() * aGra.dSizeY);
                // アイコンの描画
                aGra.drawImage(AppKoiGame.getViewMan().canvasGame.gameMenuObj.img[i], tmpX, sumY);

                //次の項目の為に描画位置づらし用の数値
                SELECT_BMP_Y = (int)(AppKoiGame.getViewMan().canvasGame.gameMenuObj.img[i].getHeight() * aGra.dSizeY);
                // The shared row advances by icon 2's scaled height plus the spacing.
                sumY += SELECT_BMP_Y + spaceSizeY;
            }else{//通常描画
                AppKoiGame.getViewMan().canvasGame.gameMenuObj.img_x[i] = tmpX;
                AppKoiGame.getViewMan().canvasGame.gameMenuObj.img_y[i] = sumY;
                AppKoiGame.getViewMan().canvasGame.gameMenuObj.img_bmp_y[i] = (int)(AppKoiGame.getViewMan().canvasGame.gameMenuObj.img[i].getHeight() * aGra.dSizeY);
                // アイコンの描画
                aGra.drawImage(AppKoiGame.getViewMan().canvasGame.gameMenuObj.img[i], tmpX, sumY);
                sumY += (AppKoiGame.getViewMan().canvasGame.gameMenuObj.img_bmp_y[i]) + spaceSizeY;
            }
        }

        switch (gameEndMode) {

            case GAME_END_TOP_MODE://ゲーム終了
                // The dialog is built on the UI thread through mHandler, so this method returns
                // before the dialog appears.
                AppKoiGame.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AndroidSystem.con);
                        alertDialogBuilder.setMessage(GAME_END_TITLE_MSG);

                        alertDialogBuilder.setPositiveButton(GAME_END_YES, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                                // YESButtonを押した際の処理
                                gameEndMode = GAME_END_OK_MODE;
                            }
                        });

                        alertDialogBuilder.setNegativeButton(GAME_END_NO, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                                // NOButtonを押した際の処理
                                gameEndMode = GAME_END_CANSEL_MODE;
                            }
                        });

                        // キャンセル不可にする
                        alertDialogBuilder.setCancelable(false);
                        akg.alertDialog = alertDialogBuilder.create();
                        akg.alertDialog.show();
                    }
                });

                // Setting the waiting state right away keeps later draws from posting a second
                // dialog; that state has no case, so draws just repaint the icons until a button
                // is pressed.
                gameEndMode = GAME_END_DIALOG_MODE;
                break;

            case GAME_END_OK_MODE://YESが押された
                // destroy resets the state to top and clears bInit before the view switches to
                // mode 11.
                destroy();
                AppKoiGame.getViewMan().changeViewMode(11);
                break;

            case GAME_END_CANSEL_MODE://Noが押された
                destroy();
                // On NO the game menu is returned to mode 0 after the same cleanup.
                AppKoiGame.getViewMan().getGameObj().setGameMenuMode(0);
                break;
        }
    }

    /**
     * Viewクラスで使用するコントローラを振り分け
     * @param aType キー種別
     * @param aParam キーコード
     * @return 切替先のモード
     */
    @Override
    public int controlMenu(int aType, int aParam) {
        int nextMode = -1;

        // Offsets are relative to the touch origin saved in init.
        int y = CanvasViewMan.key_Posy - touch_y;
        int x = CanvasViewMan.key_Posx - touch_x;
        AndroidSystem.LogD("EndGameMenu controlMenu", "y = "+y);
        AndroidSystem.LogD("EndGameMenu controlMenu", "x = "+x);

        // 戻り値を返す
        return nextMode;
    }

    /**
     * モード切り替え時の処理を記述
     * @throws OwnException
     */
    @Override
    public void execFunc() throws OwnException {

    }

    /**
     * Drops references to bitmaps held by canvasMenu and canvasGame as well as its own, then
     * resets the state so the next init reloads the menu icons.
     */
    private void destroy(){
        bInit = false;
        gameEndMode = GAME_END_TOP_MODE;

        //画像データの破棄
        AppKoiGame.getViewMan().canvasMenu.img_bg = null;
        AppKoiGame.getViewMan().canvasMenu.img_title_bg = null;

        for(int i = 0; i < img_ok.length; i++){
            img_ok[i] = null;
        }

        for(int i = 0; i < img_cancel.length; i++){
            img_cancel[i] = null;
        }

        for(int i = 0; i < AppKoiGame.getViewMan().canvasGame.gameMenuObj.IMG_NAME.length; i++){
            AppKoiGame.getViewMan().canvasGame.gameMenuObj.img[i] = null;
        }

        for(int i = 0; i < AppKoiGame.getViewMan().canvasGame.img_close.length; i++){
            AppKoiGame.getViewMan().canvasGame.img_close[i] = null;
        }
        // System.gc only requests a collection; the runtime may ignore it.
        System.gc();
    }

    public void setAppKoiGame(AppKoiGame aAkg){
        this.akg = aAkg;
    }
}
