/*
 * Holds only a logging tag derived from its own class and has no other members.
 */
package com.videogo.share.emoji;

import com.oblatix.sports.common.Logger;

public class ParseEmojiMsgUtil {

    private static final String TAG = Logger.tagFor(ParseEmojiMsgUtil.class);
}
