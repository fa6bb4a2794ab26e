/*
 * Holds one scenario's text lines and up to eight choices, and attaches bitmaps to a ScenarioText
 * when it is asked for. Every image is cut from the single byte array GameDataMan.data, using the
 * offset and size maps gameResPos and gameResSize keyed by the file name without its extension.
 * getScenarioText picks the fields by scriptAppFlag. When it is 0, it loads the background and
 * four character images. Otherwise it loads the background and up to five images each of the two
 * accessory lists and the L30 and R30 character lists.
 */
package com.renralia.g.ouji.en;

import android.graphics.Bitmap;

import com.renralia.AndroidSystem;

import java.util.Vector;

//Scenario Text
public class GameText{
	String scenario_no;
	String next_no = "";
	/**
	 * Eight fixed choice slots; the constructor fills the string arrays with "", so unused choices
	 * are empty rather than null.
	 */
	String[] select = new String[8];
	int[] select_point = new int[8];
	String[] select_id = new String[8];
	String[] select_next_no = new String[8];
	String select_begin_id = "";
	Vector<ScenarioText> texts = new Vector<ScenarioText>();

	GameDataMan gdm;

	//コンストラクタ
	public GameText(String sc_no,GameDataMan gm){
		scenario_no = sc_no;
		//選択肢を初期化
		for(int i=0; i<8 ;i++){
			select[i] = "";
			select_id[i] = "";
			select_next_no[i] = "";
		}
		gdm = gm;
	}

	//シナリオテキスト取得(setが0以外なら画像も読み込む)
	public ScenarioText getScenarioText(int index,int set){
		// elementAt throws on an index out of range; the null check covers only null elements.
		ScenarioText ret = texts.elementAt(index);
		if(ret != null){
			if(AppKoiGame.getGameDataMan().scriptAppFlag == 0){
				AndroidSystem.LogV("Image",AppKoiGame.getGameDataMan().app_name + ".dat");
				byte[] b = AppKoiGame.getGameDataMan().data;
				// With set 0, the text comes back without its image fields being touched.
				if(set != 0){
					ret.backImg = getImg(b,ret.text_backImg);
					ret.charImgR = getImg(b,ret.text_charImgR);
					ret.charImgL = getImg(b,ret.text_charImgL);
					ret.charImgRB = getImg(b,ret.text_charImgRB);
					ret.charImgLB = getImg(b,ret.text_charImgLB);
				}
			}
			//オフライン購入している場合
			else{
				byte[] b = AppKoiGame.getGameDataMan().data;
				if(set != 0){
					//背景
					ret.backImg = getImg(b,ret.text_backImg);
					for(int i=0; i<5; i++){
						// Each list loads in order and stops at its first null; for example,
						// entries [a, b, null, ...] load two images.
						if(ret.text_accessory_1[i] == null) break;
						ret.accessory1Img[i] = getImg(ret.text_accessory_1[i]);
					}
					for(int i=0; i<5; i++){
						if(ret.text_charImgL30[i] == null) break;
						ret.charImgL30[i] = getImg(ret.text_charImgL30[i]);
					}
					for(int i=0; i<5; i++){
						if(ret.text_charImgR30[i] == null) break;
						ret.charImgR30[i] = getImg(ret.text_charImgR30[i]);
					}
					for(int i=0; i<5; i++){
						if(ret.text_accessory_2[i] == null) break;
						ret.accessory2Img[i] = getImg(ret.text_accessory_2[i]);
					}

				}
			}
			System.gc();
		}

		return ret;
	}

	//画像取得
	Bitmap getImg(String s){
		// Precondition: a non-empty name must contain a dot, and its base must be a key in both
		// gameResPos and gameResSize, or substring or unboxing throws.
		if(s == null || s.length() <= 0){
			return null;
		}else{
			// For example, "chara.png" looks up the key "chara".
			int i1 = s.indexOf(".");
			String s1 = s.substring(0, i1);
			AndroidSystem.LogV("Image",s1);
				byte[] b = AppKoiGame.getGameDataMan().data;
				int pos = gdm.gameResPos.get(s1);
				int fsize = gdm.gameResSize.get(s1);
               AndroidSystem.LogD("getImg","pos = " + pos + "/ fsize = " + fsize);
				return AndroidSystem.getBitmapForFile(b, pos, fsize);
		}

	}

	//画像取得
	private Bitmap getImg(byte[] b,String s){
		// Works the same as the one-argument form, but uses the byte array passed in by the
		// caller.
		if(s == null || s.length() <= 0){
			return null;
		}else{
			int i1 = s.indexOf(".");
			String s1 = s.substring(0, i1);
			AndroidSystem.LogV("Image",s1);
			int pos = gdm.gameResPos.get(s1);
			int fsize = gdm.gameResSize.get(s1);
               AndroidSystem.LogD("getImg","pos = " + pos + "/ fsize = " + fsize);
            return AndroidSystem.getBitmapForFile(b, pos, fsize);
		}

	}

}
