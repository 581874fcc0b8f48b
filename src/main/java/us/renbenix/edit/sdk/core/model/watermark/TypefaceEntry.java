/*
 * Holds one name paired with a Typeface; TypefaceManager matches lookups against the name.
 */
package us.renbenix.edit.sdk.core.model.watermark;

import android.graphics.Typeface;

public class TypefaceEntry {

    private String name;

    private Typeface typeface;

    public String getName() {
        return name;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
