package us.renbenix.edit.sdk.base.bean;

import android.content.Context;

import java.util.Locale;

/**
 * A crop ratio; a second tap flips it (2:3 to 3:2), which has its own name and icon, the
 * resources of the effect's name with "_flip".
 */
public class PGEditCropMenuBean extends PGEditMenuBean {
    private boolean flip;

    public PGEditCropMenuBean(Context context) {
        super(context);
    }

    public boolean isFlip() {
        return flip;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public String getFlipName() {
        return text("pg_sdk_edit_" + getEffect().name().toLowerCase(Locale.US) + "_flip");
    }

    public int getFlipIcon() {
        return drawable("pg_sdk_edit_" + getEffect().name().toLowerCase(Locale.US) + "_flip");
    }
}
