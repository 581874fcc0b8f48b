/*
 * Parses a JPEG APP1 Exif segment into an in-memory tree of IFD entries, lets callers change a few
 * tags, and serializes the tree back into a new segment. The constructor keeps the 10-byte segment
 * prefix and reads the TIFF byte order. unpackIDFEntry then walks IFD0 and, through
 * dealOffsetIDFEntry, recurses into the Exif, GPS and interoperability sub-IFDs, giving each entry
 * a 4-byte inline value, an out-of-line byte array or a child list. Setters find or create entries
 * with getIDFEntryInList or searchIDFEntryInList and overwrite their values, and getExifData calls
 * packIDFEntry to lay the tree out again with freshly computed offsets. The list and byte order
 * are shared state, so setters must run before getExifData for their changes to appear.
 */
package us.renbenix.edit.sdk.base.bean;

import android.location.Location;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import us.renbenix.edit.sdk.base.utils.Exif;

/***
 * Exif 数据管理，用于处理照片的Exif信息,提供统一管理的获取,设置
 */
public class PGExifInfo {

    private String TAG = PGExifInfo.class.getSimpleName();

    // 常规
    private static final int TAG_IMAGEWIDTH = 0x0100;
    private static final int TAG_IMAGEHEIGHT = 0x0101;
    // 各数据格式每个分量所占的字节数
    private static final int[] DATA_FORMAT_LENGTH = {0, 1, 1, 2, 4, 8, 1, 1, 2,
            4, 8, 4, 8};
    // IFD0
    private static final int TAG_EXIF_OFFSET = 0x8769;
    // Exif子IFD
    private static final int TAG1_IMAGE_WIDTH = 0xA002;
    private static final int TAG1_IMAGE_HEIGHT = 0xA003;
    private static final int TAG1_CREATE_DATE = 0x9004;
    private static final int TAG_ORIENTATION = 0x0112;
    private static final int TAG_SOFTWARE = 0x0131;
    private static final int TAG_MAKE = 0x010F;
    private static final int TAG_MODEL = 0x0110;

    /**
     * Length of the APP1 marker, length field and Exif identifier. Every offset inside the TIFF
     * data is relative to this position, so it is added when reading, and the TIFF header is
     * placed here when writing.
     */
    private static final int EXIF_START_INDEX = 10;

    // GPS子IFD
    private static final int TAG_GPSINFO = 0x8825;
    // 纬度参考
    private static final int TAG2_GPS_LATITUDEREF = 1;
    private static final int TAG2_GPS_LATITUDE = 2;
    private static final int TAG2_GPS_LONGITUDEREF = 3;
    private static final int TAG2_GPS_LONGITUDE = 4;
    private static final int TAG2_GPS_ALTITUDEREF = 5;
    private static final int TAG2_GPS_ALTITUDE = 6;
    private static final int TAG2_GPS_VERSIONID = 0;
    private static final int TAG2_GPS_TIMESTAMP = 7;
    private static final int TAG2_GPS_DATESTAMP = 29;

    private static final int TAG_CASIOPREVIEWTHUMBNAIL = 0x2000;

    private static final int TAG_INTEROPOFFSET = 0xA005;
    private static final int TAG_MAKERNOTE = 0x927C;

    /**
     * Entries of IFD0 in the order they were read or inserted; sub-IFD pointer entries hold their
     * own child lists in IDFEntry.list, forming the tree that packIDFEntry serializes.
     */
    private List list;
    /**
     * The first 10 bytes of the parsed segment, reused as the output prefix by getExifData, which
     * rewrites its length field; stays null when the input was null or shorter than 10 bytes.
     */
    private byte[] exifHead;
    /**
     * Byte order read from the TIFF header, also used when setters encode numbers and when
     * packing, so output keeps the input's order, or big-endian when nothing was parsed.
     */
    private boolean littleEndian;
    // 当前解析路径上已进入的子IFD标记，同一子IFD在一条路径上只解析一次
    private final List<Integer> openSubIfdTags = new ArrayList<Integer>();

    public PGExifInfo(byte[] exifData) {
        exifHead = null;
        list = new ArrayList();
        littleEndian = false;
        // A null or too-short buffer leaves an empty list, so getExifData returns an empty array
        // until a setter adds entries.
        if (analyticalExifHeader(exifData))
            analyticalExifBody(exifData);
    }

    private void analyticalExifBody(byte[] exifData) {
        int length = exifData.length;
        // 0-9: APP1标记(2) + 长度(2) + "Exif\0\0"(6)
        // 10-13: 字节序 小端49 49 2a 00 / 大端4d 4d 00 2a, 14-17: IFD0偏移8
        if (14 >= length) return;
        // The byte-order mark is read big-endian because both of its forms are fixed byte
        // sequences; any other value leaves the list empty.
        int m = Exif.readInt(exifData, 10, 4, false);
        if (m != 0x49492a00 && m != 0x4d4d002a) return;
        littleEndian = m == 0x49492a00;
        if (18 >= length) return;
        // Only an IFD0 offset of 8 is accepted, i.e. IFD0 directly after the 8-byte TIFF header at
        // absolute byte 18; other layouts are not parsed.
        m = Exif.readInt(exifData, 14, 4, littleEndian);
        if (m != 8) return;
        // A parse error anywhere in IFD0 discards everything read so far. Errors inside sub-IFDs
        // never reach this result, because dealOffsetIDFEntry ignores the return value of their
        // unpack call.
        int result = unpackIDFEntry(exifData, length, 18, littleEndian, list);
        if (result == -1) list = new ArrayList();

    }

