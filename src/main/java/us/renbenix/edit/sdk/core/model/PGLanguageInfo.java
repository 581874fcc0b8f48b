package us.renbenix.edit.sdk.core.model;

/**
 * The name and description of an effect, package or parameter in one language ("en_US",
 * "zh_CN"...), as read from index.json and kept in the effect database.
 */
public class PGLanguageInfo {
    public String name;
    public String desc;
    public String lang;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PGLanguageInfo)) return false;
        PGLanguageInfo that = (PGLanguageInfo) o;
        return eq(name, that.name) && eq(desc, that.desc) && eq(lang, that.lang);
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (desc != null ? desc.hashCode() : 0);
        result = 31 * result + (lang != null ? lang.hashCode() : 0);
        return result;
    }
}
