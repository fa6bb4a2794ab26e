package com.renralia.g.biton;

/**
 * Holds the string value of a parsed tag
 */

public final class ItemData {

	/**
	 * Same marker value the parser uses to mean an inline string follows.
	 */
	public static final int INLINE_STRING_FOLLOWS = 0x03;
	private String strData = null;
	
	/**
	 * aStrData may be null when the string is not decoded.
	 */
	public ItemData(final String aStrData) {
		super();
		strData = aStrData;
	}
	
	public String getStringData() {
		return strData;
	}
}
