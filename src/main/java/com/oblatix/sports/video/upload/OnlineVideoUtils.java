/*
 * Declares an empty utility class with no fields or methods.
 */
package com.oblatix.sports.video.upload;

public class OnlineVideoUtils {
}
