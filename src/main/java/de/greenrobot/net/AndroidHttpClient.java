/*
 * Wraps a fresh client from SharedHttpClient.newClient with a fixed User-Agent; each instance has
 * its own connection pool, which close shuts down.
 */
package de.greenrobot.net;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

/**
 * Stands in for android.net.http.AndroidHttpClient (gone from the SDK), handing on to httpclient 4.5's
 * DefaultHttpClient set up as {@link SharedHttpClient}'s.
 */
public final class AndroidHttpClient {
    private final DefaultHttpClient client;

    private AndroidHttpClient(DefaultHttpClient client) {
        this.client = client;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        DefaultHttpClient client = SharedHttpClient.newClient();
        // Set on the client's parameters, so the agent string goes on every request this client
        // sends.
        client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
        return new AndroidHttpClient(client);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    public void close() {
        // Releases only this instance's pooled connections; the shared client from
        // SharedHttpClient.get is untouched.
        client.getConnectionManager().shutdown();
    }
}
