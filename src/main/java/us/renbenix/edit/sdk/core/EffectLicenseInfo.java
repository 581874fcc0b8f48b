/*
 * Checks an encrypted effect license and reads values from it. verify decrypts the string with
 * DESEncrypt and a fixed key, parses the JSON into this object's fields, and then requires
 * bundleId to match the app's package name. Each getter runs verify again on the content it is
 * given before returning a field. The returned value therefore comes from that content, and
 * verification failure gives 0, an empty string or null, depending on the getter.
 */
package us.renbenix.edit.sdk.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.utils.DESEncrypt;

class EffectLicenseInfo {
    private String version;

    /**
     * Filled by parseJson with the "key" of each entry in the "function" array.
     */
    private List<String> functionKeys = new ArrayList<String>();
    private List<String> reservedKeys = new ArrayList<String>();

    private String effectKey;
    private String bundleId;
    // pixel value
    private String pixel;
    private String validity;


    /**
     * Needs the string keys effectKey, bundleId, pixel, version and validity, plus a "function"
     * array. If any is missing or has the wrong type, a JSONException makes this return false, and
     * fields assigned before the failing key keep their new values.
     */
    private boolean parseJson(String decryptStr) {
        try {
            JSONObject obj = new JSONObject(decryptStr);
            effectKey = obj.getString("effectKey");
            bundleId = obj.getString("bundleId");
            pixel = obj.getString("pixel");
            version = obj.getString("version");

            validity = obj.getString("validity");

            JSONArray functionArray = obj.getJSONArray("function");
            for (int i = 0; i < functionArray.length(); i++) {
                JSONObject func = functionArray.optJSONObject(i);
                String functionKey = func.getString("key");
                functionKeys.add(functionKey);
            }

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false in three cases: decryption throws, parsing fails, or the package name differs
     * from bundleId. Only a full match returns true.
     */
    public boolean verify(String content, Context context) {
        String json;
        try {
            json = DESEncrypt.decrypt(content, "YOUR_DES_KEY_HERE");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (parseJson(json) == false) return false;

        //bundle should be equal current package name
        String packageName = context.getPackageName();
        if (!packageName.equals(bundleId)) {
            return false;
        }

        return true;
    }


    public int getPixelValue(String content, Context context) {
        if (!verify(content, context)) {
            return 0;
        }

        // Drops any fractional part before parsing. For example, "1080.0" becomes "1080" and
        // returns 1080. A non-numeric pixel string makes parseInt throw NumberFormatException.
        if (pixel.contains(".")) {
            pixel = pixel.substring(0, pixel.indexOf("."));
        }
        return Integer.parseInt(pixel);
    }

    public String getEffectKey(String content, Context context) {
        if (!verify(content, context)) {
            return "";
        }

        return effectKey;
    }

    public List<String> getFunctionKeys(String content, Context context) {
        if (!verify(content, context)) {
            return null;
        }

        return functionKeys;
    }


}
