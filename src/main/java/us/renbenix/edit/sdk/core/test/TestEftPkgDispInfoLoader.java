package us.renbenix.edit.sdk.core.test;

import android.test.InstrumentationTestCase;

/**
 *
 * 从滤镜/特效包加载展示信息的功能
 *
 */
public class TestEftPkgDispInfoLoader extends InstrumentationTestCase {
}
