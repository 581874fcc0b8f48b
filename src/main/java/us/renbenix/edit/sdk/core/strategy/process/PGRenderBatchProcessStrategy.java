/*
 * Runs a list of PGEft effects in order through the non-preview strategies from the factory,
 * copying each successful result into input slot 0 before the next effect. The result is true if
 * at least one effect succeeded; an empty list gives false.
 */
package us.renbenix.edit.sdk.core.strategy.process;

import java.util.List;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.strategy.RendererMethodImpl;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class PGRenderBatchProcessStrategy implements ProcessStrategy
{
    @Override
    public boolean process(RendererMethodImpl rendererMethodImpl, Object data)
    {
        return processBatch(rendererMethodImpl, (List<PGEft>) data);
    }

    public boolean processBatch(RendererMethodImpl rendererMethodImpl, List<PGEft> data)
    {
        boolean result = false;
        PGRenderProcessStrategyFactory factory = new PGRenderProcessStrategyFactory();
        for ( int i = 0; i < data.size(); i++ )
        {
            PGEft pgEft = data.get(i);
            // false asks the factory for non-preview variants; the preview subclass passes true.
            ProcessStrategy processStrategy = factory.create(pgEft, false);
            SdkLog.v("", "Process effect:" + pgEft.gpuCmd);
            if ( processStrategy.process(rendererMethodImpl, pgEft) )
            {
                if ( i < data.size() - 1 )
                {
                    // 把输出图像设置为输入图像
                    rendererMethodImpl.setResultImageToInput(0);
                }
                // Failures are not fatal; the loop keeps going.
                result = true;
            }
        }
        return result;
    }
}
