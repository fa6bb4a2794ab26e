/*
 * Wraps an Android SurfaceHolder to draw text, rectangles and bitmaps in logical coordinates,
 * offset by the draw-area rect and mostly scaled by dSizeX/dSizeY. A frame needs lock() to return
 * false, then draw calls on the canvas it obtained, then unlock() to post it. The current colour
 * is static, so all instances share it. drawProg and drawProgDownload do their own lock/unlock and
 * render a centred progress dialog from the four bitmap fields and the messages given to
 * setLoadMessage. Font metrics come from the same Paint that setFont configures.
 */
package com.jalraro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.SurfaceHolder;

import com.renralia.AndroidSystem;
import com.renralia.g.biton.ExtGraphics;

public class Graphics
{
	public final static int BLACK = 0;
	public final static int RED = 1;
	public final static int GREEN = 2;
	public final static int WHITE = 3;
	public final static int BLUE = 4;
	public final static int ALLOW_SP = 3;
	/**
	 * Indexed by BLACK to BLUE; getColorOfName throws ArrayIndexOutOfBoundsException for an index
	 * outside 0..4.
	 */
	static final int[] cl =
	{
		-16777216,
		-65536,
		-16711936,
		-1,
		-16776961,
	};
    /**
     * Scale factor applied by most draw methods. It is not assigned here, and at its default of 0
     * scaled images get zero width.
     */
    public float dSizeX;
    /**
     * Checked by lock(); while it is false, lock returns true and no frame is drawn.
     */
    public static boolean drawON = false;
    public static int allow_anime = 0;  
    /**
     * Frame index 0..2 for the dots drawn by drawProgDownload.
     */
    public int download_anime = 0;
	public int displayx;
	public int displayy;
	/**
	 * Origin used only by fillRop and fillRop3, instead of rect's origin.
	 */
	public int dispbscx;
	public int dispbscy;
	/**
	 * Screen size used to centre the progress dialog, and returned by getWidth/getHeight.
	 */
	public int drawx;
	public int drawy;
	/**
	 * Consecutive lock failures; reset to 0 on each successful lock.
	 */
	public int lock_break;
	private Canvas canvas;
	private Rect rect;
	private Font fnt;
	private SurfaceHolder holder;
	public Paint paint;
	public Bitmap bmp_menuBg;
	public Bitmap bmp_progbar;
	public Bitmap bmp_progmeter;
	public Bitmap bmp_cancelBtn;

    private String loadMessageU = null;
    private String loadMessageL = null;
    /**
     * Static, so a setColor on any instance changes the colour for all of them.
     */
    static int color;
    public float dSizeY;

	public Graphics(SurfaceHolder aHolder)
	{
		holder = aHolder;
		paint = new Paint();
		paint.setAntiAlias(false);
		paint.setTextSize(24);
		// Default 240x240 draw area until setDrawArea replaces it.
		rect = new Rect(0,0,240,240); 
		color = cl[BLACK];
	}

	public void drawString(String s,int x,int y)
	{
		paint.setColor(color);
		canvas.drawText(s,rect.left+x,rect.top+y,paint);
	}
	
	public void setColor(int c)
	{
		color = c;
	}

	public void drawRop(Bitmap img ,int x,int y, int tx,int ty,int dx,int dy, byte alpha){
	
		Paint p = new Paint();
		// Alpha goes in the top byte and the RGB bits are all set, so only the bitmap's opacity
		// changes. For example, alpha 0x40 gives 0x40FFFFFF.
		int c = alpha << 24 | 0xffffff;
		p.setColor(c);
		// The source span is scaled: tx=0, dx=50, dSizeX=2 gives a 100-pixel-wide destination.
		int imgx= (int) ((dx- tx)*dSizeX);	
		int imgy=(int) ((dy- ty)*dSizeY);
		int topx = rect.left+x;
		int topy = rect.top+y;
		Rect texrect = new Rect(tx,ty,dx,dy);
		Rect dest = new Rect(topx, topy,topx+ imgx,topy+ imgy);
		canvas.drawBitmap(img, texrect, dest, p);

	}
	
	public void fillRop(int aX, int aY, int aW, int aH,int aA)
	{
		// Keeps the RGB of the current colour and replaces its alpha with the low 8 bits of aA.
		int c = color & 0xFFFFFF;
		c |= (aA & 0xFF) << 24;
		
		Paint p = new Paint();
		p.setColor(c);
		aX +=dispbscx;
		aY +=dispbscy;
		// The width and height are scaled, but the origin ignores rect.
		canvas.drawRect(aX, aY, aX+aW*dSizeX, aY+aH*dSizeY, p);
	}

