/* Stand-in for svgandroid's com.larvalabs.svgandroid.SVG (no served package has it): the picture SVGParser
 * drew. */
package com.larvalabs.svgandroid;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

public class SVG {

    private final Picture picture;

    SVG(Picture picture) {
        this.picture = picture;
    }

    public Picture getPicture() {
        return picture;
    }

    public PictureDrawable createPictureDrawable() {
        return new PictureDrawable(picture);
    }
}
