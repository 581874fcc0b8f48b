package com.oblatix.sports.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.videogo.util.AdLayoutConfig;

public class ImageViewCacheMgr {

    /**
     * A null or empty url leaves the view untouched. A relative url gets
     * AdLayoutConfig.getInstance().getServerUrl() prepended with no "/" between them. RGB_565 stores 2 bytes per
     * pixel against 4 for ARGB_8888 and drops alpha.
     */
    public static void loadImage(Context context, ImageView iv, String url) {
        if (TextUtils.isEmpty(url))
            return;
        String fullUrl = "";
        if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://"))
            fullUrl = (AdLayoutConfig.getInstance().getServerUrl()) + (url);
        else
            fullUrl = url;
        Picasso.with(context)
                .load(fullUrl)
                .config(Bitmap.Config.RGB_565)
                .into(iv);
    }

    /**
     * defaultImage -1 means none. With an empty url, the default resource is shown instead, if one
     * is given. Otherwise defaultImage goes to both placeholder() and error() on the request.
     */
    public static void loadImage(Context context, ImageView iv, String url, int defaultImage) {
        if (TextUtils.isEmpty(url)) {
            if (defaultImage != -1)
                Picasso.with(context)
                        .load(defaultImage)
                        .config(Bitmap.Config.RGB_565)
                        .into(iv);
            return;
        }
        String fullUrl;
        if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://"))
            fullUrl = AdLayoutConfig.getInstance().getServerUrl() + url;
        else
            fullUrl = url;

        (defaultImage != -1
                ? Picasso.with(context).load(fullUrl).config(Bitmap.Config.RGB_565).placeholder(defaultImage).error(defaultImage)
                : Picasso.with(context).load(fullUrl).config(Bitmap.Config.RGB_565))
                .into(iv);
    }
}
