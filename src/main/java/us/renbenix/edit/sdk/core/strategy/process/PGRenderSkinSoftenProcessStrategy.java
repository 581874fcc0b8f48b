/*
 * Runs the CPU skin-softening engine for one PGEft whose params hold every setting as text. It
 * parses engine strengths, picture size, a face rectangle and point lists for the left eye, right
 * eye and mouth, then calls set-param, init, run and destroy in that order. Returns true only when
 * run succeeds.
 */
package us.renbenix.edit.sdk.core.strategy.process;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.strategy.RendererMethodImpl;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class PGRenderSkinSoftenProcessStrategy implements ProcessStrategy
{
    @Override
    public boolean process(RendererMethodImpl rendererMethodImpl, Object data)
    {
        boolean isSuccess = false;
        PGEft pgEft = (PGEft) data;

        // 皮肤处理引擎参数设置
        int saveMiddleResult = Integer.parseInt(pgEft.params.get("saveMiddleResult").value);
        float bigEyeStrength = Float.parseFloat(pgEft.params.get("bigEyeStrength").value);
        int flwStrength = Integer.parseInt(pgEft.params.get("flwStrength").value);
        int eyeBagStrength = Integer.parseInt(pgEft.params.get("eyeBagStrength").value);
        float faceUpStrength = Float.parseFloat(pgEft.params.get("faceUpStrength").value);
        float faceDownStrength = Float.parseFloat(pgEft.params.get("faceDownStrength").value);

        // The engine params are set before init, and this call's result is not checked.
        rendererMethodImpl.setCpuSkinSoftenEngineParam(saveMiddleResult, bigEyeStrength, flwStrength, eyeBagStrength, faceUpStrength, faceDownStrength);

        // These values are trimmed, but the strengths above are not, so " 5" would throw there.
        int imageWidth = Integer.parseInt(pgEft.params.get("PictureWidth").value.trim());
        int imageHeight = Integer.parseInt(pgEft.params.get("PictureHeight").value.trim());

        // 人脸识别数据获取
        String faceInfo = pgEft.params.get("faceArea").value.trim();
        // The first four comma-separated entries, each trimmed, go to init; fewer than four throws
        // ArrayIndexOutOfBoundsException.
        String[] faceInfoSplit = faceInfo.trim().split(",");

        // 左眼数据返回
        String faceLeftEyePoints = pgEft.params.get("faceLeftEyePoints").value.trim();
        // Items are not trimmed one by one, so "10,20" parses into {10, 20} while "10, 20" throws
        // NumberFormatException.
        String[] faceLeftEyePointsSplit = faceLeftEyePoints.trim().split(",");
        int[] faceLeftEyePointsInt = new int[faceLeftEyePointsSplit.length];
        for ( int i = 0; i < faceLeftEyePointsSplit.length; i++ )
        {
            faceLeftEyePointsInt[i] = Integer.parseInt(faceLeftEyePointsSplit[i]);
        }

        // 右眼数据返回
        String faceRightEyePoints = pgEft.params.get("faceRightEyePoints").value.trim();
        String[] faceRightEyePointsSplit = faceRightEyePoints.trim().split(",");
        int[] faceRightEyePointsInt = new int[faceRightEyePointsSplit.length];
        for ( int i = 0; i < faceRightEyePointsSplit.length; i++ )
        {
            faceRightEyePointsInt[i] = Integer.parseInt(faceRightEyePointsSplit[i]);
        }

        // 嘴巴数据返回
        String faceMouthPoints = pgEft.params.get("faceMouthPoints").value.trim();
        String[] faceMouthPointsSplit = faceMouthPoints.trim().split(",");
        int[] faceMouthPointsInt = new int[faceMouthPointsSplit.length];
        for ( int i = 0; i < faceMouthPointsSplit.length; i++ )
        {
            faceMouthPointsInt[i] = Integer.parseInt(faceMouthPointsSplit[i]);
        }

        // 初始化皮肤处理引擎
        if ( !rendererMethodImpl.initCpuSkinSoftenEngine(imageWidth, imageHeight, Integer.parseInt(faceInfoSplit[0].trim()), Integer.parseInt(faceInfoSplit[1].trim()), Integer.parseInt(faceInfoSplit[2].trim()), Integer.parseInt(faceInfoSplit[3].trim()), faceLeftEyePointsInt, faceRightEyePointsInt, faceMouthPointsInt) )
        {
            SdkLog.e("", "Init cpu skin engine failed!");
            return isSuccess;
        }

        // From here destroy runs in the finally block even if parsing SoftenStrength or options
        // throws.
        try
        {
            // 皮肤磨皮参数设置
            int softenStrength = Integer.parseInt(pgEft.params.get("SoftenStrength").value);
            int options = Integer.parseInt(pgEft.params.get("options").value);

            // 进行皮肤磨皮
            if ( rendererMethodImpl.runCpuSkinSoftenEngine(softenStrength, options) )
            {
                isSuccess = true;
            }
            else
            {
                SdkLog.e("", "Run cpu skin engine failed!");
            }
        }
        finally
        {
            // 皮肤磨皮运行结束
            rendererMethodImpl.destroyCpuSkinSoftenEngine();
        }

        return isSuccess;
    }
}
