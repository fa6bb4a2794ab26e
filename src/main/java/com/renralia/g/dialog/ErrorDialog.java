/*
 * Shows either an error message with a single confirm label or a notice with a one- or two-entry
 * menu, chosen by internalMode, which setErrorMessage and setNewsMessage switch while filling
 * menuStrArray. drawMenu renders whichever mode is active. controlMenu sends key presses to
 * errorControl or playLimitControl, and each returns a target mode ID or -1. errorControl also
 * stores its choice in the tmpMode field. execFunc reads that field before it clears bInit and
 * re-runs init.
 */
package com.renralia.g.dialog;

import com.jalraro.Graphics;
import com.renralia.AndroidSystem;
import com.renralia.g.biton.ExtGraphics;
import com.renralia.g.menu.TopMenuBase;
import com.renralia.g.ouji.en.R;
import com.renralia.g.ouji.en.UserInterfaceMan;

import java.io.IOException;

/**
 * エラーメッセージおよびお知らせを表示するダイアログ
 */
public class ErrorDialog extends TopMenuBase {


    /** 切替先指定 */
    private int tmpMode = 16;

    /** 内部モード種別：通常のエラー時 */
    private final int INTERNAL_ERROR_MODE = 0;

    /** 内部モード種別：再生制限時 */
    private final int INTERNAL_PLAYLIMIT_MODE = 1;

    /** 内部モード、これを使って表示する内容を切り替え */
    private int internalMode = INTERNAL_ERROR_MODE;

    /** お知らせ画面で表示用のテキスト */
    private String newsStr = null;

    /** お知らせのURL */
    private String urlStr = null;

    /** メニューの文字種 */
    private final String NET_CONNECT_STR = "サイト接続";
    /** メニューの文字種 */
    private final String BACK_INITDISP_STR = "初期画面に戻る";

    /**
     * Set by setNewsMessage: true only when the banner string starts with "http", otherwise false.
     */
    public boolean playLimitFlg = false;

    private final boolean BANER = true;
    private final boolean NOBANER = false;


    /**
     * The bInit guard makes repeated calls do nothing until execFunc clears the flag; only then
     * are tmpMode, the cursor and the draw position reset.
     */
    @Override
    public void init() {
        if( !bInit ){
            tmpMode = 16;
            cur = 0;
            xPos = 0;
            yPos = 0;
            bInit = true;
        }
    }


    /**
     * エラーメッセージを設定するメソッド
     * メッセージに「@」を含む場合は何もしない
     *
     * @param aError 設定するエラーメッセージ
     */
    public void setErrorMessage(String aError) {
        // A message containing "@" is ignored entirely, so internalMode and menuStrArray keep
        // whatever the previous call left; a null argument throws NullPointerException here.
        if (aError.indexOf("@") == -1) {
            internalMode = INTERNAL_ERROR_MODE;
            // Index 0 is the message, which errorControl matches by prefix; index 1 is the confirm
            // label drawn in red beneath it.
            menuStrArray = new String[]{aError, "はい"};
        }
    }


    /**
     * お知らせメッセージを設定用のメソッド
     *
     * @param aNewsStr 表示するお知らせの文字列
     * @param aUrl     お知らせのURL
     * @param abanner  バナー文字列（「http」で始まるとき再生制限フラグを立てる）
     */
    public void setNewsMessage(String aNewsStr, String aUrl, String abanner) throws IOException, SecurityException {
        newsStr = aNewsStr;
        urlStr = aUrl;
        // From here drawMenu and controlMenu take the notice path until setErrorMessage is called
        // with a message without "@".
        internalMode = INTERNAL_PLAYLIMIT_MODE;

        // A null or empty URL gives a single-entry menu, so cursor movement stays on index 0 and
        // confirming always returns mode 0.
        if (!(urlStr == null || urlStr.equals(""))) {
            menuStrArray = new String[]{NET_CONNECT_STR, BACK_INITDISP_STR};
        } else {
            menuStrArray = new String[]{BACK_INITDISP_STR};
        }

        // Checking the length first keeps substring(0, 4) from throwing on shorter strings: "htt"
        // gives false, "https..." gives true; a null banner throws NullPointerException.
        if (abanner.length() >= 4) {
            if (abanner.substring(0, 4).equals("http")) {
                playLimitFlg = true;
            } else {
                playLimitFlg = false;
            }
        } else {
            playLimitFlg = false;
        }
    }