    /**
     * Keeps a copy of bytes 0 to 9 so getExifData can reuse them; it checks only null and length,
     * not the contents of the marker or identifier.
     */
    private boolean analyticalExifHeader(byte[] exifData) {
        if (exifData == null) return false;
        if (exifData.length < EXIF_START_INDEX) return false;
        exifHead = new byte[EXIF_START_INDEX];
        System.arraycopy(exifData, 0, exifHead, 0, EXIF_START_INDEX);
        return true;
    }

    /**
     * Fills an entry whose value lives outside its 12-byte slot: sub-IFD pointers become child
     * lists, other entries get a copy of their dataLen bytes. It returns false when the offset is
     * outside the buffer, the entry already has inline values, the copy runs past the buffer, or a
     * sub-IFD yields no entries, and unpackIDFEntry then drops the entry.
     */
    private boolean dealOffsetIDFEntry(byte[] exifData, int length,
                                       IDFEntry tag_info, int offset) {
        int addr;
        boolean result = false;
        if (offset > 0 && offset < length && tag_info.values == null) {
            // 偏移相对于TIFF头，TIFF头在10字节的APP1/Exif头之后
            addr = offset + EXIF_START_INDEX;
            switch (tag_info.tagNum) {
                case TAG_EXIF_OFFSET:
                case TAG_GPSINFO:
                case TAG_INTEROPOFFSET:
                    Integer subIfdTag = Integer.valueOf(tag_info.tagNum);
                    // A sub-IFD tag already open on the current recursion path is refused, so a
                    // pointer that loops back cannot recurse forever; the entry is then dropped.
                    if (openSubIfdTags.contains(subIfdTag))
                        break;
                    tag_info.list = new ArrayList();
                    openSubIfdTags.add(subIfdTag);
                    try {
                        // Entries read before a failure inside the sub-IFD are kept, since the -1
                        // result is not checked.
                        unpackIDFEntry(exifData, length, addr, littleEndian, tag_info.list);
                    } finally {
                        // Removing the tag in finally lets the same sub-IFD kind appear on a
                        // different branch and keeps the guard correct if parsing throws.
                        openSubIfdTags.remove(subIfdTag);
                    }
                    if (tag_info.list.size() > 0)
                        result = true;
                    break;
                default:
                    try {
                        byte data[];
                        // For ASCII data whose last counted byte is not zero, one extra byte is
                        // copied when that byte is zero, so the stored string ends with a
                        // terminator while nComponent keeps its original count; e.g. dataLen 6
                        // followed by a zero byte gives a 7-byte array.
                        if (tag_info.dataFormat == 2 && exifData[addr + tag_info.dataLen - 1] != 0) {
                            if (exifData[addr + tag_info.dataLen] == 0x0) {
                                // 字符串未以0结尾时，把紧随其后的0一并拷入
                                data = new byte[tag_info.dataLen + 1];
                                System.arraycopy(exifData, addr, data, 0,
                                        tag_info.dataLen + 1);

                            } else {
                                data = new byte[tag_info.dataLen];
                                System.arraycopy(exifData, addr, data, 0,
                                        tag_info.dataLen);
                            }
                        } else {
                            data = new byte[tag_info.dataLen];
                            System.arraycopy(exifData, addr, data, 0,
                                    tag_info.dataLen);
                        }
                        tag_info.offsetValues = data;
                        result = true;
                    } catch (Exception ex) {
                        // Any index past the buffer end, including the lookahead byte read above,
                        // lands here and the entry is dropped.
                        result = false;
                    }
            }
        }
        return result;
    }

