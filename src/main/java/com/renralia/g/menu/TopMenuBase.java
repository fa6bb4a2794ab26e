/*
 * Abstract base for a top-level menu that holds its option strings, cursor index, draw position
 * and touch offsets. Subclasses implement controlMenu for input and execFunc for the chosen
 * action. initFlag clears bInit so a later init can set the menu up again.
 */
package com.renralia.g.menu;

import com.jalraro.Font;
import com.jalraro.Graphics;
import com.renralia.g.ouji.en.AppKoiGame;
import com.renralia.g.ouji.en.OwnException;

public abstract class TopMenuBase {
	protected String[] menuStrArray = null;
	protected int cur = 0;
	protected int xPos = 0;
	protected int yPos = 0;
	/**
	 * Shared with the activity: getMediumFont returns its single static font object.
	 */
	protected final Font f = AppKoiGame.getMediumFont();	//フォント

	protected boolean bInit = false;	//初期化済みフラグ

	protected int spaceSizeY = 2;
	
	//タッチの差分θ
	protected int touch_x = 0;
	protected int touch_y = 0;
	protected int touchRevisionX = 10;
	protected int touchRevisionY = 10;
	protected int touchRevisionY2 = 0;
	protected int SELECT_BMP_X = 0;
	protected int SELECT_BMP_Y = 0;
	
	protected  TopMenuBase(){
		menuStrArray = null;
	}

	protected  TopMenuBase(String[] aToggleList){
		menuStrArray = aToggleList;
	}

	public void initFlag(){
		bInit = false;
	}
	public void init(){
	}

	public void drawMenu(Graphics aGra) {
	}

	public abstract int controlMenu(int aType,int aParam);

	public abstract void execFunc() throws OwnException;
}
