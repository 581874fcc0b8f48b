/*
 * Declares an empty public class in the login package, without any members.
 */
package com.oblatix.sports.app.login;

public class RegisterConstant {
}