    /**
     * @param key 键值
     * @return 根据key寻找IDFEntry,不存在时创建,不支持的key返回null
     */
    private IDFEntry getIDFEntryInList(int key) {
        IDFEntry idfEntry = null;
        // Only orientation, software, make and model in IFD0, the GPS pointer, and the 0x9004
        // entry in the Exif sub-IFD are handled; new entries go in at getInsertIndex, so a list
        // sorted by tag stays sorted.
        switch (key) {
            case TAG_ORIENTATION:
            case TAG_SOFTWARE:
            case TAG_MAKE:
            case TAG_MODEL:
                idfEntry = searchIDFEntryInList(key, list);
                if (idfEntry == null) {
                    idfEntry = new IDFEntry();
                    idfEntry.tagNum = key;
                    list.add(getInsertIndex(key, list), idfEntry);
                }
                break;
            case TAG_GPSINFO:
                idfEntry = searchIDFEntryInList(TAG_GPSINFO, list);
                if (idfEntry == null) {
                    idfEntry = new IDFEntry();
                    idfEntry.tagNum = TAG_GPSINFO;
                    // A new GPS pointer is a single LONG with no stored value, since packIDFEntry
                    // writes the child list's offset into it.
                    idfEntry.nComponent = 1;
                    idfEntry.dataFormat = 4;
                    idfEntry.list = new ArrayList();
                    list.add(getInsertIndex(TAG_GPSINFO, list), idfEntry);
                }
                break;
            case TAG1_CREATE_DATE:
                IDFEntry exifIfd = null;
                exifIfd = searchIDFEntryInList(TAG_EXIF_OFFSET, list);
                // When the Exif sub-IFD is missing it is created together with an ExifVersion
                // entry of "0220" as four UNDEFINED bytes, so the new sub-IFD carries a version
                // next to the date.
                if (exifIfd == null) {
                    exifIfd = new IDFEntry();
                    exifIfd.tagNum = TAG_EXIF_OFFSET;
                    exifIfd.nComponent = 1;
                    exifIfd.dataFormat = 4;
                    exifIfd.list = new ArrayList();
                    list.add(getInsertIndex(TAG_EXIF_OFFSET, list), exifIfd);
                    IDFEntry exifVersion = new IDFEntry();
                    // Exif Version
                    exifVersion.tagNum = 0x9000;
                    exifVersion.dataFormat = 7;
                    exifVersion.nComponent = 4;
                    exifVersion.values = new byte[4];
                    exifVersion.values[0] = (byte) '0';// 初始化Exif Version为0220

                    exifVersion.values[1] = (byte) '2';
                    exifVersion.values[2] = (byte) '2';
                    exifVersion.values[3] = (byte) '0';
                    exifIfd.list.add(getInsertIndex(0x9000,
                            exifIfd.list), exifVersion);
                }
                // A newly created entry gets only its tag here; the caller sets format, count and
                // value.
                idfEntry = searchIDFEntryInList(key, exifIfd.list);
                if (idfEntry == null) {
                    idfEntry = new IDFEntry();
                    idfEntry.tagNum = key;
                    exifIfd.list.add(getInsertIndex(key, exifIfd.list),
                            idfEntry);
                }
                break;
        }
        return idfEntry;
    }

    /**
     * Returns an array of n zero bytes, used as zero-padded value buffers so unused bytes and
     * string terminators are 0.
     */
    private byte[] getInitByte(int n) {
        byte bytes[] = new byte[n];
        for (int i = 0; i < n; i++)
            bytes[i] = 0;

        return bytes;
    }

    /**
     * Returns the index of the first entry whose tag is at least tag, or the list size; e.g. tags
     * 0x010F, 0x0112, 0x8769 and tag 0x0110 give 1. It does not detect an equal tag, so callers
     * search first to avoid duplicates.
     */
    private int getInsertIndex(int tag, List list) {

        int len = list.size();
        for (int i = 0; i < len; i++)
            if (((IDFEntry) list.get(i)).tagNum >= tag)
                return i;

        return len;
    }

    /**
     * 递归打包IFD
     *
     * @param list 列表
     * @param addr 地址
     * @return 打包后的字节，列表为空时为空数组
     */
    private byte[] packIDFEntry(List list, int addr) {
        if (list == null)
            return new byte[0];
        int count = list.size();
        if (count == 0)
            return new byte[0];
        // Layout is a 2-byte entry count, 12 bytes per entry, then a 4-byte next-IFD offset left
        // zero, with out-of-line data directly after. With addr 8 and 3 entries, size is 42 and
        // the first out-of-line value lands at TIFF offset 50.
        int size = 2 + 4 + count * 12;
        byte idfEntry[] = getInitByte(size);
        Exif.writeInt(idfEntry, count, 2, 0, littleEndian);
        ByteArrayOutputStream idfValuesOutput = new ByteArrayOutputStream(256);
        int offset = 0;
        for (int i = 0; i < count; i++) {
            IDFEntry entry = (IDFEntry) list.get(i);
            int tagIdx = 2 + i * 12;
            Exif.writeInt(idfEntry, entry.tagNum, 2, tagIdx, littleEndian);
            tagIdx += 2;
            Exif.writeInt(idfEntry, entry.dataFormat, 2, tagIdx, littleEndian);
            tagIdx += 2;
            Exif.writeInt(idfEntry, entry.nComponent, 4, tagIdx, littleEndian);
            tagIdx += 4;
            // Inline values take priority: an entry with values set is written from its first 4
            // bytes even if offsetValues or a child list is also present.
            if (entry.values != null) {
                copyBytes(idfEntry, entry.values, 4, tagIdx);
            } else if (entry.offsetValues != null) {
                // Offsets are TIFF-relative: this IFD's start, plus its fixed part, plus the data
                // bytes already appended.
                Exif.writeInt(idfEntry, addr + size + offset, 4, tagIdx, littleEndian);
                idfValuesOutput.write(entry.offsetValues, 0, entry.offsetValues.length);
                // Data blocks are appended back to back without padding, so an odd-length value
                // leaves the next block at an odd offset.
                offset += entry.offsetValues.length;
            } else {
                // An entry with no value of any kind, or whose child list packs to nothing, keeps
                // its tag, format and count with a zero value field and is still included in the
                // IFD count.
                if (entry.list == null)
                    continue;
                int basicAddr = addr + size + offset;
                // Recursing with the child's final position lets its own offsets come out correct
                // within the TIFF data.
                byte offsetByte[] = packIDFEntry(entry.list, basicAddr);
                if (offsetByte.length == 0)
                    continue;
                Exif.writeInt(idfEntry, basicAddr, 4, tagIdx, littleEndian);
                idfValuesOutput.write(offsetByte, 0, offsetByte.length);
                offset += offsetByte.length;
            }
        }

        byte offsetValues[] = idfValuesOutput.toByteArray();
        byte packed[] = new byte[size + offsetValues.length];
        System.arraycopy(idfEntry, 0, packed, 0, size);
        System.arraycopy(offsetValues, 0, packed, size, offsetValues.length);
        return packed;
    }

