/*
 * Display data for one effect: an icon path, a color string, and localized names keyed by locale.
 * fromJson reads the icon and the language array but always sets color to "#000000". eft_key and
 * timeLevel are filled in afterwards by PGEft.fromJson. getName falls back to "en_US".
 * isScrollStopMake combines timeLevel with a static switch that all instances share.
 */
package us.renbenix.edit.sdk.core.model;

import android.content.Context;
import android.graphics.Color;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.resource.PGEftResMgrCfg;

public class PGEftDispInfo {
    /**
     * Static and shared by all instances; it only matters in isScrollStopMake when timeLevel is 0
     * or less.
     */
    public static boolean enableHighPerformance = true;
    public int eft_disp_id;
    public String icon;
    public String color;
    public String eft_key;
    public Map language;
    public int timeLevel = Integer.MAX_VALUE;

    public PGEftDispInfo() {
        this.language = new TreeMap(new EftDispInfoComparator(this));
    }

    public static PGEftDispInfo fromJson(String pElementEftDispInfo) throws JSONException {
        PGEftDispInfo dispinfo = new PGEftDispInfo();
        JSONObject dispInfoObj = new JSONObject(pElementEftDispInfo);
        // Fixed value; any "color" in the JSON is not read.
        dispinfo.color = "#000000";
        dispinfo.icon = dispInfoObj.getString("icon");
        JSONArray languageArray = dispInfoObj.getJSONArray("language");

        for(int i = 0; i < languageArray.length(); i++) {
            JSONObject element = languageArray.optJSONObject(i);
            PGLanguageInfo languageinfo = new PGLanguageInfo();
            if (element.has("name")) {
                languageinfo.name = element.getString("name");
            }
            if (element.has("description")) {
                languageinfo.desc = element.getString("description");
            }
            // "locale" is required, and getString throws if it is missing. "name" and
            // "description" are optional and stay null when absent.
            languageinfo.lang = element.getString("locale");
            dispinfo.language.put(languageinfo.lang, languageinfo);
        }
        return dispinfo;
    }

    public int getColor() {
        // Accepts a "0x" prefix by rewriting it, so "0xFF0000" becomes "#FF0000". Color.parseColor
        // throws IllegalArgumentException on a format it does not know.
        String colorString = this.color.replace("0x", "#");
        return Color.parseColor(colorString);
    }

    public String getIconFileUrl(Context pContext) {
        // Joins the effect directory and the icon with no separator inserted, so the result
        // depends on both strings exactly as stored.
        return "file://" + PGEftResMgrCfg.getEffectDir(pContext) + this.icon;
    }

    public String getName(String pLocale) {
        PGLanguageInfo info = (PGLanguageInfo)this.language.get(pLocale);
        if(info == null) {
            // If neither the requested locale nor "en_US" is present, info stays null and the next
            // line throws NullPointerException.
            info = (PGLanguageInfo)this.language.get("en_US");
        }

        return info.name;
    }

    public boolean isScrollStopMake() {
        // timeLevel starts at Integer.MAX_VALUE, so this returns true unless a level of 0 or less
        // was set. With timeLevel 0 and the switch true, the result is false.
        if(this.timeLevel > 0) {
            return true;
        } else {
            return !enableHighPerformance;
        }
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PGEftDispInfo that = (PGEftDispInfo) o;
        if (color != null ? !color.equals(that.color) : that.color != null) {
            return false;
        }
        if (eft_key != null ? !eft_key.equals(that.eft_key) : that.eft_key != null) {
            return false;
        }
        if (icon != null ? !icon.equals(that.icon) : that.icon != null) {
            return false;
        }

        // Compares language maps with Map.equals; timeLevel and eft_disp_id are not part of
        // equality.
        if (!language.equals(that.language)) {

            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = eft_key != null ? eft_key.hashCode() : 0;
        result = 31 * result + language.hashCode();
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        result = 31 * result + (color != null ? color.hashCode() : 0);
        return result;
    }
}
