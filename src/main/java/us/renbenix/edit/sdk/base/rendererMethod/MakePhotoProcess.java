/*
 * Factory that builds a BaseRendererMethod with the matching input proxy for a photo render. It
 * reads only the image bounds first. When the shorter side is below
 * PGEditConstants.MAKE_PHOTO_MIN_SIZE, the whole bitmap is decoded, pre-rotated and handed to a
 * bitmap proxy whose callback saves the file. Otherwise a path-based proxy loads and writes the
 * file itself. The general entry points all lead into createWithGallery, and createTiltShift
 * applies the same split with the tilt-shift proxies.
 */
package us.renbenix.edit.sdk.base.rendererMethod;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.edit.sdk.base.PGEditConstants;
import us.renbenix.edit.sdk.base.PGEditTools;
import us.renbenix.edit.sdk.base.bean.MakePhotoBean;
import us.renbenix.edit.sdk.base.bean.TiltShiftMakePhotoBean;

public class MakePhotoProcess {

    private static final String TAG = "MakePhotoProcess";

    /**
     * @param inputResourcesPath 图片路径
     * @param outputPath         保存文件路径
     * @param photoBean          参数bean
     * @param jpegQuality        保存图片质量
     * @param callback           回调
     * @param exifdata           保留exif
     * @param exifOutputPath     exif的保存路径
     */
    public static BaseRendererMethod createFromExif(String inputResourcesPath, String outputPath,
                                                    MakePhotoBean photoBean, int jpegQuality, SuccessCallback callback,
                                                    byte[] exifdata, String exifOutputPath) {
        // galleryId -1 and a null context mean no gallery registration on either route.
        return createWithGallery(inputResourcesPath, outputPath, photoBean, jpegQuality, callback, -1, exifdata,
                exifOutputPath, null);
    }

    /**
     * @param inputResourcesPath 图片路径
     * @param outputPath         保存文件路径
     * @param photoBean          参数bean
     * @param context            上下文
     * @param jpegQuality        保存图片质量
     * @param callback           回调
     * @param galleryId          加入到系统相册的id
     * @param exifdata           保留exif
     * @param exifOutputPath     exif的保存路径
     */

    public static BaseRendererMethod createForGallery(String inputResourcesPath, String outputPath,
                                                      MakePhotoBean photoBean, int jpegQuality, SuccessCallback callback,
                                                      long galleryId, byte[] exifdata, String exifOutputPath,
                                                      Context context) {
        // Identical to createWithGallery, with the arguments passed through in the same order.
        return createWithGallery(inputResourcesPath, outputPath, photoBean, jpegQuality, callback, galleryId,
                exifdata, exifOutputPath, context);
    }

    /**
     * 添加到相册调用方法
     *
     * @param inputResourcesPath 图片路径
     * @param outputPath         保存文件路径
     * @param photoBean          参数bean
     * @param context            上下文
     * @param jpegQuality        保存图片质量
     * @param callback           回调
     * @param galleryId          加入到系统相册的id
     * @param exifdata           保留exif
     * @param exifOutputPath     exif的保存路径
     */

    public static BaseRendererMethod createWithGallery(String inputResourcesPath, String outputPath,
                                                       MakePhotoBean photoBean, int jpegQuality, SuccessCallback callback,
                                                       long galleryId, byte[] exifdata, String exifOutputPath, Context context) {
        BaseRendererMethod renderMethod = new BaseRendererMethod();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels, so the size
        // test needs no full decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(inputResourcesPath, options);

        final int minMax = PGEditConstants.MAKE_PHOTO_MIN_SIZE;

        // The shorter side decides the route: a 4000×500 image is compared by 500, so it takes the
        // bitmap route whenever the minimum exceeds 500.
        if (Math.min(options.outHeight, options.outWidth) < minMax) {
            // ExifSaveCallback reads and then clears this map when the bitmap arrives.
            Map extras = new HashMap();
            extras.put("exif", exifdata);
            extras.put("context", context);
            InputBitmapRendererMethodProxy proxy = new InputBitmapRendererMethodProxy();
            renderMethod.setProxy(proxy);
            proxy.setPhotoBean(photoBean);
            // The rotation is applied to the decoded pixels here, and the bean's angle is then
            // reset to 0 since the bitmap already carries it; this changes the caller's bean.
            proxy.setBitmap(PGEditTools.getRotateBitmap(BitmapFactory.decodeFile(inputResourcesPath), photoBean.getRotate()));
            photoBean.setRotate(0);
            // exifOutputPath becomes the callback's intermediate srcPath and outputPath its final
            // dstPath; jpegQuality is not used on this route.
            proxy.setCallback(new ExifSaveCallback(extras, exifOutputPath, outputPath, callback, galleryId));

            return renderMethod;
        }

        InputPathRendererMethodProxy proxy;
        // Any galleryId of 0 or more selects the gallery-registering proxy, which also needs the
        // context.
        if (galleryId > -1) {
            proxy = new InputPathAddGalleryRendererMethodProxy();
            ((InputPathAddGalleryRendererMethodProxy) proxy).setGalleryId(galleryId);
            ((InputPathAddGalleryRendererMethodProxy) proxy).setContext(context);
        } else {
            proxy = new InputPathRendererMethodProxy();
        }
        // EXIF is attached only when both the bytes and the intermediate path are given; otherwise
        // output goes straight to outputPath.
        if (exifdata != null && exifOutputPath != null) {
            proxy.setExif(exifdata, exifOutputPath);
        }
        renderMethod.setProxy(proxy);
        proxy.setPaths(inputResourcesPath, outputPath);
        proxy.setJpegQuality(jpegQuality);
        proxy.setPhotoBean(photoBean);
        // The callback is a SuccessCallback here, which the cast at the end of produceOutput
        // depends on.
        proxy.setCallback(callback);

        return renderMethod;
    }

    public static BaseRendererMethod createTiltShift(String inputResourcesPath, String outputPath,
                                                     TiltShiftMakePhotoBean photoBean, int firstMaxMakeSize, SuccessCallback callback) {
        BaseRendererMethod renderMethod = new BaseRendererMethod();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(inputResourcesPath, options);

        final int minMax = PGEditConstants.MAKE_PHOTO_MIN_SIZE;

        // Set before branching so that both the bitmap proxy and the path proxy read the
        // first-pass size from the bean.
        photoBean.setFirstMaxMakeSize(firstMaxMakeSize);
        if (Math.min(options.outHeight, options.outWidth) < minMax) {
            TiltShiftInputBitmapRendererMethodProxy proxy = new TiltShiftInputBitmapRendererMethodProxy();
            renderMethod.setProxy(proxy);
            proxy.setBitmap(PGEditTools.getRotateBitmap(BitmapFactory.decodeFile(inputResourcesPath), photoBean.getRotate()));
            photoBean.setRotate(0);
            proxy.setPhotoBean(photoBean);

            // This route saves through FileSaveCallback, with no EXIF and no gallery step.
            proxy.setCallback(new FileSaveCallback(outputPath, callback));
            return renderMethod;
        }

        TiltShiftInputPathRendererMethodProxy proxy = new TiltShiftInputPathRendererMethodProxy();
        renderMethod.setProxy(proxy);
        proxy.setPaths(inputResourcesPath, outputPath);
        // Tilt-shift output from the path route is always written at quality 100.
        proxy.setJpegQuality(100);
        proxy.setPhotoBean(photoBean);
        proxy.setCallback(callback);

        return renderMethod;
    }

}
