/*
 * Applies a circular tilt-shift look in two renderer passes. The first pass calls adjustImage with
 * fixed arguments, selects the blur effect, sets its two parameters from eft.params and makes the
 * image. The result is then moved to input slot 1 and reloaded through the input strategy, so the
 * second pass, a sharpen plus single-circle chain, works on it. Every step returns a boolean, and
 * the first false ends the sequence with a logged message.
 */
package us.renbenix.edit.sdk.core.strategy.process;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;
import us.renbenix.edit.sdk.core.strategy.RendererMethodImpl;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class PGRenderTiltShiftProcessStrategy implements ProcessStrategy {
    @Override
    public boolean process(RendererMethodImpl impl, Object data) {
        PGEft eft = (PGEft) data;
        return applyTiltShift(impl, eft);
    }


    public boolean applyTiltShift(RendererMethodImpl impl, PGEft eft) {
        String error = "";
        // The do-while(false) lets any failed step break to the shared log-and-return-false tail;
        // only finishing both make calls reaches return true.
        do {
            boolean ret = impl.adjustImage(0, false, 0, null, false, false, 500, false);
            if(!ret) {
                error = "Adjust image failed!";
                break;
            }

            ret = impl.setEffect("Effect=TiltShiftCircle_BBlur");
            if(!ret) {
                error = "Set effect failed:TiltShiftCircle_BBlur";
                break;
            }

            // Each looked-up key must be present: a missing one yields null here, and param.cmd
            // then throws instead of taking the break path.
            PGParam param = eft.params.get("TiltShiftCircle_BBlurtiltShiftCircleParam");
            ret = impl.setEffectParams(param.cmd, param.key+"="+param.value);
            if(!ret) {
                error = "Set param failed:"+param.cmd+", param:"+param.key;
                break;
            }

            param = eft.params.get("TiltShiftCircle_BBlurStrong");
            ret = impl.setEffectParams(param.cmd, param.key+"="+param.value);
            if(!ret) {
                error = "Set param failed:"+param.cmd+", param:"+param.key;
                break;
            }

            ret = impl.make();
            if (!ret) {
                error = "Make failed:TiltShiftCircle_BBlur";
                break;
            }

            impl.setResultImageToInput(1);

            ret = impl.getInputStrategy().loadInput(impl, impl.getInputData(), impl.getInputBundle());  //使用上一步的结果设置输入图片
            if(!ret) {
                error = "Set input image failed!";
                break;
            }

            // Both effects are set in one call, joined by "|"; the next two setEffectParams calls
            // supply one parameter for each.
            ret = impl.setEffect("Effect=FastSharpen_AutoFit|Effect=TiltShiftCircle_Single");
            if (!ret) {
                error = "Set effect failed:FastSharpen_AutoFit";
                break;
            }

            param = eft.params.get("FastSharpen_AutoFitsharpness");
            // The sharpness value is fixed at 0.5; from the looked-up param only cmd is sent, and
            // key appears only in the error text.
            ret = impl.setEffectParams(param.cmd, "sharpness=0.5");
            if (!ret) {
                error = "Set param failed:" + param.cmd + ", param:" + param.key;
                break;
            }

            param = eft.params.get("TiltShiftCircle_SingletiltShiftCircleParam");
            ret = impl.setEffectParams(param.cmd, param.key + "=" + param.value);
            if (!ret) {
                error = "Set param failed:" + param.cmd + ", param:" + param.key;
                break;
            }

            ret = impl.make();
            if (!ret) {
                error = "Make failed:TiltShiftCircle_Single";
                break;
            }
            return true;
        } while (false);

        SdkLog.e("", error);
        return false;
    }
}
