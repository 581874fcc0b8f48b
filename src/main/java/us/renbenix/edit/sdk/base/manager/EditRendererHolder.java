/*
 * Pairs an off-screen PGImageSDK with an optional PGGLSurfaceView, both keyed by PGEditSDK's key.
 * initSdk must run before renderToImage or destroySdk, since the image SDK is created only there,
 * and renderToView needs a view passed to the constructor.
 */
package us.renbenix.edit.sdk.base.manager;

import android.content.Context;

import us.renbenix.androidsdk.PGGLSurfaceView;
import us.renbenix.androidsdk.PGImageSDK;
import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.androidsdk.PGShaderHolder;
import us.renbenix.edit.sdk.base.PGEditSDK;

public class EditRendererHolder {
    private Context context;
    private PGImageSDK imageSdk;
    private PGGLSurfaceView glSurfaceView;

    public EditRendererHolder(Context context) {
        this(context, null);
    }

    public EditRendererHolder(Context context, PGGLSurfaceView glSurfaceView) {
        this.context = context;
        this.glSurfaceView = glSurfaceView;
        if (null != glSurfaceView) {
            glSurfaceView.setKey(PGEditSDK.instance().getKey(context));
        }
    }

    /**
     * It also resumes the view, and destroySdk pauses it, so the two calls bracket the view's
     * active period.
     */
    public void initSdk() {
        String key = PGEditSDK.instance().getKey(context);
        imageSdk = new PGImageSDK(context, key, PGShaderHolder.getShaderFile(context));
        if (null != glSurfaceView) {
            glSurfaceView.setKey(key);
            glSurfaceView.onResume();
        }


    }

    public void renderToImage(PGRendererMethod rendererMethod) {
        imageSdk.renderAction(rendererMethod);
    }


    public void destroySdk() {
        imageSdk.destroySDK();
        if (null != glSurfaceView) {
            glSurfaceView.onPause();
        }
    }

    public void renderToView(PGRendererMethod rendererMethod) {
        glSurfaceView.renderAction(rendererMethod);

    }
}
