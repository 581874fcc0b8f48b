package com.oblatix.sports;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/**
 * Small photos and videos made for a run, and the host's part of a device's decoder: Robolectric's
 * MediaMetadataRetriever and MediaPlayer know a file only once the test tells them what it holds.
 */
public final class TestMedia {

    private TestMedia() {
    }

    /** The device's storage: the media provider (authority "media") scanning it, and 4 GB free on it. */
    public static void mediaProvider() {
        Robolectric.setupContentProvider(com.android.providers.media.MediaProvider.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2 << 20, 1 << 20, 1 << 20);
    }

    /** A 25 fps H.264 MP4 of the given seconds (64x64), known to the decoder: metadata, frames, playback. */
    public static File video(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 25);
        java.util.Random noise = new java.util.Random(seconds);
        for (int i = 0; i < seconds * 25; i++) {
            Picture picture = Picture.create(64, 64, ColorSpace.RGB);
            byte[] rgb = picture.getPlaneData(0);
            for (int j = 0; j < rgb.length; j++) {
                rgb[j] = (byte) noise.nextInt(); // grain, so that each second holds some 100 KB
            }
            encoder.encodeNativeFrame(picture);
        }
        encoder.finish();
        return known(file, seconds);
    }

    /** Tells the decoder what a video file holds (its size, length, frame rate, frames) and lets it play. */
    public static File known(File file, int seconds) {
        known(file.getPath(), seconds);
        return file;
    }

    /** The same for a path or an address that the decoder is given (a camera's file over HTTP). */
    public static void known(String path, int seconds) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE, "25");
        for (int half = -1; half <= 2 * seconds; half++) { // a frame each half second (and the "any frame" time, -1)
            Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(20 * half & 0xff, 80, 160));
            ShadowMediaMetadataRetriever.addFrame(path, half < 0 ? -1 : half * 500000L, frame);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
    }

    /** A small JPEG photo. */
    public static File photo(File file) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, (x * 4) << 16 | (y * 5) << 8 | 0x60);
            }
        }
        ImageIO.write(image, "jpg", file);
        return file;
    }
}
