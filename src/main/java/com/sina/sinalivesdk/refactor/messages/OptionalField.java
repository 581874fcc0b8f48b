/*
 * Base for optional wrappers; present marks whether the value counts, and ResponseHeader falls
 * back to defaults when it is false.
 */
package com.sina.sinalivesdk.refactor.messages;

public abstract class OptionalField {

    public boolean present;
}
