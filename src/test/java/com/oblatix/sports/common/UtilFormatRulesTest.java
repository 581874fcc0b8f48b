package com.oblatix.sports.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The times, lengths and counts the lists and players show: comment and video ages, clip lengths,
 * view counts in ten thousands, the message badge; and the camera's big-endian header numbers.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilFormatRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private TimeZone zone;

    /** A zone in which it is about noon now, so that "earlier today" always exists. */
    @Before
    public void noonZone() {
        zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = 12 - utcHour;
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset < 0 ? "-" : "+") + Math.abs(offset)));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void agesStepFromJustNowToMinutesHoursYesterdayAndADate() {
        long now = System.currentTimeMillis();
        assertEquals("Just now", Util.formatTimeAgo(context, now - 10000L));
        assertEquals("5 min ago", Util.formatTimeAgo(context, now - 5 * 60000L - 1000L));
        assertEquals("3 h ago", Util.formatTimeAgo(context, now - 3 * 3600000L - 1000L));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 23);
        assertEquals("Yesterday", Util.formatTimeAgo(context, yesterday.getTimeInMillis()));
        // the server's own form, from another year
        assertEquals("2001/3/4", Util.formatTimeAgo(context, "2001-03-04 10:00:00"));
    }

    @Test
    public void clipLengthsShowHoursPastTwentyAsAPlainCount() {
        assertEquals("01:02:05", Util.formatDuration(3725000L));
        assertEquals("100:00:05", Util.formatDuration(360005000L));
        // the album's short form, in a half-hour zone too (restoreZone puts the zone back)
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        assertEquals("01:05", Util.formatMmSs(65));
    }

    @Test
    public void countsAboveTenThousandAreShownInTenThousandsAndTheBadgeStopsAt99() {
        assertEquals("10000", Util.formatNumberToWan(context, 10000));
        assertEquals("2.5万", Util.formatNumberToWan(context, 25000));
        assertEquals("99", Util.formatCountLimited(context, 99));
        assertEquals(context.getString(com.oblatix.sports.R.string.message_more_than_99),
                Util.formatCountLimited(context, 100));
    }

    @Test
    public void headerNumbersReadMostSignificantByteFirst() {
        byte[] bytes = {0x7f, 0x01, (byte) 0xff, 0x00, 0x10};
        assertEquals(0x01ff0010L, Util.readBigEndianValue(bytes, 1, 4));
    }
}
