/*
 * Model of one effect entry: pre, CPU and GPU command strings, an owning package key, and a
 * parameter map, plus optional display info and texture. fromJson requires index, gpuCmd, key,
 * packageKey, preCmd, cpuCmd, livePreview and timeLevel, and throws JSONException if any is
 * missing. It then copies the effect key, and where needed the time level, into the nested display
 * info, params and texture. Equality and hashing use only key, packageKey and the three command
 * strings. Order, index, params, display info and texture never affect them.
 */
package us.renbenix.edit.sdk.core.model;

import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PGEft {
    public int order;
    public int index;
    public String key;
    public String preCmd;
    public String cpuCmd;
    public String gpuCmd;
    public String packageKey; //归属于u哪一个效果包
    public int livePreview;
    public int timeLevel;
    public TreeMap<String, PGParam> params;
    public PGEftDispInfo displayInfo;
    public PGTexturePkg texture;

    public PGEft() {
        // Integer.MAX_VALUE marks livePreview and timeLevel as unset until fromJson overwrites
        // them.
        this.livePreview = Integer.MAX_VALUE;
        this.timeLevel = Integer.MAX_VALUE;
        this.params = new TreeMap(new EftComparator(this));
    }

    public static PGEft fromJson(String pEftElement) throws JSONException {
        PGEft eft = new PGEft();
        JSONObject eftObj = new JSONObject(pEftElement);
        eft.index = eftObj.getInt("index");
        eft.gpuCmd = eftObj.getString("gpuCmd");
        eft.key = eftObj.getString("key");
        eft.packageKey = eftObj.getString("packageKey");
        eft.preCmd = eftObj.getString("preCmd");
        eft.cpuCmd = eftObj.getString("cpuCmd");
        eft.livePreview = eftObj.getInt("livePreview");
        eft.timeLevel = eftObj.getInt("timeLevel");
        if(eftObj.has("displayInfo")) {
            eft.displayInfo = PGEftDispInfo.fromJson(eftObj.getJSONObject("displayInfo").toString());
            // Must run after timeLevel and key are read above, because the display info copies
            // both.
            eft.displayInfo.timeLevel = eft.timeLevel;
            eft.displayInfo.eft_key = eft.key;
        }

        if(eftObj.has("param")) {
            JSONObject param = eftObj.getJSONObject("param");
            if(param.has("items")) {
                JSONArray paramArray = param.getJSONArray("items");
                for(int i = 0; i < paramArray.length(); ++i) {
                    // optJSONObject returns null for an element that is not an object, and the
                    // toString call on the next line then throws NullPointerException.
                    JSONObject paramObj = paramArray.optJSONObject(i);
                    // Each param gets the entry's time level and key, so it is tied to this
                    // effect.
                    PGParam pgParam = PGParam.parseParam(paramObj.toString(), eft.timeLevel);
                    pgParam.eftId = eft.key;
                    eft.params.put(pgParam.key, pgParam);
                }
            }
        }

        if(eftObj.has("texture")) {
            eft.texture = PGTexturePkg.parseTexturePkg(eftObj.getJSONObject("texture").toString());
            // The texture id is overwritten with the effect key, whatever the texture JSON
            // contained.
            eft.texture.id = eft.key;
        }

        return eft;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PGEft pgEft = (PGEft) o;

        if (cpuCmd != null ? !cpuCmd.equals(pgEft.cpuCmd) : pgEft.cpuCmd != null) {
            return false;
        }
        if (key != null ? !key.equals(pgEft.key) : pgEft.key != null) {
            return false;
        }
        if (packageKey != null ? !packageKey.equals(pgEft.packageKey) : pgEft.packageKey != null) {
            return false;
        }
        if (gpuCmd != null ? !gpuCmd.equals(pgEft.gpuCmd) : pgEft.gpuCmd != null) {
            return false;
        }
        if (preCmd != null ? !preCmd.equals(pgEft.preCmd) : pgEft.preCmd != null) {

            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal entries always get equal
        // hashes.
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (packageKey != null ? packageKey.hashCode() : 0);
        result = 31 * result + (preCmd != null ? preCmd.hashCode() : 0);
        result = 31 * result + (gpuCmd != null ? gpuCmd.hashCode() : 0);
        result = 31 * result + (cpuCmd != null ? cpuCmd.hashCode() : 0);
        return result;
    }
}
