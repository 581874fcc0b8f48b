/*
 * Shared string keys for Intent extras and preferences, plus layout sizes, quality levels, entry
 * types and animation times used across the editor. Members declared without public are visible
 * only inside this package.
 */
package us.renbenix.edit.sdk.base;

import android.view.Gravity;

public class PGEditConstants {

    /** input */
    public static final String INPUT = "input";

    /** pre input */
    public static final String PRE_INPUT = "pre_input";

    /** output file */
    public static final String OUTPUT_FILE = "output_file";

    /** output bitmap */
    public static final String OUTPUT_BITMAP = "output_bitmap";

    /** camera360 */
    public static final String IS_CAMERA360 = "is_camera360";

    /** org path */
    public static final String ORG_PATH = "org_path";

    /** photo path */
    public static final String PHOTO_PATH = "photo_path";

    /** rotation */
    public static final String ROTATION = "rotation";

    /** effect key */
    public static final String EFFECT_KEY = "effect_key";

    /** index */
    public static final String INDEX = "index";
    
    /** effect type key */
    public static final String EFFECT_TYPE_KEY = "effect_type_key";

    /** opacity */
    public static final String OPACITY = "opacity";

    /**
     * An extra key whose values are the ENTRY_TYPE_FOR_ constants: 0 for normal, 1 for camera360,
     * 2 for preview and 3 for face.
     */
    public static final String ENTRY_TYPE = "entry_type";

    /** for normal app */
    static final int ENTRY_TYPE_FOR_NORMAL = 0;

    /** for camera360 */
    public static final int ENTRY_TYPE_FOR_CAMERA360 = 1;

    /** for preview */
    public static final int ENTRY_TYPE_FOR_PREVIEW = 2;

    public static final int ENTRY_TYPE_FOR_FACE = 3;

    public static final int MAKE_PHOTO_MIN_SIZE = 161;
    
    /** show  log */
    static final boolean SHOW_LOG = true;
    
    static final String MAIN_LAYOUT = "pg_sdk_edit_main";
    
    static final int BOTTOM_ICON_SIZE = 42;
    
    static final int PHOTO_MARGIN_LEFT_RIGHT = 10;
    
    static final int PHOTO_MARGIN_TOP_BOTTOM = 14;
    
    static final int REPLACE_MARGING_RIGHT = 26;
    
    static final int REPLACE_LEFT_PART_WIDTH = 20;
    
    /**
     * Two gravity flags ORed together: the bottom edge, centered horizontally.
     */
    static final int SCREEN_BOTTOM = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    
    /** screen top */
    public static final int SCREEN_TOP = 119;
    
    static final int ORG_TEXT_TOP_MARGIN_PHOTO = 5;
    
    static final int LEAST_SHOW_WIDTH = 10;
    
    static final String PG_SDK_EFFECT_PREFIX = "Effect=";
    
    /**
     * PHOTO_QUALITY and TEMP_PHOTO_QUALITY are both 100, while PHOTO_QUALITY_FOR_SAVE is the lower
     * 95.
     */
    static final int PHOTO_QUALITY = 100;
    public static final int PHOTO_QUALITY_FOR_SAVE = 95;

    public static final String PG_SDK_EDIT_FIRST_MENU = "pg_sdk_edit_first_menu";

    public static final String EDIT_CACHE_NAME = "pgEditCache";

    /**
     * Unlike its neighbours, this is not final, so code can reassign the broadcast action at
     * runtime.
     */
    public static String EDIT_FINISH_BROADCAST = "us.renbenix.androidsdk.edit.Finish";

    public static final String SHARE_PATH = "share_path";
    public static final String IS_SHOW_ORG = "is_show_org";

    /**
     * The bottom animation time, 125, is half the effect animation time, 250.
     */
    public static final long EFFECT_ANIMATION_TIME = 250;
    public static final long EFFECT_BOTTOM_ANIMATION_TIME = 125;
    public static final int TEMP_PHOTO_QUALITY = 100;
}
