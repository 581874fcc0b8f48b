/*
 * Width and height are read in pixels from the default display's metrics. The status bar height is
 * found through reflection on the platform's internal dimension resources.
 */
package com.oblatix.sports.common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 此类用于获取窗口参数：屏幕宽度，屏幕高度，状态栏高度
 */

public class ScreenUtil {
	public static int getScreenWidth(Context ctx)
	{
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	public static int getScreenHeight(Context ctx)
	{
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	
	public static int getStatusBarHeight(Context ctx)
	{
        try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object object = c.newInstance();
			// The internal field holds a resource id, which getDimensionPixelSize then converts to
			// pixels for this context.
			int idx = Integer.parseInt(c.getField("status_bar_height").get(object).toString());
			return ctx.getResources().getDimensionPixelSize(idx);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// -1 means the reflective or resource lookup threw.
		return -1;
	}
}
