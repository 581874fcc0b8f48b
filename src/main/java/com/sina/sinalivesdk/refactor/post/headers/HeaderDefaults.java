/*
 * Final class whose static initializer creates one instance when the class loads.
 */
package com.sina.sinalivesdk.refactor.post.headers;

public final class HeaderDefaults {
    static {
        new HeaderDefaults();
    }
}
