/*
 * Checks ZXingUtils.encodeQrBitmap by encoding a camera Wi-Fi config, decoding the bitmap with
 * ZXing and comparing the two texts. It also checks that empty or null text yields null.
 */
package com.oblatix.sports.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The camera's live Wi-Fi settings become the QR code that the camera scans. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // DomorApplication is not in the build yet
public class ZXingUtilsTest {

    @Test
    public void wifiConfigRoundTripsThroughTheQrCode() throws Exception {
        // the payload LiveCameraWifiConfigActivity.generateQrCode hands over, with a non-ASCII SSID
        String config = "{\"res\":\"720P\",\"pwd\":\"secret12\",\"url\":\"rtmp://127.0.0.1/live/1\","
                + "\"ssid\":\"咖啡 Wi-Fi\",\"rate\":\"0\",\"dur\":\"0\"}";
        // The bitmap must have the requested 400 × 400 size, so the pixel read below covers all of
        // it.
        Bitmap bitmap = ZXingUtils.encodeQrBitmap(config, 400, 400);
        assertEquals(400, bitmap.getWidth());
        assertEquals(400, bitmap.getHeight());

        int[] pixels = new int[400 * 400];
        bitmap.getPixels(pixels, 0, 400, 0, 0, 400, 400);
        String decoded = new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(400, 400, pixels)))).getText();
        // Exact equality, including the non-ASCII SSID, shows that encoding keeps the characters
        // rather than replacing them.
        assertEquals(config, decoded);
    }

    @Test
    public void noTextGivesNoCode() {
        // Both empty and null text return null instead of a bitmap.
        assertNull(ZXingUtils.encodeQrBitmap("", 400, 400));
        assertNull(ZXingUtils.encodeQrBitmap(null, 400, 400));
    }
}
