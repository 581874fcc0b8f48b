package us.renbenix.edit.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import us.renbenix.edit.sdk.PGEditImageLoader;

/**
 * An image view that shows a picture by its url (an installed effect's icon), through the SDK's
 * image loader.
 */
public class ImageLoaderView extends ImageView {
    public ImageLoaderView(Context context) {
        super(context);
    }

    public ImageLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        setImageBitmap(PGEditImageLoader.load(url));
    }
}
