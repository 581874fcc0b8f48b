/*
 * Holds one effect parameter parsed from JSON: command, key, type and the default, no-effect and
 * current values, all as strings, plus optional min, max and step bounds and optional display
 * info. parseParam builds an instance from JSON text. When a displayInfo object is present, it
 * parses that with PGParamDispInfo.parseDispInfo and stamps it with the caller's order and the
 * parameter's eftId and key. equals and hashCode use every public field, so two params match only
 * when all text fields and the display info agree.
 */
package us.renbenix.edit.sdk.core.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PGParam {

    public String eftId;
    public String cmd;
    public String key;
    public String type;
    public String defaultValue;
    public String noEffectValue;
    public String value;
    public String max;
    public String min;
    public String step;
    private String cmdType;

    public PGParamDispInfo displayInfo;

    /**
     * cmd, key, type, defaultValue, noEffectValue and value are required, and getString throws
     * JSONException when one is absent. min, max, step and displayInfo are read only when present
     * and otherwise stay null.
     */
    public static PGParam parseParam(String data, int order) throws JSONException {
        JSONObject jo = new JSONObject(data);
        PGParam param = new PGParam();
        // optString gives an empty string for a missing key, so a missing or empty cmdType falls
        // back to GPU; otherwise the stored text is read.
        String cmdTypeValue = jo.optString("cmdType");
        param.cmdType = cmdTypeValue == null || "".equals(cmdTypeValue)
                ? "GPU" : jo.getString("cmdType");
        param.cmd = jo.getString("cmd");
        param.key = jo.getString("key");
        param.type = jo.getString("type");
        param.defaultValue = jo.getString("defaultValue");
        param.noEffectValue = jo.getString("noEffectValue");
        param.value = jo.getString("value");

        if (jo.has("min")) {
            param.min = jo.getString("min");
        }

        if (jo.has("max")) {
            param.max = jo.getString("max");
        }

        if (jo.has("step")) {
            param.step = jo.getString("step");
        }

        if (jo.has("displayInfo")) {
            param.displayInfo = PGParamDispInfo.parseDispInfo(jo.getJSONObject("displayInfo").toString());
            // The caller's order replaces the Integer.MAX_VALUE default set in PGParamDispInfo.
            param.displayInfo.order = order;
            // parseParam never assigns eftId, so on this fresh instance it is still null and the
            // display info receives null as well.
            param.displayInfo.eftId = param.eftId;
            param.displayInfo.paramKey = param.key;
        }
        return param;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PGParam pgParam = (PGParam) o;

        if (defaultValue != null ? !defaultValue.equals(pgParam.defaultValue) : pgParam.defaultValue != null)
            return false;
        if (eftId != null ? !eftId.equals(pgParam.eftId) : pgParam.eftId != null) return false;
        if (cmd != null ? !cmd.equals(pgParam.cmd) : pgParam.cmd != null) return false;
        if (max != null ? !max.equals(pgParam.max) : pgParam.max != null) return false;
        if (min != null ? !min.equals(pgParam.min) : pgParam.min != null) return false;
        if (noEffectValue != null ? !noEffectValue.equals(pgParam.noEffectValue) : pgParam.noEffectValue != null)
            return false;
        if (displayInfo != null ? !displayInfo.equals(pgParam.displayInfo) : pgParam.displayInfo != null)
            return false;
        if (key != null ? !key.equals(pgParam.key) : pgParam.key != null) return false;
        if (type != null ? !type.equals(pgParam.type) : pgParam.type != null) return false;
        if (step != null ? !step.equals(pgParam.step) : pgParam.step != null) return false;
        if (value != null ? !value.equals(pgParam.value) : pgParam.value != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields that equals compares, using the 31-multiplier pattern, so equal
        // params hash alike; the private cmdType is left out of both.
        int result = eftId != null ? eftId.hashCode() : 0;
        result = 31 * result + (cmd != null ? cmd.hashCode() : 0);
        result = 31 * result + (key != null ? key.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (defaultValue != null ? defaultValue.hashCode() : 0);
        result = 31 * result + (noEffectValue != null ? noEffectValue.hashCode() : 0);
        result = 31 * result + (max != null ? max.hashCode() : 0);
        result = 31 * result + (min != null ? min.hashCode() : 0);
        result = 31 * result + (step != null ? step.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        result = 31 * result + (displayInfo != null ? displayInfo.hashCode() : 0);
        return result;
    }
}
