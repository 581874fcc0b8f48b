/*
 * One directory entry: tag, type, count, size, inline value, out-of-line data or children.
 */
package us.renbenix.edit.sdk.core.utils;

import java.util.List;

class ExifTag {

	int tag = -1;
	int type = -1;
	int count = -1;
	int size = -1;
	byte[] value = null;
	byte[] data = null;
	List children = null;

}
