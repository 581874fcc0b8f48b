/*
 * Reads the unpacked package's index.json into pkgJson before each test and clears it afterwards.
 */
package us.renbenix.edit.sdk.core.test;

import us.renbenix.edit.sdk.core.resource.PGEftResMgrUtils;

/**
 *
 * 滤镜/特效包中的index.json
 *
 */
public class TestEftPkgJsonParse extends TestEftResBase{

    private String pkgJson = "";

    private void loadPkgJson() throws java.io.IOException {
        String indexPath = indexJsonPath();
        pkgJson = PGEftResMgrUtils.readFile(indexPath);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // Must follow super.setUp, which sets the directory indexJsonPath builds on and extracts
        // the file read here.
        loadPkgJson();
    }

    @Override
    protected void tearDown() throws Exception {
        pkgJson = null;
        super.tearDown();
    }
}