    /**
     * @param tag  标记
     * @param list 列表
     * @return list列表中tag对应的IDFEntry，没有则为null
     */
    private IDFEntry searchIDFEntryInList(int tag, List list) {
        int len = list.size();
        for (int i = 0; i < len; i++) {
            IDFEntry idfEntry = (IDFEntry) list.get(i);
            if (idfEntry.tagNum == tag)
                return idfEntry;
        }
        return null;
    }

    /**
     * Copies exactly length bytes from the start of sourceValue, which must hold at least that
     * many.
     */
    private static void copyBytes(byte targetValue[], byte sourceValue[], int length, int start) {
        System.arraycopy(sourceValue, 0, targetValue, start, length);
    }

    /**
     * @param exifData             exif数据
     * @param length               长度
     * @param addr                 IFD的起始位置
     * @param littleEndian         是否小端模式
     * @param list 保存列表
     * @return 解析完该IFD各条目后的位置，出错时为-1
     */
    private int unpackIDFEntry(byte exifData[], int length, int addr, boolean littleEndian,
                               List list) {
        // addr arrives pointing at the 2-byte entry count and is moved past it, so it marks the
        // first 12-byte entry.
        addr += 2;
        if (addr >= length)
            return -1;
        int count = Exif.readInt(exifData, addr - 2, 2, littleEndian);
        // A count above 1024 is treated as corrupt and fails the whole IFD.
        if (count > 1024)
            return -1;
        for (int i = 0; i < count; i++) {
            if (addr + 2 >= length)
                return -1;
            int tag = Exif.readInt(exifData, addr, 2, littleEndian);
            addr += 2;
            switch (tag) {
                // Maker notes, the 0x2000 entry and tag 0 are skipped unread; 10 bytes covers
                // format, count and value field.
                case TAG_MAKERNOTE:
                case TAG_CASIOPREVIEWTHUMBNAIL:
                case 0x0000:
                    addr += 10;
                    break;
                default:
                    if (addr + 2 >= length)
                        return -1;
                    int format = Exif.readInt(exifData, addr, 2, littleEndian);
                    addr += 2;
                    // Formats outside 1 to 12 are skipped past count and value field, since their
                    // element size is unknown.
                    if (format <= 0 || format >= 13) {
                        addr += 8;
                        break;
                    }
                    if (addr + 4 >= length)
                        return -1;
                    int component = Exif.readInt(exifData, addr, 4, littleEndian);
                    addr += 4;
                    if (addr + 4 >= length)
                        return -1;
                    IDFEntry tagInfo = new IDFEntry();
                    tagInfo.tagNum = tag;
                    tagInfo.dataFormat = format;
                    tagInfo.nComponent = component;
                    // Byte size of the value; e.g. 3 RATIONALs are 3 * 8 = 24 bytes, too big for
                    // the 4-byte field, so the field holds an offset instead.
                    int dataLen = tagInfo.nComponent * DATA_FORMAT_LENGTH[tagInfo.dataFormat];
                    tagInfo.dataLen = (dataLen);
                    // The three sub-IFD pointers are read as offsets even though their LONG value
                    // would fit in 4 bytes.
                    if (tagInfo.dataLen > 4 || tagInfo.tagNum == TAG_GPSINFO || tagInfo.tagNum == TAG_EXIF_OFFSET
                            || tagInfo.tagNum == TAG_INTEROPOFFSET) {
                        int offset = Exif.readInt(exifData, addr, 4, littleEndian);
                        // Entries that dealOffsetIDFEntry rejects are left out, and the loop goes
                        // on with the next entry.
                        if (dealOffsetIDFEntry(exifData, length, tagInfo, offset)) {
                            list.add(tagInfo);
                        }
                    } else {
                        // Small values keep the raw 4-byte field in file byte order, padding
                        // included, so packing can write them back unchanged.
                        byte value[] = new byte[4];
                        value[0] = exifData[addr];
                        value[1] = exifData[addr + 1];
                        value[2] = exifData[addr + 2];
                        value[3] = exifData[addr + 3];
                        tagInfo.values = value;
                        list.add(tagInfo);
                    }
                    addr += 4;
                    break;
            }
        }
        // Returns the position after the last entry; the next-IFD offset that follows is never
        // read, so an IFD chained after this one is not parsed.
        return addr;
    }

