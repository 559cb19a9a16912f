/*
 * Tests the HTTP and OAuth helpers against a local JDK HttpServer bound to a free port on
 * 127.0.0.1. The server's handler appends the request method, the X-Test header, the body and the
 * Authorization header to a shared builder. It then answers 201 with a short body and a Range
 * header, so the client's output can be checked against what actually arrived. The remaining tests
 * cover pure helpers: header parameters, RFC 3986 encoding, query parsing, range lengths, OAuth
 * signing and OAuth parameter building.
 */
package net.bravavik.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.bravavik.library.net.HttpRequest;
import net.bravavik.library.net.HttpResponse;
import net.bravavik.library.net.OAuth;
import net.bravavik.library.net.Tools;
import net.bravavik.library.net.Verb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** L8: HTTP and OAuth helpers. */
@RunWith(RobolectricTestRunner.class)
public class NetTest {

    @Test
    public void requestSendsVerbHeadersAndFilePart() throws Exception {
        // The server thread fills this builder. The handler appends before it responds, so once
        // getResponse returns, the text is in place.
        final StringBuilder seen = new StringBuilder();
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                // Reads the request body one byte at a time until the end of the stream.
                for (int b; (b = in.read()) >= 0; ) body.write(b);
                seen.append(exchange.getRequestMethod()).append(' ').append(exchange.getRequestHeaders().getFirst("X-Test"))
                    .append(' ').append(body.toString("UTF-8")).append('|').append(exchange.getRequestHeaders().getFirst("Authorization"));
                byte[] reply = "done".getBytes("UTF-8");
                // This reply header is what extractLengthFromRange parses on the client side.
                exchange.getResponseHeaders().set("Range", "bytes=0-41");
                // Sends status 201 with the exact body length.
                exchange.sendResponseHeaders(201, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        server.start();
        try {
            File file = File.createTempFile("part", ".bin");
            OutputStream out = new FileOutputStream(file);
            out.write("0123456789".getBytes("UTF-8"));
            out.close();

            HttpRequest request = new HttpRequest(Verb.PATCH, "http://127.0.0.1:" + server.getAddress().getPort() + "/v");
            request.setHeader("X-Test", "yes");
            // The declared length of 4 must match the bytes written next.
            request.setFixedLengthStreamingMode(4);
            // Writes 4 bytes starting at offset 3 of "0123456789", so the body is 3456.
            request.write(file, 3, 4);
            HttpResponse response = request.getResponse();
            assertEquals(201, response.getResponseCode());
            assertEquals("done", response.body());
            // From "bytes=0-41" the number after the dash, 41, is returned.
            assertEquals(41L, HttpResponse.extractLengthFromRange(response.getHeader("Range")));
            // A plain request sends no Authorization header, so the handler appends null.
            assertEquals("PATCH yes 3456|null", seen.toString());

            // An OAuth request's header goes out on one line, with the key and signature.
            seen.setLength(0);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/o";
            // Builds and sends a signed GET; the 201 reply shows the request reached the server.
            assertEquals(201, OAuth.createOAuthRequest(Verb.GET, url, url, new java.util.HashMap<String, String>(),
                "key", "secret", "token", "tokensecret", "verifier", "agent").getResponse().getResponseCode());
            // The Authorization value is everything after the separator the handler wrote.
            String authorization = seen.substring(seen.indexOf("|") + 1);
            assertTrue(authorization, authorization.startsWith("OAuth ") && authorization.contains("oauth_consumer_key=\"key\"")
                && authorization.contains("oauth_signature=\""));
        } finally {
            // Stops the server with no delay, even when an assertion has failed.
            server.stop(0);
        }
    }

    @Test
    public void parametersEncodingAndRanges() {
        // Surrounding quotes are stripped from the value, and a missing parameter gives null.
        assertEquals("UTF-8", Tools.findHeaderParam("text/html; charset=\"UTF-8\"", "charset"));
        assertNull(Tools.findHeaderParam("text/html", "charset"));
        // Space and & are percent-encoded, while ~ stays as it is, being unreserved in RFC 3986.
        assertEquals("a%20b%26c~", Tools.urlEncodeRfc3986("a b&c~"));
        // Non-ASCII text is encoded as UTF-8 with one %XX per byte: é takes two bytes and € takes
        // three.
        assertEquals("%C3%A9%E2%82%AC", Tools.urlEncodeRfc3986("\u00e9\u20ac"));
        // A parameter without = is skipped, so only code and state remain.
        Map<String, String> query = Tools.getQueryParams("http://h/p?code=abc&state=1&empty");
        assertEquals("abc", query.get("code"));
        assertEquals(2, query.size());
        // A header that is not in the bytes=start-end form gives 0.
        assertEquals(0L, HttpResponse.extractLengthFromRange("bytes 5-10/*"));
        assertEquals(0L, HttpResponse.extractLengthFromRange("none"));
    }

    @Test
    public void signatureFollowsTheBaseStringAndKey() throws Exception {
        // Sorted by name, values encoded, then the whole string encoded again and signed.
        List<Map.Entry<String, String>> params = Arrays.<Map.Entry<String, String>>asList(
            new AbstractMap.SimpleEntry<String, String>("b", "2 3"),
            new AbstractMap.SimpleEntry<String, String>("a", "1"));
        // Computes the expected signature independently: HMAC-SHA1 over the method, the encoded
        // URL and the sorted parameters, keyed by the two given strings joined with &. The value
        // "2 3" becomes 2%203 and is then encoded again to 2%25203.
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
        mac.init(new javax.crypto.spec.SecretKeySpec("key&secret".getBytes("UTF-8"), "HmacSHA1"));
        byte[] raw = mac.doFinal("GET&http%3A%2F%2Fh%2Fp&a%3D1%26b%3D2%25203".getBytes("UTF-8"));
        // The signature is the Base64 text of the raw MAC bytes.
        String expected = java.util.Base64.getEncoder().encodeToString(raw);
        assertEquals(expected, OAuth.generateSignature(Verb.GET, "http://h/p", params, "key", "secret"));

        // The verifier goes in when there is one, token or not.
        assertFalse(OAuth.createParameters("key", "token", null).containsKey("oauth_verifier"));
        assertEquals("verifier", OAuth.createParameters("key", null, "verifier").get("oauth_verifier"));
    }
}
