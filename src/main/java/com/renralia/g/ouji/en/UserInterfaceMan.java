/*
 * Static helpers for scenario screens: HTTP fetches through AndroidSystem, padding strings to
 * fixed byte lengths, putting the player's names into scenario text, a memory readout, and
 * routines that break text into rows and draw them on a Graphics. The drawing routines size rows
 * at roughly two characters per font size of width. They return or advance a y coordinate so that
 * callers can stack more text below.
 */
package com.renralia.g.ouji.en;

import com.jalraro.ConnectionException;
import com.jalraro.Font;
import com.jalraro.Graphics;
import com.renralia.AndroidSystem;

import java.io.IOException;

public class UserInterfaceMan {

	private static Runtime dbgRuntime = Runtime.getRuntime();
	private static int scrollCnt = 0;


	public static byte[] getData( String aUrl )throws IOException,ConnectionException,NegativeArraySizeException{
		return AndroidSystem.httpGetData( aUrl, true );
	}


	/**
	 * Any exception from the fetch is logged and swallowed, so callers get null instead of an
	 * exception.
	 */
	public static byte[] getDataPost( String aUrl, String aPostData )throws IOException,ConnectionException,NegativeArraySizeException{
		AndroidSystem.LogV( "CLREA URL", aUrl + " ## " + aPostData );


		byte[] ret = null;
		try{
			ret = AndroidSystem.httpGetData(aUrl, true);
		}catch(Exception e) {
			AndroidSystem.LogE("DataPost", "ERR"+e.toString());
		}

		return ret;
	}


	/**
	 * Copies the default-charset bytes of aTarget into an array of exactly aLength, cutting longer
	 * input and padding with spaces; "ab" with length 4 gives a, b, 0x20, 0x20.
	 */
	public static final byte[] getBytes(String aTarget, int aLength) {
		byte[] ret = new byte[aLength];
		byte[] value = aTarget.getBytes();
		for (int i = 0; i < ret.length; i++) {
			if (i < value.length) {
				ret[i] = value[i];
			} else {
				ret[i] = 0x20;
			}
		}
		
		return ret;
	}


	public static final String parseScenarioText(String aText, String aFName, String aLName) {
		String ret = "";
		// Null or empty text yields an empty string, not null.
		if (aText != null && !aText.equals("")) {
			String replace = replace(aText, "[USER_FIRST_NAME]", aFName);
			ret = replace(replace, "[USER_LAST_NAME]", aLName); 
		}
		return ret;
	}


	public static final String replace(String aSrc, String aKey, String aValue) {
		if (aValue == null) {
			aValue = ""; 
		}
		aValue = aValue.trim();
				
		// Only the source is uppercased, so keys must be given in upper case; after each
		// replacement the search starts again from the beginning.
		int pos = aSrc.toUpperCase().indexOf(aKey);
		while (pos != -1) {
            StringBuffer  buf = new StringBuffer(aSrc);
           
            buf.delete(pos, pos + aKey.length());
            buf.insert(pos, aValue);
            aSrc = buf.toString();
			pos = aSrc.toUpperCase().indexOf(aKey);
		}
		return aSrc;
	}


	/**
	 * 使用中メモリ/総メモリ (KB)
	 */
	public static String getMemory() {
		// Used and total heap in KB, for example "2048/4096".
		return new StringBuilder().append((dbgRuntime.totalMemory() - dbgRuntime.freeMemory()) / 1024).append("/").append(dbgRuntime.totalMemory() / 1024).toString();
	}


	public static int getWndTextScrollCount() {
		return scrollCnt;
	}

