/* Stand-in for the Aliyun OSS Android client (outside code, not served): com.aliyun.mbaas.tools.ToolKit, argument checks. */
package com.aliyun.mbaas.tools;

public class ToolKit {

    /** refuses null */
    public static void a(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /** refuses null or empty */
    public static void b(String value, String message) {
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException(message);
        }
    }
}
