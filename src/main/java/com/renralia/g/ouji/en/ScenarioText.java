/*
 * Holds one scenario entry, identified by its text number: image names and loaded bitmaps for the
 * left, right and back characters, the accessories and the background, plus the display mode, the
 * effect flags and the raw text. splitText breaks that raw text at [NEXT] markers into the texts
 * array, so text_text must be set before it is called.
 */
package com.renralia.g.ouji.en;

import android.graphics.Bitmap;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScenarioText {

	String text_no;
	static final int EXT_OFF= 0;
	/**
	 * Five slots, used as the length of every per-entry image-name and bitmap array below.
	 */
	static final int EXT_ON = 5;
	boolean isEnd = false;
	int text_mode = MODE_NORMAL;

	String[] text_accessory_1 = new String[EXT_ON ];
	String   text_charImgL;
	String   text_charImgR;
	String[] text_charImgL30 = new String[EXT_ON ];
	String[] text_charImgR30 = new String[EXT_ON ];
	String   text_charImgLB;
	String   text_charImgRB;
	String[] text_accessory_2 = new String[EXT_ON ];
	String   text_backImg;
	String   text_text;
	String   text_voice = "";

	Bitmap charImgR   = null;
	Bitmap charImgL   = null;
	Bitmap charImgRB  = null;
	Bitmap charImgLB  = null;
	Bitmap[] accessory1Img = new Bitmap[EXT_ON ];
	Bitmap[] charImgL30    = new Bitmap[EXT_ON ];
	Bitmap[] charImgR30    = new Bitmap[EXT_ON ];
	Bitmap[] accessory2Img = new Bitmap[EXT_ON ];
	Bitmap backImg   = null;

	static final int TEXT_NORMAL = 0;
	static final int TEXT_BIG    = 4;

	public static final int MODE_NORMAL = 0;
	public static final int MODE_FULL_SCREEN = 1;
	public static final int MODE_UTA=2;

	int text_brind = TEXT_NORMAL;
	int text_size = TEXT_NORMAL;
	int text_char_vive = TEXT_NORMAL;
	int text_str_vive  = TEXT_NORMAL;
	int text_device_vive = TEXT_NORMAL;
	int text_scroll = TEXT_NORMAL;
	int text_flush = TEXT_NORMAL;


	static final int SCROLL_EFF = 9;

	static final int BRIND_IN  = 2;
	static final int BRIND_OUT = 3;
	static final int BLACK_IN  = 4;
	static final int BLACK_OUT = 5;
	static final int WHITE_IN  = 6;
	static final int WHITE_OUT = 7;
	static final int FLASH_EFF = 8;
	static final int LR_SCROLL_EFF = 9;
	static final int RL_SCROLL_EFF = 10;
	static final int TB_SCROLL_EFF = 11;
	static final int BT_SCROLL_EFF = 12;


	String[] texts = null;

	int[] headers = null;
	
	public ScenarioText( String no ){
		text_no = no;
	}
	/**
	 * Two entries are equal when their text_no strings match; any object that is not a
	 * ScenarioText is unequal.
	 */
	public boolean equals( Object obj ){
		if( obj instanceof ScenarioText )
			if(((ScenarioText)obj).text_no.equals( text_no ) )
				return true;
		return false;
	}

	public static void splitText(ScenarioText target) {
		int next = 0;
		int pos = 0;
		Vector<String> vec = new Vector<String>();
		// Markers are matched regardless of case, so [next] also splits the text.
		Matcher m = Pattern.compile( "\\[NEXT\\]", Pattern.CASE_INSENSITIVE ).matcher( target.text_text );
		while( true ){
			pos = m.find( next ) ? m.start() : -1;
			if( pos == -1 )
				break;
			String tmp = target.text_text.substring( next , pos );
			// Everything before the first '[' in a chunk is dropped, and the rest is trimmed.
			tmp = tmp.substring( tmp.indexOf("[") ).trim();
			vec.addElement( tmp );

			next = pos+"[NEXT]".length();
		
		}
		// The tail after the last marker is kept only when at least six characters remain; with
		// next at 10 and length 15, the test is 15 < 15, so the tail is dropped.
		if( next+"[NEXT]".length() -1 < target.text_text.length() ){
			String backTmp = target.text_text.substring( next );
			backTmp = backTmp.substring( backTmp.indexOf("[") ).trim();
			vec.addElement( backTmp );
		}
		// With no marker and a text of five characters or fewer, the whole text becomes the single
		// entry, untrimmed.
		if( vec.size() == 0 ){
			vec.addElement( target.text_text );
		}
		target.texts = new String[vec.size()];
		vec.copyInto( target.texts );
		return;
	}
}
