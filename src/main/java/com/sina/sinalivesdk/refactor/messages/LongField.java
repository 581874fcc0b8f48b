/*
 * An optional wrapper that holds one long beside the inherited present flag.
 */
package com.sina.sinalivesdk.refactor.messages;

public class LongField extends OptionalField {

    public long value;
}
