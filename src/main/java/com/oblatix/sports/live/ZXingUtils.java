/*
 * Turns a string into a QR code bitmap with ZXing, black modules on white, at the requested pixel
 * size.
 */
package com.oblatix.sports.live;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class ZXingUtils {
	/**
	 * create qr code image
	 */
		public static Bitmap encodeQrBitmap(String url, int widthPix,
				int heightPix) {
			try {
				// Null or empty input returns null without encoding, as does a WriterException
				// from ZXing.
				if (!"".equals(url) && url != null) {
					if (url.length() < 1) {
						return null;
					}
					// 配置参数
					Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
					// UTF-8 is named explicitly so non-ASCII characters in the content are encoded
					// correctly.
					hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
					// 生成二维码
					QRCodeWriter writer = new QRCodeWriter();
					BitMatrix matrix = writer.encode(url,
							BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
					// 二维码数据转换为一维数组
					int[] pixels = new int[widthPix * heightPix];
					for (int y = 0; y < heightPix; y++) {
						for (int x = 0; x < widthPix; x++) {
							if (matrix.get(x, y)) {
								pixels[y * widthPix + x] = 0xff000000;// black point
							} else {
								pixels[y * widthPix + x] = 0xffffffff;// white point
							}
						}
					}
					// 生成二维码图片
					Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix,
							Bitmap.Config.ARGB_8888);
					bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
					return bitmap;
				}
			} catch (WriterException e) {
				e.printStackTrace();
			}
			return null;
		}

}
