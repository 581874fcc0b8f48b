/*
 * Holds one named, tagged value of a generic type, and toString renders it as name[tag]: value.
 */
package com.sina.sinalivesdk.protobuf;

public class ProtoField<FieldType> {
    private String name;
    private int tag;
    private FieldType value;

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "[" + tag + "]: " + value;
    }
}
