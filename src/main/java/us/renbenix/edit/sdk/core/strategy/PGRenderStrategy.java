/*
 * Drives one render through a shared RendererMethodImpl. setInput and setOutput each pick a
 * strategy from the runtime type of their data and hand the strategy and data to that renderer.
 * renderToView or renderToSdk then add a process strategy and pass the renderer to a surface view
 * or to the SDK. The renderer reports back through onResult, which forwards the result to the
 * RenderCallback. Set the input, the output and the callback before either render call: a missing
 * input or output makes the renderer report -1, and the -1 sent for a null target only reaches a
 * callback that is already set.
 */
package us.renbenix.edit.sdk.core.strategy;

import android.os.Bundle;

import us.renbenix.androidsdk.PGGLSurfaceView;
import us.renbenix.androidsdk.PGImageSDK;
import us.renbenix.edit.sdk.core.strategy.input.InputStrategy;
import us.renbenix.edit.sdk.core.strategy.input.PGRenderInputStrategyFactory;
import us.renbenix.edit.sdk.core.strategy.output.OutputStrategy;
import us.renbenix.edit.sdk.core.strategy.output.PGRenderOutputStrategyFactory;
import us.renbenix.edit.sdk.core.strategy.process.ProcessStrategy;
import us.renbenix.edit.sdk.core.strategy.process.PGRenderProcessStrategyFactory;

public class PGRenderStrategy implements RenderListener {
    private final RendererMethodImpl rendererMethod;
    private InputStrategy inputStrategy;
    private ProcessStrategy processStrategy;
    private OutputStrategy outputStrategy;

    private RenderCallback callback;

    public PGRenderStrategy() {
        rendererMethod = new RendererMethodImpl();
        rendererMethod.setListener(this);
    }

    /**
     * After forwarding, the callback is cleared and this object is detached from the renderer, so
     * later results from that renderer are no longer passed on.
     */
    @Override
    public void onResult(int code, Object data) {
        if (callback != null)
            callback.onResult(code, data);
        callback = null;
        if (rendererMethod != null)
            rendererMethod.setListener(null);
    }

    public void setInput(Object data, Bundle bundle) {
        inputStrategy = PGRenderInputStrategyFactory.create(data);
        rendererMethod.setInputData(data, bundle);
        rendererMethod.setInputStrategy(inputStrategy);
    }

    public void renderToView(PGGLSurfaceView pgglSurfaceView, Object data) {
        // The factory gets true here and false in renderToSdk, and the clean-color flag follows
        // the same split.
        processStrategy = PGRenderProcessStrategyFactory.create(data, true);
        rendererMethod.setProcessData(data);
        rendererMethod.setProcessStrategy(processStrategy);
        rendererMethod.toggleNeedCleanColor(true);
        if (pgglSurfaceView != null)
            pgglSurfaceView.renderAction(rendererMethod);
        else if (callback != null)
            callback.onResult(-1, null);
    }

    public void renderToSdk(PGImageSDK sdk, Object data) {
        processStrategy = PGRenderProcessStrategyFactory.create(data, false);
        rendererMethod.setProcessData(data);
        rendererMethod.setProcessStrategy(processStrategy);
        rendererMethod.toggleNeedCleanColor(false);
        if (sdk != null)
            sdk.renderAction(rendererMethod);
        else if (callback != null)
            callback.onResult(-1, null);
    }

    public void setCallback(RenderCallback callback) {
        this.callback = callback;
    }

    public void setOutput(Object classData, Bundle bundle) {
        outputStrategy = PGRenderOutputStrategyFactory.create(classData);
        rendererMethod.setOutputData(classData, bundle);
        rendererMethod.setOutputStrategy(outputStrategy);
    }
}
