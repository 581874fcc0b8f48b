/*
 * Declares an empty package-private class with no fields or methods.
 */
package us.renbenix.edit.sdk.core.utils;

class ExifPlaceholder {
}
