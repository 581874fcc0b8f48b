/*
 * Checks, in one test, that a pushed notification travels from a local XMPP server to a Smack
 * client and back as a receipt. The client connects with security, SASL and compression off, and
 * registers NotificationIQProvider for the "notification" element in "androidpn:iq:notification"
 * before any push. A listener queues each NotificationIQ and answers it with a result IQ. The test
 * then has the server send one notification, compares its four fields, and polls until the server
 * records the receipt. tearDown disconnects the client and stops the server after the test.
 */
package com.oblatix.sports.androidpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;
import org.junit.After;
import org.junit.Test;

import server.xmpp.XmppServer;

/**
 * A notification pushed by the XMPP server reaches the client, connected and logged in the way
 * XmppConnectReceiver does it, as the NotificationIQ that NotificationIQProvider parses; the
 * receipt goes back to the server.
 */
public class NotificationIQProviderTest {

    /**
     * Kept in a field so tearDown can disconnect it even when an assertion fails part way; it
     * stays null if the test failed before building it.
     */
    private XMPPConnection connection;

    @After
    public void tearDown() {
        if (connection != null) connection.disconnect();
        XmppServer.stop();
    }

    @Test
    public void pushedNotificationIsParsedAndReceipted() throws Exception {
        int port = XmppServer.start(0);
        XmppServer.addAccount("token-1", "");
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", port);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setSASLAuthenticationEnabled(false);
        config.setCompressionEnabled(false);
        connection = new XMPPConnection(config);
        connection.connect();
        // Registered before log-in and before any push, so an incoming notification element is
        // parsed as a NotificationIQ that the PacketTypeFilter below can match.
        ProviderManager.getInstance().addIQProvider("notification", "androidpn:iq:notification",
                new NotificationIQProvider());
        connection.login("token-1", null, "VideoGo");

        final LinkedBlockingQueue<NotificationIQ> received = new LinkedBlockingQueue<NotificationIQ>();
        // The listener runs on Smack's thread, so the blocking queue hands the packet to the test
        // thread; the result IQ built from it carries the packet's id back to the server, which
        // the later isReceived check waits for.
        connection.addPacketListener(p -> {
            received.add((NotificationIQ) p);
            connection.sendPacket(IQ.createResultIQ((IQ) p));
        }, new PacketTypeFilter(NotificationIQ.class));

        // Quotes, angle brackets and an ampersand make the XML escaping on both sides show up,
        // since the whole string must come back unchanged.
        String message = "{\"messageType\":5,\"noticeType\":7,\"loc-args\":[\"nice <video> & more\"]}";
        assertTrue(XmppServer.sendNotification("token-1", "n-42", "key-9", message, "ext-1"));
        // poll gives null after five seconds, so a missing push fails at the next line with a
        // NullPointerException rather than an assertion message.
        NotificationIQ iq = received.poll(5, TimeUnit.SECONDS);

        assertEquals("n-42", iq.getId());
        assertEquals("key-9", iq.getApiKey());
        assertEquals(message, iq.getMessage());
        assertEquals("ext-1", iq.getExt());
        // The receipt arrives asynchronously: up to 50 checks 100 ms apart, about five seconds,
        // before the final assertion.
        for (int i = 0; i < 50 && !XmppServer.isReceived("n-42"); i++) Thread.sleep(100);
        assertTrue(XmppServer.isReceived("n-42"));
    }
}
