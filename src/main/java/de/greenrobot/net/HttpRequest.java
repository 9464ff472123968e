/*
 * Runs GET or POST requests through an HttpClient and hands the body stream of each 200 response
 * to a subclass's readHttpResponse, which turns it into a result of type T. Requests are built
 * with HttpRequestBuilder, and they get a basic authentication header when both user and password
 * are set. While readHttpResponse runs, the response is kept in a thread-local so the subclass can
 * read headers and the charset through getFirstHeader and getContentCharSet. The slot is cleared
 * afterwards, and the entity is consumed in every case so the connection can be reused.
 */
package de.greenrobot.net;

import de.greenrobot.MyLog;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

public abstract class HttpRequest<T> {
    private final HttpClient httpClient;
    /**
     * Holds the response only while readHttpResponse runs on the executing thread, so concurrent
     * calls on one instance each see only their own response.
     */
    private final ThreadLocal<HttpResponse> threadLocalResponse = new ThreadLocal<HttpResponse>();

    private String basicAuthUser;
    private String basicAuthPassword;

    public HttpRequest(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public HttpRequest() {
        this(SharedHttpClient.get());
    }

    /** Set basic authentication for all subsequent Http requests using this HttpRequest. */
    public void setBasicAuthentication(String user, String password) {
        this.basicAuthUser = user;
        this.basicAuthPassword = password;
    }

    public T get(String url) throws IOException {
        HttpRequestBuilder requestBuilder = HttpRequestBuilder.createGet(url);
        checkAddAuthentication(requestBuilder);
        HttpUriRequest request = requestBuilder.build();
        return executeRequest(request);
    }

    public T post(String url) throws Exception {
        return post(url, null);
    }

    /**
     * A null body sends the POST without an entity. The method declares Exception because setting
     * the string entity can fail with a BackendSysException.
     */
    public T post(String url, String stringEntity) throws Exception {
        HttpRequestBuilder requestBuilder = HttpRequestBuilder.createPost(url);
        checkAddAuthentication(requestBuilder);
        if (stringEntity != null) {
            requestBuilder.setStringEntity(stringEntity);
        }
        HttpUriRequest request = requestBuilder.build();
        return executeRequest(request);
    }

    /**
     * Adds the header only if both values are non-null, so setting either one to null turns
     * authentication off for later requests.
     */
    protected void checkAddAuthentication(HttpRequestBuilder requestBuilder) {
        if (basicAuthUser != null && basicAuthPassword != null) {
            requestBuilder.addBasicAuthenticationHeader(basicAuthUser, basicAuthPassword);
        }
    }

    /**
     * Any status other than 200 throws UnexpectedHttpCodeException before the body is read; this
     * includes other 2xx codes such as 204. The logged time covers sending, waiting and reading.
     */
    protected T executeRequest(HttpUriRequest request) throws IOException, ClientProtocolException {
        long start = System.currentTimeMillis();
        HttpResponse response = httpClient.execute(request);
        T result;
        try {
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode != 200) {
                throw new UnexpectedHttpCodeException(statusLine.getReasonPhrase(), statusCode);
            }
            InputStream in = response.getEntity().getContent();
            threadLocalResponse.set(response);
            try {
                result = readHttpResponse(in);
            } catch (IOException ioEx) {
                throw ioEx;
            } catch (RuntimeException rtEx) {
                throw rtEx;
            } catch (Exception ex) {
                IOException ioException = new IOException("Non I/O error occured while reading HTTP response");
                ioException.initCause(ex);
                throw ioException;
            } finally {
                threadLocalResponse.remove();
                try {
                    in.close();
                } catch (IOException closeEx) {
                    MyLog.w("Could not close in", closeEx);
                }
            }
            long time = System.currentTimeMillis() - start;
            Header header = response.getFirstHeader("Content-Length");
            String contentLength;
            if (header == null) {
                contentLength = "unkown";
            } else {
                contentLength = header.getValue();
            }
            MyLog.d("HttpRequest done in " + time + "ms (HTTP len: " + contentLength + ")");
        } finally {
            // Runs even when the status check or reading fails, draining the entity so the
            // underlying connection is released.
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
        return result;
    }

    /**
     * Valid only inside readHttpResponse on the same thread. Anywhere else the thread-local is
     * empty, get() returns null, and this call throws NullPointerException; getContentCharSet
     * below follows the same rule.
     */
    protected String getFirstHeader(String name) {
        Header firstHeader = threadLocalResponse.get().getFirstHeader(name);
        return firstHeader != null ? firstHeader.getValue() : null;
    }

    protected String getContentCharSet() {
        HttpEntity entity = threadLocalResponse.get().getEntity();
        return EntityUtils.getContentCharSet(entity);
    }

    protected abstract T readHttpResponse(InputStream in) throws Exception;

}
