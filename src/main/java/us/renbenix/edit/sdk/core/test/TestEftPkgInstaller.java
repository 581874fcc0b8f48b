package us.renbenix.edit.sdk.core.test;

import android.test.InstrumentationTestCase;

/**
 *
 *
 * 滤镜/特效包的管理器
 *
 */
public class TestEftPkgInstaller extends InstrumentationTestCase {
}
