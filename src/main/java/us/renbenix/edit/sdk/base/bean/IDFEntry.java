package us.renbenix.edit.sdk.base.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One EXIF IFD entry as PGExifInfo reads and packs it: an inline value of up to 4 bytes in values,
 * a longer one in offsetValues, and the entries of a nested IFD in list.
 */
class IDFEntry {
    int tagNum;
    int dataFormat;
    int nComponent;
    int dataLen;
    byte[] values;
    byte[] offsetValues;
    List list = new ArrayList();
}
