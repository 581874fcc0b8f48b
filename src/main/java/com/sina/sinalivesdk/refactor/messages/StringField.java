package com.sina.sinalivesdk.refactor.messages;

public class StringField extends OptionalField {

    /**
     * Defaults to null when unset, so check present before use.
     */
    public String value;
}
