/*
 * Display data for one parameter: icon, color, owning effect id, parameter key, sort order and
 * localized names keyed by locale. parseDispInfo fills icon and languages from JSON and sets color
 * to black. eftId, paramKey and order are left for the caller, as PGParam.parseParam does.
 * languages is a TreeMap ordered by the string form of each locale key.
 */
package us.renbenix.edit.sdk.core.model;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PGParamDispInfo {

    public String icon;
    public String eftId;
    public String paramKey;
    public String color;

    public Map languages;
    /**
     * Sort position kept by any entry whose caller never assigns an order.
     */
    public int order = Integer.MAX_VALUE;

    public PGParamDispInfo() {
        languages = new TreeMap(new ParamDispInfoComparator(this));
    }

    public static PGParamDispInfo parseDispInfo(String data) throws JSONException {
        PGParamDispInfo info = new PGParamDispInfo();
        JSONObject jo = new JSONObject(data);
        // Color is set to black here; no color key is read from the JSON.
        info.color = "#000000";
        info.icon = jo.getString("icon");
        JSONArray jsonArray = jo.getJSONArray("language");
        for (int i = 0; i < jsonArray.length(); i++) {
            // optJSONObject returns null for an element that is not an object, and the has call
            // below then throws NullPointerException. Every element needs a locale key; name is
            // optional.
            JSONObject langJson = jsonArray.optJSONObject(i);
            PGLanguageInfo langInfo = new PGLanguageInfo();
            if (langJson.has("name")) {
                langInfo.name = langJson.getString("name");
            }
            langInfo.lang = langJson.getString("locale");
            // A repeated locale replaces the earlier entry, so the last one in the array wins.
            info.languages.put(langInfo.lang, langInfo);
        }
        return info;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PGParamDispInfo that = (PGParamDispInfo) o;

        if (color != null ? !color.equals(that.color) : that.color != null) return false;
        if (eftId != null ? !eftId.equals(that.eftId) : that.eftId != null) return false;
        if (icon != null ? !icon.equals(that.icon) : that.icon != null) return false;
        // The constructor creates languages, so it is never null here; order takes no part in
        // equality or hashing.
        if (!languages.equals(that.languages)) return false;
        if (paramKey != null ? !paramKey.equals(that.paramKey) : that.paramKey != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = eftId != null ? eftId.hashCode() : 0;
        result = 31 * result + (paramKey != null ? paramKey.hashCode() : 0);
        result = 31 * result + languages.hashCode();
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        result = 31 * result + (color != null ? color.hashCode() : 0);
        return result;
    }
}
