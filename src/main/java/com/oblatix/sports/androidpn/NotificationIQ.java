/*
 * Renders a push notification as the XML child element of an XMPP IQ from four optional string
 * fields filled through its setters. Each field is written as its own child element only when it
 * is non-null. Being Serializable lets the whole packet travel as an Intent extra, as
 * PostLoginTask does for the receipt.
 */
package com.oblatix.sports.androidpn;

import java.io.Serializable;

import org.jivesoftware.smack.packet.IQ;

/**
 * The notification IQ that the push server sends: <notification xmlns="androidpn:iq:notification">
 * with id, apiKey, message and ext. Serializable so that it can ride in an Intent for its receipt.
 */
public class NotificationIQ extends IQ implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String apiKey;

    private String message;

    private String ext;

    @Override
    public String getChildElementXML() {
        // Example: with only message set to "a<b", the result is <notification
        // xmlns="androidpn:iq:notification"><message>a&lt;b</message></notification>.
        StringBuilder buf = new StringBuilder();
        buf.append("<notification xmlns=\"androidpn:iq:notification\">");
        if (id != null) {
            buf.append("<id>").append(id).append("</id>");
        }
        if (apiKey != null) {
            buf.append("<apiKey>").append(escape(apiKey)).append("</apiKey>");
        }
        if (message != null) {
            buf.append("<message>").append(escape(message)).append("</message>");
        }
        if (ext != null) {
            buf.append("<ext>").append(escape(ext)).append("</ext>");
        }
        buf.append("</notification>");
        return buf.toString();
    }

    /**
     * The ampersand is replaced first; the other order would turn "<" into "&lt;" and then into
     * "&amp;lt;".
     */
    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
