package com.videogo.restful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.videogo.restful.bean.resp.FriendDynamicsVideoInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How the API's JSON fills the answer beans (here the followed riders' feed of the attention tab):
 * fields named only by their aliases, numbers sent as text, JSON nulls, and a nested video built
 * as its own bean.
 */
@RunWith(RobolectricTestRunner.class)
public class ReflectionUtilsRulesTest {

    @Test
    public void feedEntryIsFilledByAliasWithNumbersAsTextNullsSkippedAndTheVideoNested() throws Exception {
        FriendDynamicsVideoInfo entry = new FriendDynamicsVideoInfo();
        ReflectionUtils.populateFromJson(new JSONObject("{\"userId\":null,\"actTime\":\"1700000000000\","
                + "\"hasStatfavour\":true,\"videoRecord\":{\"videoId\":\"v7\",\"videoType\":\"2\",\"addTime\":5}}"),
                entry);
        assertNull(entry.userId);
        assertEquals(1700000000000L, entry.actTime);
        assertTrue(entry.hasStatFavour);
        assertEquals("v7", entry.videoRecord.videoId);
        assertEquals(2, entry.videoRecord.videoType);
        assertEquals(5L, entry.videoRecord.addTime);
    }
}
