/*
 * A loop thread, started by the constructor unless one is already alive, runs at about 60 passes a
 * second. Each pass lets the game auto-skip and read keys, advances shared blink counters, runs
 * message and selection timers, and paints the logo, menu or game view chosen by cvm.viewMode. The
 * blind, scroll, flash and fade methods take a progress value from their caller and report
 * completion through ExtGraphicsListener.effectEnd. Setting destroy makes the loop post a quit
 * dialog; a Yes sets destroy_free, and the loop then stops itself, kills the graphics and ends the
 * app. Nearly all state is static and shared between threads.
 */
package com.renralia.g.biton;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.jalraro.Graphics;
import com.renralia.AndroidSystem;
import com.renralia.g.ouji.en.AppKoiGame;
import com.renralia.g.ouji.en.CanvasViewMan;
import com.renralia.g.ouji.en.CommonDef;
import com.renralia.g.ouji.en.GameDataMan;

public class ExtGraphics implements Runnable {
	/**
	 * eff_Counter climbs by time (10) each pass and wraps after passing 35: 0, 10, 20, 30, 40,
	 * then back to 0, a five-pass cycle.
	 */
	public  static final int 	eff_time	= 35;
	public	static boolean 		destroy		= false;
	
	public  Graphics gra = null;
	private ExtGraphicsListener listener = null;
	private static int			time = 10;
	/**
	 * With time at 10 this is 20, so bring_isDraw flips every third pass: the counter goes 0, 10,
	 * 20, then flips and resets.
	 */
	private static final int	bring_time = time * 2;
	public static boolean		bring_isDraw = true;
	private static int			bringCounter = 0;
	/**
	 * Starts at 50 but setEffectTime replaces it from the message speed.
	 */
	public static int			ext_time = time * 5;
	public static int			ext_Counter = 0;
	public static int			eff_Counter = 0;
	public static boolean		ext_isDraw = true;
	public static Thread		th = null;
	public static boolean		on = true;
	public static boolean		onSelectBlinkEffect = false;
	public static final int		BLINKTIME = time * 4;
	public static int			blinkTime = BLINKTIME;
	private static long			lastTime = 0;
	public static long			waitTime = 0;

	public static boolean		bThread = true;
	public static boolean		scrollFlg = false;
	public static boolean		extpaint_ok = false;
	public static boolean		destroy_free = false;
	public static int			exit_step = 0;
	private static final int	GAME_FPS = 60;
	/**
	 * Integer division gives 16 ms per frame.
	 */
	private static final int	GAME_INTERVAL = 1000 / GAME_FPS;

    private static final int	THREAD_UPDATE_LOW	= 50;
    private static final int	THREAD_UPDATE_MIDLE	= 20;
    private static final int	THREAD_UPDATE_HIGH	= 1;
    
    public static int			msg_next_time;
    /**
     * Indexed by op_msg_speed and counted in loop passes. Entry 0 is 0, so after one automatic
     * advance at that speed the countdown stays off until msg_next_time is set again.
     */
    public static int[]			MsgTime = {0, 12*2 + 6, 12 + 3};
    /**
     * Milliseconds the loop blocks after a game paint, indexed by auto_play_speed 0 to 2.
     */
    public static int[]         autoPlaySleepTime = {1600, 1200, 800};
    public static int[]			TextView = {6,3,1};
    private final static int	EXIT_CREATE_DIALOG	= 0;
    private final static int	EXIT_DIALOG_YESNO	= 1;
    private final static int	EXIT_EXIT			= 2;
    private AppKoiGame akg;
	
	public ExtGraphics(AppKoiGame aKoi, Graphics aGra, ExtGraphicsListener aListener,CanvasViewMan cvm) {
		super();
		
		akg = aKoi;
		gra = aGra;
		listener = aListener;
		this.cvm = cvm;
		// Only one loop thread runs at a time. If the existing one is still alive, this instance's
		// run is never started, even though its fields are set.
		if (th == null) {
			ExtGraphics.on			= false;
			ExtGraphics.th = new Thread(this);
			ExtGraphics.th.setPriority(Thread.NORM_PRIORITY);
			ExtGraphics.on			= true;
			ExtGraphics.bThread			= true;
			ExtGraphics.destroy			= false;
			ExtGraphics.exit_step		= 0;
			ExtGraphics.destroy_free	= false;
			ExtGraphics.th.start();
		}else if(th.isAlive()==false){
			th = new Thread(this);
			th.setPriority(Thread.NORM_PRIORITY);
			ExtGraphics.bThread			= true;
			ExtGraphics.destroy			= false;
			ExtGraphics.destroy_free	= false;
			ExtGraphics.exit_step		= 0;
			th.start();
		}
	}

