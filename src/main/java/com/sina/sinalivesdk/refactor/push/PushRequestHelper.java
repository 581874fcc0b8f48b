/*
 * Public class with no fields or methods of its own.
 */
package com.sina.sinalivesdk.refactor.push;

public class PushRequestHelper {
}
