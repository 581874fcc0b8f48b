/*
 * Extends the file-based render proxy so that the written output file is registered with the
 * gallery under galleryId, with a media-scanner broadcast as fallback when that insert returns
 * null. setContext must be called before produceOutput, because the context supplies the content
 * resolver and the broadcast.
 */
package us.renbenix.edit.sdk.base.rendererMethod;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import us.renbenix.edit.sdk.base.utils.ImageManager;

public class InputPathAddGalleryRendererMethodProxy extends InputPathRendererMethodProxy {

    private Context context;
    private long galleryId;

    public void setGalleryId(long galleryId) {
        this.galleryId = galleryId;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void produceOutput() {
        // When super returns it has already reported onSuccess or onError (if a callback is set),
        // so the gallery step runs after that notification.
        super.produceOutput();

        String mimeType = "";
        // The MIME type follows the input path's extension in lower case: "A.PNG" gives image/png,
        // and any name not ending in png gives image/jpeg.
        if (mPath.toLowerCase().endsWith("jpg") || mPath.toLowerCase().endsWith("jpeg")) {
            mimeType = "image/jpeg";
        } else if (mPath.toLowerCase().endsWith("png")) {
            mimeType = "image/png";
        } else {
            mimeType = "image/jpeg";
        }
        Uri resultUri = ImageManager.addImage(context.getContentResolver(), mOutputPath, galleryId, mimeType,
                0, new File(mOutputPath), null);
        if (resultUri == null) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File imageFile = new File(mOutputPath);
            if (imageFile.exists()) {
                intent.setData(android.net.Uri.fromFile(imageFile));
                context.sendBroadcast(intent);
            }
        }

    }
}
