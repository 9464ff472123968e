/*
 * Tests BitmapHelper and BitmapHelper2 against a local JDK HTTP server that serves one 4x3 PNG on
 * four paths: open, protected by Basic auth, failing on the first request, and always 404. The
 * downloads counter shows how often the network was really hit, and the tests use it to prove
 * cache hits. JUnit makes a new instance for each test, so each test gets a fresh counter and a
 * fresh server on a free port, which is stopped afterwards.
 */
package de.greenrobot.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import de.greenrobot.cache.FileCache;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BitmapHelperTest {
    private HttpServer server;
    private String base;
    private final AtomicInteger downloads = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] bytes = png.toByteArray();
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/img.png", ex -> {
            downloads.incrementAndGet();
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.createContext("/private.png", ex -> {
            // Only the exact header for anna:geheim gets the image; any other request gets 401
            // with no body, which length -1 means.
            boolean authorized = ("Basic " + java.util.Base64.getEncoder().encodeToString("anna:geheim".getBytes()))
                    .equals(ex.getRequestHeaders().getFirst("Authorization"));
            ex.sendResponseHeaders(authorized ? 200 : 401, authorized ? bytes.length : -1);
            if (authorized) {
                ex.getResponseBody().write(bytes);
            }
            ex.close();
        });
        server.createContext("/flaky.png", ex -> {
            // getAndIncrement returns the old count, so a test's first /flaky.png request gets 503
            // and each later one gets 200.
            boolean fail = downloads.getAndIncrement() == 0;
            ex.sendResponseHeaders(fail ? 503 : 200, fail ? -1 : bytes.length);
            if (!fail) {
                ex.getResponseBody().write(bytes);
            }
            ex.close();
        });
        server.createContext("/missing.png", ex -> {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void loadsInBackgroundAndCachesOnDisk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FileCache fileCache = new FileCache(context, context.openOrCreateDatabase("c.db", 0, null));
        Bitmap[] delivered = new Bitmap[1];
        BitmapHelper2 helper = new BitmapHelper2((url, bitmap) -> delivered[0] = bitmap);
        helper.setPersistentCache(fileCache);
        String url = base + "/img.png";
        // get waits for the background download; idling the main looper then delivers the bitmap
        // to the callback.
        helper.submitWork(url, null).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, delivered[0].getWidth());
        assertEquals(3, delivered[0].getHeight());
        // submitWork must return null for a URL whose result the helper already holds.
        assertNull(helper.submitWork(url, null));
        // After clearResult the work runs again, yet the bitmap comes from the file cache, as the
        // single download checked below proves.
        helper.clearResult(url);
        helper.submitWork(url, null).get();

        BitmapHelper2 other = new BitmapHelper2();
        other.setPersistentCache(fileCache);
        // A second helper shares only the file cache and must find the bitmap there without a
        // request.
        assertNotNull(other.workSynchronously(url));
        assertEquals(1, downloads.get());
        fileCache.stop();
    }

    @Test
    public void loadsWithBasicAuthIntoStaticMemoryCache() throws Exception {
        String url = base + "/private.png";
        BitmapHelper helper = new BitmapHelper();
        helper.initHttpAuth("anna", "geheim");
        assertEquals(4, helper.getBitmapSynchronously(url).getWidth());
        // A new helper without credentials gets the bitmap without submitting work, so it must
        // come from the static memory cache filled by the first helper.
        assertNotNull(new BitmapHelper().getBitmapWithoutSubmit(url, null));
    }

    @Test
    public void clearedBitmapsAreLoadedAgain() throws Exception {
        String url = base + "/img.png";
        BitmapHelper helper = new BitmapHelper();
        // With the static cache off, clearBitmap and clearBitmaps each drop the only copy, so the
        // three submits make three downloads.
        helper.setUseStaticCache(false);
        helper.submitBitmapUrl(url, null).get();
        helper.clearBitmap(url);
        helper.submitBitmapUrl(url, null).get();
        helper.clearBitmaps();
        assertEquals(4, helper.submitBitmapUrl(url, null).get().getWidth());
        assertEquals(3, downloads.get());
    }

    @Test
    public void workFailingOnceIsDoneAgain() throws Exception {
        String url = base + "/flaky.png";
        BitmapHelper2 helper = new BitmapHelper2();
        try {
            helper.submitWork(url, null).get();
        } catch (ExecutionException expected) {
        }
        // The 503 left the URL marked failed; submitting it again must still download it (now with
        // 200) and clear the mark.
        assertTrue(helper.isFailed(url));
        assertEquals(4, helper.submitWork(url, null).get().getWidth());
        assertFalse(helper.isFailed(url));
    }

    @Test
    public void failedDownloadIsReported() throws Exception {
        String url = base + "/missing.png";
        Throwable[] failure = new Throwable[1];
        BitmapHelper2 helper = new BitmapHelper2();
        helper.setCallbackFailed((input, th) -> failure[0] = th);
        try {
            helper.submitWork(url, null).get();
        } catch (ExecutionException expected) {
        }
        // The failure callback is posted to the main looper, so the looper is idled before failure
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The message must carry the status code, and the assertion shows the message when it does
        // not.
        assertTrue(failure[0].getMessage(), failure[0].getMessage().contains("404"));
        assertTrue(helper.isFailed(url));
    }
}
