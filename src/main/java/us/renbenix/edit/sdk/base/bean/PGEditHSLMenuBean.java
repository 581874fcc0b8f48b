package us.renbenix.edit.sdk.base.bean;

import android.content.Context;

/**
 * An HSL colour channel item, shown on its own colour ("#RRGGBB").
 */
public class PGEditHSLMenuBean extends PGEditMenuBean {
    private String backgroundColor;

    public PGEditHSLMenuBean(Context context, String backgroundColor) {
        super(context);
        this.backgroundColor = backgroundColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }
}