    /**
     * Builds a full APP1 segment: the 10-byte prefix, the 8-byte TIFF header, then IFD0 packed at
     * TIFF offset 8 with all out-of-line data after it; an empty tree gives an empty array.
     */
    public byte[] getExifData() {
        if (list.size() == 0)
            return new byte[0];
        // Without a parsed prefix one is built: bytes 0-1 get 0xFF 0xE1 and bytes 4-7 the
        // identifier, with 8-9 left zero; the length at 2-3 is filled in below.
        if (exifHead == null) {
            exifHead = getInitByte(EXIF_START_INDEX);
            exifHead[0] = -1;
            exifHead[1] = -31;
            Exif.writeInt(exifHead, 0x45786966, 4, 4, false);
        }
        byte buff[] = getInitByte(18 - EXIF_START_INDEX);
        // The byte-order mark is written as a fixed sequence, while the IFD0 offset after it
        // follows the chosen order.
        Exif.writeInt(buff, littleEndian ? 0x49492A00 : 0x4D4D002A, 4, 0, false);
        Exif.writeInt(buff, 8, 4, 4, littleEndian);
        byte offsetBuff[] = packIDFEntry(list, 8);
        if (offsetBuff.length == 0)
            return new byte[0];
        int exifLen = 18 + offsetBuff.length;
        // The segment length counts everything after the 2-byte marker and is big-endian as in the
        // JPEG container; e.g. 100 packed bytes give exifLen 118 and a stored length of 116. Each
        // call rewrites the kept prefix.
        Exif.writeInt(exifHead, exifLen - 2, 2, 2, false);
        byte exifData[] = new byte[exifLen];
        System.arraycopy(exifHead, 0, exifData, 0, EXIF_START_INDEX);
        System.arraycopy(buff, 0, exifData, 10, 8);
        System.arraycopy(offsetBuff, 0, exifData, 18, offsetBuff.length);
        return exifData;
    }

