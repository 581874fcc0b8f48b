package com.oblatix.sports.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The local album's select mode: what the bottom buttons allow, back, and a declined delete. */
@RunWith(RobolectricTestRunner.class)
public class LocalAlbumRulesTest {

    @Test
    public void selectionDrivesTheButtonsAndBackOrADeclinedDeleteOnlyEndsIt() throws Exception {
        File dir = MediaFiles.downloadedFolder();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            MediaFiles.photo(dir, i + ".jpg", Color.RED, now - i * 1000);
        }
        Activity album = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), LocalAlbumActivity.class));
        GridView grid = (GridView) album.findViewById(R.id.grid_album);
        View share = album.findViewById(R.id.btn_bottom_left);
        View delete = album.findViewById(R.id.btn_bottom_right);
        TextView select = (TextView) album.findViewById(R.id.text_select);

        // a long press starts select mode with that item chosen: one item may be shared or deleted
        for (int i = 0, k = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (cell.findViewById(R.id.image_item) != null && k++ == 1) {
                grid.getOnItemLongClickListener().onItemLongClick(grid, cell, i, 0);
            }
        }
        AppHost.run(100);
        assertTrue(share.isEnabled() && delete.isEnabled());
        // two may only be deleted; a tap on a chosen item lets it go; none, neither
        MediaFiles.clickItem(grid, 0);
        assertFalse(share.isEnabled());
        assertTrue(delete.isEnabled());
        MediaFiles.clickItem(grid, 1);
        assertTrue(share.isEnabled());
        MediaFiles.clickItem(grid, 0);
        assertFalse(share.isEnabled() || delete.isEnabled());

        // the date's header chooses all of its items, then none
        TextView header = (TextView) grid.getChildAt(0).findViewById(R.id.text_select);
        assertEquals(album.getString(R.string.select), header.getText().toString());
        header.performClick();
        AppHost.run(100);
        assertEquals(album.getString(R.string.selcet_count, 3),
                ((TextView) album.findViewById(R.id.text_select_count)).getText().toString());
        header = (TextView) grid.getChildAt(0).findViewById(R.id.text_select);
        assertEquals(album.getString(R.string.cancel_select), header.getText().toString());
        header.performClick();
        AppHost.run(100);
        assertFalse(delete.isEnabled());

        // back ends select mode and stays; the next back leaves
        MediaFiles.clickItem(grid, 2);
        album.onBackPressed();
        assertEquals(album.getString(R.string.select), select.getText().toString());
        assertEquals(View.GONE, album.findViewById(R.id.bottombar).getVisibility());
        assertFalse(album.isFinishing());

        // a declined delete keeps the files and ends select mode
        select.performClick();
        MediaFiles.clickItem(grid, 0);
        MediaFiles.clickItem(grid, 1);
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(0).performClick();
        AppHost.run(200);
        assertEquals(3, dir.list().length);
        assertEquals(0, ((LocalGridFragment) ((android.support.v4.app.FragmentActivity) album)
                .getSupportFragmentManager().getFragments().get(0)).getSelectedCount());

        album.onBackPressed();
        assertTrue(album.isFinishing());
    }
}
