/*
 * Runs a list of PGEft effects in order, each through the strategy the factory picks for preview,
 * feeding each successful result back as the next input. Returns true if any effect succeeded and
 * false for an empty list.
 */
package us.renbenix.edit.sdk.core.strategy.process;

import java.util.List;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.strategy.RendererMethodImpl;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class PGRenderBatchPreviewStrategy extends PGRenderBatchProcessStrategy
{
    @Override
    public boolean process(RendererMethodImpl rendererMethodImpl, Object data)
    {
        return processBatch(rendererMethodImpl, (List<PGEft>) data);
    }

    @Override
    public boolean processBatch(RendererMethodImpl rendererMethodImpl, List<PGEft> data)
    {
        boolean result = false;
        PGRenderProcessStrategyFactory factory = new PGRenderProcessStrategyFactory();
        for ( int i = 0; i < data.size(); i++ )
        {
            PGEft pgEft = data.get(i);
            ProcessStrategy processStrategy = factory.create(pgEft, true);
            SdkLog.v("", "Process effect:" + pgEft.gpuCmd);
            if ( processStrategy.process(rendererMethodImpl, pgEft) )
            {
                // The last result is not copied back, so it stays as the output.
                if ( i < data.size() - 1 )
                {
                    // 把输出图像设置为输入图像
                    rendererMethodImpl.setResultImageToInput(0);
                }
                // A failure does not stop the loop; later effects run on the current input.
                result = true;
            }
        }
        return result;
    }
}