    /**
     * 照片拍摄的GPS位置
     *
     * @param location 所在位置
     */
    public void setLocation(Location location) {
        if (location == null)
            return;
        // Writes version, latitude, longitude and altitude into the GPS sub-IFD, creating it if
        // needed; existing entries are overwritten in place, and time and date are added only for
        // a positive location time.
        IDFEntry idfEntry = getIDFEntryInList(TAG_GPSINFO);
        if (idfEntry == null)
            return;
        IDFEntry magicVersion = searchIDFEntryInList(TAG2_GPS_VERSIONID, idfEntry.list);
        if (magicVersion == null) {
            magicVersion = new IDFEntry();
            idfEntry.list.add(getInsertIndex(TAG2_GPS_VERSIONID, idfEntry.list), magicVersion);
            magicVersion.tagNum = TAG2_GPS_VERSIONID;
            magicVersion.dataFormat = 1;
            magicVersion.nComponent = 4;
            magicVersion.values = new byte[4];
            // Version bytes 2, 2, 0, 0, written only when no version entry exists yet.
            magicVersion.values[0] = 2;
            magicVersion.values[1] = 2;
            magicVersion.values[2] = 0;
            magicVersion.values[3] = 0;
        }
        IDFEntry gpsLatitudeRef = searchIDFEntryInList(TAG2_GPS_LATITUDEREF, idfEntry.list);
        if (gpsLatitudeRef == null) {
            gpsLatitudeRef = new IDFEntry();
            gpsLatitudeRef.tagNum = TAG2_GPS_LATITUDEREF;
            idfEntry.list.add(getInsertIndex(TAG2_GPS_LATITUDEREF, idfEntry.list), gpsLatitudeRef);
        }
        gpsLatitudeRef.dataFormat = 2;
        // The reference is ASCII with count 2, one letter plus terminator, stored inline in a
        // zeroed 4-byte field.
        gpsLatitudeRef.nComponent = 2;
        gpsLatitudeRef.values = getInitByte(4);
        double coordinates = location.getLatitude();// 纬度
        // 'N' for positive latitude and 'S' otherwise, so exactly 0.0 is written as 'S'; the value
        // is then made non-negative.
        if (coordinates > 0.0D)
            gpsLatitudeRef.values[0] = 78;
        else
            gpsLatitudeRef.values[0] = 83;
        if (coordinates < 0.0D)
            coordinates = -coordinates;
        IDFEntry gpsLatitude = searchIDFEntryInList(TAG2_GPS_LATITUDE, idfEntry.list);
        if (gpsLatitude == null) {
            gpsLatitude = new IDFEntry();
            gpsLatitude.tagNum = TAG2_GPS_LATITUDE;
            idfEntry.list.add(getInsertIndex(TAG2_GPS_LATITUDE, idfEntry.list), gpsLatitude);
        }
        gpsLatitude.dataFormat = 5;
        gpsLatitude.nComponent = 3;
        gpsLatitude.offsetValues = getInitByte(24);
        // Degrees, minutes and seconds are three RATIONALs, seconds scaled by 10000; e.g. 31.2304
        // gives 31/1, 13/1 and about 494400/10000 (49.44 s). floor truncates, so seconds never
        // round up.
        int du = (int) Math.floor(coordinates);
        int fen = (int) Math.floor(60D * (coordinates - (double) du));
        int miao = (int) Math.floor(60D * ((coordinates - (double) du) * 60D - (double) fen) * 10000D);
        Exif.writeInt(gpsLatitude.offsetValues, du, 4, 0, littleEndian);
        Exif.writeInt(gpsLatitude.offsetValues, 1, 4, 4, littleEndian);
        Exif.writeInt(gpsLatitude.offsetValues, fen, 4, 8, littleEndian);
        Exif.writeInt(gpsLatitude.offsetValues, 1, 4, 12, littleEndian);
        Exif.writeInt(gpsLatitude.offsetValues, miao, 4, 16, littleEndian);
        Exif.writeInt(gpsLatitude.offsetValues, 10000, 4, 20, littleEndian);
        // 经度
        IDFEntry gpsLongitudeRef = searchIDFEntryInList(TAG2_GPS_LONGITUDEREF, idfEntry.list);
        if (gpsLongitudeRef == null) {
            gpsLongitudeRef = new IDFEntry();
            gpsLongitudeRef.tagNum = TAG2_GPS_LONGITUDEREF;
            idfEntry.list.add(getInsertIndex(TAG2_GPS_LONGITUDEREF, idfEntry.list), gpsLongitudeRef);
        }
        gpsLongitudeRef.dataFormat = 2;
        gpsLongitudeRef.nComponent = 2;
        gpsLongitudeRef.values = getInitByte(4);
        coordinates = location.getLongitude();
        // 'E' for positive longitude and 'W' otherwise, mirroring latitude.
        if (coordinates > 0.0D)
            gpsLongitudeRef.values[0] = 69;
        else
            gpsLongitudeRef.values[0] = 87;
        if (coordinates < 0.0D)
            coordinates = -coordinates;
        IDFEntry gpsLongitude = searchIDFEntryInList(TAG2_GPS_LONGITUDE, idfEntry.list);
        if (gpsLongitude == null) {
            gpsLongitude = new IDFEntry();
            gpsLongitude.tagNum = TAG2_GPS_LONGITUDE;
            idfEntry.list.add(getInsertIndex(TAG2_GPS_LONGITUDE, idfEntry.list), gpsLongitude);
        }
        gpsLongitude.dataFormat = 5;
        gpsLongitude.nComponent = 3;
        gpsLongitude.offsetValues = getInitByte(24);
        du = (int) Math.floor(coordinates);
        fen = (int) Math.floor(60D * (coordinates - (double) du));
        miao = (int) Math.floor(60D * ((coordinates - (double) du) * 60D - (double) fen) * 10000D);
        Exif.writeInt(gpsLongitude.offsetValues, du, 4, 0, littleEndian);
        Exif.writeInt(gpsLongitude.offsetValues, 1, 4, 4, littleEndian);
        Exif.writeInt(gpsLongitude.offsetValues, fen, 4, 8, littleEndian);
        Exif.writeInt(gpsLongitude.offsetValues, 1, 4, 12, littleEndian);
        Exif.writeInt(gpsLongitude.offsetValues, miao, 4, 16, littleEndian);
        Exif.writeInt(gpsLongitude.offsetValues, 10000, 4, 20, littleEndian);

        IDFEntry gpsAltitudeRef = searchIDFEntryInList(TAG2_GPS_ALTITUDEREF, idfEntry.list);
        if (gpsAltitudeRef == null) {
            gpsAltitudeRef = new IDFEntry();
            gpsAltitudeRef.tagNum = TAG2_GPS_ALTITUDEREF;
            idfEntry.list.add(getInsertIndex(TAG2_GPS_ALTITUDEREF, idfEntry.list), gpsAltitudeRef);
        }
        gpsAltitudeRef.dataFormat = 1;
        gpsAltitudeRef.nComponent = 1;
        gpsAltitudeRef.values = getInitByte(4);
        coordinates = location.getAltitude();// 海拔
        // The altitude reference stays 0 at or above sea level and becomes 1 below it, and the
        // altitude is then stored as an absolute value.
        if (coordinates < 0.0D)
            gpsAltitudeRef.values[0] = 1;
        if (coordinates < 0.0D)
            coordinates = -coordinates;
        IDFEntry gpsAltitude = searchIDFEntryInList(TAG2_GPS_ALTITUDE, idfEntry.list);
        if (gpsAltitude == null) {
            gpsAltitude = new IDFEntry();
            gpsAltitude.tagNum = TAG2_GPS_ALTITUDE;
            idfEntry.list.add(getInsertIndex(TAG2_GPS_ALTITUDE, idfEntry.list), gpsAltitude);
        }
        gpsAltitude.dataFormat = 5;
        gpsAltitude.nComponent = 1;
        gpsAltitude.offsetValues = getInitByte(8);
        // Altitude is a RATIONAL of millimetres over 1000, truncated by the int cast; e.g. 12.3456
        // m becomes 12345/1000.
        Exif.writeInt(gpsAltitude.offsetValues, (int) (coordinates * 1000D), 4, 0, littleEndian);
        Exif.writeInt(gpsAltitude.offsetValues, 1000, 4, 4, littleEndian);
        long timestamp = location.getTime();// 时间戳
        // Without a positive time the method ends here, and any time or date entries already
        // present keep their old values.
        if (timestamp <= 0L) {
            return;
        } else {
            IDFEntry gpsTimestamp = searchIDFEntryInList(TAG2_GPS_TIMESTAMP, idfEntry.list);
            if (gpsTimestamp == null) {
                gpsTimestamp = new IDFEntry();
                gpsTimestamp.tagNum = TAG2_GPS_TIMESTAMP;
                idfEntry.list.add(getInsertIndex(TAG2_GPS_TIMESTAMP, idfEntry.list), gpsTimestamp);
            }
            gpsTimestamp.dataFormat = 5;
            gpsTimestamp.nComponent = 3;
            gpsTimestamp.offsetValues = getInitByte(24);
            // UTC time of day from epoch milliseconds; e.g. 90061000 ms gives 90061 s, 1501 min,
            // 25 h and 1 day, so 01:01:01 is written as three RATIONALs over 1.
            long seconds = timestamp / 1000L;
            long minutes = seconds / 60L;
            long hours = minutes / 60L;
            long days = hours / 24L;
            Exif.writeInt(gpsTimestamp.offsetValues, (int) (hours - days * 24L), 4, 0, littleEndian);
            Exif.writeInt(gpsTimestamp.offsetValues, 1, 4, 4, littleEndian);
            Exif.writeInt(gpsTimestamp.offsetValues, (int) (minutes - 60L * hours), 4, 8, littleEndian);
            Exif.writeInt(gpsTimestamp.offsetValues, 1, 4, 12, littleEndian);
            Exif.writeInt(gpsTimestamp.offsetValues, (int) (seconds - 60L * minutes), 4, 16, littleEndian);
            Exif.writeInt(gpsTimestamp.offsetValues, 1, 4, 20, littleEndian);
            IDFEntry gpsDateStamp = searchIDFEntryInList(TAG2_GPS_DATESTAMP, idfEntry.list);
            if (gpsDateStamp == null) {
                gpsDateStamp = new IDFEntry();
                gpsDateStamp.tagNum = TAG2_GPS_DATESTAMP;
                idfEntry.list.add(getInsertIndex(TAG2_GPS_DATESTAMP, idfEntry.list), gpsDateStamp);
            }
            gpsDateStamp.dataFormat = 2;
            gpsDateStamp.nComponent = 11;
            gpsDateStamp.offsetValues = getInitByte(11);
            // The date is formatted in UTC like the time above, giving 10 characters copied into
            // an 11-byte zeroed buffer, so count 11 includes the terminator.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd", Locale.ENGLISH);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String stringDate = simpleDateFormat.format(new Date(timestamp));
            byte byString[];
            try {
                byString = stringDate.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                byString = stringDate.getBytes();
            }
            System.arraycopy(byString, 0, gpsDateStamp.offsetValues, 0, 10);
        }

    }

