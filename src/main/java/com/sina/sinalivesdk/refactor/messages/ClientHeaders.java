/*
 * Groups optional client header values, each in a typed wrapper, and renders them on one log line
 * in a fixed order. Each wrapper's raw value is printed whether or not its present flag is set.
 */
package com.sina.sinalivesdk.refactor.messages;

public class ClientHeaders extends OptionalField {
    private IntArrayField acceptTypes;
    private IntField language;
    private IntField platform;
    private StringField userAgent;
    private StringField from;
    private StringField wm;
    private IntField vp;
    private StringField sdkVersion;

    /**
     * Leaves every wrapper null, so callers must assign them before toString, which dereferences
     * most of them.
     */
    public ClientHeaders() {
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Both the wrapper and its array are checked, so missing content types print an empty
        // label instead of failing.
        if (this.acceptTypes != null && this.acceptTypes.values != null) {
            builder.append("accecpt_content_types : [");
            for (int type : this.acceptTypes.values) {
                builder.append(type);
                // Each element, including the last, gets a trailing separator: values {1, 2} print
                // as [1, 2, ].
                builder.append(", ");
            }
            builder.append("]");
        } else {
            builder.append("accecpt_content_types : ");
        }
        builder.append("  language : ");
        // From here on each wrapper is dereferenced directly, so an unset one makes toString throw
        // NullPointerException.
        builder.append(this.language.value);
        builder. append("   ");

        builder.append("  platform : ");
        builder.append(this.platform.value);
        builder. append("   ");

        builder.append("  user_agent : ");
        builder.append(this.userAgent.value);
        builder. append("   ");

        builder.append("  from : ");
        builder.append(this.from.value);
        builder. append("   ");

        builder.append("  wm : ");
        builder.append(this.wm.value);
        builder. append("   ");

        builder.append("  vp : ");
        builder.append(this.vp.value);
        builder. append("   ");

        builder.append("  sdk_version : ");
        builder.append(this.sdkVersion.value);
        builder. append("    ");

        return builder.toString();
    }
}
