package com.oblatix.sports.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;

import org.mp4parser.Box;
import org.mp4parser.Container;
import org.mp4parser.muxer.FileDataSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AACTrackImpl;
import org.mp4parser.muxer.tracks.ClippedTrack;
import org.mp4parser.muxer.tracks.MP3TrackImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for the app's native video editor (an ffmpeg-based library with JNI entry points, not
 * available here). It opens files, and movies at HTTP addresses (the camera's) into a local copy,
 * into handles and reads a video's size, frame rate, duration and frames through Android's
 * MediaMetadataRetriever. Clipping hands on to mp4parser (served,
 * pure Java): clipVideo and clipVideoEx cut a span of an MP4 without re-encoding, starting at the
 * video's key frame at or before the start, and with a music file (MP4/M4A, MP3 or raw AAC) put
 * the music in place of the clip's own sound. getVideoSubtitle reads the MP4's text track (3GPP
 * timed text: each sample a 16-bit length, then UTF-8 text) through mp4parser too.
 */
public class LibVideoEditor {

    /** Reports a clip task's start (with its id, for cancelling) and its progress in percent. */
    public interface OnClipProgressListener {
        void onStart(int taskId);

        void onProgress(int progress);

        /** The clip task ended, written, failed or cancelled. */
        void onEnd();
    }

    private static final Map<Integer, String> files = new HashMap<Integer, String>();
    private static int nextHandle = 1;

    /** Local copies of the movies opened at HTTP addresses (the camera's files), by handle. */
    private static final Map<Integer, String> copies = new HashMap<Integer, String>();

    /**
     * Returns a handle for an existing file or for a movie at an HTTP address (read into a local
     * copy), or 0 when it can't be opened.
     */
    public static int openInputFile(String path, int flags) {
        String local = path != null && path.startsWith("http://") ? fetch(path) : path;
        if (local == null || !new File(local).isFile()) {
            return 0;
        }
        synchronized (LibVideoEditor.class) {
            int handle = nextHandle++;
            files.put(handle, path);
            if (!local.equals(path)) {
                copies.put(handle, local);
            }
            return handle;
        }
    }

    /** Reads an HTTP address into a temporary file; null unless it holds a movie with tracks. */
    private static String fetch(String address) {
        File copy = null;
        try (InputStream in = new URL(address).openStream()) {
            copy = File.createTempFile("editor", ".mp4");
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            List<Track> tracks = MovieCreator.build(copy.getPath()).getTracks();
            for (Track track : tracks) {
                track.close();
            }
            if (!tracks.isEmpty()) {
                return copy.getPath();
            }
        } catch (Exception e) {
            // not reachable, or no movie
        }
        if (copy != null) {
            copy.delete();
        }
        return null;
    }

    public static synchronized void closeInputFile(int handle) {
        files.remove(handle);
        String copy = copies.remove(handle);
        if (copy != null) {
            new File(copy).delete();
        }
    }

    private static synchronized String pathOf(int handle) {
        return files.get(handle);
    }

    /** The file that the handle's movie is read from. */
    private static synchronized String localPathOf(int handle) {
        return copies.containsKey(handle) ? copies.get(handle) : files.get(handle);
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

    /** The camera's subtitle line at the time: the text track's sample covering timeMs; null if none. */
    public static String getVideoSubtitle(int handle, int timeMs) {
        String path = localPathOf(handle);
        if (path == null) {
            return null;
        }
        List<Track> tracks = new ArrayList<Track>();
        try {
            tracks.addAll(MovieCreator.build(path).getTracks());
            for (Track track : tracks) {
                if (!"sbtl".equals(track.getHandler()) && !"text".equals(track.getHandler())) {
                    continue;
                }
                long at = (long) timeMs * track.getTrackMetaData().getTimescale() / 1000;
                long[] durations = track.getSampleDurations();
                long end = 0;
                for (int i = 0; i < durations.length; i++) {
                    end += durations[i];
                    if (at < end) {
                        ByteBuffer sample = track.getSamples().get(i).asByteBuffer();
                        byte[] text = new byte[sample.getShort() & 0xffff];
                        sample.get(text);
                        return new String(text, "UTF-8");
                    }
                }
            }
        } catch (Exception e) {
            // not an MP4, or a sample that can't be read
        } finally {
            for (Track track : tracks) {
                try {
                    track.close();
                } catch (IOException ignored) {
                }
            }
        }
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

    private static final Map<Integer, AtomicBoolean> clipTasks = new HashMap<Integer, AtomicBoolean>();
    private static int nextClipTask = 1;

    /** Writes lengthSec seconds from startSec into outputPath; 0 on success, -1 on failure. */
    public static int clipVideo(int handle, int startSec, int lengthSec, String musicPath, String outputPath) {
        return clip(localPathOf(handle), startSec, startSec + lengthSec, musicPath, outputPath, null, new AtomicBoolean());
    }

    /**
     * Writes lengthSec seconds from startSec into outputPath (its caller hands the span between
     * the clip's handles and keeps it as the clip's duration), telling the listener the task id
     * (for cancelClipVideoEx) and the percent written; 0 on success, -1 on failure, -2 when cancelled.
     */
    public static int clipVideoEx(int handle, int startSec, int lengthSec, String musicPath, String outputPath,
            OnClipProgressListener listener) {
        AtomicBoolean cancelled = new AtomicBoolean();
        int taskId;
        synchronized (LibVideoEditor.class) {
            taskId = nextClipTask++;
            clipTasks.put(taskId, cancelled);
        }
        try {
            if (listener != null) {
                listener.onStart(taskId);
            }
            return clip(localPathOf(handle), startSec, startSec + lengthSec, musicPath, outputPath, listener, cancelled);
        } finally {
            synchronized (LibVideoEditor.class) {
                clipTasks.remove(taskId);
            }
            if (listener != null) {
                listener.onEnd();
            }
        }
    }

    public static void cancelClipVideoEx(int taskId) {
        AtomicBoolean cancelled;
        synchronized (LibVideoEditor.class) {
            cancelled = clipTasks.get(taskId);
        }
        if (cancelled != null) {
            cancelled.set(true);
        }
    }

    private static int clip(String path, double startSec, double endSec, String musicPath, String outputPath,
            final OnClipProgressListener listener, final AtomicBoolean cancelled) {
        if (path == null || outputPath == null || endSec <= startSec) {
            return -1;
        }
        List<Track> sources = new ArrayList<Track>();
        File out = new File(outputPath);
        try {
            Movie movie = MovieCreator.build(path);
            sources.addAll(movie.getTracks());
            Track music = musicPath == null ? null : openAudio(musicPath, sources);
            // The cut starts on the video's key frame at or before startSec.
            for (Track track : movie.getTracks()) {
                long[] sync = track.getSyncSamples();
                if (sync != null && sync.length > 0) {
                    double keyTime = 0;
                    for (long sample : sync) {
                        double time = timeOf(track, sample - 1);
                        if (time <= startSec) {
                            keyTime = time;
                        }
                    }
                    startSec = keyTime;
                    break;
                }
            }
            Movie clipped = new Movie();
            for (Track track : movie.getTracks()) {
                if (music != null && "soun".equals(track.getHandler())) {
                    continue;
                }
                addSpan(clipped, track, startSec, endSec);
            }
            if (music != null) {
                addSpan(clipped, music, 0, endSec - startSec);
            }
            if (clipped.getTracks().isEmpty()) {
                return -1;
            }
            Container container = new DefaultMp4Builder().build(clipped);
            long size = 0;
            for (Box box : container.getBoxes()) {
                size += box.getSize();
            }
            final long total = Math.max(size, 1);
            final FileChannel channel = new FileOutputStream(out).getChannel();
            try {
                container.writeContainer(new WritableByteChannel() {
                    long written;
                    int percent = -1;

                    public int write(ByteBuffer src) throws IOException {
                        if (cancelled.get()) {
                            throw new IOException("clip cancelled");
                        }
                        int n = channel.write(src);
                        written += n;
                        int now = (int) (written * 100 / total);
                        if (listener != null && now != percent) {
                            percent = now;
                            listener.onProgress(Math.min(now, 100));
                        }
                        return n;
                    }

                    public boolean isOpen() {
                        return channel.isOpen();
                    }

                    public void close() throws IOException {
                        channel.close();
                    }
                });
            } finally {
                channel.close();
            }
            return 0;
        } catch (Exception e) {
            out.delete();
            return cancelled.get() ? -2 : -1;
        } finally {
            for (Track track : sources) {
                try {
                    track.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The music's sound track: from an MP4/M4A, else an MP3, else a raw AAC file; null if none. */
    private static Track openAudio(String musicPath, List<Track> opened) {
        try {
            for (Track track : MovieCreator.build(musicPath).getTracks()) {
                opened.add(track);
                if ("soun".equals(track.getHandler())) {
                    return track;
                }
            }
        } catch (Exception notMp4) {
            // not an MP4 container
        }
        for (int kind = 0; kind < 2; kind++) {
            FileDataSourceImpl source = null;
            try {
                source = new FileDataSourceImpl(musicPath);
                // MP3 first: its reader checks the layer, the AAC one doesn't.
                Track track = kind == 0 ? new MP3TrackImpl(source) : new AACTrackImpl(source);
                opened.add(track);
                return track;
            } catch (Exception notThisKind) {
                try {
                    if (source != null) {
                        source.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    /** Start time in seconds of the sample at the 0-based index. */
    private static double timeOf(Track track, long index) {
        long[] durations = track.getSampleDurations();
        long units = 0;
        for (int i = 0; i < index && i < durations.length; i++) {
            units += durations[i];
        }
        return (double) units / track.getTrackMetaData().getTimescale();
    }

    /** Adds the samples starting in [startSec, endSec) of the track; a track with none is left out. */
    private static void addSpan(Movie movie, Track track, double startSec, double endSec) {
        long[] durations = track.getSampleDurations();
        double scale = track.getTrackMetaData().getTimescale();
        long units = 0;
        int from = -1;
        int to = durations.length;
        for (int i = 0; i < durations.length; i++) {
            double time = units / scale;
            if (from < 0 && time >= startSec) {
                from = i;
            }
            if (time >= endSec) {
                to = i;
                break;
            }
            units += durations[i];
        }
        if (from >= 0 && from < to) {
            movie.addTrack(new ClippedTrack(track, from, to));
        }
    }
}
