/*
 * Runs one render pass from rendererAction, the overridden entry point that PGGLSurfaceView and
 * PGImageSDK are handed. It first checks that all six inputs were set and applies the optional
 * background color. It then has the input strategy load the image, the process strategy work on it
 * and the output strategy produce the result. Each stage receives this object, so the strategies
 * call the inherited renderer methods on it directly. Any failure stops the pass and reports -1
 * with null to the listener. Success calls clearImage(0) and reports 0 with the output.
 */
package us.renbenix.edit.sdk.core.strategy;

import android.os.Bundle;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.core.strategy.input.InputStrategy;
import us.renbenix.edit.sdk.core.strategy.output.OutputStrategy;
import us.renbenix.edit.sdk.core.strategy.process.ProcessStrategy;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class RendererMethodImpl extends PGRendererMethod {
    private Object inputData;
    private InputStrategy inputStrategy;
    private Object processData;
    private ProcessStrategy processStrategy;
    private Object outputData;
    private OutputStrategy outputStrategy;

    private RenderListener listener;

    private Bundle inputBundle;
    private Bundle outputBundle;

    private int pendingState = 0;
    private int errorCode = 0;

    /**
     * Returns the first missing piece as a code from 1 to 6, checked in this order: input
     * strategy, input data, output strategy, output data, process strategy, process data. It
     * returns 0 when all are set; with only the process data absent it returns 6.
     */
    private int checkRenderInfo() {
        if (inputStrategy == null) return 1;
        if (inputData == null) return 2;
        if (outputStrategy == null) return 3;
        if (outputData == null) return 4;
        if (processStrategy == null) return 5;
        if (processData == null) return 6;
        return 0;
    }

    public InputStrategy getInputStrategy() {
        return inputStrategy;
    }

    public void setProcessData(Object classData) {
        this.processData = classData;
    }

    public void setInputData(Object classData, Bundle bundle) {
        this.inputData = classData;
        this.inputBundle = bundle;
    }

    public void setListener(RenderListener listener) {
        this.listener = listener;
    }

    public void setInputStrategy(InputStrategy inputStrategy) {
        this.inputStrategy = inputStrategy;
    }

    public void setOutputStrategy(OutputStrategy outputStrategy) {
        this.outputStrategy = outputStrategy;
    }

    public void setProcessStrategy(ProcessStrategy processStrategy) {
        this.processStrategy = processStrategy;
    }

    public Object getInputData() {
        return inputData;
    }

    public void setOutputData(Object classData, Bundle bundle) {
        this.outputData = classData;
        this.outputBundle = bundle;
    }

    public Bundle getInputBundle() {
        return inputBundle;
    }

    @Override
    public void rendererAction() {
        long startTime = System.currentTimeMillis();
        // A failed check is logged and reported only when a listener is set; the code is computed
        // a second time just for the log message.
        if (checkRenderInfo() != 0) {
            if (listener != null) {
                SdkLog.e("11111111", "render info is not valid:" + checkRenderInfo());
                listener.onResult(-1, null);
            }
            return;
        }
        SdkLog.v("11111111", "Render info check time:" + (System.currentTimeMillis() - startTime));
        setCleanColor();
        if (inputBundle != null) {
            // Integer.MAX_VALUE marks an absent key, so the color 0x7FFFFFFF itself can never be
            // applied. Unpacking 0x80FF0000 gives a 128 (the unsigned shift avoids sign
            // extension), r 255, g 0 and b 0.
            int backgroundColor = inputBundle.getInt("image_background", Integer.MAX_VALUE);
            if (Integer.MAX_VALUE != backgroundColor) {
                int a = backgroundColor >>> 24;
                int r = (backgroundColor >> 16) & 0xff;
                int g = (backgroundColor >> 8) & 0xff;
                int b = backgroundColor & 0xff;
                setBackground(r, g, b, a);
            }
        }
        startTime = System.currentTimeMillis();
        if (!inputStrategy.loadInput(this, inputData, inputBundle)) {
            if (listener != null) {
                SdkLog.e("11111111", "setInputImage failed");
                listener.onResult(-1, null);
            }
            return;
        }
        SdkLog.v("11111111", "Set input image time:" + (System.currentTimeMillis() - startTime));

        startTime = System.currentTimeMillis();
        if (!processStrategy.process(this, processData)) {
            if (listener != null) {
                SdkLog.e("11111111", "processImage failed");
                listener.onResult(-1, null);
            }
            return;
        }
        SdkLog.v("11111111", "Process image time:" + (System.currentTimeMillis() - startTime));

        startTime = System.currentTimeMillis();
        // apply has no failure path here: whatever it returns, even null, is reported with code 0
        // after clearImage(0).
        Object data = outputStrategy.apply(this, outputData, outputBundle);
        SdkLog.v("11111111", "Get output image time:" + (System.currentTimeMillis() - startTime));
        clearImage(0);
        if (listener != null) {
            listener.onResult(0, data);
        }
    }
}
