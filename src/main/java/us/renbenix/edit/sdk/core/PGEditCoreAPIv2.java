/*
 * Public class with no members; it offers nothing to call.
 */
package us.renbenix.edit.sdk.core;

public class PGEditCoreAPIv2 {
}
