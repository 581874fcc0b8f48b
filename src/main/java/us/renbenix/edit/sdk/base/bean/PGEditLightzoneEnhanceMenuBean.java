package us.renbenix.edit.sdk.base.bean;

import android.content.Context;

/**
 * Auto enhance: a strength from 0 (off) to 100.
 */
public class PGEditLightzoneEnhanceMenuBean extends PGEditLightzoneMenuBean {
    public PGEditLightzoneEnhanceMenuBean(Context context) {
        super(context);
        min = 0f;
        max = 100f;
        def = 0f;
    }
}
