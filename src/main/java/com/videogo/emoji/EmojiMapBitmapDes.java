/*
 * Holds one emoji entry: its code text, two names, bitmap and index. The index starts at -1;
 * EmojiUtils sets it to the list position, and EmojiListLayout uses an entry with index -1 and no
 * code as its delete cell.
 */
package com.videogo.emoji;

import android.graphics.Bitmap;

public class EmojiMapBitmapDes
{

	private Bitmap bitmap;

	private int index = -1;

	private String code;

	private String chineseName;

	private String englishName;

	public Bitmap getBitmap()
	{
		return bitmap;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public void setBitmap(Bitmap bp)
	{
		this.bitmap = bp;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public int getIndex()
	{
		return index;
	}

	public void setChineseName(String chineseName)
	{
		this.chineseName = chineseName;
	}

	public String getCode()
	{
		return code;
	}

	public String getEnglishName()
	{
		return englishName;
	}

	public void setEnglishName(String englishName)
	{
		this.englishName = englishName;
	}

}
