/*
 * Static vibrator helpers over the Android vibrator service. startVibrate runs only while VIB_FLAG
 * is clear and then sets it, so repeated starts are ignored until stopVibrate cancels and clears
 * it. The attribute methods ignore their arguments, and getAttribute always reports on.
 */
package com.jalraro;

import android.content.Context;
import android.os.Vibrator;

public class PhoneSystem
{
	public static final int DEV_VIBRATOR = 1;
	public static final int ATTR_VIBRATOR_ON = 1;
	public static final int ATTR_VIBRATOR_OFF = 0;
	
	private static boolean VIB_FLAG = false;
	
	public PhoneSystem()
	{
	}
	
	public static void setAttribute(int dev, int attr)
	{
		//nop
	}
	
	public static int getAttribute(int dev)
	{
		return ATTR_VIBRATOR_ON;
	}
	
	public static void startVibrate(Context ica, long vibOnTime)
	{
		if(!VIB_FLAG){
			Vibrator vib = (Vibrator)ica.getSystemService(Context.VIBRATOR_SERVICE);
			vib.vibrate(vibOnTime);
			VIB_FLAG = true;
		}
	}
	
	public static void stopVibrate(Context ica)
	{
		Vibrator vib = (Vibrator)ica.getSystemService(Context.VIBRATOR_SERVICE);
		vib.cancel();
		VIB_FLAG = false;
	}
}
