package com.oblatix.sports.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.camera.CameraServer;

/**
 * The camera album on the camera's access point, opened from the camera screen with the camera
 * stand-in's two photos and a video: its grid, a photo opened, a file deleted on the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraAlbumTest {

    @After
    public void tearDown() {
        CameraHost.stop();
    }

    /** Opens the album from the camera screen; returns it once its grid shows the camera's files. */
    private static Activity openAlbum() throws Exception {
        CameraHost.startCamera();
        CameraHost.joinCameraWifi(true);
        Activity camera = AppHost.next(CameraHost.pressConnect(), 15000);
        TextView title = (TextView) camera.findViewById(R.id.parameter_setting_title);
        AppHost.runUntil(() -> title.getText().length() > 0, 10000);
        camera.findViewById(R.id.btn_album).performClick();
        Activity album = AppHost.next(camera, 10000);
        assertTrue(String.valueOf(album), album instanceof CameraAlbum);
        AppHost.runUntil(() -> cells(album).size() == 3, 15000);
        return album;
    }

    /** The grid's file cells, in order. */
    private static List<View> cells(Activity album) {
        ViewGroup grid = (ViewGroup) album.findViewById(R.id.grid_album);
        List<View> cells = new ArrayList<View>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.image_item) != null) {
                cells.add(grid.getChildAt(i));
            }
        }
        return cells;
    }

    private static void tap(Activity album, int cell) {
        GridView grid = (GridView) album.findViewById(R.id.grid_album);
        View view = cells(album).get(cell);
        int at = grid.getPositionForView(view);
        grid.performItemClick(view, at, grid.getItemIdAtPosition(at));
        AppHost.run(200);
    }

    @Test
    public void listsTheCamerasFilesAndOpensAPhoto() throws Exception {
        Activity album = openAlbum();
        tap(album, 1);
        AppHost.runUntil(() -> ((FragmentActivity) album).getSupportFragmentManager()
                .findFragmentById(R.id.empty_frame) instanceof PhotoViewFragment, 5000);
    }

    @Test
    public void deletesAFileOnTheCamera() throws Exception {
        Activity album = openAlbum();
        album.findViewById(R.id.text_select).performClick();
        tap(album, 0);
        int before = CameraServer.files().size();
        album.findViewById(R.id.btn_bottom_right).performClick(); // delete
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Delete the 1 selected files?\n", AppHost.texts(confirm.getWindow().getDecorView()).substring(0, 29));
        confirm.getWindow().getDecorView().findViewById(1).performClick();
        AppHost.runUntil(() -> CameraServer.files().size() < before, 10000);
        AppHost.runUntil(() -> cells(album).size() == 2, 10000);
    }
}
