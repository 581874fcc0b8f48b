/*
 * Computes how large an image may be drawn in the editor's preview and where it sits. The
 * constructor reads the top and bottom bar heights and the center margins from dimension
 * resources, and from them derives the preview area and the smaller content box inside it.
 * fitToImage fits an image's aspect ratio into that box and stores the result and its centering
 * offsets in fields read by the getters; computeFitSize does the same fit but only returns it.
 */
package us.renbenix.edit.sdk.base.manager;

import android.content.Context;
import android.util.DisplayMetrics;

import us.renbenix.edit.sdk.base.PGEditTools;

public class PreviewSizeCalculator {
    private DisplayMetrics displayMetrics;

    private int maxSide;
    // 图片显示区域高度
    private int areaHeight;
    // 手机屏宽
    private int screenWidth;

    private int contentHeight;
    private int contentWidth;

    // 图片适应高度
    private int baseHeight;
    private int fitWidth;

    private int widthAtFullHeight;
    private int heightAtFullWidth;

    private int fittedHeight;
    private int fittedWidth;

    private float offsetX;
    private float offsetY;

    public PreviewSizeCalculator(DisplayMetrics dm, Context context) {
        displayMetrics = dm;
        float topHeight = context.getResources().getDimension(PGEditTools.getDimenByName(context, "pg_sdk_edit_top_height"));
        float bottomHeight = context.getResources().getDimension(PGEditTools.getDimenByName(context, "pg_sdk_edit_bottom_height"));
        float centerMarginTop = context.getResources().getDimension(PGEditTools.getDimenByName(context, "pg_sdk_edit_center_margin_top"));
        float centerMarginBottom = context.getResources().getDimension(PGEditTools.getDimenByName(context, "pg_sdk_edit_center_margin_bottom"));
        float centerMarginLeftRight = context.getResources().getDimension(PGEditTools.getDimenByName(context, "pg_sdk_edit_center_margin_left_right"));

        // Area between the top and bottom bars; the content box below also subtracts the vertical
        // margins, e.g. a height of 1920 with bars 200 and 300 and margins 20 each gives area 1420
        // and content 1380.
        areaHeight = Math.round(displayMetrics.heightPixels - topHeight - bottomHeight);

        screenWidth = displayMetrics.widthPixels;

        contentHeight = Math.round(displayMetrics.heightPixels - topHeight - bottomHeight - centerMarginTop - centerMarginBottom);

        // The side margin is taken from both edges.
        contentWidth = displayMetrics.widthPixels - Math.round(centerMarginLeftRight * 2);

        // The full screen width, not the content width, is compared with the content height.
        maxSide = Math.max(displayMetrics.widthPixels, contentHeight);

    }

    public int getMaxSide() {
        return maxSide;
    }

    /**
     * w and h should be positive; a zero gives a float infinity, which rounds to
     * Integer.MAX_VALUE. widthAtFullHeight is the width that keeps the aspect ratio at full
     * content height, and heightAtFullWidth is the height at full content width. Example: content
     * 720 wide by 1000 high and a 3000x2000 image give heightAtFullWidth 480 and widthAtFullHeight
     * 1500. Since 480 <= 1000, the result is 720 wide by 480 high.
     */
    public void fitToImage(int w, int h) {
        // baseHeight and fitWidth are set to the content height and width only here, so their
        // getters give 0 until the first call.
        baseHeight = contentHeight;
        widthAtFullHeight = Math.round((baseHeight * (float) w) / h);
        fitWidth = contentWidth;
        heightAtFullWidth = Math.round((fitWidth * (float) h) / w);

        if (h >= w) { // height长
            if (widthAtFullHeight > fitWidth) {
                fittedHeight = heightAtFullWidth;
                fittedWidth = fitWidth;
            } else {
                fittedHeight = baseHeight;
                fittedWidth = widthAtFullHeight;
            }
        } else {// width 长
            if (heightAtFullWidth <= baseHeight) {
                fittedHeight = heightAtFullWidth;
                fittedWidth = fitWidth;
            } else {
                fittedHeight = baseHeight;
                fittedWidth = widthAtFullHeight;
            }
        }

        // Offsets center the fitted image in the whole area and the full screen width, not the
        // content box; e.g. a screen 720 wide and a fitted width of 500 give offsetX 110.
        offsetY = (areaHeight - fittedHeight) / 2f;
        offsetX = (screenWidth - fittedWidth) / 2f;
    }

    public int getFittedWidth() {
        return fittedWidth;
    }

    /**
     * Does the same fit as fitToImage without changing any field and returns {width, height}.
     * Example: content 720x1000 and a 1000x2000 image give widthAtFullHeight 500, which fits in
     * 720, so the result is {500, 1000}.
     */
    public int[] computeFitSize(int w, int h) {
        int[] size = new int[2];
        int widthAtFullHeight = Math.round(contentHeight * (float) w / h);
        int heightAtFullWidth = Math.round((contentWidth * (float) h) / w);
        if (h >= w) { // height长
            if (widthAtFullHeight > contentWidth) {
                size[1] = heightAtFullWidth;
                size[0] = contentWidth;

            } else {
                size[1] = contentHeight;
                size[0] = widthAtFullHeight;
            }

        } else {// width 长
            if (heightAtFullWidth <= contentHeight) {
                size[1] = heightAtFullWidth;
                size[0] = contentWidth;

            } else {
                size[1] = contentHeight;
                size[0] = widthAtFullHeight;
            }
        }
        return size;

    }

    public int getFittedHeight() {
        return fittedHeight;
    }

    public DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }

    public int getAreaHeight() {
        return areaHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getBaseHeight() {
        return baseHeight;
    }

    public int getFitWidth() {
        return fitWidth;
    }

}
