/*
 * Stand-in for the androidpn XMPP push server (outside the project). A small XMPP server on this
 * machine speaking the part of the protocol that smack 3.2.1 uses with SASL, TLS and compression
 * off: stream and features, in-band registration (jabber:iq:register), non-SASL log-in
 * (jabber:iq:auth), roster, presence, and the androidpn notification IQ with its receipt.
 * Accounts are the device tokens the cloud API hands out (addAccount) or registered in-band.
 */
package server.xmpp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmppServer {

    private static final String DOMAIN = "127.0.0.1";
    private static ServerSocket server;
    private static final Map<String, String> accounts = new ConcurrentHashMap<>();
    private static final Map<String, Session> online = new ConcurrentHashMap<>();
    private static final Set<String> receipts = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger ids = new AtomicInteger();

    public static synchronized int start(int port) throws IOException {
        if (server == null) {
            server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
            Thread t = new Thread(XmppServer::acceptLoop, "xmpp-stand-in");
            t.setDaemon(true);
            t.start();
        }
        return server.getLocalPort();
    }

    public static synchronized void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        server = null;
        for (Session s : online.values()) s.close();
        online.clear();
    }

    /** The cloud API's push registration: the device token becomes an account with that password. */
    public static void addAccount(String username, String password) {
        accounts.put(username.toLowerCase(), password == null ? "" : password);
    }

    public static boolean isOnline(String username) {
        return online.containsKey(username.toLowerCase());
    }

    /** Sends a notification IQ to the logged-in user; false when the user is not online. */
    public static boolean sendNotification(String username, String id, String apiKey, String message, String ext) {
        Session s = online.get(username.toLowerCase());
        if (s == null) return false;
        // one element a line, as the androidpn server writes it
        String xml = "<iq type=\"set\" id=\"" + id + "\" to=\"" + s.jid + "\" from=\"" + DOMAIN + "\">"
                + "<notification xmlns=\"androidpn:iq:notification\">\n"
                + "<id>" + esc(id) + "</id>\n<apiKey>" + esc(apiKey) + "</apiKey>\n"
                + "<message>" + esc(message) + "</message>\n<ext>" + esc(ext) + "</ext>\n"
                + "</notification></iq>";
        return s.send(xml);
    }

    /** True once the client answered the notification of that id with its receipt. */
    public static boolean isReceived(String id) {
        return receipts.contains(id);
    }

    private static void acceptLoop() {
        ServerSocket ss = server;
        while (ss != null && !ss.isClosed()) {
            try {
                Socket socket = ss.accept();
                Session s = new Session(socket);
                Thread t = new Thread(s::run, "xmpp-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static class Session {
        final Socket socket;
        final OutputStream out;
        String user;
        String jid;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized boolean send(String xml) {
            try {
                out.write(xml.getBytes(StandardCharsets.UTF_8));
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        /** Splits the stream into its top-level stanzas by counting tags. */
        void run() {
            try (Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)) {
                StringBuilder stanza = new StringBuilder();
                int depth = 0;
                int c;
                while ((c = in.read()) != -1) {
                    if (c != '<') {
                        if (depth > 1) stanza.append((char) c);
                        continue;
                    }
                    StringBuilder tag = new StringBuilder("<");
                    while ((c = in.read()) != -1 && c != '>') tag.append((char) c);
                    tag.append('>');
                    String t = tag.toString();
                    if (t.startsWith("<?")) continue;
                    if (t.startsWith("</")) {
                        depth--;
                        if (depth == 0) break; // </stream:stream>
                        stanza.append(t);
                        if (depth == 1) {
                            handle(stanza.toString());
                            stanza.setLength(0);
                        }
                    } else if (t.startsWith("<stream:stream")) {
                        depth = 1;
                        // Only in-band registration and non-SASL auth are offered as features, so
                        // the client has no SASL, TLS or compression to negotiate, unlike a full
                        // XMPP server.
                        send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns=\"jabber:client\""
                                + " xmlns:stream=\"http://etherx.jabber.org/streams\" from=\"" + DOMAIN + "\" id=\""
                                + Integer.toHexString(ids.incrementAndGet()) + "\" version=\"1.0\">"
                                + "<stream:features><register xmlns=\"http://jabber.org/features/iq-register\"/>"
                                + "<auth xmlns=\"http://jabber.org/features/iq-auth\"/></stream:features>");
                    } else {
                        stanza.append(t);
                        if (t.endsWith("/>")) {
                            if (depth == 1) {
                                handle(stanza.toString());
                                stanza.setLength(0);
                            }
                        } else {
                            depth++;
                        }
                    }
                }
            } catch (Exception e) {
                // connection dropped
            } finally {
                if (user != null) online.remove(user, this);
                send("</stream:stream>");
                close();
            }
        }

        void handle(String xml) throws Exception {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element e = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                    .getDocumentElement();
            if (!"iq".equals(e.getLocalName())) return; // presence and messages are not routed
            String id = e.getAttribute("id");
            String type = e.getAttribute("type");
            // Any IQ result counts as a receipt for its id, even one answering register, auth or
            // roster, and the id is kept for the server's lifetime.
            if ("result".equals(type)) {
                receipts.add(id);
                return;
            }
            Element query = firstChild(e);
            String ns = query == null ? "" : query.getNamespaceURI();
            if ("jabber:iq:register".equals(ns)) {
                if ("get".equals(type)) {
                    result(id, "<query xmlns=\"jabber:iq:register\"><username/><password/></query>");
                } else {
                    String name = text(query, "username");
                    if (name.isEmpty() || accounts.containsKey(name.toLowerCase())) {
                        error(id, "cancel", "conflict", 409);
                    } else {
                        addAccount(name, text(query, "password"));
                        result(id, "");
                    }
                }
            } else if ("jabber:iq:auth".equals(ns)) {
                if ("get".equals(type)) {
                    result(id, "<query xmlns=\"jabber:iq:auth\"><username/><password/><resource/></query>");
                    return;
                }
                String name = text(query, "username").toLowerCase();
                String password = accounts.get(name);
                if (password == null || !password.equals(text(query, "password"))) {
                    error(id, "auth", "not-authorized", 401);
                    return;
                }
                user = name;
                // A missing resource is accepted and gives a JID ending in "/"; under
                // jabber:iq:auth (XEP-0078) a server answers not-acceptable when the resource is
                // left out.
                jid = name + "@" + DOMAIN + "/" + text(query, "resource");
                // Any new log-in to the same account closes the earlier session whatever its
                // resource, and without a conflict stream error; XMPP servers normally keep
                // sessions with different resources side by side.
                Session old = online.put(name, this);
                if (old != null && old != this) old.close();
                send("<iq type=\"result\" id=\"" + id + "\" to=\"" + esc(jid) + "\"/>");
            } else if (user == null) {
                error(id, "auth", "not-authorized", 401);
            } else if ("jabber:iq:roster".equals(ns) && "get".equals(type)) {
                // The roster is always empty here, whereas a real server returns the user's
                // contacts.
                result(id, "<query xmlns=\"jabber:iq:roster\"/>");
            } else {
                error(id, "cancel", "service-unavailable", 503);
            }
        }

        void result(String id, String child) {
            send("<iq type=\"result\" id=\"" + esc(id) + "\">" + child + "</iq>");
        }

        void error(String id, String type, String condition, int code) {
            send("<iq type=\"error\" id=\"" + esc(id) + "\"><error code=\"" + code + "\" type=\"" + type + "\"><"
                    + condition + " xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></iq>");
        }

        static Element firstChild(Element e) {
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) return (Element) n;
            }
            return null;
        }

        static String text(Element parent, String name) {
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && name.equals(n.getLocalName())) return n.getTextContent().trim();
            }
            return "";
        }
    }
}
