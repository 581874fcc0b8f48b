/*
 * Builds a circular tilt-shift in two render passes. Pass one adjusts the image, sets
 * TiltShiftCircle_BBlur with two params from the PGEft and renders; the result is moved to input
 * slot 1 and the original input is loaded again. Pass two sets FastSharpen_AutoFit chained with
 * TiltShiftCircle_Single and renders again. Each failing step logs and returns false at once.
 */
package us.renbenix.edit.sdk.core.strategy.process;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;
import us.renbenix.edit.sdk.core.strategy.RendererMethodImpl;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class PGRenderTiltShiftPreviewStrategy extends PGRenderFilterProcessStrategy
{
    // 处理指定的滤镜
    @Override
    public boolean process(RendererMethodImpl rendererMethodImpl, Object data)
    {
        return processEffect(rendererMethodImpl, (PGEft) data);
    }

    @Override
    public boolean processEffect(RendererMethodImpl rendererMethodImpl, PGEft pgEft)
    {
        boolean result;

        // 步骤1：处理圆性背景虚化
        result = rendererMethodImpl.adjustImage(0, false, 0, null, false, false, 500, false);
        if ( !result )
        {
            SdkLog.e("", "Adjust image failed!");
            return result;
        }

        result = rendererMethodImpl.setEffect("Effect=TiltShiftCircle_BBlur");
        if ( !result )
        {
            SdkLog.e("", "Set effect failed:TiltShiftCircle_BBlur");
            return result;
        }

        // 设置特效参数
        PGParam pgParam = null;
        // Keys join effect name and param key, such as TiltShiftCircle_BBlur with
        // tiltShiftCircleParam; a missing entry throws a NullPointerException on pgParam.cmd.
        pgParam = pgEft.params.get("TiltShiftCircle_BBlurtiltShiftCircleParam");
        result = rendererMethodImpl.setEffectParams(pgParam.cmd, pgParam.key + "=" + pgParam.value);
        if ( !result )
        {
            SdkLog.e("", "Set param failed:" + pgParam.cmd + ", param:" + pgParam.key);
            return result;
        }

        pgParam = pgEft.params.get("TiltShiftCircle_BBlurStrong");
        result = rendererMethodImpl.setEffectParams(pgParam.cmd, pgParam.key + "=" + pgParam.value);
        if ( !result )
        {
            SdkLog.e("", "Set param failed:" + pgParam.cmd + ", param:" + pgParam.key);
            return result;
        }

        // 执行
        result = rendererMethodImpl.make();
        if ( !result )
        {
            SdkLog.e("", "Make failed:TiltShiftCircle_BBlur");
            return result;
        }

        // 圆性背景虚化输出图像设置为输入图像
        rendererMethodImpl.setResultImageToInput(1);
        result = rendererMethodImpl.getInputStrategy().loadInput(rendererMethodImpl, rendererMethodImpl.getInputData(), rendererMethodImpl.getInputBundle());
        if ( !result )
        {
            SdkLog.e("", "Set input image failed!");
            return result;
        }

        // 步骤2：进行圆性清晰区域合成
        result = rendererMethodImpl.setEffect("Effect=FastSharpen_AutoFit|Effect=TiltShiftCircle_Single");
        if ( !result )
        {
            SdkLog.e("", "Set effect failed:FastSharpen_AutoFit");
            return result;
        }

        pgParam = pgEft.params.get("FastSharpen_AutoFitsharpness");
        // Sharpness is always sent as 0.5; the looked-up param is used only in the log line.
        result = rendererMethodImpl.setEffectParams("FastSharpen_AutoFit", "sharpness=0.5");
        if ( !result )
        {
            SdkLog.e("", "Set param failed:" + pgParam.cmd + ", param:" + pgParam.key);
            return result;
        }

        // The single-pass effect takes one param here, while the linear version takes two.
        pgParam = pgEft.params.get("TiltShiftCircle_SingletiltShiftCircleParam");
        result = rendererMethodImpl.setEffectParams(pgParam.cmd, pgParam.key + "=" + pgParam.value);
        if ( !result )
        {
            SdkLog.e("", "Set param failed:" + pgParam.cmd + ", param:" + pgParam.key);
            return result;
        }

        // 执行
        result = rendererMethodImpl.make();
        if ( !result )
        {
            SdkLog.e("", "Make failed:TiltShiftCircle_Single");
            return result;
        }
        return true;
    }
}
