/*
 * Stores and reads small app settings in the default SharedPreferences: live tags, the current
 * version, a creation time and the soft keyboard height. It also reads the logged-in user id from
 * AdLayoutConfig. Setters write with a synchronous commit, and the scalar setters write only when
 * the value differs from what is stored. Getters return a fixed default when nothing is stored.
 */
package com.oblatix.sports.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.videogo.util.AdLayoutConfig;

public class SharedPreferencesUtils {
    public static void setLiveTags(Context mContext, List<String> list) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A null or empty list leaves the saved tags unchanged rather than clearing them.
        if (list != null && list.size() > 0) {
            StringBuilder mBuilder = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                // Each tag is followed by #, so [a, b] is saved as a#b#; a tag that itself
                // contains # would come back split in two.
                mBuilder.append(list.get(i)).append("#");
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("livetags", mBuilder.toString());
            editor.commit();
        }
    }

    public static void setCurrentVersion(Context context, String version) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Comparing first skips the disk write when the stored value already matches.
        if (!sharedPreferences.getString("currentVersion", "").equals(version)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("currentVersion", version);
            editor.commit();
        }
    }

    public static void setDynamicCountCreateTime(Context context, long time) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences.getLong("DynamicCountCreattime", 0) != time) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("DynamicCountCreattime", time);
            editor.commit();
        }
    }

    public static void setSoftInputHeight(Context context, int softInputHeight) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences.getInt("softInputHeight", 0) != softInputHeight) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("softInputHeight", softInputHeight);
            editor.commit();
        }
    }

    public static int getSoftInputHeight(Context context) {
        // When nothing is stored, the default is 250 dp converted to pixels for this device.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("softInputHeight", Util.dipToPx(context, 250.0f));
    }

    /**
     * The logged-in user's numeric id, or 0 when nobody is logged in or the id is not a number.
     */
    public static long getUserId(Context context) {
        if (!Util.isLoggedIn()) {
            return 0;
        }
        try {
            return Long.parseLong(AdLayoutConfig.getInstance().getUserId());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long getDynamicCountCreateTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("DynamicCountCreattime", 0);
    }

    public static List<String> getLiveTags(Context mContext) {
        List<String> list;
        String str = PreferenceManager.getDefaultSharedPreferences(mContext).getString("livetags", "");
        String[] tags = null;
        ArrayList<String> arrayList = new ArrayList<String>();
        if (!TextUtils.isEmpty(str)) {
            // split drops trailing empty strings, so a#b# gives [a, b] and ## gives an empty
            // array.
            tags = str.split("#");
        }
        // Never returns null: an empty or missing value yields an empty, modifiable list.
        if (tags == null || tags.length <= 0) {
            list = arrayList;
        } else {
            list = new ArrayList<String>(Arrays.asList(tags));
        }
        return list;
    }
}
