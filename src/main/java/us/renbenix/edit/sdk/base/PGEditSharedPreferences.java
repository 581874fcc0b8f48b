/*
 * Reads and writes editor settings in the private preferences file edit_effect_info. Each setter
 * writes one key and calls commit, which writes synchronously and returns whether it succeeded.
 * The two checked flags start false and only become true through their setters. Menu mode defaults
 * to MENU_MODE_DETAIL, which is 2, when it has not been set.
 */
package us.renbenix.edit.sdk.base;

import android.content.Context;
import android.content.SharedPreferences;

public class PGEditSharedPreferences {
    /**
     * These are not final, so other code can reassign them; getMenuMode reads MENU_MODE_DETAIL for
     * its default at the moment it is called.
     */
    public static int MENU_MODE_SIMPLE = 1;
    public static int MENU_MODE_DETAIL = 2;
    
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("edit_effect_info", Context.MODE_PRIVATE);
    }
    
    public static boolean setMenuMode(Context context, int menuMode) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt("menu_mode", menuMode);
        return editor.commit();
    }
    
    /**
     * Sets is_show_hsl to false; no method here sets it back to true.
     */
    public static boolean disableHslMenu(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean("is_show_hsl", false);
        return editor.commit();
    }
    
    public static boolean isHslChecked(Context context) {
        return getPreferences(context).getBoolean("is_checked_hsl", false);
    }
    
    public static boolean setHslChecked(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean("is_checked_hsl", true);
        return editor.commit();
    }
    
    public static boolean disableHighForThinFace(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean("is_use_high_for_thin_face", false);
        return editor.commit();
    }
    
    public static boolean isThinFaceChecked(Context context) {
        return getPreferences(context).getBoolean("is_checked_thin_face", false);
    }
    
    public static boolean setThinFaceChecked(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean("is_checked_thin_face", true);
        return editor.commit();
    }
    
    public static int getMenuMode(Context context) {
        return getPreferences(context).getInt("menu_mode", MENU_MODE_DETAIL);
    }
}
