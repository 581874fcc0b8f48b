/*
 * Starts a local HTTP server whose answer is chosen by request path, and calls
 * `RestClient.request` against each path. The error code from each `VideoGoNetSDKException` is
 * then checked. The handler also saves the last request body in `received`, so the second test can
 * check how form fields were encoded. The server is created fresh in `@Before` and stopped in
 * `@After` for each test.
 */
package com.videogo.restful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.other.CheckVersionResp;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the screens' error messages rest on: each way the cloud API's answer can fail gives its own
 * code (LoginTask, RetrieveSetPasswd ... tell 99991 and 99999 apart), and a form field's text
 * reaches the server as it was typed.
 */
@RunWith(RobolectricTestRunner.class)
public class RestClientErrorsTest {

    /**
     * A new `HttpServer` is created per test, so the state of one test never reaches the next.
     */
    private HttpServer server;
    private String base;
    /**
     * The handler writes this on the server's thread and the test reads it on its own; `volatile`
     * makes the write visible.
     */
    private volatile String received;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which `base` then reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            // `/junk` answers with HTML and `/refused` with a JSON result code 1011. Every other
            // path answers with no body.
            byte[] body = path.equals("/junk") ? "<html>busy</html>".getBytes(StandardCharsets.UTF_8)
                    : path.equals("/refused") ? "{\"resultCode\":1011,\"resultDes\":\"no\"}".getBytes(StandardCharsets.UTF_8)
                    : new byte[0];
            // Only `/down` fails at the HTTP level (502); every other path is a 200.
            int status = path.equals("/down") ? 502 : 200;
            // A length of -1 tells `HttpServer` there is no body, which is how `/empty` ends up
            // empty.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * `fail` throws, so `return 0` is never reached; it only satisfies the compiler. A call that
     * does not throw fails the test.
     */
    private int errorOf(String url) {
        try {
            RestClient.getInstance().request(java.util.Collections.<NameValuePair>emptyList(), url, new CheckVersionResp());
            fail("no error for " + url);
            return 0;
        } catch (VideoGoNetSDKException e) {
            return e.getErrorCode();
        }
    }

    @Test
    public void eachFailureOfTheAnswerHasItsOwnCode() {
        // Expected codes: an empty 200 answer gives 99998, HTML gives 99993 and a 502 gives 99999.
        // The server's result code 1011 comes back as 101011.
        assertEquals(99998, errorOf(base + "/empty"));
        assertEquals(99993, errorOf(base + "/junk"));
        assertEquals(99999, errorOf(base + "/down"));
        assertEquals(101011, errorOf(base + "/refused"));
        // The port is saved and the server stopped, so the next request finds nothing listening
        // there. That connection failure gives 99991.
        int closed = server.getAddress().getPort();
        server.stop(0);
        assertEquals(99991, errorOf("http://127.0.0.1:" + closed + "/login"));
    }

    @Test
    public void formFieldsArriveAsTypedAndUnsetOnesAreLeftOut() throws Exception {
        // The content value holds '&', '=', '+', '%', a space and non-ASCII text; `videoId` has a
        // null value.
        List<NameValuePair> params = Arrays.<NameValuePair>asList(
                new BasicNameValuePair("content", "骑行 a&b=c+d 100%"),
                new BasicNameValuePair("videoId", null),
                new BasicNameValuePair("sessionId", "s1"));
        try {
            // `/empty` always makes the call throw, but the handler has already stored the body by
            // then.
            RestClient.getInstance().request(params, base + "/empty", new CheckVersionResp());
        } catch (VideoGoNetSDKException expected) {
        }
        // encoded, the value's own '&', '=' and '+' can't split or change it
        String[] fields = received.split("&");
        // Exactly two fields arrive: the null-valued `videoId` is left out. If '&' were not
        // encoded, the split would give more fields.
        assertEquals(2, fields.length);
        String[] content = fields[0].split("=", 2);
        assertEquals("content", content[0]);
        // Decoding as UTF-8 gives back the typed text character for character.
        assertEquals("骑行 a&b=c+d 100%", URLDecoder.decode(content[1], "UTF-8"));
        assertEquals("sessionId=s1", fields[1]);
    }
}
