/*
 * Reuses TestEftResBase's package unzip and cleanup and declares no tests itself.
 */
package us.renbenix.edit.sdk.core.test;

public class TestEftResMgrUtils extends TestEftResBase {


}
