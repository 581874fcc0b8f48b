package us.renbenix.edit.sdk.core.test;

import android.test.InstrumentationTestCase;

/**
 *
 * 效果参数安装器
 *
 */
public class TestParamInstaller extends InstrumentationTestCase {
}
