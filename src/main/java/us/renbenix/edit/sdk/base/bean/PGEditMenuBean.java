package us.renbenix.edit.sdk.base.bean;

import android.content.Context;

import java.util.List;
import java.util.Locale;

/**
 * One item of the editor's menus: a top-level menu (a CountType) with its items, or an item (an
 * EffectType). Its name and icon are resources named "pg_sdk_edit_" and the effect's name in
 * lower case.
 */
public class PGEditMenuBean implements Cloneable {
    private static final String PREFIX = "pg_sdk_edit_";

    protected final Context context;
    private Enum effect;
    private List childList;
    private String name;
    private String icon;

    public PGEditMenuBean(Context context) {
        this.context = context;
    }

    public Enum getEffect() {
        return effect;
    }

    public void setEffect(Enum effect) {
        this.effect = effect;
        this.name = PREFIX + effect.name().toLowerCase(Locale.US);
        this.icon = name;
    }

    public List getChildList() {
        return childList;
    }

    public void setChildList(List childList) {
        this.childList = childList;
    }

    /** The name resource. */
    public void setName(String name) {
        this.name = name;
    }

    /** The icon resource. */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /** The text of the name resource, or "" without one. */
    public String getName() {
        return text(name);
    }

    /** The icon's drawable id, or 0 without one. */
    public int getIcon() {
        return drawable(icon);
    }

    protected String text(String resName) {
        int id = resName == null ? 0
                : context.getResources().getIdentifier(resName, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    protected int drawable(String resName) {
        return resName == null ? 0
                : context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
    }

    @Override
    public PGEditMenuBean clone() {
        try {
            return (PGEditMenuBean) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