    /**
     * 制造厂商
     *
     * @param make 厂商名
     */
    public void setMake(String make) {
        // Null or empty names are ignored. The name is stored as ASCII in the platform default
        // charset with a trailing zero, and the count is raised to at least 5 so it never fits
        // inline; e.g. a 2-byte name gets count 5. values is cleared because packIDFEntry prefers
        // it over offsetValues.
        if (make == null || "".equals(make)) return;
        IDFEntry entry = getIDFEntryInList(TAG_MAKE);
        if (entry == null) return;
        entry.dataFormat = 2;
        byte offValues[] = make.getBytes();
        int len = offValues.length + 1;
        if (len <= 4) len = 5;
        byte values[] = getInitByte(len);
        System.arraycopy(offValues, 0, values, 0, offValues.length);
        entry.nComponent = len;
        entry.offsetValues = values;
        entry.values = null;
    }

    /**
     * 制造商型号
     *
     * @param model 型号
     */
    public void setModel(String model) {
        // Same encoding as setMake: default-charset bytes, a zero terminator, count at least 5,
        // and values cleared so the out-of-line copy is packed.
        if (model == null || "".equals(model)) return;
        IDFEntry entry = getIDFEntryInList(TAG_MODEL);
        if (entry == null) return;
        entry.dataFormat = 2;
        byte offValues[] = model.getBytes();
        int len = offValues.length + 1;
        if (len <= 4) len = 5;
        byte values[] = getInitByte(len);
        System.arraycopy(offValues, 0, values, 0, offValues.length);
        entry.nComponent = len;
        entry.offsetValues = values;
        entry.values = null;
    }