	public void fillRop2(int aX, int aY, int aW, int aH,int aA)
	{
		int c = color & 0xFFFFFF;
		c |= (aA & 0xFF) << 24;
		Paint p = new Paint();
		p.setColor(c);
		p.setStyle(Paint.Style.FILL);
		// Neither offset nor scaled; the coordinates are raw canvas pixels.
		canvas.drawRect(aX, aY, aX+aW, aY+aH, p);
	}
	
	public void fillRop3(int aX, int aY, int aW, int aH,int aA)
	{
		int c = color & 0xFFFFFF;
		c |= (aA & 0xFF) << 24;
		Paint p = new Paint();
		p.setColor(c);
		aX +=dispbscx;
		aY +=dispbscy;
		// Fills from the offset point to drawx/drawy as the right and bottom edges, not as a size.
		canvas.drawRect( aX, aY, getWidth(), getHeight(), p);
	}
	
	public void drawImage(Bitmap img, int x, int y)
	{
		int imgx= (int) ((img.getWidth())*dSizeX);
		int imgy= (int) ((img.getHeight())*dSizeY);
		int topx = rect.left+x;
		int topy = rect.top+y;
		Rect imgrect = new Rect(0,0,img.getWidth(),img.getHeight());
		Rect dest = new Rect(topx, topy,topx+imgx, topy+imgy);
		// The whole bitmap is stretched to its size times dSizeX/dSizeY, placed relative to rect.
		canvas.drawBitmap(img, imgrect, dest, null);
	}
	
	public void drawImageForDebug(Bitmap img, int x, int y)
	{
		// Draws at half the scaled size.
		int imgx= (int) ((img.getWidth()/2)*dSizeX);
		int imgy= (int) ((img.getHeight()/2)*dSizeY);
		int topx = rect.left+x;
		int topy = rect.top+y;
		Rect imgrect = new Rect(0,0,img.getWidth(),img.getHeight());
		Rect dest = new Rect(topx, topy,topx+imgx, topy+imgy);
		canvas.drawBitmap(img, imgrect, dest, null);
	}

	public void drawImageNoScaleChange(Bitmap img, int x, int y)
	{
		int imgx= img.getWidth();
		int imgy= img.getHeight();
		int topx = rect.left+x;
		int topy = rect.top+y;
		Rect imgrect = new Rect(0,0,img.getWidth(),img.getHeight());
		Rect dest = new Rect(topx, topy,topx+imgx, topy+imgy);
		canvas.drawBitmap(img, imgrect, dest, null);
	}

	public void drawImage( Bitmap img,  int x,  int y,  int tx,  int ty,  int dx,  int dy)
	{

		// Only the source region (tx,ty)-(dx,dy) is copied, scaled by dSizeX/dSizeY.
		int imgx= (int) ((dx- tx)*dSizeX);
		int imgy= (int) ((dy- ty)*dSizeY);
		int topx = rect.left+x;
		int topy = rect.top+y;
		Rect texrect = new Rect(tx,ty,dx,dy);
		Rect dest = new Rect(topx, topy,topx+imgx, topy+imgy);
		canvas.drawBitmap(img, texrect, dest, null);
	}
	
	public void drawImageForHelp(Bitmap img, int x, int y)
	{
		int imgx= (int) ((img.getWidth())*dSizeX);
		int imgy= (int) ((img.getHeight())*dSizeY);
		int topx = rect.left+x;
		int topy = rect.top+y;
		Rect imgrect = new Rect(0,0,img.getWidth(),img.getHeight());
		Rect dest = new Rect(topx, topy,topx+imgx, topy+imgy);
		canvas.drawBitmap(img, imgrect, dest, null);
	}

	public void drawImage(Bitmap img, int x, int y,float scal)
	{
		// One uniform factor replaces dSizeX/dSizeY.
		int imgx= (int) ((img.getWidth())*scal);
		int imgy= (int) ((img.getHeight())*scal);
		int topx = rect.left+x;
		int topy = rect.top+y;
		Rect imgrect = new Rect(0,0,img.getWidth(),img.getHeight());
		Rect dest = new Rect(topx, topy,topx+imgx, topy+imgy);
		canvas.drawBitmap(img, imgrect, dest, null);
	}
	public void fillRect(int x,int y,int w,int h)
	{
		
		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		p.setColor(color);
		// The size is not scaled, unlike drawRect.
		canvas.drawRect(rect.left+x, rect.top+y, rect.left+x+w, rect.top+y+h, p);
	}
	
