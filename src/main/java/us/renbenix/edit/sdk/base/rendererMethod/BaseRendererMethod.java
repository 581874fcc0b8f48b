/*
 * Runs one render pass on the PG renderer and leaves the variable steps to a
 * BaseRendererMethodProxy. rendererAction calls into the proxy to prepare, clear extra textures,
 * load input and apply the effect, then passes the success flag to the proxy, which produces
 * output or reports an error. setProxy must be called before a pass, since every step goes through
 * the proxy.
 */
package us.renbenix.edit.sdk.base.rendererMethod;

import android.graphics.Bitmap;

import us.renbenix.androidsdk.PGColorBuffer;
import us.renbenix.androidsdk.PGRect;
import us.renbenix.androidsdk.PGRendererMethod;

public class BaseRendererMethod extends PGRendererMethod {

    protected BaseRendererMethodProxy proxy;

    protected void onPrepare() {
        proxy.onPrepare();
    }

    /**
     * Links both ways, so the proxy can call this renderer's methods during the pass.
     */
    public void setProxy(BaseRendererMethodProxy proxy) {
        this.proxy = proxy;
        proxy.setRendererMethod(this);
    }

    /**
     * The proxy calls produceOutput on true and its callback's onError on false.
     */
    protected void renderOutput(boolean result) {
        proxy.dispatchResult(result);
    }

    @Override
    public boolean adjustImage(int textureIndex, boolean Swap, int rotate, PGRect PGRect, boolean mirrorX, boolean mirrorY, int dstImageLong, boolean clear) {
        return super.adjustImage(textureIndex, Swap, rotate, PGRect, mirrorX, mirrorY, dstImageLong, clear);
    }

    @Override
    public PGColorBuffer getMakedImage2Buffer() {
        return super.getMakedImage2Buffer();
    }

    @Override
    public boolean getMakedImage2JpegFile(String path, int quality) {
        return super.getMakedImage2JpegFile(path, quality);
    }

    @Override
    public boolean getMakedImage2PngFile(String path, boolean flip) {
        return super.getMakedImage2PngFile(path, flip);
    }

    @Override
    public boolean getMakedImage2Screen(int index, int x, int y, int width, int height) {
        return super.getMakedImage2Screen(index, x, y, width, height);
    }

    @Override
    public boolean make() {
        return super.make();
    }

    @Override
    public void rendererAction() {
        // Order: prepare, clear old textures, load input, apply the effect, then hand the result
        // to the proxy. If loading the input fails, the pass ends before dispatch; the proxy's
        // loadInput has reported the failure to its callback.
        onPrepare();
        clearTextures();
        if (!loadInput()) {
            return;
        }

        boolean result = applyEffect();

        renderOutput(result);

    }

    @Override
    public boolean setEffect(String s) {
        return super.setEffect(s);
    }

    @Override
    public boolean setEffectParams(String effect, String params) {
        return super.setEffectParams(effect, params);
    }

    @Override
    public boolean setImageFromARGB(int textureIndex, int[] pixels, int width, int height) {
        return super.setImageFromARGB(textureIndex, pixels, width, height);
    }

    /**
     * Reads every pixel into an ARGB int array with the bitmap width as row stride, e.g. 100 by 50
     * gives 5000 ints; a null bitmap returns false without touching the renderer.
     */
    public boolean setInputBitmap(int textureIndex, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        return setImageFromARGB(textureIndex, pixels, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public boolean setImageFromJPEG(int textureIndex, byte[] jpeg) {
        return super.setImageFromJPEG(textureIndex, jpeg);
    }

    @Override
    public boolean setImageFromPath(int textureIndex, String imagePath) {
        return super.setImageFromPath(textureIndex, imagePath);
    }

    protected void clearTextures() {
        // Texture 0 holds the input image; the proxy then clears its extra texture if it has one.
        clearImage(0);
        proxy.clearTexture();
    }

    protected boolean loadInput() {
        return proxy.loadInput();
    }

    protected boolean applyEffect() {
        return proxy.applyEffect();
    }
}
