package com.oblatix.sports.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.providers.media.MediaProvider;
import com.oblatix.gallery.data.MediaConstants;
import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.common.Util;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.ColorUtil;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * Small real photos and videos for a run, in the device's storage, and the local album as the
 * user reaches and taps it. The platform's video decoder behind MediaMetadataRetriever is the
 * host's part: it is told what jcodec reads from each file.
 */
public final class MediaFiles {

    public static final long DAY = 24L * 3600 * 1000;

    private MediaFiles() {
    }

    /** A JPEG of one colour, its file time set to the given time. */
    public static File photo(File dir, String name, int color, long time) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        file.setLastModified(time);
        return file;
    }

    /** An H.264 MP4 of the given seconds at 10 fps, 64x48, made with jcodec. */
    public static File video(File dir, String name, int seconds, long time) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 10);
        for (int i = 0; i < seconds * 10; i++) {
            Picture picture = Picture.create(64, 48, ColorSpace.RGB);
            byte[] rgb = picture.getPlaneData(0);
            for (int j = 0; j < rgb.length; j++) {
                rgb[j] = (byte) (j % 3 == 0 ? 100 : -100);
            }
            encoder.encodeNativeFrame(picture);
        }
        encoder.finish();
        decode(file);
        file.setLastModified(time);
        return file;
    }

    /** Reads the file with jcodec and hands its length, size and frame to the platform's decoder. */
    private static void decode(File file) throws Exception {
        String path = file.getAbsolutePath();
        DemuxerTrackMeta meta = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(file))
                .getVideoTrack().getMeta();
        long durationMs = Math.round(meta.getTotalDuration() * 1000);
        int width = meta.getVideoCodecMeta().getSize().getWidth();
        int height = meta.getVideoCodecMeta().getSize().getHeight();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE,
                String.valueOf(Math.round(meta.getTotalFrames() / meta.getTotalDuration())));
        Picture yuv = FrameGrab.getFrameFromFile(file, 0);
        Picture rgb = Picture.create(yuv.getWidth(), yuv.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(yuv.getColor(), ColorSpace.RGB).transform(yuv, rgb);
        byte[] data = rgb.getPlaneData(0);
        int[] pixels = new int[rgb.getWidth() * rgb.getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | (data[3 * i] + 128) << 16 | (data[3 * i + 1] + 128) << 8
                    | (data[3 * i + 2] + 128);
        }
        Bitmap frame = Bitmap.createBitmap(pixels, rgb.getWidth(), rgb.getHeight(), Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(path, 0, frame);
        ShadowMediaMetadataRetriever.addFrame(path, durationMs * 1000 / 2, frame);
    }

    /**
     * The app's downloaded folder, emptied, with the media provider registered. MediaConstants
     * keeps the storage folder of the first test in this process (a phone has one), so the
     * storage is set to that folder.
     */
    public static File downloadedFolder() throws Exception {
        Field root = MediaConstants.class.getDeclaredField("ROOT");
        root.setAccessible(true);
        File storage = new File((String) root.get(null)).getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        Util.deleteFileTree(new File(storage, "oblatix"));
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        return new File(storage, "oblatix/\u5df2\u4e0b\u8f7d");
    }

    /** The album as the workshop tab's album button opens it. */
    public static Activity openAlbum() throws Exception {
        AppHost.startApi();
        Activity main = AppHost.startApp();
        main.findViewById(R.id.image_ablum).performClick();
        return AppHost.next(main, 5000);
    }

    public static int thumbnails(ViewGroup grid) {
        int n = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView v = grid.getChildAt(i).findViewById(R.id.image_item);
            n += v != null && v.getDrawable() instanceof BitmapDrawable ? 1 : 0;
        }
        return n;
    }

    /** Taps the k-th cell (headers aside) as the user would. */
    public static void clickItem(GridView grid, int k) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (child.findViewById(R.id.image_item) != null && k-- == 0) {
                grid.performItemClick(child, grid.getFirstVisiblePosition() + i, 0);
                AppHost.run(100);
                return;
            }
        }
        throw new AssertionError("no such item");
    }
}
