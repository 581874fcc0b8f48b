/*
 * Runs when a GL context is created. For one specific renderer and driver version string it forces
 * precision 1, both in EditSdkPrefs and on the core API. It then asks the core API for a
 * performance decision based on the GL vendor and renderer, and passes that int to the optional
 * PerformanceListener.
 */
package us.renbenix.edit.sdk.core;

import javax.microedition.khronos.opengles.GL10;

import us.renbenix.androidsdk.PGGLListener;

class GLPrecisionListener implements PGGLListener {

    final PGEditCoreAPI api;
    final PerformanceListener callback;

    GLPrecisionListener(final PGEditCoreAPI sdk,
                        final PerformanceListener callback) {
        this.api = sdk;
        this.callback = callback;
    }

    @Override
    public void glCreated(final GL10 gl) {
        // The version string is split on "@", and only the segment after the first "@" is
        // compared, so a string with no "@" makes no change.
        if ("Adreno (TM) 320".equals(gl.glGetString(GL10.GL_RENDERER))) {
            String version = gl.glGetString(GL10.GL_VERSION);
            String[] records = version.split("@");
            if (records.length > 1) {
                if ("4.1 AU".equals(records[1])) {
                    EditSdkPrefs.getInstance().setPrecision(1);
                    api.mPrecision = 1;
                }
            }
        }

        // Every created context reaches this step, whether or not the precision was changed.
        final int performance = this.api.needEnableHighPerformance(
                gl.glGetString(GL10.GL_VENDOR), gl.glGetString(GL10.GL_RENDERER));
        if (callback != null) callback.onPerformanceResult(performance);
    }

    @Override
    public void glDestroyed() {

    }
}
