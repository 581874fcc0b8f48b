/*
 * Maps a PGEft, or a list of them, to the strategy that runs it. A single effect is routed by
 * packageKey (TiltShift_All, TiltShift_Line, WaterMark), then by key CPUSkinSoften, and otherwise
 * goes to the generic filter strategy. A List goes to the preview or process batch strategy;
 * anything else, including null, yields null.
 */
package us.renbenix.edit.sdk.core.strategy.process;

import java.util.List;

import us.renbenix.edit.sdk.core.model.PGEft;

public class PGRenderProcessStrategyFactory
{
    public static ProcessStrategy create(Object data, boolean forPreview)
    {
        if ( data instanceof PGEft )
        {
            PGEft pgEft = (PGEft) data;
            // The null checks let effects without a packageKey fall through to the key test.
            if ( pgEft.packageKey != null && pgEft.packageKey.equals("TiltShift_All") )
            {
                if ( forPreview )
                {
                    return new PGRenderTiltShiftPreviewStrategy();
                }
                else
                {
                    return new PGRenderTiltShiftPreviewStrategy();
                }
            }
            else if ( pgEft.packageKey != null && pgEft.packageKey.equals("TiltShift_Line") )
            {
                if ( forPreview )
                {
                    return new PGRenderTiltShiftLinePreviewStrategy();
                }
                else
                {
                    return new PGRenderTiltShiftLinePreviewStrategy();
                }
            }
            else if ( pgEft.packageKey != null && pgEft.packageKey.equals("WaterMark") )
            {
                return new PGRenderWaterMarkProcessStrategy();
            }
            else if ( pgEft.key != null && pgEft.key.equals("CPUSkinSoften") )
            {
                return new PGRenderSkinSoftenProcessStrategy();
            }
            else
            {
                return new PGRenderFilterProcessStrategy();
            }
        }
        else if ( data instanceof List )
        {
            if ( forPreview )
            {
                return new PGRenderBatchPreviewStrategy();
            }
            else
            {
                return new PGRenderBatchProcessStrategy();
            }
        }
        else
        {
            return null;
        }
    }
}
