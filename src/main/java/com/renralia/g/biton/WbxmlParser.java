package com.renralia.g.biton;

import com.renralia.AndroidSystem;
import com.renralia.g.ouji.en.AppKoiGame;
import com.renralia.g.ouji.en.GameDataMan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

/**
 * This class is class of WBXML data parse
 */

public final class WbxmlParser {
	
	/**Max tag length**/
	private int maxTagLength		= 0;
	/**Code Page List**/
	private String[][]	codePage	= null;
	/**wbXML data**/
	private InputStream	target		= null;
	
	/**WBXML type definitions**/
	private final static int STREAM_TERMINATE = -1;
	private final static int TAG_TERMINATE = 0x01;
	private final static int TAG_WITH_CONTENTS_AND_ATTRIBUTES = 0xC0;
	private final static int INLINE_STRING_FOLLOWS = 0x03;
	private final static int INLINE_STRING_NULL_TERMINATE = 0x00;
	private final static int SELECT_CODEPAGE = 0x00;
	private final static int TAG_START_CODE = 0x45;
	private int currentCodePage = 0;
	private int treeDepth = 0;
	
	/**Tag Stack**/
	private Stack<String> tagStack = null;
	
	/**Charset Number**/
	private int charsetNo = 106;
	private boolean parseCancel = false;

	/**Game Data Manager**/
	private GameDataMan gdm = null;
	
	public WbxmlParser(final byte[] wbxmlData) {
		super();
		target = new ByteArrayInputStream(wbxmlData);
	}

	/**TAG_CODE definitions**/
	private int getCode(final int aFlags) {
		return aFlags - TAG_START_CODE;
	}
	
	/**read String process**/
	private String readS() throws IOException {
		final ByteArrayOutputStream resultStr = new ByteArrayOutputStream();
		String rtnStr = null;
		while(true) {
			final int aResult = target.read();
			if( aResult == 0 ){ break; }
			resultStr.write(aResult);
		}
		if( charsetNo == 0x11 ){
			final byte[] wkByteAry = resultStr.toByteArray();
			resultStr.close();
			rtnStr = new String(wkByteAry, "shift-jis");
		}else{
			rtnStr = null;
		}
		return rtnStr;
	}
	
