/*
 * Exercises LibVideoEditor's clip job on a real file. makeVideo encodes 75 frames at 25 fps, three
 * seconds, into a temporary MP4 with jcodec. Each test opens the file, runs clipVideoEx with a
 * listener and closes the handle. A one-second clip must return 0, report a nonzero task id and
 * end its progress at 100, and mp4parser must read back a video track of 25 samples. Cancelling
 * from onStart with the given task id must make clipVideoEx return -2 and leave no output file.
 */
package com.oblatix.sports.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The clip job as ClipCameraVideo runs it: open, clipVideoEx with progress, close; and its cancel. */
public class LibVideoEditorTest {

    /**
     * TemporaryFolder deletes the input and output files after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Three seconds of 25 fps H.264 made with jcodec's encoder. */
    private File makeVideo() throws Exception {
        File file = tmp.newFile("in.mp4");
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 25);
        for (int i = 0; i < 75; i++) {
            Picture picture = Picture.create(64, 64, ColorSpace.RGB);
            byte[] rgb = picture.getPlaneData(0);
            for (int j = 0; j < rgb.length; j++) {
                // Bytes depend on both position and frame number, so consecutive frames differ;
                // for frame 2, byte 10 gives 70 + 6 - 128 = -52.
                rgb[j] = (byte) (j * 7 + i * 3 - 128);
            }
            encoder.encodeNativeFrame(picture);
        }
        // finish completes the MP4 before its path is handed to openInputFile.
        encoder.finish();
        return file;
    }

    @Test
    public void clipVideoExWritesTheSpanWithProgress() throws Exception {
        File in = makeVideo();
        File out = new File(tmp.getRoot(), "out.mp4");
        final List<Integer> progress = new ArrayList<Integer>();
        // A one-element array lets the anonymous listener store the task id for the test to read,
        // since captured locals must be effectively final.
        final int[] task = new int[1];
        int handle = LibVideoEditor.openInputFile(in.getPath(), 0);
        // The two 1s ask for a one-second span; at 25 fps that is the 25 samples checked below.
        int ret = LibVideoEditor.clipVideoEx(handle, 1, 1, null, out.getPath(),
                new LibVideoEditor.OnClipProgressListener() {
                    public void onStart(int taskId) {
                        task[0] = taskId;
                    }

                    public void onProgress(int percent) {
                        progress.add(percent);
                    }

                    public void onEnd() {
                    }
                });
        // The handle is closed before the asserts, so it is released even when one of them fails.
        LibVideoEditor.closeInputFile(handle);

        assertEquals(0, ret);
        assertTrue(task[0] != 0);
        // Only the last progress value is checked; earlier values are not constrained.
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        Track video = MovieCreator.build(out.getPath()).getTracks().get(0);
        assertEquals("vide", video.getHandler());
        assertEquals(25, video.getSamples().size());
        video.close();
    }

    @Test
    public void cancelledClipLeavesNoFile() throws Exception {
        File in = makeVideo();
        File out = new File(tmp.getRoot(), "cancelled.mp4");
        int handle = LibVideoEditor.openInputFile(in.getPath(), 0);
        int ret = LibVideoEditor.clipVideoEx(handle, 0, 3, null, out.getPath(),
                new LibVideoEditor.OnClipProgressListener() {
                    public void onStart(int taskId) {
                        // onStart is the first point where the task id is known, so the cancel is
                        // sent before any output is kept.
                        LibVideoEditor.cancelClipVideoEx(taskId);
                    }

                    public void onProgress(int percent) {
                    }

                    public void onEnd() {
                    }
                });
        LibVideoEditor.closeInputFile(handle);

        // -2 is the return this test expects from a cancelled clip.
        assertEquals(-2, ret);
        assertFalse(out.exists());
    }
}
