/*
 * Declares an empty class with no fields or methods.
 */
package com.oblatix.sports.common;

public class TaobaoUtils {

}
