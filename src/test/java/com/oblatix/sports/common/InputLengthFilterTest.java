package com.oblatix.sports.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.text.SpannedString;

import com.oblatix.sports.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The text rule of the camera's Wi-Fi name and password fields and the video's description: input
 * the camera can't take is refused, input past the length is cut to fit, each with its tip.
 */
@RunWith(RobolectricTestRunner.class)
public class InputLengthFilterTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // as the camera settings make it for the Wi-Fi name
    private final InputLengthFilter ssid = new InputLengthFilter(activity, "^[^a-zA-Z0-9_-]+$", 8,
            R.string.publish_video_title_text_limit, R.string.wifi_ssid_title_length_limit);

    @Test
    public void refusedTextIsDroppedWithItsTipAndAllowedTextStays() {
        assertEquals("", ssid.filter("骑手", 0, 2, new SpannedString("cam"), 3, 3));
        assertEquals(activity.getString(R.string.publish_video_title_text_limit), ShadowToast.getTextOfLatestToast());
        assertNull(ssid.filter("_a-1", 0, 4, new SpannedString("cam"), 3, 3));
        // typing over the selected last character of a full name
        assertNull(ssid.filter("a", 0, 1, new SpannedString("12345678"), 7, 8));
    }

    @Test
    public void textPastTheLengthIsCutToWhatStillFits() {
        assertEquals("12345", ssid.filter("1234567", 0, 7, new SpannedString("cam"), 3, 3).toString());
        assertEquals(activity.getString(R.string.wifi_ssid_title_length_limit), ShadowToast.getTextOfLatestToast());
        assertEquals("", ssid.filter("x", 0, 1, new SpannedString("123456789"), 9, 9).toString());
    }
}
