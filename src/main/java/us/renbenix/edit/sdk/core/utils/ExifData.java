/*
 * Parses the first image directory of a byte array whose first 10 bytes are a segment header, lets
 * callers set a few tags, and serializes the result. The constructor keeps the header, parseHeader
 * picks the byte order, and parseIfd fills entries, recursing through loadValue into child lists.
 * Setters go through getOrCreateTag, and toBytes calls buildIfd. All offsets count from byte 10,
 * and the littleEndian value set while parsing also governs writing.
 */
package us.renbenix.edit.sdk.core.utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ExifData {
	private String className = ExifData.class.getSimpleName();

	/**
	 * Bytes per value, indexed by type code; only types 1 to 12 index it. Example: type 3 with
	 * count 3 gives 6 bytes, which is over 4, so the value is read through an offset.
	 */
	private static final int[] TYPE_SIZES = new int[] { 0, 1, 1, 2, 4, 8, 1,
			1, 2, 4, 8, 4, 8 };

	private byte[] header = null;
	/**
	 * ExifTag entries, kept in file order after parsing; setters insert each new entry before the
	 * first equal or larger tag.
	 */
	private List entries = new ArrayList();
	private boolean littleEndian = false;

	/**
	 * Null input or input under 10 bytes leaves header null and entries empty.
	 */
	public ExifData(byte[] jpeg) {
		if(checkHeader(jpeg)) parseHeader(jpeg);
	}

	/**
	 * Returns the offset just past the last entry, or -1 when the count is above 1024 or a field
	 * reaches limit; entries added before a -1 stay in the list.
	 */
	private int parseIfd(byte[] data, int limit, int offset, boolean littleEndian, List entries) {
		if (offset + 2 >= limit)
			return -1;
		int count = Exif.readInt(data, offset, 2, littleEndian);
		offset += 2;
		if (count > 1024)
			return -1;
		// each entry takes 12 bytes: tag, type, count, value or offset
		for (int i = 0; i < count; i++) {
			if (offset + 2 >= limit)
				return -1;
			int tag = Exif.readInt(data, offset, 2, littleEndian);
			// These tags are skipped as whole 12-byte entries.
			if (tag == 37500 || tag == 8192 || tag == 0) {
				offset += 12;
			} else {
				offset += 2;
				if (offset + 2 >= limit)
					return -1;
				int type = Exif.readInt(data, offset, 2, littleEndian);
				offset += 2;
				if (type <= 0 || type >= 13) {
					offset += 8;
				} else {
					if (offset + 4 >= limit)
						return -1;
					int vcount = Exif.readInt(data, offset, 4, littleEndian);
					offset += 4;
					if (offset + 4 >= limit)
						return -1;

					ExifTag e = new ExifTag();
					e.tag = tag;
					e.type = type;
					e.count = vcount;
					e.size = TYPE_SIZES[type] * vcount;
					// Values over 4 bytes, and the three child-directory tags, hold an offset and
					// are kept only if loadValue succeeds; smaller values keep their four raw
					// bytes in file byte order.
					if (e.size > 4 || tag == 34853 || tag == 34665 || tag == 40965) {
						int o = Exif.readInt(data, offset, 4, littleEndian);
						if (loadValue(data, limit, e, o))
							entries.add(e);
					} else {
						e.value = new byte[4];
						e.value[0] = data[offset];
						e.value[1] = data[offset + 1];
						e.value[2] = data[offset + 2];
						e.value[3] = data[offset + 3];
						entries.add(e);
					}
					offset += 4;
				}
			}
		}
		return offset;
	}

	private ExifTag findEntry(int tag, List entries) {
		int size = entries.size();
		for (int i = 0; i < size; i++) {
			ExifTag e = (ExifTag) entries.get(i);
			if (e.tag == tag)
				return e;
		}
		return null;
	}

	private static void copyBytes(byte[] dest, byte[] src, int size, int offset) {
		System.arraycopy(src, 0, dest, offset, size);
	}

	private boolean checkHeader(byte[] jpeg) {
		if (jpeg == null)
			return false;
		if (jpeg.length < 10)
			return false;
		header = new byte[10];
		System.arraycopy(jpeg, 0, header, 0, 10);
		return true;
	}

	/**
	 * Range-checks the offset, then adds 10 to turn it into an array position; a read past the
	 * array end throws and rejects the entry.
	 */
	private boolean loadValue(byte[] data, int limit, ExifTag tag, int offset) {
		if (offset <= 0 || offset >= limit)
			return false;
		if (tag.value != null)
			return false;
		offset += 10;
		switch (tag.tag) {
		case 34853:
		case 34665:
		case 40965: {
			tag.children = new ArrayList();
			// The -1 result is ignored, so entries parsed before a failure still count.
			parseIfd(data, limit, offset, this.littleEndian, tag.children);
			return tag.children.size() > 0;
		}
		default: {
			try {
				byte[] value;
				// Type 2 data whose last byte is nonzero takes one more byte when that next byte
				// is zero, so the stored bytes end in a zero.
				if ((tag.type == 2) && data[tag.size + offset - 1] != 0) {
					if (data[tag.size + offset] == 0) {
						value = new byte[tag.size + 1];
						System.arraycopy(data, offset, value, 0, tag.size + 1);
					} else {
						value = new byte[tag.size];
						System.arraycopy(data, offset, value, 0, tag.size);
					}
				} else {
					value = new byte[tag.size];
					System.arraycopy(data, offset, value, 0, tag.size);
				}
				tag.data = value;
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		}
	}

	/**
	 * Writes a 2-byte count, 12 bytes per entry and a zero 4-byte link, then the out-of-line
	 * values and child directories. Example: 3 entries at offset 8 put the data at base = 8 + 38 +
	 * 4 = 50.
	 */
	private byte[] buildIfd(List entries, int offset) {
		if (entries == null)
			return new byte[0];
		int size = entries.size();
		if (size == 0)
			return new byte[0];
		ByteArrayOutputStream os = new ByteArrayOutputStream(256);
		int base = offset + (2 + size * 12) + 4;
		byte[] temp = newZeroedBytes(base - offset);
		Exif.writeInt(temp, size, 2, 0, this.littleEndian);
		int dh = 0;
		for (int i = 0; i < size; i++) {
			ExifTag tag = (ExifTag) entries.get(i);
			offset = 2 + i * 12;
			Exif.writeInt(temp, tag.tag, 2, offset, this.littleEndian);
			Exif.writeInt(temp, tag.type, 2, offset + 2, this.littleEndian);
			Exif.writeInt(temp, tag.count, 4, offset + 4, this.littleEndian);
			// An inline value beats data, and data beats children; an entry with none of these
			// keeps a zero value field.
			if (tag.value != null) {
				byte[] value = tag.value;
				copyBytes(temp, value, 4, offset + 8);
			} else if (tag.data != null) {
				Exif.writeInt(temp, base + dh, 4, offset + 8, this.littleEndian);
				os.write(tag.data, 0, tag.data.length);
				dh += tag.data.length;
			} else {
				if (tag.children == null)
					continue;
				List subEntries = tag.children;
				// The child is built at its final position, so the offsets inside it are already
				// absolute.
				byte[] subData = buildIfd(subEntries, base + dh);
				if (subData.length == 0)
					continue;
				Exif.writeInt(temp, base + dh, 4, offset + 8, this.littleEndian);
				os.write(subData, 0, subData.length);
				dh += subData.length;
			}
		}
		byte[] data = os.toByteArray();
		byte[] result = new byte[temp.length + data.length];
		System.arraycopy(temp, 0, result, 0, temp.length);
		System.arraycopy(data, 0, result, temp.length, data.length);
		return result;
	}

	private int findInsertIndex(int tag, List entries) {
		int size = entries.size();
		for (int i = 0; i < size; i++) {
			ExifTag e = (ExifTag) entries.get(i);
			if (e.tag >= tag)
				return i;
		}
		return size;
	}

	/**
	 * Returns the entry to fill, creating it in tag order when absent; any other tag gives null,
	 * so the setters do nothing. Tags 36868 and 36867 live under a 34665 entry, which is created
	 * with a fixed 36864 child.
	 */
	private ExifTag getOrCreateTag(int tag) {
		switch (tag) {
		case 274:
		case 305:
		case 271:
		case 272: {
			ExifTag t = findEntry(tag, this.entries);
			if (t == null) {
				t = new ExifTag();
				t.tag = tag;
				this.entries.add(findInsertIndex(tag, this.entries), t);
			}
			return t;
		}
		case 36868:
		case 36867: {
			ExifTag exifIfd = findEntry(34665, this.entries);
			if (exifIfd == null) {
				exifIfd = new ExifTag();
				exifIfd.tag = 34665;
				exifIfd.count = 1;
				exifIfd.type = 4;
				exifIfd.children = new ArrayList();
				this.entries.add(findInsertIndex(34665, this.entries), exifIfd);
				ExifTag f = new ExifTag();
				f.tag = 36864;
				f.type = 7;
				f.count = 4;
				f.value = new byte[4];
				f.value[0] = 48;
				f.value[1] = 50;
				f.value[2] = 50;
				f.value[3] = 48;
				exifIfd.children.add(findInsertIndex(36864, exifIfd.children), f);
			}
			ExifTag t = findEntry(tag, exifIfd.children);
			if (t == null) {
				t = new ExifTag();
				t.tag = tag;
				exifIfd.children.add(findInsertIndex(tag, exifIfd.children), t);
			}
			return t;
		}
		case 34853: {
			ExifTag gpsIfd = findEntry(34853, this.entries);
			if (gpsIfd == null) {
				gpsIfd = new ExifTag();
				gpsIfd.tag = 34853;
				gpsIfd.count = 1;
				gpsIfd.type = 4;
				gpsIfd.children = new ArrayList();
				this.entries.add(findInsertIndex(34853, this.entries), gpsIfd);
			}
			return gpsIfd;
		}
		default: 
			return null;
		}
	}

	/**
	 * Reads bytes 10 to 13 big-endian to pick the byte order and requires the value at 14 to be 8,
	 * so the directory starts at 18; a failed parse leaves entries empty.
	 */
	private void parseHeader(byte[] jpeg) {
		int buffLength = jpeg.length;
		if (14 >= buffLength)
			return;
		// check endianness
		int check = Exif.readInt(jpeg, 10, 4, false);
		if ((check != 1229531648) && (check != 1296891946))
			return;
		this.littleEndian = (check == 1229531648);
		// check that header is right
		if (18 >= buffLength)
			return;
		check = Exif.readInt(jpeg, 14, 4, this.littleEndian);
		if (check != 8)
			return;

		// parse first ifd
		if (parseIfd(jpeg, buffLength, 18, this.littleEndian, this.entries) == -1)
			this.entries = new ArrayList();
	}

	private byte[] newZeroedBytes(int length) {
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			bytes[i] = 0;
		}
		return bytes;
	}

	/**
	 * Writes the converted value into the first 2 bytes of a zeroed 4-byte inline field, in the
	 * current byte order.
	 */
	public void setOrientation(int orientation) {
		ExifTag e = getOrCreateTag(274);
		if (e == null)
			return;
		e.type = 3;
		e.count = 1;
		e.value = newZeroedBytes(4);
		Exif.writeInt(e.value, Exif.toOrientationValue(orientation), 2, 0, this.littleEndian);
	}

	/**
	 * Ignores null or empty input, then adds a zero and pads to at least 5 bytes so the value goes
	 * out of line; for example "AB" becomes A, B, 0, 0, 0 with count 5.
	 */
	public void setModel(String model) {
		if (model == null || "".equals(model)) {
			return;
		}
		ExifTag e = getOrCreateTag(272);
		if (e == null)
			return;
		e.type = 2;
		byte[] m = model.getBytes();
		byte[] d = newZeroedBytes(m.length + 1 <= 4 ? 5 : m.length + 1);
		System.arraycopy(m, 0, d, 0, m.length);
		e.count = d.length;
		e.data = d;
		// Cleared because buildIfd prefers an inline value over data.
		e.value = null;
	}

	public byte[] toBytes() {
		if (this.entries.size() == 0)
			return new byte[0];
		// Builds a header with fixed marker bytes when the constructor captured none.
		if (this.header == null) {
			this.header = newZeroedBytes(10);
			this.header[0] = -1;
			this.header[1] = -31;
			Exif.writeInt(this.header, 1165519206, 4, 4, false);
		}

		byte[] ifdHeader = newZeroedBytes(8);
		Exif.writeInt(ifdHeader, this.littleEndian ? 1229531648 : 1296891946, 4, 0, false);
		Exif.writeInt(ifdHeader, 8, 4, 4, this.littleEndian);
		
		byte[] ifdData = buildIfd(this.entries, 8);
		if (ifdData.length == 0)
			return new byte[0];
		int appSize = 10 + ifdHeader.length + ifdData.length;
		// The length leaves out the first two bytes: a 50-byte directory gives appSize 68, so 66
		// is written.
		Exif.writeInt(this.header, appSize - 2, 2, 2, false);
		byte[] data = new byte[appSize];
		System.arraycopy(this.header, 0, data, 0, this.header.length);
		System.arraycopy(ifdHeader, 0, data, this.header.length, ifdHeader.length);
		System.arraycopy(ifdData, 0, data, this.header.length + ifdHeader.length, ifdData.length);
		return data;
	}

	/**
	 * Same encoding as setModel, applied to tag 271.
	 */
	public void setMake(String make) {
		if (make == null || "".equals(make)) {
			return;
		}
		ExifTag e = getOrCreateTag(271);
		if (e == null)
			return;
		e.type = 2;
		byte[] m = make.getBytes();
		byte[] d = newZeroedBytes(m.length + 1 <= 4 ? 5 : m.length + 1);
		System.arraycopy(m, 0, d, 0, m.length);
		e.count = d.length;
		e.data = d;
		e.value = null;
	}
}
