/*
 * Display data for an effect package. It has the same structure as PGEftDispInfo but reads the
 * color from the required "color" field and has no time level. fromJson requires color, icon and a
 * language array whose entries each need "locale". eft_pkg_key is filled in afterwards by
 * PGEftPkg.fromJson. getName looks up the locale and falls back to "en_US".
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

public class PGEftPkgDispInfo {
    public int eft_pkg_disp_id;
    public String icon;
    public String color;
    public String eft_pkg_key;
    public Map language;

    public PGEftPkgDispInfo() {
        this.language = new TreeMap(new EftPkgDispInfoComparator(this));
    }

    public static PGEftPkgDispInfo fromJson(String pElementEftDrawerDispInfo) throws JSONException {
        PGEftPkgDispInfo displayInfo = new PGEftPkgDispInfo();
        JSONObject dispInfoObj = new JSONObject(pElementEftDrawerDispInfo);
        // Unlike effect display info, the color comes from the JSON, and getString throws if it is
        // absent.
        displayInfo.color = dispInfoObj.getString("color");
        displayInfo.icon = dispInfoObj.getString("icon");
        JSONArray languageArray = dispInfoObj.getJSONArray("language");

        for (int i = 0; i < languageArray.length(); i++) {
            JSONObject languageObj = languageArray.optJSONObject(i);
            PGLanguageInfo languageinfo = new PGLanguageInfo();
            if (languageObj.has("name")) {
                languageinfo.name = languageObj.getString("name");
            }
            if (languageObj.has("description")) {
                languageinfo.desc = languageObj.getString("description");
            }
            languageinfo.lang = languageObj.getString("locale");
            // Entries are keyed by locale, so the map's comparator decides how matching locales
            // are treated.
            displayInfo.language.put(languageinfo.lang, languageinfo);
        }
        return displayInfo;
    }

    public int getColor() {
        // A "0x" prefix is rewritten to "#", so "0x3366FF" parses as "#3366FF". Any other unknown
        // form makes Color.parseColor throw IllegalArgumentException.
        String colorString = this.color.replace("0x", "#");
        return Color.parseColor(colorString);
    }

    public String getIconFileUrl(Context pContext) {
        // The effect directory and the icon are concatenated directly, exactly as stored.
        return "file://" + PGEftResMgrCfg.getEffectDir(pContext) + this.icon;
    }

    public String getName(String pLocale) {
        PGLanguageInfo info = (PGLanguageInfo)this.language.get(pLocale);
        if(info == null) {
            // If neither the requested locale nor "en_US" exists, info is null and reading name
            // throws NullPointerException.
            info = (PGLanguageInfo)this.language.get("en_US");
        }

        return info.name;
    }


    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PGEftPkgDispInfo that = (PGEftPkgDispInfo) o;
        if (color != null ? !color.equals(that.color) : that.color != null) {
            return false;
        }
        if (eft_pkg_key != null ? !eft_pkg_key.equals(that.eft_pkg_key) : that.eft_pkg_key != null) {

            return false;
        }
        if (icon != null ? !icon.equals(that.icon) : that.icon != null) {
            return false;
        }

        // The language maps are compared with Map.equals; eft_pkg_disp_id is not part of equality.
        if (!language.equals(that.language)) {

            return false;
        }
        return true;
    }


    @Override
    public int hashCode() {

        // Hashes the same four fields that equals compares, keeping the two consistent.
        int result = eft_pkg_key != null ? eft_pkg_key.hashCode() : 0;
        result = 31 * result + language.hashCode();
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        result = 31 * result + (color != null ? color.hashCode() : 0);
        return result;
    }
}
