package us.renbenix.edit.sdk.core.test;

import android.test.InstrumentationTestCase;

/**
 *
 * 单个特效素材资源的管理器
 *
 */
public class TestTextureInstaller extends InstrumentationTestCase {
}
