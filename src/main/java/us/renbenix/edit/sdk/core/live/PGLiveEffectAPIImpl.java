/*
 * Prepares live preview rendering. It converts effect objects into render PGEft entries and hands
 * the input, output rect and entry list to one PGRenderStrategy made in the constructor.
 * prepareTextureLive and prepareBytesLive are the entry points; both build the entry list first
 * and then pick a setup path from the output mode. Mode 0 renders into a full view-sized rect and
 * forwards the PGAdjust crop rect when one is given. Any other mode renders into a centered rect
 * computed by calcCenterRect and passes no adjust rect. Every path calls setInput, then setOutput,
 * then renderToView with whatever surface view was last given to setSurfaceView.
 */
package us.renbenix.edit.sdk.core.live;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.androidsdk.PGGLSurfaceView;
import us.renbenix.androidsdk.PGRect;
import us.renbenix.edit.sdk.core.effect.PGAbsEffect;
import us.renbenix.edit.sdk.core.effect.PGAdjust;
import us.renbenix.edit.sdk.core.strategy.PGRenderStrategy;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class PGLiveEffectAPIImpl {
    /**
     * Render target passed to every renderToView call; it is null until setSurfaceView is called.
     */
    private PGGLSurfaceView surfaceView;
    private PGRect rect;
    /**
     * Created once and reused, so each prepare call reconfigures the same strategy's input and
     * output.
     */
    private PGRenderStrategy renderStrategy;

    public PGLiveEffectAPIImpl() {
        this.renderStrategy = new PGRenderStrategy();
    }

    // Centers a rect with the source aspect ratio inside the crop area.
    private Rect calcCenterRect(int srcWidth, int srcHeight, int cropWidth, int cropHeight) {
        // Float division, so 1280x720 gives about 1.778; a zero source height yields infinity or
        // NaN rather than an exception.
        float srcRatio = (float) srcWidth / srcHeight;
        int dstWidth;
        int dstHeight;

        float dstRatio;
        // Landscape crop: fits a rect whose width/height equals srcRatio. For a 1080x720 crop and
        // a 1280x720 source, 1.5 is not above 1.778, so the width stays 1080 and the height is
        // (int)(1080/1.778) = 607.
        if(cropWidth > cropHeight) {
            dstRatio = (float) cropWidth / cropHeight;
            if(dstRatio > srcRatio) {
                dstWidth = (int)(cropHeight * srcRatio);
                dstHeight = cropHeight;
            } else {
                dstHeight = (int)(cropWidth / srcRatio);
                dstWidth = cropWidth;
            }
        } else {
            // Square or portrait crop: both branches here give a rect whose height/width equals
            // srcRatio. For a 720x1280 crop and a 1280x720 source, the ratios are equal, so the
            // width is 1280/1.778 = 720 and the rect fills the crop.
            dstRatio = (float) cropHeight / cropWidth;
            if(!(dstRatio > srcRatio)) {
                dstWidth = (int)(cropHeight / srcRatio);
                dstHeight = cropHeight;
            } else {
                dstHeight = (int)(cropWidth * srcRatio);
                dstWidth = cropWidth;
            }
        }

        // Minus binds tighter than the shift, so this is (cropWidth - dstWidth) / 2. In the
        // 1080x720 example, top is (720 - 607) >> 1 = 56, giving Rect(0, 56, 1080, 663).
        int left = cropWidth - dstWidth >> 1;
        int top = cropHeight - dstHeight >> 1;
        Rect rect = new Rect();
        rect.left = left;
        rect.top = top;
        rect.right = left + dstWidth;
        rect.bottom = top + dstHeight;
        return rect;
    }

    /**
     * Keeps input order. Every element must be a PGAbsEffect, or the cast throws
     * ClassCastException. An empty array gives an empty list, and a null array throws on length.
     */
    private List buildRenderEftList(Object[] pEfts) {
        List effList = new ArrayList<>();
        int count = pEfts.length;

        for(int i = 0; i < count; i++) {
            PGAbsEffect abs = (PGAbsEffect) pEfts[i];
            effList.add(abs.buildRenderEft());
            SdkLog.v("PGEditCoreApi", "Add effect:" + abs.getEffectKey());
        }

        return effList;
    }

    /**
     * Full-view output path. The rect starts at the origin and matches the view size, and the
     * adjust crop rect goes into the input bundle only when pPGAdjust is non-null.
     */
    private void setupTextureInput(SurfaceTexture pSurfaceTexture,
                                   int pTextureMode,
                                   int pTextureWidth,
                                   int pTextureHeight,
                                   int pOutputRectWidth,
                                   int pOutputRectHeight,
                                   int pMirror,
                                   List pEffectList,
                                   PGAdjust pPGAdjust) {
        Bundle bundleInput = new Bundle();
        bundleInput.putInt("preview_width", pTextureWidth);
        bundleInput.putInt("preview_height", pTextureHeight);
        // The value passed as pTextureMode is stored under "texture_id".
        bundleInput.putInt("texture_id", pTextureMode);
        if(pPGAdjust != null) {
            bundleInput.putSerializable("input_adjust_rect", pPGAdjust.getCropRect());
        }

        // All four setup paths keep the order setInput, setOutput, renderToView, so rendering
        // always sees the input and output configured just before it.
        this.renderStrategy.setInput(pSurfaceTexture, bundleInput);
        Bundle bundleOutput = new Bundle();
        Rect rectOutput = new Rect(0, 0, pOutputRectWidth, pOutputRectHeight);
        bundleOutput.putInt("mirror", pMirror);
        this.renderStrategy.setOutput(rectOutput, bundleOutput);
        this.renderStrategy.renderToView(this.surfaceView, pEffectList);
    }

    /**
     * Same as setupTextureInput, but for a raw byte buffer. The input is tagged with
     * "input_format_bytes_yuv420sp" instead of a texture entry.
     */
    private void setupBytesInput(byte[] pBytes,
                                 int pImageWidth,
                                 int pImageHeight,
                                 int pOutputRectWidth,
                                 int pOutputRectHeight,
                                 int pMirror,
                                 List pEffectList,
                                 PGAdjust pPGAdjust) {
        Bundle bundleInput = new Bundle();
        bundleInput.putInt("preview_width", pImageWidth);
        bundleInput.putInt("preview_height", pImageHeight);
        bundleInput.putString("image_format", "input_format_bytes_yuv420sp");
        if(pPGAdjust != null) {
            bundleInput.putSerializable("input_adjust_rect", pPGAdjust.getCropRect());
        }

        this.renderStrategy.setInput(pBytes, bundleInput);
        Bundle bundleOutput = new Bundle();
        Rect rectOutput = new Rect(0, 0, pOutputRectWidth, pOutputRectHeight);
        bundleOutput.putInt("mirror", pMirror);
        this.renderStrategy.setOutput(rectOutput, bundleOutput);
        this.renderStrategy.renderToView(this.surfaceView, pEffectList);
    }

    /**
     * Centered output path for textures. The rect comes from calcCenterRect, and no adjust crop
     * rect is put into the input bundle.
     */
    private void setupTextureCropped(SurfaceTexture pSurfaceTexture,
                                     int pTextureMode,
                                     int pTextureWidth,
                                     int pTextureHeight,
                                     int pOutputRectWidth,
                                     int pOutputRectHeight,
                                     int pMirror,
                                     List pEffectList,
                                     PGAdjust pPGAdjust) {
        Bundle bundleInput = new Bundle();
        bundleInput.putInt("preview_width", pTextureWidth);
        bundleInput.putInt("preview_height", pTextureHeight);
        bundleInput.putInt("texture_id", pTextureMode);

        this.renderStrategy.setInput(pSurfaceTexture, bundleInput);
        // The source size drives the aspect ratio; for example, a 1280x720 texture in a 1080x720
        // view gives Rect(0, 56, 1080, 663).
        Rect rectOutput = this.calcCenterRect(pTextureWidth, pTextureHeight, pOutputRectWidth, pOutputRectHeight);
        Bundle bundleOutput = new Bundle();
        bundleOutput.putInt("mirror", pMirror);
        this.renderStrategy.setOutput(rectOutput, bundleOutput);
        this.renderStrategy.renderToView(this.surfaceView, pEffectList);
    }

    /**
     * Byte-buffer counterpart of setupTextureCropped; the same centered rect is used and no adjust
     * rect is put into the bundle.
     */
    private void setupBytesCropped(byte[] pBytes,
                                   int pImageWidth,
                                   int pImageHeight,
                                   int pOutputRectWidth,
                                   int pOutputRectHeight,
                                   int pMirror,
                                   List pEffectList,
                                   PGAdjust pPGAdjust) {
        Bundle bundleInput = new Bundle();
        bundleInput.putInt("preview_width", pImageWidth);
        bundleInput.putInt("preview_height", pImageHeight);
        bundleInput.putString("image_format", "input_format_bytes_yuv420sp");

        this.renderStrategy.setInput(pBytes, bundleInput);
        Rect rectOutput = this.calcCenterRect(pImageWidth, pImageHeight, pOutputRectWidth, pOutputRectHeight);
        Bundle bundleOutput = new Bundle();
        bundleOutput.putInt("mirror", pMirror);
        this.renderStrategy.setOutput(rectOutput, bundleOutput);
        this.renderStrategy.renderToView(this.surfaceView, pEffectList);
    }

    public PGRect getRect() {
        return this.rect;
    }

    /**
     * pOutputMode 0 selects the full-view path, and any other value selects the centered path. The
     * effect entries are built before either path runs.
     */
    public void prepareTextureLive(SurfaceTexture pSurfaceTexture,
                                   int pTextureMode,
                                   int pTextureWidth,
                                   int pTextureHeight,
                                   int pViewWidth,
                                   int pViewHeight,
                                   int pMirror,
                                   int pOutputMode,
                                   Object[] pEffects,
                                   PGAdjust pPGAdjust) {

        SdkLog.v("PGEditCoreApi", "Prepare effect for live");
        List effList = this.buildRenderEftList(pEffects);
        if(pOutputMode == 0) {
            this.setupTextureInput(pSurfaceTexture, pTextureMode, pTextureWidth, pTextureHeight, pViewWidth, pViewHeight, pMirror, effList, pPGAdjust);
        } else {
            this.setupTextureCropped(pSurfaceTexture, pTextureMode, pTextureWidth, pTextureHeight, pViewWidth, pViewHeight, pMirror, effList, pPGAdjust);
        }

    }

    public void setSurfaceView(PGGLSurfaceView pSurfaceView) {
        this.surfaceView = pSurfaceView;
    }

    /**
     * Same dispatch as prepareTextureLive, but for a YUV byte buffer instead of a SurfaceTexture.
     */
    public void prepareBytesLive(byte[] pBytes,
                                 int pImageWidth,
                                 int pImageHeight,
                                 int pViewWidth,
                                 int pViewHeight,
                                 int pMirror,
                                 int pOutputMode,
                                 Object[] pEffects, PGAdjust pPGAdjust) {
        SdkLog.v("PGEditCoreApi", "Prepare effect for live");
        List renderEffList = this.buildRenderEftList(pEffects);
        if(pOutputMode == 0) {
            this.setupBytesInput(pBytes, pImageWidth, pImageHeight, pViewWidth, pViewHeight, pMirror, renderEffList, pPGAdjust);
        } else {
            this.setupBytesCropped(pBytes, pImageWidth, pImageHeight, pViewWidth, pViewHeight, pMirror, renderEffList, pPGAdjust);
        }
    }
}
