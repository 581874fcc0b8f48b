/*
 * Empty class with no members; it offers nothing to call.
 */
package us.renbenix.edit.sdk.core.test;

public class TestDataGenerator {
}
