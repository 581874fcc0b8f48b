/*
 * A texture package: a directory, an integer rule and the textures in that directory, parsed from
 * JSON by parseTexturePkg. Each parsed PGTexture gets the package directory copied into its dir,
 * and firstTexturePath joins that with the first texture's name. The parser does not set id.
 */
package us.renbenix.edit.sdk.core.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PGTexturePkg {

    private static final String TAG = "PGTexturePkg";
    public String id;
    public List<PGTexture> textures;
    public String textureDir;
    public int rule;

    public PGTexturePkg() {
        textures = new ArrayList();
        textureDir = "";
        rule = Integer.MAX_VALUE;
    }

    public static PGTexturePkg parseTexturePkg(String data) throws JSONException {
        JSONObject jo = new JSONObject(data);
        // JSON without textureDir yields null rather than an empty package, so callers have to
        // check the result.
        if (!jo.has("textureDir")) {
            return null;
        }
        PGTexturePkg texturePkg = new PGTexturePkg();
        texturePkg.textureDir = jo.getString("textureDir");
        // Once textureDir is present, rule and items are required; a missing key throws
        // JSONException.
        texturePkg.rule = jo.getInt("rule");
        JSONArray jsonArray = jo.getJSONArray("items");
        for (int i = 0; i < jsonArray.length(); i++) {
            // Array order is kept. A non-object item makes optJSONObject return null, and the
            // toString call then throws NullPointerException.
            PGTexture t = PGTexture.parseTexture(jsonArray.optJSONObject(i).toString());
            t.dir = texturePkg.textureDir;
            texturePkg.textures.add(t);
        }
        return texturePkg;
    }

    public String firstTexturePath() {
        // For example, dir "tex" and name "a.png" give "tex/a.png" where the separator is '/'; an
        // empty list throws IndexOutOfBoundsException.
        return textures.get(0).dir + File.separator + textures.get(0).name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PGTexturePkg that = (PGTexturePkg) o;

        if (rule != that.rule) return false;
        if (!textureDir.equals(that.textureDir)) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        // Lists compare element by element in order, using PGTexture.equals.
        if (!textures.equals(that.textures)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (textureDir != null ? textureDir.hashCode() : 0);
        result = 31 * result + textures.hashCode();
        result = 31 * result + rule;
        return result;
    }
}
