/*
 * Empty PGEditImage subtype; declares no data fields or methods.
 */
package us.renbenix.edit.sdk.core.image;

public class PGEditYuv420SpData extends PGEditImage {
}
