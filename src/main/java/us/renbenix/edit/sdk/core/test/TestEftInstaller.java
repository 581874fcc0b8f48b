package us.renbenix.edit.sdk.core.test;

import android.test.InstrumentationTestCase;

/**
 *
 * 单个滤镜/特效的资源管理器
 *
 */
public class TestEftInstaller extends InstrumentationTestCase {


}