	public void run() {
		// Any exception in the loop, such as the InterruptedException from sleep after killThread
		// interrupts this thread, ends run without reporting.
		try {
			while (bThread) {
				// Updates effect timers and drives painting of the current view
				cvm.canvasGame.AutoSkip();
				cvm.getKey();
				
				// When painting is off or a quit is pending, the pass still sleeps and checks the
				// exit steps below.
				if (destroy == false && extpaint_ok == true) {
					if (on) {
						if (bringCounter >= bring_time) {
							bring_isDraw = !bring_isDraw;
							bringCounter = 0;
						}else {
							bringCounter += time;
						}
						if (ext_Counter >= ext_time) {
							ext_isDraw = !ext_isDraw;
							ext_Counter = 0;
						}else {
							ext_Counter += time;
						}
						if (eff_Counter >= eff_time) {
							eff_Counter = 0;
						}else {
							eff_Counter += time;
						}
						if (onSelectBlinkEffect) {
							// The decrement happens after the comparison. From BLINKTIME (40), the
							// flag clears on the 41st pass and leaves blinkTime at -1.
							if (blinkTime-- <= 0) {
								onSelectBlinkEffect = false;
							}
						}
					}
					// View modes are 10 for the logo, 11 for the menu and 12 for the game.
					switch (cvm.viewMode) {
						case 10:
							cvm.canvasLogo.entrypoint();
							cvm.canvasLogo.paint();
							break;
						case 11:
							cvm.canvasMenu.paint();
							break;
						case 12:
							if(cvm.canvasGame.isGameStatus(cvm.canvasGame.GAME_SELECT_BIT)){
								if(cvm.canvasGame.noSelectCount>0){
									// For example, 100 becomes 60, then 20, then -20, which is
									// clamped to 0 and sets noSelect on the third pass.
									cvm.canvasGame.noSelectCount -= 40;
									if(cvm.canvasGame.noSelectCount <= 0){
										cvm.canvasGame.noSelectCount = 0;
										cvm.canvasGame.noSelect = true;
									}
								}
							}else if(cvm.canvasGame.gameTask == 0
									&&(GameDataMan.op_msg_speed != 0 || GameDataMan.auto_play_speed != -1)
									&& cvm.canvasGame.isTextViewEnd()){
								// This counts down only while the text has finished showing.
								// Reaching 0 presses select, as if the player advanced the
								// message, and reloads from MsgTime.
								if(msg_next_time>0){
									if(--msg_next_time <= 0){
										cvm.selectPush();
										msg_next_time = MsgTime[GameDataMan.op_msg_speed];
									}
								}
							}
							cvm.canvasGame.paint();
                            // This sleep blocks the whole loop, so painting and every counter
                            // pause for its length.
                            if (cvm.canvasGame.gameTask == 0 && cvm.canvasGame.auto_play_sleep_flg &&
                                    (GameDataMan.auto_play_speed == 0 || GameDataMan.auto_play_speed == 1 || GameDataMan.auto_play_speed == 2)) {
                                AndroidSystem.LogD("ExtGraphics", "auto play sleep");
                                try {
                                    Thread.sleep(autoPlaySleepTime[GameDataMan.auto_play_speed]);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                cvm.canvasGame.auto_play_sleep_flg = false;
                            }
							break;
						default:
							break;
					}
				}
				
				
				
				sleep();
				
				System.gc();
				
				
				
				if (destroy) {
					if (exit_step == EXIT_CREATE_DIALOG) {
						// The dialog is built on the handler's thread, because Android views must
						// be created on the UI thread.
						AppKoiGame.mHandler.post(new Runnable(){
				    		public void run(){
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AndroidSystem.con);
								alertDialogBuilder.setMessage("Quit application?");
								alertDialogBuilder.setPositiveButton("Yes",
								    new DialogInterface.OnClickListener() {
								    	public void onClick(DialogInterface dialog,int which) {
								    		AndroidSystem.LogV("DESTROY DIALOG","YES");
								    		destroy_free = true;
								    		exit_step = EXIT_EXIT;
										}
								});
								alertDialogBuilder.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											AndroidSystem.LogV("DESTROY DIALOG","NO");
											destroy = false;
											// Clearing destroy and resetting the step lets a later
											// quit request show the dialog again.
											akg.alertDialog.cancel();
											exit_step = EXIT_CREATE_DIALOG;
										}
									});
								alertDialogBuilder.setCancelable(false);
								akg.alertDialog = alertDialogBuilder.create();
								akg.alertDialog.show();
				    		}});
						// This is set right after posting, so one request shows only one dialog.
						// EXIT_DIALOG_YESNO then waits for a button.
						exit_step = EXIT_DIALOG_YESNO;
					}else if (exit_step == EXIT_DIALOG_YESNO) {
					}
				}
				// killThread clears bThread and interrupts the thread running this code, so the
				// loop ends after this pass or at the next sleep.
				if (destroy_free) {
					killThread();
					destroy_free = false;
					bThread = false;
					gra.kill();
					akg.end();
				}
				
				
				
				
				
			}
		}catch (Exception e) {
		}
	}

	/**
	 * This sleeps for the rest of the 16 ms frame. If a pass took 5 ms, it sleeps 11. If the pass
	 * overran, it still sleeps time (10 ms). Because lastTime starts at 0, the first call takes
	 * the 10 ms branch.
	 */
	public void sleep() throws InterruptedException {
		waitTime = System.currentTimeMillis() - lastTime;
		if (waitTime < GAME_INTERVAL) {
			Thread.sleep(GAME_INTERVAL - waitTime);
		}else{
			Thread.sleep(time);
		}
		lastTime = System.currentTimeMillis();
	}
	
	
	/**
	 * The thread is set to null only if it was alive, which lets the constructor start a new one
	 * later.
	 */
	public static void killThread() {
		bThread = false;
		try {
			if (th != null && th.isAlive()) {
				th.interrupt();
				th = null;
			}
		}catch (SecurityException e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	/**
	 * pos is progress from 0 to width, and the area is cut into 10 px stripes whose rectangles
	 * alternate. With width 100 and pos 30, BRIND_IN fills odd stripes from x+30 and even stripes
	 * over the left 70 px. BRIND_OUT fills the right 30 px and the left 30 px. When pos reaches
	 * width, the effect ends. For an out-blind, the full area is filled once more.
	 */
	public void drawBrind(final int x,final int y,final int width,final int height,final int pos,final int brindType) {
		if (width - pos <= 0) {
			listener.effectEnd(this,brindType);
			if (brindType == ExtGraphicsListener.TYPE_BRIND_OUT) {
				gra.fillRect(x, y, width, height);
				AndroidSystem.LogV("Fedo", "Out push");
				// Select is pressed unless auto-skip is on and no choice is showing.
				boolean noSelect = !AppKoiGame.getViewMan().getGameObj().isGameStatus(AppKoiGame.getViewMan().getGameObj().GAME_AUTOSKIP_BIT)
				|| AppKoiGame.getViewMan().getGameObj().isGameStatus(AppKoiGame.getViewMan().getGameObj().GAME_SELECT_BIT);
				if (noSelect) {
					cvm.selectPush();
				}
			}
		}else {
			final int step = 10;
			boolean flg = true;
			for (int i = y;i < y + height;i += step) {
				if (flg) {
					if (brindType == ExtGraphicsListener.TYPE_BRIND_IN) {
						gra.fillRect(x + pos, i, width, step);
					}else if(brindType == ExtGraphicsListener.TYPE_BRIND_OUT){
						gra.fillRect(x + width - pos, i, width, step);
					}
				}else {
					if (brindType == ExtGraphicsListener.TYPE_BRIND_IN) {
						gra.fillRect(x, i, width - pos, step);
					}else if (brindType == ExtGraphicsListener.TYPE_BRIND_OUT) {
						gra.fillRect(x, i, pos, step);
					}
				}
				if (flg) {
					flg = false;
				}else {
					flg = true;
				}
			}
		}
	}
	
	/**
	 * The back image sits DRAW_AREA_X to the right of aImg. The scroll ends once that offset plus
	 * aScrollXVal drops below 0.
	 */
	public void drawBgScroll(int aEffType, int aScrollXVal, Bitmap aImg,
			Bitmap aBackImage) {
		if(aEffType == ExtGraphicsListener.TYPE_BG_SCROLL){
			gra.drawImage(aImg, aScrollXVal, 0);
			if(aBackImage!=null) gra.drawImage(aBackImage,CommonDef.DRAW_AREA_X + aScrollXVal, 0);
			if (CommonDef.DRAW_AREA_X + aScrollXVal < 0) {
				listener.effectEnd(this,aEffType);
			}
		}
	}
	
	public void drawBgScroll(int aEffType
							,int aAX,int aAY,int aBX,int aBY
							,Bitmap aImg,Bitmap bImg) {
		if(aEffType == ExtGraphicsListener.TYPE_BG_SCROLL){
			// scrollFlg stays true until the end condition below is met.
			scrollFlg = true;
			if(aImg!=null)gra.drawImage(aImg, aAX, aAY);
			if(bImg!=null)gra.drawImage(bImg, aBX, aBY);
			// The scroll ends when image A has fully left or returned along one axis while the
			// other axis stays at 0; without bImg, image A's own size is the distance.
			if ((aAX <= 0 - (bImg != null ? bImg : aImg).getWidth() || aAX >= 0) && aAY == 0 && aBY == 0
					|| (aAY <= 0 - (bImg != null ? bImg : aImg).getHeight() || aAY >= 0) && aAX == 0 && aBX == 0) {
				scrollFlg = false;
				listener.effectEnd(this,aEffType);
			}
		}
	}
	
	/**
	 * The screen is cleared on counts divisible by 3, for example 6, 3 and 0. A count of 0 both
	 * clears and ends the effect.
	 */
	public void drawFlash(final int aEffType,final int aFlashCnt) {
		if ( aEffType == ExtGraphicsListener.TYPE_FLASH ){
			if ( aFlashCnt % 3 == 0 ){
				gra.clrea();
			}
			if ( aFlashCnt <= 0 ){
				listener.effectEnd(this,aEffType);
			}
		}
	}
	
	/**
	 * When off, the loop stops advancing the counters. Both draw flags are forced true so blinking
	 * items stay visible.
	 */
	public static void setThreadedEffect(boolean on) {
		ExtGraphics.on = on;
		if (!on) {
			bring_isDraw = true;
			ext_isDraw = true;
		}
	}

	/**
	 * Nothing is drawn here. Each known mode only checks whether aColor has reached its end level,
	 * unknown modes are ignored, and nothing happens without a Graphics.
	 */
	public void drawFade(int aFadeMode, int aColor) {
		if (gra != null) {
			switch(aFadeMode) {
			case ExtGraphicsListener.TYPE_WHITE_IN:
				fadeEndEffect(aFadeMode,aColor);
				break;
			case ExtGraphicsListener.TYPE_WHITE_OUT:
				fadeEndEffect(aFadeMode,aColor);
				
				break;
			case ExtGraphicsListener.TYPE_BLACK_IN:
				fadeEndEffect(aFadeMode,aColor);
				
				break;
			case ExtGraphicsListener.TYPE_BLACK_OUT:
				fadeEndEffect(aFadeMode,aColor);
				
				break;
			}
		}
	}

	private void fadeEndEffect(int fadeMode, int fadeColor) {
		switch(fadeMode) {
		case ExtGraphicsListener.TYPE_WHITE_OUT:
		case ExtGraphicsListener.TYPE_BLACK_IN:
			// fadeColor is the fade's level, 0 to 255: these end when it has risen to 255, the
			// others when it has fallen to 0.
			if(fadeColor>=255)listener.effectEnd(this,fadeMode);
			break;
		case ExtGraphicsListener.TYPE_BLACK_OUT:
		case ExtGraphicsListener.TYPE_WHITE_IN:
			if(fadeColor<=0)listener.effectEnd(this,fadeMode);
			break;
		}
	}
	
	/**
	 * Case 2 falls through to default, so every speed other than 0 (50) and 1 (20) gives 1. At 1,
	 * ext_isDraw flips every other pass: the counter goes 0, then 10, then flips.
	 */
	public static void setEffectTime() {
		switch(AppKoiGame.getGameDataMan().getMessageSpeed()) {
		case 0:
			ext_time = 50;
			break;
		case 1:
			ext_time = 20;
			break;
		case 2:
			ext_time = 1;
		default:
			ext_time = 1;
			
		}
	}
	
	
	/**
	 * Set by the constructor and used by both the loop and drawBrind.
	 */
	private CanvasViewMan cvm;
	
}
