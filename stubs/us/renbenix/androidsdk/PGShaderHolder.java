package us.renbenix.androidsdk;

import android.content.Context;

/**
 * Stand-in for the image SDK's native renderer: its packed GL shaders. The stand-in draws with
 * plain Android graphics, so there are no shaders and the buffer is empty.
 */
public class PGShaderHolder {
    public static byte[] getShaderFile(Context context) {
        return new byte[0];
    }
}
