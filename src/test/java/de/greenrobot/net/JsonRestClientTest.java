/*
 * Starts a JDK HttpServer on a free local port and sends requests to it through JsonRestClient and
 * SimpleHttpRequest. One test checks that a parameter with reserved characters survives the round
 * trip, that gzip-encoded JSON is unpacked, that the client asks for application/json, and that
 * arrays and plain text can be read. The other checks which BackendException subclass each status
 * code, or a non-JSON body, turns into. A fresh server is started before each test and stopped
 * after it.
 */
package de.greenrobot.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import de.greenrobot.net.error.BackendAuthenticationException;
import de.greenrobot.net.error.BackendAuthorizationException;
import de.greenrobot.net.error.BackendException;
import de.greenrobot.net.error.BackendHttpCodeException;
import de.greenrobot.net.error.BackendParsingException;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.apache.http.client.methods.HttpUriRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonRestClientTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into base once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // /json?q=x answers {"q":"x","accept":<Accept header>}, gzipped when asked; /code/N answers N.
        server.createContext("/json", ex -> {
            // substring(2) strips the leading "q=", and getQuery returns the decoded query, so
            // "Grippe & Co" comes back intact only if the client encoded it; the Accept header is
            // echoed so the test can see what the client sent.
            String body = "{\"q\":\"" + ex.getRequestURI().getQuery().substring(2) + "\",\"accept\":\""
                    + ex.getRequestHeaders().getFirst("Accept") + "\"}";
            ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
            ex.getResponseHeaders().add("Content-Encoding", "gzip");
            // A length of 0 makes the response chunked, needed because the gzipped size is not
            // known in advance.
            ex.sendResponseHeaders(200, 0);
            // Closing the GZIP stream writes its trailer and closes the response body, which ends
            // the exchange.
            try (OutputStream out = new GZIPOutputStream(ex.getResponseBody())) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/list", ex -> respond(ex, 200, "[{\"a\":1},{\"a\":2}]"));
        server.createContext("/text", ex -> respond(ex, 200, "kein JSON"));
        // substring(6) drops "/code/", so "/code/401" answers with status 401 and an empty JSON
        // object.
        server.createContext("/code/", ex -> respond(ex, Integer.parseInt(ex.getRequestURI().getPath().substring(6)), "{}"));
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    private static void respond(com.sun.net.httpserver.HttpExchange ex, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    @After
    public void stopServer() {
        // Stops at once without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void getsJsonObjectAndArray() throws Exception {
        JsonRestClient client = new JsonRestClient();
        // The ampersand must be encoded; unencoded, the server would see the value cut off before
        // it.
        HttpUriRequest request = HttpRequestBuilder.createGet(base + "/json").setParameter("q", "Grippe & Co").build();
        JsonHttpResponse response = client.execute(request);
        assertEquals("Grippe & Co", response.getJsonObject().getString("q"));
        assertEquals("application/json", response.getJsonObject().getString("accept"));

        assertEquals(2, client.executeGet(base + "/list").getJsonArray().getJSONObject(1).getInt("a"));
        // This path reads the body as a string without JSON parsing, so non-JSON text is accepted
        // here.
        assertEquals("kein JSON", new SimpleHttpRequest(base + "/text").executeAsStringUtf8());
    }

    @Test
    public void mapsFailuresToExceptions() throws Exception {
        JsonRestClient client = new JsonRestClient();
        assertFails(client, "/code/401", BackendAuthorizationException.class);
        assertFails(client, "/code/403", BackendAuthenticationException.class);
        // A 302 counts as a failing status just like 500.
        assertFails(client, "/code/302", BackendHttpCodeException.class);
        assertFails(client, "/code/500", BackendHttpCodeException.class);
        // Status 200 with a body that is not JSON must fail in parsing rather than in the status
        // check.
        assertFails(client, "/text", BackendParsingException.class);
    }

    private void assertFails(JsonRestClient client, String path, Class<? extends BackendException> expected) {
        try {
            client.executeGet(base + path);
            fail(path);
        } catch (BackendException e) {
            // The message names the path and the actual exception, so a wrong type shows which
            // case failed.
            assertTrue(path + ": " + e, expected.isInstance(e));
        }
    }
}
