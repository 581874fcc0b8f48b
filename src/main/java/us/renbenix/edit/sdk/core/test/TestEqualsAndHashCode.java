/*
 * Instrumentation test case with no members, so it defines no tests.
 */
package us.renbenix.edit.sdk.core.test;

import android.test.InstrumentationTestCase;

public class TestEqualsAndHashCode extends InstrumentationTestCase{
}
