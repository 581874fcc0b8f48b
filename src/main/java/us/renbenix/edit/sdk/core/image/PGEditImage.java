/*
 * Memberless abstract base shared by the empty image subtypes in this package.
 */
package us.renbenix.edit.sdk.core.image;

public abstract class PGEditImage {
}
