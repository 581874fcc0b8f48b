package us.renbenix.edit.sdk.core.utils;

import java.util.Locale;

public class SystemUtils {
    /** The device language with its country, as "zh-CN" or "en-US". */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getCountry().isEmpty() ? locale.getLanguage()
                : locale.getLanguage() + "-" + locale.getCountry();
    }

    public static String getLocaleName() {
        return getLanguage();
    }
}
