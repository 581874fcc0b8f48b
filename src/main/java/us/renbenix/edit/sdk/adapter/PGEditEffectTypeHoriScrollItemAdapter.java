/*
 * Builds one row for each effect package in mList for a horizontal category bar. Each row shows
 * the package icon, its localized name and a bar in the package color. It also holds an
 * EffectTypeMaskView that is given a translucent version of that color and starts with its mask
 * hidden. Every row is tagged with its package info and shares mItemClickListener, which finds the
 * tapped package from the view's tag.
 */
package us.renbenix.edit.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import us.renbenix.edit.sdk.R;
import us.renbenix.edit.sdk.base.view.EffectTypeMaskView;
import us.renbenix.edit.sdk.base.widget.BaseHoriScrollItemAdapter;
import us.renbenix.edit.sdk.base.widget.LinearHoriScrollView;
import us.renbenix.edit.sdk.core.model.PGEftPkgDispInfo;
import us.renbenix.edit.sdk.core.utils.SystemUtils;
import us.renbenix.edit.sdk.widget.ImageLoaderView;

public class PGEditEffectTypeHoriScrollItemAdapter extends BaseHoriScrollItemAdapter {

    private Context mContext;
    private View.OnClickListener mItemClickListener;

    public void setContext(Context context) {
        mContext = context;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public View initView(LinearHoriScrollView parent, final Context context, int position) {
        PGEftPkgDispInfo effectPkgInfo = (PGEftPkgDispInfo) mList.get(position);
        // Inflation and the icon URL both use mContext instead of the context argument, so
        // setContext must come first.
        View parentView = View.inflate(mContext, R.layout.layout_effect_type_item, null);
        ImageLoaderView imageView = (ImageLoaderView) parentView.findViewById(R.id.effect_type_image);
        TextView textView = (TextView) parentView.findViewById(R.id.effect_type_text);
        View backgroundView = parentView.findViewById(R.id.effect_type_color_bar);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        parentView.setTag(effectPkgInfo);
        parentView.setOnClickListener(mItemClickListener);

        EffectTypeMaskView maskView = (EffectTypeMaskView) parentView.findViewById(R.id.effect_type_mask);

        maskView.setEffectTypeBackgroundColor(effectPkgInfo.getColor() & 0xb3ffffff);

        // The two colors given here are a dark translucent 0x33000000 and the package color with
        // its alpha capped at 0xb3.
        maskView.setNormalMaskBackgroudDrawable(createStateListDrawable(0x33000000, effectPkgInfo.getColor()& 0xb3ffffff));

        maskView.showEffectTypeMask(false);
        backgroundView.setBackgroundColor(effectPkgInfo.getColor());
        imageView.setImageUrl(effectPkgInfo.getIconFileUrl(mContext));

        // Hyphens in the locale name become underscores before the lookup, so a value like zh-CN
        // is passed as zh_CN.
        textView.setText(effectPkgInfo.getName(SystemUtils.getLocaleName().replace("-", "_")));

        return parentView;
    }
}
