/*
 * Loads emoji data from app assets. parseEmojis reads emojis.xml into entries, and
 * loadEmojiSprites cuts emoji.png into 64-pixel square tiles. Both write failures to logs or stack
 * traces and return what they have instead of throwing.
 */
package com.videogo.emoji;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.oblatix.sports.app.DomorApplication;
import com.oblatix.sports.common.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class EmojiUtils
{

	/**
	 * Returns null when the file has no emojis element, or when it fails before the first one.
	 * After a later error, the entries finished so far are returned.
	 */
	public static ArrayList<EmojiMapBitmapDes> parseEmojis(Context context)
	{
		ArrayList<EmojiMapBitmapDes> emojis = null;
		EmojiMapBitmapDes emoji = null;
		XmlPullParserFactory factory;
		int index = 0;
		InputStream is = null;
		try
		{
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			is = context.getAssets().open("emojis.xml");
			xpp.setInput(is, "UTF-8"); // 这里的xml文件，是在assets下
			int eventCode = xpp.getEventType();

			while (eventCode != XmlPullParser.END_DOCUMENT)
			{
				switch (eventCode)
				{
				case XmlPullParser.END_DOCUMENT:
					Logger.info("EmojiUtils", "parse emoji complete");
					break;
				case XmlPullParser.START_TAG:
					if (xpp.getName().equals("emojis"))
					{
						if (emojis == null)
						{
							emojis = new ArrayList<EmojiMapBitmapDes>();
						}
						emoji = new EmojiMapBitmapDes();
						// The first attribute is wrapped in square brackets, so a value x becomes
						// the code [x].
						emoji.setCode("[" + xpp.getAttributeValue(0) + "]");
					}

					// en and ch tags count only while an emojis element is open.
					if (xpp.getName().equals("en") && emoji != null)
					{
						emoji.setEnglishName("[" + xpp.getAttributeValue(0) + "]");
					}
					if (xpp.getName().equals("ch") && emoji != null)
					{
						emoji.setChineseName("[" + xpp.getAttributeValue(0) + "]");
					}
					break;
				case XmlPullParser.END_TAG:
					if (xpp.getName().equals("emojis"))
					{
						if (emoji != null)
						{
							// The index counts finished entries from 0 in file order, matching
							// their position in the list.
							emoji.setIndex(index);
							emojis.add(emoji);
							index++;
							emoji = null;
						}
					}
					break;
				default:
					break;
				}
				eventCode = xpp.next();
			}
		} catch (Exception e)
		{
			Logger.error("EmojiUtils", e.toString(), e);
		} finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				} catch (IOException e)
				{
					Logger.error("EmojiUtils", e.toString(), e);
				}
			}
		}
		return emojis;
	}

	/**
	 * 从emoji精灵图中切出各个表情
	 */
	public static List<Bitmap> loadEmojiSprites()
	{
		List<Bitmap> emojiSprites = new ArrayList<Bitmap>();
		AssetManager am = DomorApplication.getInstance().getAssets();
		try
		{
			InputStream is = am.open("emoji.png");
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 keeps no alpha and uses 2 bytes per pixel.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap sprite = BitmapFactory.decodeStream(is, null, options);
			is.close();
			if (null == sprite)
				return emojiSprites;
			int width = sprite.getWidth();
			int height = sprite.getHeight();
			// A width that is not a whole multiple of 64 ends with an empty list.
			if (0 != width % 64 || (0 != width % 64))
			{
				sprite.recycle();
				return emojiSprites;
			}
			// A 640 by 768 image gives 12 rows by 10 columns, exactly the 120 tiles required.
			int rows = height / 64;
			int cols = width / 64;
			if (120 > rows * cols)
			{
				sprite.recycle();
				return emojiSprites;
			}

			for (int i = 0; i < 120; i++)
			{
				// Tiles are taken row by row: with 10 columns, tile 23 is row 2, column 3, at x =
				// 192, y = 128.
				int row = i / cols;
				int col = i % cols;
				Bitmap spriteItem = Bitmap.createBitmap(sprite, col * 64, row * 64,
						64, 64);
				emojiSprites.add(spriteItem);
			}
			// The full image is recycled once all tiles are cut.
			sprite.recycle();
		} catch (IOException e)
		{
			// Only I/O errors reach here; a failed decode returns the empty list above.
			e.printStackTrace();
		}
		return emojiSprites;
	}

}
