/*
 * Before each test, copies the asset test/sdkEffect.zip to files/test/sdkEffect.zip and stores
 * that path as the only entry of zipPaths.
 */
package us.renbenix.edit.sdk.core.test;

import android.content.Context;
import android.test.InstrumentationTestCase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.renbenix.edit.sdk.core.utils.AssetsUtils;

/**
 *
 * 特效资源管理器的测试
 *
 */

public class TestEftResMgr extends InstrumentationTestCase {

    private List zipPaths;

    @Override
    public void setUp() throws Exception {
        super.setUp();

        Context context = getInstrumentation().getTargetContext();
        String dirPath = context.getFilesDir() + File.separator + "test";

        String zipPath = dirPath + File.separator + "sdkEffect.zip";
        File zipFile = new File(zipPath);
        AssetsUtils.copyAsset(context, "test/sdkEffect.zip", zipFile);

        zipPaths = new ArrayList();
        zipPaths.add(zipPath);
    }

    @Override
    public void tearDown() throws Exception {
        // Nothing is deleted here, so the copied zip remains under files/test after each test.
        super.tearDown();
    }
}
