package com.oblatix.sports.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for the app's native video editor (an ffmpeg-based library with JNI entry
 * points, not available here). It opens files into handles, reads a video's size, frame rate,
 * duration and frames through Android's MediaMetadataRetriever, and has no subtitle track
 * reader and no clipper: getVideoSubtitle returns null, clipVideo writes nothing and
 * clipVideoEx reports failure (-1).
 */
public class LibVideoEditor {

    /** Reports a clip task's start (with its id, for cancelling) and its progress in percent. */
    public interface OnClipProgressListener {
        void onStart(int taskId);

        void onProgress(int progress);
    }

    private static final Map<Integer, String> files = new HashMap<Integer, String>();
    private static int nextHandle = 1;

    /** Returns a handle for an existing file, or 0 when it can't be opened. */
    public static synchronized int openInputFile(String path, int flags) {
        if (path == null || !new File(path).isFile()) {
            return 0;
        }
        int handle = nextHandle++;
        files.put(handle, path);
        return handle;
    }

    public static synchronized void closeInputFile(int handle) {
        files.remove(handle);
    }

    private static synchronized String pathOf(int handle) {
        return files.get(handle);
    }

    private static String metadata(int handle, int key) {
        String path = pathOf(handle);
        if (path == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.extractMetadata(key);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int intMetadata(int handle, int key) {
        String value = metadata(handle, key);
        try {
            return value == null ? 0 : (int) Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getVideoWidth(int handle) {
        return intMetadata(handle, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    }

    public static int getVideoHeight(int handle) {
        return intMetadata(handle, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
    }

    public static int getVideoFrameRate(int handle) {
        return intMetadata(handle, MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
    }

    /** Duration in whole seconds. */
    public static int getVideoDuration(int handle) {
        return intMetadata(handle, MediaMetadataRetriever.METADATA_KEY_DURATION) / 1000;
    }

    /** The camera's subtitle line at the time; this stand-in has no subtitle reader. */
    public static String getVideoSubtitle(int handle, int timeMs) {
        return null;
    }

    /** Draws the frame at timeMs scaled into out; 0 on success, -1 when there is no frame. */
    public static int getBitmapAt(int handle, long timeMs, Bitmap out) {
        String path = pathOf(handle);
        if (path == null || out == null) {
            return -1;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime(timeMs * 1000L);
            if (frame == null) {
                return -1;
            }
            new Canvas(out).drawBitmap(frame, null, new Rect(0, 0, out.getWidth(), out.getHeight()), null);
            return 0;
        } catch (RuntimeException e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static int getBitmap(int handle, Bitmap out) {
        return getBitmapAt(handle, 0L, out);
    }

    /** The native clipper; not available, so no output file is written. */
    public static int clipVideo(int handle, int startSec, int lengthSec, String musicPath, String outputPath) {
        return -1;
    }

    /** The native clipper with progress; not available, so it reports failure (-1). */
    public static int clipVideoEx(int handle, int startSec, int endSec, String musicPath, String outputPath,
            OnClipProgressListener listener) {
        return -1;
    }

    public static void cancelClipVideoEx(int taskId) {
    }
}
