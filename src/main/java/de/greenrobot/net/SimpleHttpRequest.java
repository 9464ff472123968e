/*
 * Downloads a URL with one GET and writes the body to an OutputStream, or collects it as bytes or
 * as an ISO-8859-1 or UTF-8 string. Each execute creates its own AndroidHttpClient with the
 * configured user agent and closes it in a finally block. Instances therefore keep no connection
 * state between calls.
 */
package de.greenrobot.net;

import de.greenrobot.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Simple Http connector around AndroidHttpClient for downloading simple HTTP resources (text, images etc.) via GET.
 */
@Deprecated
public class SimpleHttpRequest {
    private final String url;
    private final String userAgent;

    public SimpleHttpRequest(String userAgent, String url) {
        super();
        this.userAgent = userAgent;
        this.url = url;
    }

    public SimpleHttpRequest(String url) {
        this("AndroidSimpleHttpRequest/1.0", url);
    }

    /**
     * A status other than 200 throws before anything is written. The consumer stream is left open
     * for the caller.
     */
    public void execute(OutputStream consumer) throws IOException {
        long start = System.currentTimeMillis();
        AndroidHttpClient httpClient = AndroidHttpClient.newInstance(userAgent);
        try {
            HttpUriRequest req = new HttpGet(url);
            HttpResponse response = httpClient.execute(req);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                throw new UnexpectedHttpCodeException(statusCode);
            }
            HttpEntity entity = response.getEntity();
            entity.writeTo(consumer);
            long time = System.currentTimeMillis()-start;
            MyLog.i("SimpleHttpRequest completed in "+time+"ms");
        }
        finally {
            httpClient.close();
        }
    }
    
    public String executeAsStringIso() throws IOException {
        byte[] byteArray = executeAsBytes();
        return new String(byteArray, "ISO-8859-1");
    }

    public String executeAsStringUtf8() throws IOException {
        byte[] byteArray = executeAsBytes();
        return new String(byteArray, "UTF-8");
    }

    /**
     * Buffers the whole body in memory before returning it; both string variants build on this.
     */
    public byte[] executeAsBytes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        execute(out);
        return out.toByteArray();
    }
}
