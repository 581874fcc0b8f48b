/*
 * Applies one GPU effect described by a PGEft: sets the effect, pushes each parameter, optionally
 * loads the first texture, then renders with make. A failing step logs and returns false at once,
 * except an unknown texture extension, which is only logged. The tilt-shift strategies extend this
 * class and replace processEffect.
 */
package us.renbenix.edit.sdk.core.strategy.process;

import java.io.File;
import java.util.Map;
import java.util.Set;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGParam;
import us.renbenix.edit.sdk.core.model.PGTexture;
import us.renbenix.edit.sdk.core.model.PGTexturePkg;
import us.renbenix.edit.sdk.core.strategy.RendererMethodImpl;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class PGRenderFilterProcessStrategy implements ProcessStrategy
{
    // 处理指定的滤镜
    @Override
    public boolean process(RendererMethodImpl rendererMethodImpl, Object data)
    {
        return processEffect(rendererMethodImpl, (PGEft) data);
    }

    // 处理单滤镜
    public boolean processEffect(RendererMethodImpl rendererMethodImpl, PGEft pgEft)
    {
        boolean result;
        // 设置滤镜
        result = rendererMethodImpl.setEffect("Effect=" + pgEft.gpuCmd);
        if ( result )
        {
            // 设置滤镜参数
            if ( pgEft.params != null && pgEft.params.size() > 0 )
            {
                // Entries go out in the map's iteration order; the map key itself is unused, since
                // each PGParam carries its own cmd and key.
                Set<Map.Entry<String, PGParam>> entries = pgEft.params.entrySet();
                for ( Map.Entry<String, PGParam> entry : entries )
                {
                    PGParam pgParam = entry.getValue();
                    // A param with key k and value 0.5 is sent as "k=0.5" under its own cmd.
                    result = rendererMethodImpl.setEffectParams(pgParam.cmd, pgParam.key + "=" + pgParam.value);
                    if ( !result )
                    {
                        SdkLog.e("", "Set effect param failed, gpu cmd:" + pgParam.cmd + ", param:" + pgParam.key + ", val:" + pgParam.value);
                        // The first failing param ends the method without calling make.
                        return result;
                    }
                }
            }

            if ( pgEft.texture != null )
            {
                PGTexturePkg texturePkg = pgEft.texture;
                if ( texturePkg.textures != null && texturePkg.textures.size() > 0 )
                {
                    // Only the first texture in the list is loaded.
                    PGTexture pgTexture = texturePkg.textures.get(0);

                    // Lower-casing makes the extension check case-insensitive, so "A.PNG" matches,
                    // while the path keeps the original name.
                    String name = pgTexture.name.toLowerCase();
                    String path = pgTexture.dir + File.separator + pgTexture.name;
                    if ( name.endsWith("png") )
                    {
                        result = rendererMethodImpl.setSupportImageFromPNGPath(pgTexture.index, path);
                        if ( !result )
                        {
                            SdkLog.e("", "Set png texture failed, gpu cmd:" + pgEft.gpuCmd + ", texture:" + path);
                            return result;
                        }
                    }
                    else if ( name.endsWith("jpg") )
                    {
                        // JPG textures go through setImageFromPath instead of the PNG
                        // support-image call, into the same index.
                        result = rendererMethodImpl.setImageFromPath(pgTexture.index, path);
                        if ( !result )
                        {
                            SdkLog.e("", "Set jpg texture failed, gpu cmd:" + pgEft.gpuCmd + ", texture:" + path);
                            return result;
                        }
                    }
                    else
                    {
                        // Other extensions are logged and skipped; make still runs without the
                        // texture.
                        SdkLog.e("", "Unsupported texture format:" + path);
                    }
                }
            }

            result = rendererMethodImpl.make();
            if ( !result )
            {
                SdkLog.e("", "Make failed, gpu cmd:" + pgEft.gpuCmd);
            }
        }
        else
        {
            SdkLog.e("", "Set effect failed, gpu cmd:" + pgEft.gpuCmd);
        }
        return result;
    }
}
