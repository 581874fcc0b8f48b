package com.oblatix.sports.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.camera.CameraServer;

/**
 * The S5 camera's settings screen on the camera's LAN, opened from the camera screen: the camera's
 * abilities by group with their values, a switch changed, and the camera's settings restored.
 */
@RunWith(RobolectricTestRunner.class)
public class S5SettingActivityTest {

    @After
    public void tearDown() {
        CameraHost.stop();
    }

    @Test
    public void listsChangesAndRestoresTheCamerasSettings() throws Exception {
        CameraHost.startCamera();
        CameraHost.joinCameraWifi(false);
        Activity camera = CameraHost.openCamera(S5CameraActivity.class, R.id.camera_param_text);
        camera.findViewById(R.id.btn_setting).performClick();
        Activity settings = AppHost.next(camera, 10000);
        assertTrue(String.valueOf(settings), settings instanceof S5SettingActivity);
        ListView list = (ListView) settings.findViewById(R.id.list_setting);
        // The list's adapter may be unset or empty when the screen opens, so the rows are read
        // only once it has some.
        AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
        assertTrue(rows(list), rows(list).startsWith("Video Settings\nVideo resolution\n1080P30\n"));

        // A fresh row view is built from the adapter, with no recycled view, and its switch is
        // clicked. The dialog that opens is then answered by the option showing the g_sensor_on
        // text.
        list.getAdapter().getView(row(list, "Driving mode"), null, list).findViewById(R.id.btn_switch).performClick();
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.g_sensor_on));
        AppHost.runUntil(() -> "On".equals(CameraServer.setting("Driving Mode")), 10000);

        int reset = row(list, "Restore camera settings");
        list.performItemClick(list.getAdapter().getView(reset, null, list), reset, reset + 1);
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(1).performClick();
        AppHost.runUntil(() -> "Off".equals(CameraServer.setting("Driving Mode")), 10000);
    }

    /**
     * Each row's texts are joined in list order, so the opening assert can match the first group,
     * its first row and its value as one prefix.
     */
    private static String rows(ListView list) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            all.append(AppHost.texts(list.getAdapter().getView(i, null, list)));
        }
        return all.toString();
    }

    /** The position of the row that shows the text. */
    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppHost.texts(list.getAdapter().getView(i, null, list)).startsWith(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }
}
