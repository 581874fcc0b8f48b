/*
 * Renders an image loaded from a file path and writes the result to a file, with an optional EXIF
 * merge step. A caller sets paths, quality, EXIF and callback first. loadInput then puts the file
 * into input slot 0, choosing the PNG loader by extension, and produceOutput writes JPEG or PNG
 * and reports through the callback. With EXIF data present, JPEG output is first rendered to
 * exifOutputPath and then merged with the EXIF bytes into mOutputPath.
 */
package us.renbenix.edit.sdk.base.rendererMethod;

import java.io.File;
import java.io.IOException;

import us.renbenix.edit.sdk.base.utils.Exif;
import us.renbenix.edit.sdk.core.utils.SdkLog;

/**
 * 本地图片路径
 *
 */
public class InputPathRendererMethodProxy extends BaseRendererMethodProxy {
    private static final String TAG = "InputPathRendererMethodProxy";
    /**
     * EXIF bytes to merge into the output; null means produceOutput writes straight to mOutputPath
     * and skips the merge.
     */
    protected byte[] mExifData;
    protected String mOutputPath;
    /**
     * Intermediate file that receives the rendered JPEG when mExifData is set, before the merge
     * into mOutputPath.
     */
    protected String exifOutputPath;
    protected String mPath;
    /**
     * Passed unchanged to getMakedImage2JpegFile; it stays 0 unless setJpegQuality is called.
     */
    protected int mJpegQuality;

    public void setJpegQuality(int quality) {
        mJpegQuality = quality;
    }

    /**
     * The extension of mPath, not of mOutputPath, decides both the loader in loadInput and the
     * output format in produceOutput.
     */
    public void setPaths(String inputPath, String outputPath) {
        mPath = inputPath;
        mOutputPath = outputPath;
    }

    /**
     * jpegPath is the path of the JPEG already rendered, and outputPath receives the merged file.
     * outputPath needs a directory part, because File.getParentFile returns null without one and
     * the exists call would then throw.
     */
    protected void writeExifFile(String outputPath, String jpegPath, byte[] exifBytes) throws IOException {
        File file = new File(outputPath);
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        Exif.writeExif(jpegPath, outputPath, exifBytes);
    }


    @Override
    public void setCallback(ErrorCallback callback) {
        this.callback = callback;
    }

    /**
     * MakePhotoProcess calls this only when both the bytes and the path are non-null.
     */
    public void setExif(byte[] exifData, String exifOutputPath) {
        mExifData = exifData;
        this.exifOutputPath = exifOutputPath;
    }


    /**
     * Loads mPath into input slot 0. Names ending in jpg or jpeg, and any other extension, use
     * setImageFromPath, while png uses setSupportImageFromPNGPath. On failure it calls onError
     * when a callback is set, logs, and returns false. TiltShiftInputPathRendererMethodProxy calls
     * this again mid-effect to reload the source.
     */
    @Override
    public boolean loadInput() {
        boolean isSuccess = false;
        if (mPath.toLowerCase().endsWith("jpg") || mPath.toLowerCase().endsWith("jpeg")) {
            isSuccess = rendererMethod.setImageFromPath(0, mPath);
            if (isSuccess) {
                return true;
            }
            if (callback != null) {
                callback.onError();
            }
            SdkLog.error(TAG, "setImageFromPath jpg fail, mPath = " + mPath);
            return false;
        } else if (mPath.toLowerCase().endsWith("png")) {
            isSuccess = rendererMethod.setSupportImageFromPNGPath(0, mPath);
            if (isSuccess) {
                return true;
            }
            if (callback != null) {
                callback.onError();
            }
            SdkLog.error(TAG, "setImageFromPath png fail, mPath = " + mPath);
            return false;
        } else {
            isSuccess = rendererMethod.setImageFromPath(0, mPath);
            if (isSuccess) {
                return true;
            }
            if (callback != null) {
                callback.onError();
            }
            SdkLog.error(TAG, "setImageFromPath other fail, mPath = " + mPath);
            return false;
        }
    }

    @Override
    public void produceOutput() {
        // With EXIF set and exifOutputPath "tmp/a.jpg", the render goes to tmp/a.jpg and is later
        // merged into mOutputPath.
        String outputpath = mExifData == null ? mOutputPath : exifOutputPath;

        File file = new File(outputpath);
        // Like writeExifFile, this needs a directory part in outputpath, since getParentFile
        // returns null without one.
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }

        boolean isSuccess = false;
        String errormesage = "";
        // Jpg, jpeg and unrecognised extensions produce JPEG at mJpegQuality, and png produces
        // PNG.
        if (mPath.toLowerCase().endsWith("jpg") || mPath.toLowerCase().endsWith("jpeg")) {
            isSuccess = rendererMethod.getMakedImage2JpegFile(outputpath, mJpegQuality);
            if (!isSuccess) {
                if (callback != null) {
                    callback.onError();
                }
                errormesage = "getMakedImage2JpegFile jpg fail";
                SdkLog.error(TAG, errormesage);
                return;
            }
        } else if (mPath.toLowerCase().endsWith("png")) {
            // The PNG branch writes directly to mOutputPath, even when EXIF data is set.
            isSuccess = rendererMethod.getMakedImage2PngFile(mOutputPath, true);
            if (!isSuccess) {
                if (callback != null) {
                    callback.onError();
                }
                errormesage = "getMakedImage2JpegFile png fail";
                SdkLog.error(TAG, errormesage);
                return;
            }
        } else {
            isSuccess = rendererMethod.getMakedImage2JpegFile(outputpath, mJpegQuality);
            if (!isSuccess) {
                if (callback != null) {
                    callback.onError();
                }
                errormesage = "getMakedImage2JpegFile other fail";
                SdkLog.error(TAG, errormesage);
                return;
            }
        }

        // Only the JPEG-producing branches merge EXIF; each failure above or here calls onError
        // and returns before onSuccess.
        if (mExifData != null && (mPath.toLowerCase().endsWith("jpg") || mPath.toLowerCase().endsWith("jpeg"))) {
            try {
                writeExifFile(mOutputPath, outputpath, mExifData);
            } catch (IOException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError();
                }
                errormesage = "exifToJpegFile jpg fail";
                SdkLog.error(TAG, errormesage);
                return;
            }

        } else if (mExifData != null && mPath.toLowerCase().endsWith("png")) {
            // PNG output keeps no EXIF
        } else if (mExifData != null) {
            try {
                writeExifFile(mOutputPath, outputpath, mExifData);
            } catch (IOException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError();
                }
                errormesage = "exifToJpegFile other fail";
                SdkLog.error(TAG, errormesage);
                return;
            }
        }

        // callback must be a SuccessCallback to reach this point. A plain ErrorCallback would
        // throw ClassCastException.
        if (callback != null) {
            ((SuccessCallback) callback).onSuccess();
        }
    }
}
