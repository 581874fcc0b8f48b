package us.renbenix.androidsdk;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the image SDK's native renderer: told when the view's GL context comes and goes.
 * The stand-in view draws without GL, so it never calls these.
 */
public interface PGGLListener {
    void glCreated(GL10 gl);

    void glDestroyed();
}
