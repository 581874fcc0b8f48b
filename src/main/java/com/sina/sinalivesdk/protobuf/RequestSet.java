/*
 * Keeps a list of protobuf fields and renders them as one text line for logging. The line starts
 * with the concrete subclass name, and byte-array values are skipped.
 */
package com.sina.sinalivesdk.protobuf;

import java.util.ArrayList;
import java.util.List;

public class RequestSet {

    protected List<ProtoField<?>> fields = new ArrayList<ProtoField<?>>();

    @Override
    public String toString() {
        if (fields == null) return "";

        StringBuilder builder = new StringBuilder(this.getClass().getSimpleName());
        builder.append(" : ");
        for (ProtoField<?> field : fields) {
            // Byte arrays would print only as an array reference, so they are left out entirely,
            // along with their names.
            if (!(field.getValue() instanceof byte[])) {
                builder.append(field.getName());
                builder.append(" : ");
                builder.append(field.getValue());
                builder.append("  ,  ");
            }
        }

        return builder.toString();
    }

}
