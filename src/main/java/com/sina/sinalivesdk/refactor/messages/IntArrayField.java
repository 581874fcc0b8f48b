/*
 * An optional wrapper that holds an int array beside the inherited present flag.
 */
package com.sina.sinalivesdk.refactor.messages;

public class IntArrayField extends OptionalField {

    public int[] values;
}
