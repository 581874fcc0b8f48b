/*
 * Declares an empty class with no fields or methods.
 */
package com.oblatix.sports.app.login;

public class RetrieveConstant {
}
