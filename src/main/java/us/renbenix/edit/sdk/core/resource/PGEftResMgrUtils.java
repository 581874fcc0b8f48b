/*
 * Static helpers used while installing effect packages. They create the effect directory, read an
 * extracted file's text and hand unzipping to UnzipUtils. They also derive a package name from a
 * zip path and check that an index JSON has the keys needed to choose an install action.
 */
package us.renbenix.edit.sdk.core.resource;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.exception.ResourceFormatException;
import us.renbenix.edit.sdk.core.utils.UnzipUtils;
import us.renbenix.edit.sdk.core.utils.FileUtils;

public class PGEftResMgrUtils {
    /**
     * Creates the directory on each call, so callers can write into the returned path straight
     * away.
     */
    public static String getEffectDir(Context ctx) {
        String path = ctx.getFilesDir() + File.separator + "effect" + File.separator;
        FileUtils.mkdirs(path);
        return path;
    }

    /**
     * 读取文件
     * @param filePath 待读取路径
     * @return 读取内容
     * @throws IOException
     */
    public static String readFile(String filePath) throws IOException {
        File file = new File(filePath);
        // A missing file is reported as IOException, which installAll turns into a false result.
        if (!file.exists()) {
            throw new IOException(filePath + " do not exists!");
        }
        return FileUtils.readText(file);
    }

    public static void unzip(String srcPath, String destPath) {
        UnzipUtils.unzip(srcPath, destPath);
    }

    /**
     * Takes the text from the last separator up to .zip, matched case-insensitively:
     * "/x/install_file/filters.ZIP" gives "/filters", keeping the leading separator. A path with
     * no separator gives null, and one without .zip keeps everything after the separator.
     */
    public static String getPkgName(String srcPath) {
        int sp = srcPath.lastIndexOf(File.separator);
        if (-1 == sp) {
            return null;
        }
        int ez = srcPath.toLowerCase().indexOf(".zip", sp);
        return srcPath.substring(sp, -1 == ez ? srcPath.length() : ez);
    }

    /**
     * 解析安装动作
     */
    public static InstallAction parseUsage(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        if (!jsonObject.has("version")) {
            throw new ResourceFormatException("Missing package version!");
        }
        if (!jsonObject.has("types")) {
            throw new ResourceFormatException("Missing filter types!");
        }
        if (!jsonObject.has("usage")) {
            throw new ResourceFormatException("Missing filter usage!");
        }
        // Enum.valueOf needs an exact constant name such as "All" or "UPDATE"; any other usage
        // string throws IllegalArgumentException.
        return InstallAction.valueOf(jsonObject.getString("usage"));
    }
}
