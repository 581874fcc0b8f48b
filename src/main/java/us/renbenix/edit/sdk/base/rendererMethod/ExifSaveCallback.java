/*
 * Saves a rendered bitmap as JPEG, optionally merging EXIF bytes and registering the result in the
 * gallery, then reports to a SuccessCallback. MakePhotoProcess builds it with an extras map
 * holding the EXIF bytes and a Context, passing the intermediate EXIF path as srcPath and the
 * final output as dstPath.
 */
package us.renbenix.edit.sdk.base.rendererMethod;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import us.renbenix.edit.sdk.base.PGEditTools;
import us.renbenix.edit.sdk.base.utils.Exif;
import us.renbenix.edit.sdk.base.utils.ImageManager;

final class ExifSaveCallback implements BitmapCallback {
	final String srcPath, dstPath;
	final Map    extras;
	final SuccessCallback callback;
	final long   galleryId;
	
    ExifSaveCallback(Map extras, String srcPath, String dstPath, SuccessCallback callback, long galleryId) {
        this.extras = extras;
        this.srcPath = srcPath;
        this.dstPath = dstPath;
    	this.callback = callback;
    	this.galleryId = galleryId;
    }
    
    @Override
    public final void onError() {
		callback.onError();
	}
	
	@Override
	public final void onBitmap(Bitmap bitmap) {
		byte[] exifData = (byte[]) extras.get("exif");
		Context context = (Context) extras.get("context");
		// Clearing drops the map's references once read; a second onBitmap call on this instance
		// would find both values null and take the plain JPEG branch.
		extras.clear();
		
		if(exifData == null || srcPath == null) {//save as jpg
			PGEditTools.bitmapChangeJPGFile(bitmap, dstPath);
		} else {//save as jpg then insert exif(when is error, we broast scan)
			// The bitmap goes to the intermediate srcPath first, and writeExif then merges it with
			// the EXIF bytes into dstPath; an IOException reports onError and returns before
			// onSuccess.
			PGEditTools.bitmapChangeJPGFile(bitmap, srcPath);
			try {
				Exif.writeExif(srcPath, dstPath, exifData);
			}
			catch (IOException e) {
				e.printStackTrace();
	        	callback.onError();
	        	return;
			}
			// Gallery registration happens only in this branch; galleryId -1, as createFromExif
			// passes, skips it and leaves the context unused.
			if(galleryId > -1) {
				Uri resultUri = ImageManager.addImage(context.getContentResolver(), dstPath, galleryId, "image/jpeg",
				        0, new File(dstPath), null);
				if (resultUri == null) {
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					File imageFile = new File(dstPath);
					if (imageFile.exists()) {
						intent.setData(Uri.fromFile(imageFile));
						context.sendBroadcast(intent);
					}
				}
			}
		}
		
		callback.onSuccess();
	}
}
