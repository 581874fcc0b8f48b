package us.renbenix.edit.sdk.core.resource;

import android.content.Context;

import java.io.File;

/**
 * 存储相关工具类
 */
public class PGEftResMgrCfg {
    /**
     * 图特相关资源存储路径
     *
     * @param context
     * @return 资源路径
     */
    public static String getEffectDir(Context context) {
        // The path ends with a separator, so callers append file names directly. The directory is
        // not created here.
        return context.getFilesDir() + File.separator + "effect" + File.separator;
    }

    /**
     * 脸模资源存储路径
     *
     * @param context
     * @return 脸模资路径
     */
    public static String getFaceDir(Context context) {
        // Same layout as getEffectDir. The directory is not created.
        return context.getFilesDir() + File.separator + "face" + File.separator;
    }
}
