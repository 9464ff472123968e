/*
 * Tests LoginManager built for HTTP Basic auth against a local login URL. One test checks three
 * things about a login the server accepts: it is kept in SharedPreferences without the plain
 * password, a second manager on the same prefs reads it back, and it is wiped when a later login
 * gets 401. The other test checks that a network failure keeps a login that was already validated.
 */
package de.greenrobot.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import de.greenrobot.net.UnexpectedHttpCodeException;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginManagerTest {

    @Test
    public void storesObfuscatedLoginCheckedByHttpAuth() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        String expected = "Basic " + java.util.Base64.getEncoder().encodeToString("anna:geheim".getBytes());
        server.createContext("/login", ex -> {
            // The server answers 200 only for the exact header of anna:geheim and 401 otherwise;
            // both answers send the 2-byte body ok, which matches the length given.
            ex.sendResponseHeaders(expected.equals(ex.getRequestHeaders().getFirst("Authorization")) ? 200 : 401, 2);
            ex.getResponseBody().write("ok".getBytes());
            ex.close();
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort() + "/login";
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
        try {
            LoginManager manager = LoginManager.createForHttpAuth(prefs, "device-1", url);
            manager.login("anna", "geheim");
            assertTrue(manager.isLoginValid());
            // Checks only that the password text is absent from the stored values.
            assertFalse(prefs.getAll().toString().contains("geheim"));
            LoginManager reopened = LoginManager.createForHttpAuth(prefs, "device-1", url);
            assertEquals("anna", reopened.getLogin());
            assertEquals("geheim", reopened.getPassword());
            assertTrue(reopened.getLoginLastSuccessTimestamp() > 0);

            try {
                // The server rejects this password, so login must throw with 401 in the message
                // and then forget the stored login.
                manager.login("anna", "falsch");
                fail();
            } catch (UnexpectedHttpCodeException e) {
                assertTrue(e.getMessage().contains("401"));
            }
            assertFalse(manager.isLoginValid());
            assertNull(manager.getLogin());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void networkFailureKeepsStoredLogin() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("login2", Context.MODE_PRIVATE);
        int closedPort;
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so the
        // login request cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        LoginManager manager = LoginManager.createForHttpAuth(prefs, "device-1", "http://localhost:" + closedPort + "/login");
        // Stores the login as valid without a request, which is the state the failed call must
        // keep.
        manager.setValidatedLogin("anna", "geheim");
        try {
            manager.login("anna", "geheim");
            fail();
        } catch (SocketException expected) {
        }
        // A connection failure is not a rejection, so the stored login stays valid.
        assertTrue(manager.isLoginValid());
        assertEquals("anna", manager.getLogin());
    }
}
