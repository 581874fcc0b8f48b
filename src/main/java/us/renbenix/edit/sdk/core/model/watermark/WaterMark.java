/*
 * Models a watermark as a list of marks and builds those marks from a JSON array. Each item's
 * relative rates become pixel sizes and positions for a given canvas width and height. Text, image
 * and shape items each get their own Mark subclass, and unknown types are skipped. deepCopy
 * returns a copy whose marks list holds a clone of each mark, so editing the copy leaves the
 * original's marks untouched.
 */
package us.renbenix.edit.sdk.core.model.watermark;

import android.graphics.Color;
import android.util.Log;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaterMark implements Cloneable {

    private String key = "key_default";

    private String title = "title_default";

    private String icon = "icon_null";

    private LinkedList marks = new LinkedList();

    @Override
    public Object clone() throws CloneNotSupportedException {
        return deepCopy();
    }

    /**
     * super.clone copies the key, title and icon references, and the marks list is then replaced
     * so the copy never shares the original list. A failure inside the loop is logged and returns
     * null instead of throwing.
     */
    public WaterMark deepCopy() throws CloneNotSupportedException {
        WaterMark clone = (WaterMark) super.clone();
        clone.marks = new LinkedList();
        try {
            for (int i = 0; i < marks.size(); i++) {
                Mark original = (Mark) marks.get(i);
                Mark copy;
                // Text marks are cloned through their TextMark type; all other types use
                // Mark.clone.
                if (original.getMarkType().equalsIgnoreCase("text")) {
                    copy = (Mark) ((TextMark) original).clone();
                } else {
                    copy = (Mark) original.clone();
                }
                clone.marks.add(copy);
            }
            return clone;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("WaterMark", e.getMessage());
            return null;
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMarks(LinkedList marks) {
        this.marks = marks;
    }

    /**
     * Any exception, such as a missing JSON key or a bad array string, stops parsing and returns
     * the marks already added. Items whose type is not text, image or shape are skipped.
     */
    public static LinkedList parseMarks(int width, int height, String jsonData) {
        LinkedList marks = new LinkedList();
        try {
            JSONArray ja = new JSONArray(jsonData);

            for (int i = 0; i < ja.length(); i++) {

                JSONObject item = ja.getJSONObject(i);
                String markType = item.getString("type");

                // Read for every item, image items included, so an item without this key ends the
                // whole parse.
                float markBitmapHeightRate = (float) item.getDouble("imageHeightWidthRate");

                Mark mark = null;

                if (markType.equalsIgnoreCase("text"))             // For text
                {
                    TextMark textMark = new TextMark();

                    textMark.setMarkType(markType);
                    textMark.setFontName(item.getString("fontName"));

                    float textSizeRate = (float) item.getDouble("fontSizeRate");
                    // Font size is a fraction of the width: width 1000 and fontSizeRate 0.05 give
                    // 50.
                    textMark.setTextSize(width * textSizeRate);

                    // A textColor of 0 means black; any other value gives white.
                    textMark.setColor((item.getInt("textColor")) == 0 ? Color.BLACK : Color.WHITE);

                    textMark.setContent(item.getString("content"));
                    textMark.setShadowEnabled(item.getInt("shadow") == 1);
                    textMark.setAlpha((float) item.getDouble("alpha"));
                    textMark.setOrientation(item.getInt("direct"));

                    float tempCenterX = (float) item.getDouble("centerRateX") * width;
                    // The vertical center is scaled by width times the height-to-width rate rather
                    // than by height: width 1000, centerRateY 0.5 and rate 0.75 place it at 375.
                    float tempCenterY = width * (float) item.getDouble("centerRateY") * markBitmapHeightRate;


                    textMark.setLineSpacing((int) (width * item.getDouble("linespaceRate")));
                    textMark.setCharSpacing((int) (width * item.getDouble("characterSpacingRate")));

                    // Measuring comes first because translate below centers the mark using
                    // getWidth and getHeight.
                    textMark.measure();

                    textMark.rotate((float) item.getDouble("angle"));
                    // Shifts the top-left corner so that the measured box is centered on the
                    // computed point.
                    textMark.translate(tempCenterX - textMark.getWidth() / 2.0F,
                            tempCenterY - textMark.getHeight() / 2.0F);
                    mark = textMark;

                } else if (markType.equalsIgnoreCase("image")) {
                    //Image Mark
                    ImageMark imageMark = new ImageMark();

                    imageMark.setMarkType(markType);
                    imageMark.setFileName(item.getString("key"));
                    imageMark.setShadowEnabled(item.getInt("shadow") == 1);

                    float tempCenterX = (float) item.getDouble("centerRateX") * width;
                    // Unlike text and shape items, image centers use the real canvas height.
                    float tempCenterY = (float) item.getDouble("centerRateY") * height;

                    imageMark.translate(tempCenterX - imageMark.getWidth() / 2.0F, tempCenterY - imageMark.getHeight() / 2.0F);
                    imageMark.rotate(item.getInt("angle"));
                    imageMark.scale((float) item.getDouble("scale"));
                    mark = imageMark;

                } else if (markType.equalsIgnoreCase("shape")) {
                    //Shape Mark
                    ShapeMark shapeMark = new ShapeMark();
                    shapeMark.setMarkType(markType);

                    shapeMark.setShapeName(item.getString("key"));
                    shapeMark.setColor((item.getInt("imageColor")) == 0 ? Color.BLACK : Color.WHITE);
                    shapeMark.setAlpha((float) item.getDouble("alpha"));
                    shapeMark.setShadowEnabled(item.getInt("shadow") == 1);

                    float tempCenterX = (float) item.getDouble("centerRateX") * width;
                    float tempCenterY = width * (float) item.getDouble("centerRateY") * markBitmapHeightRate;
                    float tempScaleRate = (float) item.getDouble("scale");

                    // A failed load is only logged; the code goes on to read the drawable's
                    // intrinsic size.
                    if (!shapeMark.loadSvg()) {
                        Log.e("WaterMark", "Failed construct ShapeMark from json:prepareSVG() return false");
                    }

                    // Size follows the drawable's aspect ratio: width 1000 and scale 0.2 give a
                    // mark 200 wide, and a 50x100 drawable makes it 400 high.
                    float aspectRatio = shapeMark.getDrawable().getIntrinsicHeight() * 1.0F / shapeMark.getDrawable().getIntrinsicWidth();
                    shapeMark.width = width * tempScaleRate;
                    shapeMark.height = shapeMark.width * aspectRatio;
                    shapeMark.scale(1.0F);
                    shapeMark.rotate((float) item.getDouble("angle"));

                    shapeMark.translate(tempCenterX - shapeMark.width / 2.0F,
                            tempCenterY - shapeMark.height / 2.0F);
                    mark = shapeMark;
                }

                if (mark != null) {
                    marks.add(mark);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("WaterMark", "Failed extractMarkItems()");
        }
        return marks;
    }


}
