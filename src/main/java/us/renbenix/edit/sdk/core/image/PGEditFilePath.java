/*
 * Empty PGEditImage subtype; adds no fields or methods of its own.
 */
package us.renbenix.edit.sdk.core.image;

public class PGEditFilePath extends PGEditImage {
}
