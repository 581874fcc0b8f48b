package com.videogo.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The emoji rules the comment lists and the comment notifications rest on: the app's own
 * emojis.xml and emoji.png paired tile by tile, "[em_N]" codes drawn as images where they stand,
 * and written out as names where no image can be shown.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiRulesTest {

    private final EmojiManager emojis = EmojiManager.getInstance(RuntimeEnvironment.getApplication());

    @After
    public void release() {
        emojis.release();
    }

    @Test
    public void everyCodeOfTheListGetsItsTileInDocumentOrder() {
        // 120 entries in emojis.xml, 120 tiles of 64 px in emoji.png: all are paired.
        assertEquals(120, emojis.getEmojiCount());
        EmojiMapBitmapDes first = emojis.getEmojiRange(0, 1).get(0);
        assertEquals("[em_1]", first.getCode());
        assertEquals(0, first.getIndex());
        assertEquals(64, emojis.getBitmapByCode("[em_120]").getWidth());
        // The emoji panel's last page asks past the end and gets what there is.
        assertEquals(2, emojis.getEmojiRange(118, 20).size());
    }

    @Test
    public void codesInACommentBecomeImagesAtTheirOwnPlaceAndUnknownOnesStayText() {
        String text = "go [em_2] and [em_999] [em_3]";
        SpannableStringBuilder shown = new SpannableStringBuilder("Ann: " + text);
        // The list applies the spans to the comment's part only, after the name.
        assertSame(shown, emojis.applyEmojiSpansInRange(shown, 5, text.length(), 20, 20));
        ImageSpan[] spans = shown.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        assertEquals("[em_2]", spanText(shown, spans[0]));
        assertEquals("[em_3]", spanText(shown, spans[1]));
        assertEquals(20, spans[0].getDrawable().getBounds().width());
    }

    @Test
    public void notificationTextNamesKnownCodesAndKeepsTheRest() {
        assertEquals("nice [emoji 2]! [em_999]", emojis.convert("nice [em_2]! [em_999]"));
    }

    private static String spanText(Spanned text, Object span) {
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }
}
