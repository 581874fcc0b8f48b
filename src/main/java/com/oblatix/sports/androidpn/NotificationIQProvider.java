/*
 * Builds a NotificationIQ from an XMPP IQ stanza by pulling parser events until the closing
 * notification tag. The text of the id, apiKey, message and ext child elements is copied into it.
 */
package com.oblatix.sports.androidpn;

import com.oblatix.sports.common.Logger;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses incoming XMPP notification IQ stanzas, and creates the corresponding
 * NotificationIQ instance.
 */
public class NotificationIQProvider implements IQProvider {

	private static final String TAG = Logger.tagFor(NotificationIQProvider.class);

	public NotificationIQProvider() {
		super();
	}

	@Override
	public IQ parseIQ(XmlPullParser parser) throws IOException, XmlPullParserException {
		Logger.debug(TAG, String.valueOf(parser.getEventType()));
		NotificationIQ notification = new NotificationIQ();
		boolean done = false;
		// nextText consumes an element's text and leaves the parser on its end tag, so the next
		// call to next() moves past it. Elements with other names are passed over, and a missing
		// child leaves its field unset.
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {

				if ("id".equals(parser.getName())) {
					notification.setId(parser.nextText());
				}
				if ("apiKey".equals(parser.getName())) {
					notification.setApiKey(parser.nextText());
				}
				if ("message".equals(parser.getName())) {
					String message = parser.nextText();
					notification.setMessage(message);
					Logger.debug(TAG, "message===" + message);
				}
				if ("ext".equals(parser.getName())) {
					String ext = parser.nextText();
					notification.setExt(ext);
					Logger.debug(TAG, "ext===" + ext);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if ("notification".equals(parser.getName())) {
					done = true;
				}
			}
		}
		return notification;
	}

}
