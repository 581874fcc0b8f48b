package us.renbenix.edit.sdk.core.test;

import android.test.InstrumentationTestCase;

/**
 *
 * 同步加载滤镜/特效包
 *
 */
public class TestEftPkgLoader extends InstrumentationTestCase {
}
