package de.greenrobot.net;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/** One thread-safe HTTP client shared by all requests that are not given their own. */
public class SharedHttpClient {
    private static DefaultHttpClient httpClient;

    public static synchronized DefaultHttpClient get() {
        if (httpClient == null) {
            httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
        }
        return httpClient;
    }
}
