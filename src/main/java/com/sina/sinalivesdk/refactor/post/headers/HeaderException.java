/*
 * Checked exception type that serves as the base for header errors.
 */
package com.sina.sinalivesdk.refactor.post.headers;

public class HeaderException extends Exception {
}
