/*
 * One texture entry parsed from JSON: file name, integer type and index, plus a directory that
 * PGTexturePkg fills in after parsing. equals and hashCode cover name, type, index and dir.
 */
package us.renbenix.edit.sdk.core.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PGTexture {

    private static final String TAG = "PGTexture";
    public String name = "";
    /**
     * type and index stay at Integer.MAX_VALUE until parseTexture overwrites them from JSON.
     */
    public int type = Integer.MAX_VALUE;
    public int index = Integer.MAX_VALUE;
    public String dir;

    public static PGTexture parseTexture(String data) throws JSONException {
        JSONObject jo = new JSONObject(data);
        PGTexture textureInfo = new PGTexture();
        // name, type and index are all required. getInt throws JSONException when a key is missing
        // or its value cannot be read as a number.
        textureInfo.name = jo.getString("name");
        textureInfo.type = jo.getInt("type");
        textureInfo.index = jo.getInt("index");
        return textureInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PGTexture that = (PGTexture) o;

        if (index != that.index) return false;
        if (type != that.type) return false;
        if (dir != null ? !dir.equals(that.dir) : that.dir != null) return false;
        if (!name.equals(that.name)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = dir != null ? dir.hashCode() : 0;
        result = 31 * result + type;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + index;
        return result;
    }
}
