/*
 * Callback through which ExtGraphics reports a finished effect, with aType set to one of these
 * constants for the blind, scroll, fade or flash effects.
 */
package com.renralia.g.biton;

public interface ExtGraphicsListener {
	public static final int TYPE_BRIND_IN	= 10;
	public static final int TYPE_BRIND_OUT	= 11;
	public static final int TYPE_BG_SCROLL	= 12;
	public static final int TYPE_BLACK_IN	= 13;
	public static final int TYPE_BLACK_OUT	= 14;
	public static final int TYPE_WHITE_IN	= 15;
	public static final int TYPE_WHITE_OUT	= 16;
	public static final int TYPE_FLASH		= 17;
	
	public void effectEnd(ExtGraphics aExtGraphics,int aType);
}
