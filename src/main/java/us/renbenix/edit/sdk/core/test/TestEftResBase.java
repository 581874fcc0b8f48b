/*
 * Before each test, copies the asset test/sdkEffect.zip into files/sdkEffect, unzips it there and
 * checks the result. It throws IOException if the directory cannot be listed, has fewer than two
 * entries, or lacks index.json at its top level. tearDown deletes the whole directory.
 */
package us.renbenix.edit.sdk.core.test;

import android.content.Context;
import android.test.InstrumentationTestCase;

import java.io.File;
import java.io.IOException;

import us.renbenix.edit.sdk.core.resource.PGEftResMgrUtils;
import us.renbenix.edit.sdk.core.utils.AssetsUtils;
import us.renbenix.edit.sdk.core.utils.FileUtils;

/**
 *
 * 滤镜/特效包（EFT包）的基类
 *
 */
public class TestEftResBase extends InstrumentationTestCase {

    private String zipPath;
    private String resDir;

    /**
     * Meaningful only after setUp; before it, resDir is null and this returns "null/index.json".
     */
    protected String indexJsonPath() {
        return resDir + File.separator + "index.json";
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        Context context = getInstrumentation().getTargetContext();
        resDir = context.getFilesDir().getAbsolutePath() + File.separator + "sdkEffect";
        FileUtils.makeDirs(resDir);

        File zipDir = new File(resDir);
        this.zipPath = zipDir + File.separator + "sdkEffect.zip";
        File zipFile = new File(zipPath);
        AssetsUtils.copyAsset(context, "test/sdkEffect.zip", zipFile);

        // 模拟data/data/xxx/files/sdkEffect
        PGEftResMgrUtils.unzip(zipPath, resDir + File.separator);
        File dir = new File(resDir);
        String[] names = dir.list();
        if (names == null) {
            throw new IOException("Invalid resource package!");
        }
        // The copied zip is itself one of the entries, so fewer than two means nothing was
        // extracted beside it.
        if (names.length < 2) {
            throw new IOException("Invalid resource package, missing files!");
        }
        names = dir.list(new IndexJsonFilter(this));
        if (names.length != 1) {
            throw new IOException("Invalid resource package, index.json error!");
        }
    }

    @Override
    protected void tearDown() throws Exception {
        File dir = new File(resDir);
        if (dir.exists()) {
            // Removing the zip and the extracted files lets the next setUp start from an empty
            // directory.
            FileUtils.deleteFile(dir);
        }
        super.tearDown();
    }
}
