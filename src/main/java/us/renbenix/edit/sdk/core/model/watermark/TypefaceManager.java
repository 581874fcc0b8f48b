/*
 * Singleton that finds a Typeface by name. It scans its list of TypefaceEntry objects and keeps
 * each match in a name-to-Typeface map that it creates on first use, so later lookups of that name
 * skip the scan.
 */
package us.renbenix.edit.sdk.core.model.watermark;

import android.graphics.Typeface;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypefaceManager {
    private static TypefaceManager instance;

    private List typefaces = new ArrayList();

    private Map typefaceCache;

    public static synchronized TypefaceManager getInstance() {
        if (instance == null) {
            instance = new TypefaceManager();
        }
        return instance;
    }

    public Typeface getTypeface(String name) {

        // The cache is built on the first lookup, so that call always goes straight to the linear
        // scan.
        if (typefaceCache == null)
            typefaceCache = new HashMap();
        else {
            Typeface typeface = (Typeface) typefaceCache.get(name);
            if (typeface != null) {
                return typeface;
            }
        }

        for (TypefaceEntry entry : (List<TypefaceEntry>) typefaces) {
            if (entry.getName().equals(name)) {
                typefaceCache.put(name, entry.getTypeface());
                return entry.getTypeface();
            }
        }

        // Misses are not cached, so every lookup of an unknown name rescans the list and returns
        // null.
        Log.d("TypefaceManager", "Not find typeface named:" + name);

        return null;
    }
}