    @Override
    public void drawMenu(Graphics aGra) {
        switch (internalMode) {
            case (INTERNAL_ERROR_MODE):

                //文字色の指定
                aGra.setColor(-1);

                //文字列を調べる（改行対応用）
                int lineEnd = menuStrArray[0].indexOf("\n");
                //改行が入っていないときは文字列の長さを分離点にする
                if (lineEnd == -1) {
                    // Only the first line is measured for centring: for "Retry\nLater" lineEnd is
                    // 5, so the width of "Retry" alone sets xPos.
                    lineEnd = menuStrArray[0].length();
                }
                //文字列の表示位置の計算
                xPos = (aGra.drawx - f.stringWidth(menuStrArray[0].substring(0, lineEnd))) / 2;
                // Text starts at mid-height; drawText returns a y value that then places the
                // confirm label after the message, however many lines it wraps to within drawx -
                // 48.
                yPos = aGra.drawy / 2;

                //文字列の表示
                yPos = UserInterfaceMan.drawText(aGra, f, menuStrArray[0], xPos, yPos, (aGra.drawx - 48));

                xPos = (aGra.drawx - f.stringWidth(menuStrArray[1])) / 2;

                aGra.setColor(Graphics.getColorOfName(Graphics.RED));

                //文字列の表示
                aGra.drawString(menuStrArray[1], xPos, yPos);
                break;

            case (INTERNAL_PLAYLIMIT_MODE):

                f.getDescent();
                // Y位置調整用
                int extraValY = 0;
                // The vertical offset is the full font height when the font reports no descent,
                // otherwise ascent + 1.
                if (f.getDescent() == 0) {
                    extraValY += f.getHeight();
                } else {
                    extraValY += (f.getAscent() + 1);
                }

                // メッセージを描画
                if (newsStr != null) {
                    aGra.setColor(Graphics.getColorOfName(Graphics.BLACK));
                    int drawEndYPos = UserInterfaceMan.getNextTextYPos(f, newsStr, 0, 432,
                            newsStr.length(), 2);
                    // getNextTextYPos started from y 0 gives the text's height, so the block is
                    // centred on y 46: a measured 60 with ascent 20 gives 46 - 30 + 21 = 37.
                    drawEndYPos = 46 - drawEndYPos / 2 + extraValY;
                    UserInterfaceMan.drawText(aGra, f, newsStr, 24, drawEndYPos, 300,
                            newsStr.length(), 2, true, false, 0);
                }

                //初期画面に戻るという文字を表示
                aGra.setColor(Graphics.getColorOfName(Graphics.RED));
                // The label is centred on the width of the bg_load bitmap and placed three font
                // heights above its bottom edge; it is drawn even when the menu also holds the
                // connect entry.
                aGra.drawString(BACK_INITDISP_STR,
                        (AndroidSystem.getBitmap(R.drawable.bg_load).getWidth() - f.stringWidth(BACK_INITDISP_STR)) / 2,
                        (AndroidSystem.getBitmap(R.drawable.bg_load).getHeight() - f.getHeight()*3));
                break;

        }
    }


    /**
     * エラーダイアログのコントロール処理
     *
     * @param aType  入力イベントタイプ
     * @param aParam キーコード
     * @return 切り替え先のモードのID（該当しないキーのときは-1）
     */
    private int errorControl(int aType, int aParam) {
        //戻り値の宣言
        int tmpMode = -1;

        //キー操作の振り分け
        switch (aParam) {
            // Only key code 20 chooses a target; every other key returns -1.
            case 20:
                //メッセージの内容で切り替え先を決める
                if (menuStrArray[0].startsWith("To proceed from here…")) {
                    // The target comes from the message prefix: 15 for the "To proceed" text, 16
                    // for the error and connection texts, 0 for anything else; matching is
                    // case-sensitive.
                    this.tmpMode = 15;
                } else if (menuStrArray[0].startsWith("An error has occurred")) {
                    this.tmpMode = 16;
                } else if (menuStrArray[0].startsWith("Connection error.")) {
                    this.tmpMode = 16;
                } else {
                    this.tmpMode = 0;
                }
                // The field keeps the choice so execFunc can later test it for 16.
                tmpMode = this.tmpMode;
                break;
        }
        return tmpMode;
    }


    /**
     * 再生制限表示の時のコントロールメソッド
     *
     * @param aType  入力イベントタイプ
     * @param aParam キーコード
     * @return 切り替え先のモードのID（該当しないキーのときは-1）
     */
    private int playLimitControl(int aType, int aParam) {
        //戻り値の宣言
        int tmpMode = -1;

        //キー操作の振り分け
        switch (aParam) {
            //カーソルを前の項目へ
            case 17:
                cur--;
                if (cur < 0) {
                    // Moving back from the first entry wraps to the last, e.g. 0 becomes 1 with
                    // two entries.
                    cur = menuStrArray.length - 1;
                }
                break;

            //カーソルを次の項目へ
            case 19:
                cur++;
                // The modulo wraps forward, e.g. 1 + 1 = 2, and 2 % 2 = 0.
                cur = cur % menuStrArray.length;
                break;

            case 20:
                //カーソル位置を見て切り替え先設定
                if (menuStrArray[cur].equals(BACK_INITDISP_STR)) {
                    tmpMode = 0;
                } else {
                    tmpMode = 16;
                }
                break;
        }
        return tmpMode;
    }


    /**
     * Viewクラスで使用するコントローラを振り分け
     *
     * @param aType  キー種別
     * @param aParam キーコード
     * @return 切替先のモード
     */
    @Override
    public int controlMenu(int aType, int aParam) {
        //戻り値
        int tmpMode = -1;

        //メニューアイテム確保済みか否か
        if (menuStrArray == null) {
            // Before either setter has run there is nothing to act on, so -1 is returned.
            return tmpMode;
        }

        //入力種別による処理の切り替え
        switch (aType) {
            //キー押下
            case 101:
                //キー操作のコントロール処理を定義
                switch (internalMode) {
                    // Reached only for input type 101; other types skip the inner switch and
                    // return -1.
                    case INTERNAL_ERROR_MODE:
                        tmpMode = errorControl(aType, aParam);
                        break;

                    case INTERNAL_PLAYLIMIT_MODE:
                        tmpMode = playLimitControl(aType, aParam);
                        break;

                }
                break;
        }
        return tmpMode;
    }


    /**
     * モード切り替え時の処理を記述
     */
    @Override
    public void execFunc() {
        switch (internalMode){
            case INTERNAL_ERROR_MODE:
                // This test must come before init, because init resets the field to 16 and the
                // test would then always pass.
                if (tmpMode == 16) {
                    //画像破棄処理
                    ExtGraphics.destroy_free = true;
                }
                break;

            case INTERNAL_PLAYLIMIT_MODE:
                if (!(urlStr == null || urlStr.equals(""))) {
                }
                break;

        }
        //初期化処理
        bInit = false;//メニューフラグのオフへの切り替え
        //initファンクション
        init();
    }
}
