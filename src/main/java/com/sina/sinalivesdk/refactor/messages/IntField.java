/*
 * An optional wrapper that holds one int beside the inherited present flag.
 */
package com.sina.sinalivesdk.refactor.messages;

public class IntField extends OptionalField {

    public int value;
}
