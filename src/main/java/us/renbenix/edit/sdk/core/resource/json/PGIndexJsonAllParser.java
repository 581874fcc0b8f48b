package us.renbenix.edit.sdk.core.resource.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEftPkg;

/**
 * Reads the effect packages of an index.json: its "types" array holds one object per package
 * (see PGEftPkg.fromJson).
 */
public class PGIndexJsonAllParser {
    public List<PGEftPkg> parse(String json) throws JSONException {
        JSONArray types = new JSONObject(json).getJSONArray("types");
        List<PGEftPkg> pkgs = new ArrayList<PGEftPkg>();
        for (int i = 0; i < types.length(); i++) {
            pkgs.add(PGEftPkg.fromJson(types.getJSONObject(i).toString()));
        }
        return pkgs;
    }
}