	public void drawRect(int x, int y, int w, int h)
	{
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setColor(color);
		x +=rect.left;
		y +=rect.top;
		// Outline only; the width and height are scaled by dSizeX/dSizeY.
		canvas.drawRect( x,  y,  x+w*dSizeX, y+h*dSizeY, p);
	}
	
	public void clrea()
	{
		// Floods the canvas within the current clip.
		canvas.drawColor(color);
	}

	/**
	 * Returns false when a canvas was obtained and true when locking failed; callers draw only on
	 * false. When drawON is off it returns true without locking, so nothing is drawn.
	 */
	public boolean lock(){
		boolean result = true;
		if(drawON){
			try{
				canvas =  holder.lockCanvas();
				// Clipping to rect keeps every draw call inside the draw area.
				canvas.clipRect(rect);
				lock_break= 0;
				} 
			catch (Exception e)
			{
				lock_break++;
				AndroidSystem.LogE("CANVAS LOCK ERR !!", "Grapics-lock"+e.toString());
				// On the eleventh consecutive failure, ExtGraphics.destroy_free is set.
				if(lock_break >10)
				{
					ExtGraphics.destroy_free = true;
				}
				return result;
			}
			return false;
		}
		return result;
	}
	

	public void unlock(boolean arg0)
	{
		// The argument is ignored. This must follow a lock() that returned false, because it posts
		// the canvas that call obtained.
		holder.unlockCanvasAndPost( canvas );
	}
	
	public void setDrawArea(int x, int y, int w, int h)
	{
		// Takes effect at the next lock(), where it becomes the clip.
		rect = new Rect(x, y, x+w, y+h);
	}

	public static int getColorOfName(int no)
	{
		return(cl[no]);
	}

	public static int getColorOfRGB(int r,int g,int b)
	{
		// Each component is masked to 8 bits with full opacity: r=255, g=128, b=0 gives
		// 0xFFFF8000.
		return(	0xff000000 			|
				(r << 16) & 0xff0000|
				(g <<  8) & 0x00ff00|
				b               	&  0x0000ff );
	}

	public void setFont(Font aFont)
	{
		fnt = aFont;
		// The Paint becomes anti-aliased from here on, while the constructor leaves it off.
		paint.setAntiAlias(true);
		paint.setTextSize(fnt.fsize);
	}
	
	public void setFont(Font aFont,int aStyle)
	{		
		fnt = aFont;
		paint.setAntiAlias(true);
		paint.setTextSize(fnt.fsize);
		paint.setTypeface(Typeface.defaultFromStyle(aStyle));
	}

	public int getWidth() {
		return drawx;
	}
	
	public int getHeight() {
		return drawy;
	}
	
	public void kill() 
	{
		try{
			if (holder!= null) {
				// After this, lock() throws inside its try and counts as a failure.
				holder = null;
			}
			if (canvas != null) {
				canvas = null;
			}
			}catch(Exception e)
			{
			
			if (holder!= null) {
				holder = null;
			}
			if (canvas != null) {
				canvas = null;
			}
			}
	}
	
	public void drawProg(int aSize, boolean aFlg)
	{
		if(!lock())
		{
			// Centres the scaled background: drawx=480, width 200, dSizeX=1.5 gives (480-300)/2 =
			// 90.
			int x = (int)((drawx-(bmp_menuBg.getWidth()*dSizeX))/2);
			int y = (int)((drawy-(bmp_menuBg.getHeight()*dSizeY))/2);
			// Vertical offset that centres the bar within the background.
			int h = (int)((bmp_menuBg.getHeight()*dSizeY-bmp_progbar.getHeight()*dSizeY)/ 2);
			// The meter source width is a percentage of the bitmap: width 200 and aSize 50 give
			// 100 pixels, which drawImage then scales.
			int meterW = bmp_progmeter.getWidth()*aSize/100;
			int bx = (int)((bmp_menuBg.getWidth()*dSizeX-bmp_progbar.getWidth()*dSizeX)/2);
			// When aFlg is true, the whole screen is cleared to black first.
			if(aFlg)
			{
				setColor(Graphics.getColorOfRGB(0, 0, 0));
				clrea();
			}
			setColor(Graphics.getColorOfRGB(0, 0, 0));
			drawImage(bmp_menuBg, x, y);
			drawImage(bmp_progbar, x+bx, y+h);
			drawImage(bmp_progmeter, x+bx, y+h, 0, 0, meterW, bmp_progmeter.getHeight());
			if(loadMessageU!=null)
			{
				// Centred horizontally; the baseline sits one line height above the bar's top plus
				// ascent, so the text lies above the bar.
				int width = (drawx-fnt.stringWidth(loadMessageU))/2;
		    	drawString(loadMessageU, width, y+h+fnt.getAscent()-fnt.getHeight());
			}
			if(loadMessageL!=null)
			{
				
				int width = (drawx-fnt.stringWidth(loadMessageL))/2;
		    	// The lower message's baseline is placed just below the scaled bar.
		    	drawString(loadMessageL,width, (int) (y+h+fnt.getAscent()+bmp_progbar.getHeight()*dSizeY));
		    	
			}
			unlock(false);
		}
	}
    public void setLoadMessage(String aMessageU,String aMessageL)
    {
    	loadMessageU = aMessageU;
    	loadMessageL = aMessageL;
    }
    
