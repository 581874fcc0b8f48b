package us.renbenix.edit.sdk.core.test;

import android.test.InstrumentationTestCase;

/**
 *
 * 特效素材资源包的管理器
 *
 */
public class TestTexturePkgInstaller extends InstrumentationTestCase {
}