    /**
     * 旋转角度,IFD0的Orientation
     *
     * @param orientation 方向
     */
    public void setOrientation(int orientation) {
        // Stored inline as one SHORT in the first 2 bytes of a zeroed 4-byte field, in the current
        // byte order, after conversion by Exif.toOrientationValue. Any offsetValues left on the
        // entry are ignored, because packing prefers values.
        IDFEntry entry = getIDFEntryInList(TAG_ORIENTATION);
        if (entry == null) return;
        entry.dataFormat = 3;
        entry.nComponent = 1;
        entry.values = getInitByte(4);
        Exif.writeInt(entry.values, Exif.toOrientationValue(orientation), 2, 0, littleEndian);
    }

    /**
     * 照片尺寸，更新IFD0和Exif子IFD里已有的宽高
     *
     * @param width  宽
     * @param height 高
     */
    public void setSize(int width, int height) {
        // Entries are only updated, never created: each IFD changes only when both its width and
        // height entries already exist, and both are rewritten as inline LONGs in the current byte
        // order.
        IDFEntry widthEntry = searchIDFEntryInList(TAG_IMAGEWIDTH, list);
        IDFEntry heightEntry = searchIDFEntryInList(TAG_IMAGEHEIGHT, list);
        if (widthEntry != null && heightEntry != null) {
            widthEntry.dataFormat = 4;
            widthEntry.nComponent = 1;
            widthEntry.values = Exif.toBytes(width, 4, littleEndian);

            heightEntry.dataFormat = 4;
            heightEntry.nComponent = 1;
            heightEntry.values = Exif.toBytes(height, 4, littleEndian);
        }

        IDFEntry exifEntry = searchIDFEntryInList(TAG_EXIF_OFFSET, list);
        if (exifEntry != null && exifEntry.list != null) {
            widthEntry = searchIDFEntryInList(TAG1_IMAGE_WIDTH, exifEntry.list);
            heightEntry = searchIDFEntryInList(TAG1_IMAGE_HEIGHT, exifEntry.list);
            if (widthEntry != null && heightEntry != null) {
                widthEntry.dataFormat = 4;
                widthEntry.nComponent = 1;
                widthEntry.values = Exif.toBytes(width, 4, littleEndian);

                heightEntry.dataFormat = 4;
                heightEntry.nComponent = 1;
                heightEntry.values = Exif.toBytes(height, 4, littleEndian);
            }
        }
    }

    /**
     * 软件，IFD0
     *
     * @param software 软件名
     */
    public void setSoftware(String software) {
        // Same encoding as setMake, including the minimum count of 5 and clearing values.
        if (software == null || "".equals(software)) return;
        IDFEntry entry = getIDFEntryInList(TAG_SOFTWARE);

        if (entry == null) return;
        entry.dataFormat = 2;
        byte stringData[] = software.getBytes();
        int len = stringData.length + 1;

        if (len <= 4) len = 5;
        byte values[] = getInitByte(len);
        System.arraycopy(stringData, 0, values, 0, stringData.length);
        entry.nComponent = len;
        entry.offsetValues = values;
        entry.values = null;
    }

    /**
     * 拍摄时间,只设置Exif子IFD里面的
     *
     * @param timestamp 毫秒时间戳
     */
    public void setTimestamp(long timestamp) {
        // The entry, and if needed the Exif sub-IFD with its version entry, comes from
        // getIDFEntryInList. The 19-character date and time text is copied into a zeroed 20-byte
        // buffer, so count 20 includes the terminator.
        IDFEntry entry = getIDFEntryInList(TAG1_CREATE_DATE);

        if (entry == null) return;
        entry.dataFormat = 2;
        entry.nComponent = 20;

        // Unlike the GPS date, this formatter uses the JVM default time zone rather than UTC.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ENGLISH);
        Date curDate = new Date(timestamp);
        String timeString = formatter.format(curDate);
        byte bytes[];
        try {
            bytes = timeString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = timeString.getBytes();
        }
        byte values[] = getInitByte(20);
        int len = bytes.length;
        // At most 20 bytes are copied, so a text of 20 bytes or more is cut and loses its
        // terminator.
        System.arraycopy(bytes, 0, values, 0, len < 20 ? len : 20);
        entry.offsetValues = values;
    }
}
