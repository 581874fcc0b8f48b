package com.oblatix.sports.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.camera.CameraServer;

/**
 * The camera's settings screen on its access point, opened from the camera screen with the
 * camera stand-in running: the camera's Wi-Fi name and password, and formatting its card.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @After
    public void tearDown() {
        CameraHost.stop();
    }

    /** Connects on the camera's Wi-Fi (saved on the phone) and opens the settings screen's list. */
    private static ListView openSettings() throws Exception {
        CameraHost.startCamera();
        CameraHost.joinCameraWifi(true);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The connection reports the camera's SSID, and a configuration with that name is added,
        // quoted as WifiConfiguration stores SSIDs. This leaves the camera's network saved on the
        // phone.
        shadowOf(wifi.getConnectionInfo()).setSSID("OBLATIX_CAM");
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"OBLATIX_CAM\"";
        wifi.addNetwork(saved);
        Activity camera = CameraHost.openCamera(CameraActivity.class, R.id.parameter_setting_title);
        camera.findViewById(R.id.btn_setting).performClick();
        Activity settings = AppHost.next(camera, 10000);
        assertTrue(String.valueOf(settings), settings instanceof SettingActivity);
        // The settings list is found as the first ListView under the screen's window. It is then
        // waited on until its adapter has rows.
        ListView list = AppHost.first(settings.getWindow().getDecorView(), ListView.class);
        AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
        return list;
    }

    private static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppHost.texts(row).contains(text)) {
                // Only the first row whose text contains the given words is clicked, and it is
                // clicked with the adapter's own item id for that position.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static String shownText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog is showing, so a contains check fails with its
        // message instead of throwing.
        return d != null && d.isShowing() ? AppHost.texts(d.getWindow().getDecorView()) : "";
    }

    @Test
    public void changesTheCamerasWifiAndRefusesAShortPassword() throws Exception {
        ListView list = openSettings();
        clickRow(list, "Camera Wi-Fi");
        Dialog wifiDialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) wifiDialog.findViewById(R.id.set_wifi_ssid);
        EditText password = (EditText) wifiDialog.findViewById(R.id.set_wifi_password);
        assertEquals("OBLATIX_CAM", name.getText().toString());
        password.setText("1234");
        wifiDialog.findViewById(R.id.ensure).performClick();
        assertTrue(shownText(), shownText().contains("The Wi-Fi password must be 8 to 63 characters"));
        assertEquals("OBLATIX_CAM/12345678", CameraServer.wifi());

        name.setText("MyCam");
        password.setText("abcd1234");
        wifiDialog.findViewById(R.id.ensure).performClick();
        AppHost.runUntil(() -> "MyCam/abcd1234".equals(CameraServer.wifi()), 10000);
    }

    @Test
    public void formatsTheCard() throws Exception {
        ListView list = openSettings();
        // The card must hold files first, or the wait for an empty card would pass without any
        // format.
        assertTrue(CameraServer.files().size() > 0);
        clickRow(list, "Format SD card");
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.getWindow().getDecorView().findViewById(1).performClick();
        AppHost.runUntil(() -> CameraServer.files().isEmpty(), 10000);
    }
}
