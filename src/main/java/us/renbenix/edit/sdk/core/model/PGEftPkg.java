/*
 * Effect package model: identity strings, a version, optional display info and a list of PGEft
 * items. fromJson requires index, pkgGroupKey, guid, type, key, version and an items array. It
 * parses each item through PGEft.fromJson, so a single bad item makes the whole package throw
 * JSONException. The package key is written back into the display info after parsing.
 */
package us.renbenix.edit.sdk.core.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PGEftPkg {
    public String key;
    public String type;
    public String pkgGroupKey;
    public String guid;
    public int version;
    public int index;
    public List items;
    public PGEftPkgDispInfo displayInfo;

    public PGEftPkg() {
        // Integer.MAX_VALUE marks the version as unset until fromJson reads "version".
        this.version = Integer.MAX_VALUE;
        this.items = new ArrayList();
    }

    public static PGEftPkg fromJson(String pElementEftPkg) throws JSONException {
        PGEftPkg eftPkg = new PGEftPkg();
        JSONObject eftPkgObj = new JSONObject(pElementEftPkg);
        eftPkg.index = eftPkgObj.getInt("index");
        eftPkg.pkgGroupKey = eftPkgObj.getString("pkgGroupKey");
        eftPkg.guid = eftPkgObj.getString("guid");
        eftPkg.type = eftPkgObj.getString("type");
        eftPkg.key = eftPkgObj.getString("key");
        eftPkg.version = eftPkgObj.getInt("version");
        if (eftPkgObj.has("displayInfo")) {
            eftPkg.displayInfo = PGEftPkgDispInfo.fromJson(eftPkgObj.getJSONObject("displayInfo").toString());
            // Depends on key having been read above; moving this before that read would store
            // null.
            eftPkg.displayInfo.eft_pkg_key = eftPkg.key;
        }

        JSONArray itemsArray = eftPkgObj.getJSONArray("items");

        for (int i = 0; i < itemsArray.length(); i++) {
            // getJSONObject throws JSONException if an element is not an object, which aborts the
            // whole package.
            JSONObject item = itemsArray.getJSONObject(i);
            PGEft eftInfo = PGEft.fromJson(item.toString());
            eftPkg.items.add(eftInfo);

        }

        return eftPkg;
    }

    @Override
    public boolean equals(Object o) {


        if (this == o) {
            return true;
        }

        if (o == null
                ||
                getClass() != o.getClass()
                ) {
            return false;
        }

        PGEftPkg that = (PGEftPkg) o;

        if (version != that.version) {
            return false;
        }
        // List.equals compares the items in order using PGEft.equals, so the same effects in a
        // different order make the packages unequal.
        if (!items.equals(that.items)) {

            return false;
        }
        if (displayInfo != null ? !displayInfo.equals(that.displayInfo) : that.displayInfo != null) {
            return false;
        }
        if (key != null ? !key.equals(that.key) : that.key != null) {

            return false;
        }
        if (guid != null ? !guid.equals(that.guid) : that.guid != null) {
            return false;
        }
        if (pkgGroupKey != null ? !pkgGroupKey.equals(that.pkgGroupKey) : that.pkgGroupKey != null) {

            return false;
        }
        if (type != null ? !type.equals(that.type) : that.type != null) {

            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {

        // Hashes the same fields that equals compares; index is left out of both.
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (pkgGroupKey != null ? pkgGroupKey.hashCode() : 0);
        result = 31 * result + (guid != null ? guid.hashCode() : 0);
        result = 31 * result + version;
        result = 31 * result + (displayInfo != null ? displayInfo.hashCode() : 0);
        result = 31 * result + (items != null ? items.hashCode() : 0);
        return result;
    }
}
