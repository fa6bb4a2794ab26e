/*
 * Holds a text size, and measures text through the Paint of an attached Graphics. setGraphics must
 * be called before any measuring method. Results reflect the Paint's current text size and
 * typeface, which Graphics.setFont sets from fsize, so they do not read fsize directly.
 */
package com.jalraro;

import android.graphics.Typeface;

public class Font
{
    private static final int SIZE_BASE = 10;

	public Graphics g;
	
	public static final int STYLE_NORMAL = Typeface.NORMAL;
	public static final int STYLE_BOLD = Typeface.BOLD;
	public static final int STYLE_ITALIC = Typeface.ITALIC;
	public static final int STYLE_BOLD_ITALIC = Typeface.BOLD_ITALIC;
	/**
	 * Sizes are offsets from SIZE_BASE, e.g. SIZE_MEDIUM is 10 + 14 = 24.
	 */
	public static final int SIZE_TINY = SIZE_BASE + 2;
	public static final int SIZE_SMALL = SIZE_BASE + 6;
	public static final int SIZE_MEDIUM = SIZE_BASE + 14;
	public static final int SIZE_LARGE = SIZE_BASE + 18;
	public static final int SIZE_SMALL_OF_BIG = SIZE_BASE + 16;
	public static final int SIZE_MEDIUM_OF_BIG = SIZE_BASE + 24;
	public static final int SIZE_LARGE_OF_BIG = SIZE_BASE + 28;
	
	public int fsize;

	public Font(int size)
	{
		fsize = size;
	}

	public static Font getFont(int type)
	{
		return(new Font(type));
	}
	
	public int getHeight()
	{
		return(getAscent()+getDescent());
	}
	
	public int getWidth()
	{
		// Width of one full-width character, truncated to int.
		return((int)g.paint.measureText("あ"));
	}
	
	public int stringWidth(String s)
	{
		return((int)g.paint.measureText(s));
	}
	
	public int getAscent()
	{	
		// Paint reports ascent as a negative value, so its magnitude is taken; getHeight adds it
		// to the descent.
		return(fabs((int)g.paint.ascent()));
	}
	
	public int getDescent()
	{
		return(fabs((int)g.paint.descent()));
	}
	
	public int fabs(int value)
	{
		if(value<0)
		{
			return(-value);
		}else{
			return(value);
		}
	}
	
	public void setGraphics(Graphics graphics)
	{
		this.g = graphics;
	}
}