	/** Obtain the tag of current position	**/
	private String getCurrentTag(final int id,final int codePage) throws IOException {
		if((this.codePage.length <= codePage) || (codePage < 0)){
			throw new IOException("CodePage " + codePage + " NOT exist.");
		}
		if((this.codePage[codePage].length <= id) || (id < 0)){
			throw new IOException("Code " + id + " NOT exist in codePage " + codePage + ".");
		}
		return this.codePage[codePage][id];
	}
	
	
	/** Parses the WBXML data and passes each tag to the GameDataMan **/
	public void parse() throws IOException {
		
		if(gdm == null) throw new IOException("setGameDataMan not Called");
		
		ItemData currentData = null;
		tagStack = new Stack<String>();
		String cObjectValue;
		
		
		
		// Find the position of the first tag after the header
		target.mark(0);
		int cnt = 0;
		int charVal = -1;
		int headerByteCount = -1;
		
		while (true) {
			if ((charVal = target.read()) == -1) {
				break;
			}
			if (headerByteCount == -1) {
				// The first 0x45 after the eighth byte marks the first tag; if none is found
				// headerByteCount stays -1, no header bytes are skipped, and parsing does not
				// start.
				if (cnt > 7) {
					if (charVal == TAG_START_CODE) {
						headerByteCount = cnt;
						break;
					}
				}
			}
			cnt++;
		}
		target.reset();
		
		cnt = 0;
		AppKoiGame.getGameDataMan().scriptAppFlag = 0;
		
		// The byte before the first tag tells the script version
		while (true) {
			if ((charVal = target.read()) == -1) {
				break;
			}
			if (cnt == headerByteCount - 1) {
				if (charVal == 0xFF) {
					AppKoiGame.getGameDataMan().scriptAppFlag = 1;
				}
				break;
			}
			cnt++;
		}
		target.reset();

		// Skip the header, reading the charset at its fixed position
		final int charSet = 7;
		int tcharVal = -1;
		for (int i = 0;i < headerByteCount;i++) {
			if (i == charSet) {
				charsetNo	= target.read();
			}else {
				tcharVal = target.read();
			}
		}
		
		
		
		if (AppKoiGame.getGameDataMan().scriptAppFlag == 0) {
			AndroidSystem.LogV("WbxmlParser","Code Ver = [2.3]");
			codePage	= gdm.getCodePage23();
			maxTagLength = gdm.getCodePage23()[0].length;
		}else {
			AndroidSystem.LogV("WbxmlParser","Code Ver = [3.0]");
			codePage	= gdm.getCodePage30();
			maxTagLength = gdm.getCodePage30()[0].length;
		}


		
		// tcharVal is still -1 here when there was no header, which skips parsing.
		if( tcharVal != -1 ){
			tcharVal = target.read();
			while(tcharVal != -1 && parseCancel == false) {
				switch( tcharVal ) {
					case SELECT_CODEPAGE:	////Select the code page
						currentCodePage = target.read();			////Set the following bytes to the new code page
						break;
						
					case TAG_TERMINATE:		////If you exit the current item
						currentData	 = null;
						
						String endTag = tagStack.pop();
						
						gdm.endTag(endTag);
						
						tcharVal = target.read();
						// A second terminator straight after the first closes the parent element
						// too.
						if(tcharVal == TAG_TERMINATE){
							endTag = tagStack.pop();
							gdm.endTag(endTag);
							
							treeDepth--;
							if(tagStack.size() == 0){
								tcharVal = -1;
								continue;
							}
							break;
						}
						if(tagStack.size() == 0){
							tcharVal = -1;
						}
						continue;
					
					//Element
					default:
						cObjectValue = getCurrentTag(getCode(tcharVal),currentCodePage);
						// Tags with both high bits set are treated as carrying no inline value
						// here.
						final boolean		nullTagFlag			= ((tcharVal & 0xC0 ) == TAG_WITH_CONTENTS_AND_ATTRIBUTES);
						boolean		stopTag				= false;
						
						if( nullTagFlag == false ) {
							// Codes at or past the first page's length are passed to pack but not
							// pushed, so they are never popped.
							if ((tcharVal - TAG_START_CODE) < maxTagLength) {
								tcharVal = target.read();
								if( tcharVal == INLINE_STRING_FOLLOWS ){
									// Value of this tag
									currentData = new ItemData(readS());
									tcharVal = target.read();
								}else{
									// No value of this tag
									currentData = null;
								}
							}else {
								stopTag = true;
								tcharVal = target.read();
							}
						}
						
						if (stopTag != true) {
							tagStack.push(cObjectValue);
						}
						
						///call pack process
						gdm.pack(cObjectValue, currentData);
						
						//If you enter the next elements of data, 
						if(tcharVal != TAG_TERMINATE){
							treeDepth++;
							continue;
						}else if (stopTag != true){
							// The tag ends right away, so close it
							endTag = tagStack.pop();
							
							gdm.endTag(endTag);
							
						}
						break;
				}
				tcharVal = target.read();
			}
		}
	}
	
	public void setGameDataMan(final GameDataMan aGamedataMan) {
		if( aGamedataMan == null ){
			throw new NullPointerException("setGameDataMan(null) is BAD code.");
		}
		gdm = aGamedataMan;
	}
	
	
	/**
	 * Formats a byte as two uppercase hex digits, for example 0x3C gives "3C".
	 */
	public String getHex(final byte aByte){
		final String[] numberList = {"0" , "1" , "2" , "3" , "4" , "5" , "6" , "7" , "8" , "9" , "A" , "B" , "C" , "D" , "E" , "F"};
		final int wkLow = aByte & 0xF;
		final int wkHigh = aByte >> 4 & 0xF;
		return numberList[wkHigh] + numberList[wkLow];
	}
	
}