	public static int drawText(Graphics aGra, Font f, String str, int x, int y, int width,int count,int space,boolean isCenter,boolean isVive,int extCount) {
		
		int index=0;
		// Each character is taken as half the font size wide, so width 300 with fsize 20 allows 30
		// characters per row.
		int max_len = width/(f.fsize/2);
		int c = count;
		str.trim();

		while (c > 0){
			int x2=x;
			int end=c;
			// Clearing c means the loop body runs once and draws the first count characters.
			c=0;
			if( isVive == true ){
				// Shifts the text one pixel right on alternate 35-tick spans of extCount, which
				// makes it shake.
				if( (extCount / 35) % 2 == 1 ){
					x2++;
				}
			}
			
			String s1 = str.substring(index,index+end);
			AndroidSystem.LogD("s",""+s1);
			
			String[] strArray = s1.split(" ");
			String st = "";
			int strCount = 0;
			// Greedy word wrap: words are joined with spaces until the next one would pass
			// max_len, and then a newline starts a new row; strCount adds one space per word.
			for(int i = 0; i < strArray.length; i++)
			{
				AndroidSystem.LogD("strArray["+i+"]",""+strArray[i]);
				if(strArray[i].length()+strCount <= max_len){
					if(i > 0)
					{
						st += " ";
					}	
					st = st + strArray[i];
					strCount += strArray[i].length()+1;
				}else{
					st += "\n";
					st = st + strArray[i];
					strCount = strArray[i].length();
				}
			}
			s1 = st;
			
			AndroidSystem.LogD("s",""+s1);
			
			if(s1.indexOf("\n") == -1){
				if(isCenter==true){
					aGra.drawString(s1,(width-f.stringWidth(s1))/2+x2,y);
				}else{
					aGra.drawString(s1,x2,y);
				}
			}else{
				// At most three rows are drawn separately, each centered in width when isCenter is
				// set; everything after the second break goes into the third row.
				int e2 = s1.indexOf("\n");
				 String s11 = s1.substring(0, e2);
				 String s2 = s1.substring(e2+1, s1.length());
				 
				 if(s2.indexOf("\n") == -1){
					 if(isCenter==true){
						 aGra.drawString(s11, (width-f.stringWidth(s11))/2+x2, y);
						 y+=(f.getHeight()+space);
						 aGra.drawString(s2,(width-f.stringWidth(s2))/2+x2, y);
					 }else{
						 aGra.drawString(s11, x2, y);
						 y+=(f.getHeight()+space);
						 aGra.drawString(s2, x2, y);
					 }
				 }else{
					 int e3 = s2.indexOf("\n");
					 String s3 = s2.substring(0,e3);
					 String s4 = s2.substring(e3+1, s2.length());
					 if(isCenter==true){
						 aGra.drawString(s11, (width-f.stringWidth(s11))/2+x2, y);
						 y+=(f.getHeight()+space);
						 aGra.drawString(s3, (width-f.stringWidth(s3))/2+x2, y);
						 y+=(f.getHeight()+space);
						 aGra.drawString(s4,(width-f.stringWidth(s4))/2+x2, y);
					 }else{
						 aGra.drawString(s11,x2,y);
						 y+=(f.getHeight()+space);
						 aGra.drawString(s3,x2,y);
						 y+=(f.getHeight()+space);
						 aGra.drawString(s4,x2,y);
					 }
				 }
			}
		
			index+=end;
			// The returned y lies one line height plus space below the last drawn row.
			y+=(f.getHeight()+space);
		}
		return y;
	}

	public static int drawText(Graphics aGra, Font f, String str, int x, int y, int width) {
		// Width is divided by the font size before scaling, so width 300 and fsize 20 give 15
		// times 2.2, which is 33 characters per row.
		int count = (int)(width/f.fsize*2.2);

		String c = "";
		int len = 0;
		int e,i,j;
		int count2 = 0;
		str.trim();

		c = str;

		while ((e = c.indexOf("\n")) != -1) {
			count2++;
			c = c.substring(e+1);
		}
		count2++;

		for(i = 0; i < count2; i++){
			String s1;
	 		if( i == count2-1){
				s1 = str;
				}else{
				s1 = str.substring(0, str.indexOf("\n"));
				str = str.substring(str.indexOf("\n")+1);
			}		
			// Each source line is cut into rows of count characters; the last piece is drawn as it
			// is, and every row moves y down by one font height.
			len = s1.length()/count+1;
			for(j = 0 ;j < len; j++){
				if( (len-1) == j ){//最後の1文字以下の場合
					aGra.drawString(s1, x, y);
				}else{//残りはf文字を抜き出し
					String s2 = s1.substring(0,count);
					aGra.drawString(s2, x, y);
					s1 = s1.substring(count);
					y+=f.getHeight();
				}//else
			}

			y+=f.getHeight();
		}
		return y;
	}

	/**
	 * Centers every row; rows are width/fsize*2 characters long, so width 300 with fsize 20 gives
	 * 30, and nothing is returned.
	 */
	public static void drawTextStill(Graphics aGra, Font f, String str, int x, int y, int width) {

		int count = width/f.fsize*2;
		String[] s = str.split("\n");
		
		for(int i = 0 ; i < s.length; i++)
		 {
		 	if(s[i].length() < count)
		 	{
				aGra.drawString(s[i], (width-f.stringWidth(s[i]))/2+x , y);
		 	}else{
		 		int len = s[i].length()/count;
		 			for(int j = 0 ; j < len+1; j++){
						 if(len == j){//最後の1文字以下の場合
							aGra.drawString(s[i], (width-f.stringWidth(s[i]))/2+x, y);
						 }else{//残りはf文字を抜き出し
							 String s2 = s[i].substring(0,count);
							 s[i] = s[i].substring(count);
							 aGra.drawString(s2, (width-f.stringWidth(s2))/2+x, y);
							 y+=f.getHeight();
						 }//else
					}
		 	}
			y+=f.getHeight();
		 }
	}
	
	
	public static int getNextTextYPos(Font aFont, String str, int y, int width, int aCharCount,int space ) {
		

		int max_len = (width/aFont.fsize*2);
		
		int count = aCharCount;
		// Adds one font height for each max_len characters of aCharCount minus one; with max_len
		// 30, 45 characters step 44, 14, 0, which adds two heights, and then space is added.
		count--;
		while( count > 0 ){
			if(count < max_len)
				count = 0;
			else
				count -= max_len;
			y+=aFont.getHeight();//1行分進める
		}
		y+=space;
		return y;
	}
	


	public static String getScenarioStartCheck(int stage) throws IOException,ConnectionException,NegativeArraySizeException {
				
		// Always returns "1", whatever the stage.
		return "1";
	}

}
