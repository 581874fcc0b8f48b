/*
 * Feeds AnalyzePushMessageManager.parsePushMessage intents carrying a message and a
 * comma-separated ext string, and checks which notice comes back. The first ext field picks the
 * class: 5 gives a VideoNoticeInfo, 4 a NoticeInfo and 6 a V21AddNoticeInfo. Later fields become
 * the notice type, extra data, extra param and additional param. Too few non-empty fields, an
 * unknown or non-numeric first field, an empty ext, or an empty message all give null.
 */
package com.oblatix.sports.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.oblatix.sports.bean.push.BaseNoticeInfo;
import com.oblatix.sports.bean.push.NoticeInfo;
import com.oblatix.sports.bean.push.V21AddNoticeInfo;
import com.oblatix.sports.bean.push.VideoNoticeInfo;

/** The push message's ext fields decide the notice: its type, its kind and how many fields it needs. */
@RunWith(RobolectricTestRunner.class)
public class AnalyzePushMessageManagerTest {

    private static BaseNoticeInfo parse(String message, String ext) {
        // The two extras go under the keys the parser reads, and every case goes through this one
        // path.
        Intent intent = new Intent();
        intent.putExtra("NOTIFICATION_MESSAGE", message);
        intent.putExtra("NOTIFICATION_EXT", ext);
        return AnalyzePushMessageManager.parsePushMessage(RuntimeEnvironment.getApplication(), intent);
    }

    @Test
    public void eachMessageTypeGivesItsNoticeWithTheFieldsItNeeds() {
        // Split as 5 for the class, 7 for the notice type and an unchecked 0, then v1, 42 and
        // extra as extra data, extra param and additional param.
        BaseNoticeInfo comment = parse("{}", "5,7,0,v1,42,extra");
        assertTrue(comment instanceof VideoNoticeInfo);
        assertEquals(7, comment.getNoticeType());
        assertEquals("v1", comment.getExtraData());
        assertEquals("42", comment.getExtraParam());
        assertEquals("extra", comment.getAdditionalParam());

        // With type 4 the first field is also the message type, and the fourth field is the extra
        // data.
        BaseNoticeInfo notice = parse("{}", "4,3,0,data");
        assertTrue(notice instanceof NoticeInfo);
        assertEquals(4, notice.getMessageType());
        assertEquals("data", notice.getExtraData());

        // An empty fourth field gives null extra data, not an empty string, while the sixth field
        // still becomes the additional param.
        BaseNoticeInfo link = parse("{}", "6,22,0,,x,url");
        assertTrue(link instanceof V21AddNoticeInfo);
        assertNull(link.getExtraData());
        assertEquals("url", link.getAdditionalParam());
    }

    @Test
    public void missingFieldsOrAnUnknownTypeGiveNoNotice() {
        assertNull(parse("{}", "5,7,0,v1"));      // a video notice needs five fields
        assertNull(parse("{}", "5,7,0,v1,"));     // trailing empty fields don't count
        assertNull(parse("{}", "4,3,0"));         // a notice needs four
        assertNull(parse("{}", "9,1,0,a,b"));     // no such type
        // A non-numeric type gives null rather than an exception.
        assertNull(parse("{}", "x,1,0,a,b"));
        assertNull(parse("{}", ""));
        assertNull(parse("", "5,7,0,v1,42"));    // no message
    }
}
