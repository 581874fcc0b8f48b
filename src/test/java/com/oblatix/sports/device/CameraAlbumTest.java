/*
 * Opens the camera album from the camera screen with CameraServer serving its media folder, and
 * checks the grid, a photo page, a download, a burst's grid and a delete. card starts the server
 * and gives every file the same noon modification time, so the grid has one fixed header date.
 * openAlbum joins the camera network, opens CameraActivity, taps the album button and waits until
 * the grid has the given number of cells. Files written into the media folder before openAlbum
 * show in the grid. The server's file list is read to check deletes, and MediaCache.downloadedDir
 * to check downloads.
 */
package com.oblatix.sports.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.gallery.StickyGridAdapter.GridItem;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import server.camera.CameraServer;

/**
 * The camera album on the camera's access point, opened from the camera screen with the camera
 * stand-in's two photos and a video: its grid with the files' dates and thumbnails, a photo opened
 * and downloaded, a burst's own grid, a file deleted on the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraAlbumTest {

    @After
    public void tearDown() {
        CameraHost.stop();
    }

    /** The camera's card: its files taken on 4 March 2025 at noon. */
    private static File card() throws Exception {
        File card = CameraHost.startCamera();
        Calendar taken = Calendar.getInstance();
        // Calendar months count from zero, hence the constant; set leaves the milliseconds at
        // their current value.
        taken.set(2025, Calendar.MARCH, 4, 12, 0, 0);
        for (File f : CameraServer.mediaFolder().listFiles()) {
            // All files share one time, so they fall under the single header checked in the first
            // test.
            f.setLastModified(taken.getTimeInMillis());
        }
        return card;
    }

    /** Opens the album from the camera screen; returns it once its grid shows the given cells. */
    private static Activity openAlbum(int count) throws Exception {
        CameraHost.joinCameraWifi(true);
        // openCamera returns once the title shows the camera's state, so the album button is used
        // on a connected screen.
        Activity camera = CameraHost.openCamera(CameraActivity.class, R.id.parameter_setting_title);
        camera.findViewById(R.id.btn_album).performClick();
        Activity album = AppHost.next(camera, 10000);
        assertTrue(String.valueOf(album), album instanceof CameraAlbum);
        // The grid fills only after the file list arrives, so the cell count is polled for up to
        // 15000 ms.
        AppHost.runUntil(() -> CameraHost.albumCells(album).size() == count, 15000);
        return album;
    }

    /** Whether each cell shows its file's thumbnail. */
    private static boolean thumbnailsShown(Activity album) {
        for (View cell : CameraHost.albumCells(album)) {
            // Only a BitmapDrawable counts as a loaded thumbnail; any other drawable fails the
            // check.
            if (!(((ImageView) cell.findViewById(R.id.image_item)).getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void listsTheCamerasFilesAndOpensAPhoto() throws Exception {
        card();
        // 3 cells: the two photos and the video.
        Activity album = openAlbum(3);
        assertEquals("2025/3/4", ((TextView) album.findViewById(R.id.text_header_title)).getText().toString());
        AppHost.runUntil(() -> thumbnailsShown(album), 10000);
        // Cell 1 is a photo, and tapping it must put a PhotoViewFragment in empty_frame.
        CameraHost.tapAlbumCell(album, 1);
        AppHost.runUntil(() -> ((FragmentActivity) album).getSupportFragmentManager()
                .findFragmentById(R.id.empty_frame) instanceof PhotoViewFragment, 5000);
    }

    @Test
    public void deletesAFileOnTheCamera() throws Exception {
        card();
        Activity album = openAlbum(3);
        // text_select turns on selection, so the next tap marks cell 0 for delete.
        album.findViewById(R.id.text_select).performClick();
        CameraHost.tapAlbumCell(album, 0);
        int before = CameraServer.files().size();
        album.findViewById(R.id.btn_bottom_right).performClick(); // delete
        Dialog confirm = ShadowDialog.getLatestDialog();
        // substring(0, 18) takes the 17 characters of the question plus its newline.
        assertEquals("Delete this file?\n", AppHost.texts(confirm.getWindow().getDecorView()).substring(0, 18));
        // The dialog's view with id 1 is the one whose click carries out the delete.
        confirm.getWindow().getDecorView().findViewById(1).performClick();
        AppHost.runUntil(() -> CameraServer.files().size() < before, 10000);
        // The server loses the file first; then the grid drops from three cells to two.
        AppHost.runUntil(() -> CameraHost.albumCells(album).size() == 2, 10000);
    }

    @Test
    public void downloadsAPhotoFromItsPage() throws Exception {
        card();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage is reported mounted, with 1 << 20 blocks of which 1 << 18 are free and
        // available, so the download has space to write.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        Activity album = openAlbum(3);
        CameraHost.tapAlbumCell(album, 1);
        album.findViewById(R.id.btn_bottom_left).performClick(); // download
        // The photo in cell 1, whose size the downloaded copy must match.
        File photo = new File(CameraServer.mediaFolder(), "EZVZ0002.JPG");
        AppHost.runUntil(() -> {
            // list() returns null while the folder does not exist yet, hence the null check.
            String[] files = new File(MediaCache.downloadedDir).list();
            // Exactly one .JPG with the camera file's length: one whole download, no extra files.
            return files != null && files.length == 1 && files[0].endsWith(".JPG")
                    && new File(MediaCache.downloadedDir, files[0]).length() == photo.length();
        }, 10000);
    }

    @Test
    public void opensABurstsOwnGrid() throws Exception {
        card();
        // The burst files are copies of an existing photo, so the server serves image bytes.
        byte[] photo = Files.readAllBytes(new File(CameraServer.mediaFolder(), "EZVZ0001.JPG").toPath());
        for (int i = 1; i <= 3; i++) { // a burst of three, group 5
            // i from 1 to 3 gives E0050001, E0050002 and E0050003.
            Files.write(new File(CameraServer.mediaFolder(), "E005000" + i + ".JPG").toPath(), photo);
        }
        // 4 cells: the three single files plus one cell for the whole burst.
        Activity album = openAlbum(4);
        // Cell 0 is the burst, and tapping it first opens a PhotoViewFragment.
        CameraHost.tapAlbumCell(album, 0);
        Fragment page = ((FragmentActivity) album).getSupportFragmentManager().findFragmentById(R.id.empty_frame);
        assertTrue(String.valueOf(page), page instanceof PhotoViewFragment);
        for (View count : page.getView().getTouchables()) {
            // The count view is picked by its id and by the GridItem in its tag having group 5, so
            // any other count view is skipped.
            if (count.getId() == R.id.text_count && ((GridItem) count.getTag()).groupId == 5) {
                count.performClick();
                break;
            }
        }
        // Both must hold: the burst grid has replaced the photo page, and it shows the burst's
        // three files.
        AppHost.runUntil(() -> ((FragmentActivity) album).getSupportFragmentManager()
                .findFragmentById(R.id.empty_frame) instanceof BurstGridFragment && CameraHost.albumCells(album).size() == 3, 10000);
    }
}