	public void drawProgDownload(int aSize)
	{

		if(!lock())
		{
			int x = (int)((drawx-(bmp_menuBg.getWidth()*dSizeX))/2);
			int y = (int)((drawy-(bmp_menuBg.getHeight()*dSizeY))/2);
			// Shifted up by one font height to leave room for the cancel button below.
			int h = (int)((bmp_menuBg.getHeight()*dSizeY-bmp_progbar.getHeight()*dSizeY)/ 2 )- fnt.getHeight();
			int meterW = bmp_progmeter.getWidth()*aSize/100;
			int bx = (int)((bmp_menuBg.getWidth()*dSizeX-bmp_progbar.getWidth()*dSizeX)/2);
			// Horizontal offset that centres the cancel button within the background.
			int cx = (int)((bmp_menuBg.getWidth()*dSizeX-bmp_cancelBtn.getWidth()*dSizeX)/2);
			setColor(Graphics.getColorOfRGB(0, 0, 0));
			drawImage(bmp_menuBg, x, y);
			drawImage(bmp_progbar, x+bx, y+h);
			drawImage(bmp_progmeter, x+bx, y+h, 0, 0, meterW, bmp_progmeter.getHeight());
			// The cancel button sits one ascent below the lower message's baseline.
			drawImage(bmp_cancelBtn, cx+x, (int)(y+h+fnt.getAscent()+bmp_progbar.getHeight()*dSizeY)+fnt.getAscent());
			String[] ten = {"・", "・・", "・・・"};
			int width = 0;
			String lstr = null;
			if(loadMessageU!=null)
			{
				width = (drawx-fnt.stringWidth(loadMessageU))/2;
		    	drawString(loadMessageU, width, y+h+fnt.getAscent()-fnt.getHeight());
			}
			if(loadMessageL!=null)
			{
				// The full-width spaces reserve room at the end, and the dots are drawn over it.
				lstr = loadMessageL + " ( "+ aSize +"% )　　　";
				width = (drawx-fnt.stringWidth(lstr))/2;
		    	drawString(lstr, width, (int) (y+h+fnt.getAscent()+bmp_progbar.getHeight()*dSizeY));
			}
			// The dots follow the lower message, so none are drawn without one.
			if(lstr!=null) drawString(ten[download_anime], (fnt.stringWidth(lstr)+ width -fnt.stringWidth("　　　")), (int) (y+h+fnt.getAscent()+bmp_progbar.getHeight()*dSizeY));
			// Each call advances the dots by one, cycling 0, 1, 2.
			download_anime ++;
			download_anime %= 3;
			
			unlock(false);
		}
	}
	public void drawRopLogo(Bitmap img ,int x,int y,byte alpha){
		Paint p = new Paint();
		// The full bitmap is drawn at dSizeX/dSizeY scale, with only its alpha changed, as in
		// drawRop.
		int c =  alpha << 24 | 0xffffff;
		p.setColor(c);
		int imgx=(int) (img.getWidth()*dSizeX);
		int imgy=(int) (img.getHeight()*dSizeY);
		int topx = rect.left+x;
		int topy = rect.top+y;
		Rect imgrect = new Rect(0,0,img.getWidth(),img.getHeight());
		Rect dest = new Rect(topx, topy,topx+imgx, topy+imgy);
		canvas.drawBitmap(img,imgrect, dest,p);
	}
}
