/*
 * Stores two SDK settings in a private SharedPreferences file through a single shared instance: a
 * precision integer and a flag that says whether effects are installed. init must be called with
 * the Application context before any getter or setter. Until then the context is null, and every
 * read or write would fail.
 */
package us.renbenix.edit.sdk.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton; the private constructor leaves getInstance as the only way to get it.
 */
public class EditSdkPrefs {

    private Context context;

    private static final String PREF_FILE_NAME = "pg_edit_sdk_pref";
    private static final String PREF_KEY_PRECISION = "pref_key_precision_key";
    private static final String PREF_KEY_IS_EFFECT_INSTALLED = "pref_key_is_effect_installed_key";
    private static final EditSdkPrefs instance = new EditSdkPrefs();

    public static EditSdkPrefs getInstance() {
        return instance;
    }

    private EditSdkPrefs() {

    }

    /**
     * Only an Application instance is accepted, so an Activity cannot be held here. Anything else
     * throws IllegalArgumentException and leaves any earlier context in place.
     */
    public void init(Context context) {
        if (!(context instanceof Application)) {
            throw new IllegalArgumentException("Require application context!");
        }

        this.context = context;
    }

    public void setPrecision(int precision) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(PREF_KEY_PRECISION, precision);
        // apply writes to disk in the background, and the in-memory value is visible to the next
        // get call at once.
        editor.apply();
    }

    public int getPrecision() {
        SharedPreferences preferences =
                this.context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        // Returns 2 when no precision has been saved; GLPrecisionListener may store 1.
        return preferences.getInt(PREF_KEY_PRECISION, 2);
    }


    public void setEffectInstalled(boolean effectInstalled) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREF_KEY_IS_EFFECT_INSTALLED, effectInstalled);
        editor.apply();
    }

    public boolean isEffectInstalled() {
        SharedPreferences preferences =
                this.context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        // Reads false until EffectInstallTask has finished a successful install.
        return preferences.getBoolean(PREF_KEY_IS_EFFECT_INSTALLED, false);
    }
}
