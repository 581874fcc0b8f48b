package us.renbenix.edit.sdk.base;

import android.graphics.Bitmap;

/**
 * What an edit gave back: the path of the edited photo and a thumbnail of it.
 */
public class PGEditResult {
    private String returnPhotoPath;
    private Bitmap thumbNail;

    public String getReturnPhotoPath() {
        return returnPhotoPath;
    }

    public void setReturnPhotoPath(String returnPhotoPath) {
        this.returnPhotoPath = returnPhotoPath;
    }

    public Bitmap getThumbNail() {
        return thumbNail;
    }

    public void setThumbNail(Bitmap thumbNail) {
        this.thumbNail = thumbNail;
    }
}
