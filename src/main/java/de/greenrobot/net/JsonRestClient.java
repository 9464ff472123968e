/*
 * Sends HttpClient requests to a JSON REST server and turns each response into a JsonHttpResponse
 * or a BackendException. execute adds JSON and gzip accept headers, runs the request and passes
 * the response to handleResponse. That step reads the body as a string, unzipping it when the
 * entity declares gzip, checks the status code, then parses the string as a JSON array or object.
 * A registered BackendResponseListener is told of each result or failure, and the entity is
 * consumed afterwards so the connection is released. Credentials set here go into the client's
 * credentials provider and apply to every request that client sends.
 */
package de.greenrobot.net;

import de.greenrobot.MyLog;
import de.greenrobot.net.error.BackendAuthenticationException;
import de.greenrobot.net.error.BackendAuthorizationException;
import de.greenrobot.net.error.BackendException;
import de.greenrobot.net.error.BackendHttpCodeException;
import de.greenrobot.net.error.BackendParsingException;
import de.greenrobot.net.error.BackendSysException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.CharArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic client to communicate with a REST server that supports JSON to be sent/received. Requires jsonorg and httpclient libs.
 */
public class JsonRestClient {

    /**
     * Callback for every handled response. Exceptions it throws are logged and swallowed, so it
     * cannot change the result or exception the caller sees.
     */
    public static interface BackendResponseListener {
        void handleBackendResponse(JsonHttpResponse okResult) throws Exception;

        void handleBackendException(BackendException exception) throws Exception;
    }

    private final DefaultHttpClient httpClient;
    /**
     * Decodes the body when the entity declares no charset; if it is also null, toStringUnGzip
     * falls back to ISO-8859-1.
     */
    private String defaultCharset;
    private BackendResponseListener backendResponseListener;

    public JsonRestClient() {
        this(SharedHttpClient.get());
    }

    public JsonRestClient(DefaultHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public void setCredentials(AuthScope authScope, String name, String password) {
        UsernamePasswordCredentials cred = new UsernamePasswordCredentials(name, password);
        httpClient.getCredentialsProvider().setCredentials(authScope, cred);
    }

    public String getDefaultCharset() {
        return defaultCharset;
    }

    public void setDefaultCharset(String defaultCharset) {
        this.defaultCharset = defaultCharset;
    }

    /**
     * Shuts down the client's connection manager, releasing its connections.
     */
    public void shutdown() {
        httpClient.getConnectionManager().shutdown();
    }

    public JsonHttpResponse executeGet(String url) throws BackendException {
        HttpUriRequest request = new HttpGet(url);
        return execute(request, true);
    }

    public JsonHttpResponse execute(HttpUriRequest request) throws BackendException {
        return execute(request, true);
    }

    /**
     * The headers are added to the caller's request object, so executing the same request again
     * with addAcceptHeaders true adds them a second time. Transport failures become
     * BackendSysException. An IOException also logs the URL without its query, along with the
     * elapsed time.
     */
    public JsonHttpResponse execute(HttpUriRequest request, boolean addAcceptHeaders)
            throws BackendException {
        long start = System.currentTimeMillis();
        if (addAcceptHeaders) {
            request.addHeader("Accept", "application/json");
            request.addHeader("Accept-Encoding", "gzip");
        }
        HttpResponse response;
        try {
            response = httpClient.execute(request);
        } catch (ClientProtocolException e) {
            throw new BackendSysException(e);
        } catch (IOException e) {
            long time = System.currentTimeMillis() - start;
            MyLog.e("IOException occured - URL: " + getUriForLogging(request) + " (after " + time + "ms)");
            throw new BackendSysException(e);
        }
        long time = System.currentTimeMillis() - start;
        MyLog.d("HTTP response available after " + time + "ms");
        // The entity is taken before handling so the finally block can consume it whether
        // handleResponse returns or throws.
        HttpEntity entity = null;
        try {
            entity = response.getEntity();
            return handleResponse(response);
        } catch (BackendException ex) {
            MyLog.e("Could not handle response for URL: " + getUriForLogging(request) + " (after "
                    + time + "ms)");
            throw ex;
        } finally {
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (IOException e) {
                    MyLog.i("Error while freeing resources of http entity", e);
                }
            }
        }
    }

    protected String getUriForLogging(HttpUriRequest request) {
        String uri = request.getURI().toString();
        int paramStart = uri.indexOf("?");
        if (paramStart != -1) {
            uri = uri.substring(0, paramStart + 1) + "...";
        }
        return uri;
    }

    /**
     * The listener is called after a successful parse or after a BackendException, and the
     * original result or exception is passed on either way.
     */
    protected JsonHttpResponse handleResponse(HttpResponse response) throws BackendException {
        int statusCode = response.getStatusLine().getStatusCode();
        MyLog.d("HTTP response code: " + statusCode);
        try {
            JsonHttpResponse result = handleResponseInternal(response);
            if (backendResponseListener != null) {
                try {
                    backendResponseListener.handleBackendResponse(result);
                } catch (Throwable th) {
                    MyLog.e("Error in response handler", th);
                }
            }
            return result;
        } catch (BackendException ex) {
            if (backendResponseListener != null) {
                try {
                    backendResponseListener.handleBackendException(ex);
                } catch (Throwable th) {
                    MyLog.e("Error in response exception handler", th);
                }
            }
            throw ex;
        }
    }

    protected JsonHttpResponse handleResponseInternal(HttpResponse response)
            throws BackendException, BackendParsingException {
        // The body is read before the status is checked so that error responses can be logged with
        // their content.
        String resultAsString = extractEntityString(response);
        // Whichever of '[' and '{' comes first decides the type. [{"a":1}] has '[' at 0 before '{'
        // at 1, so it parses as an array, while {"a":[1]} has '{' at 0 and parses as an object. A
        // string with neither goes to JSONObject and fails as BackendParsingException.
        int arrayIndex = resultAsString.indexOf('[');
        int objectIndex = resultAsString.indexOf('{');

        logHeaderInfos(response, resultAsString);
        // Runs before parsing, so a status of 300 or more is reported as an HTTP error even when
        // the error body is not valid JSON.
        checkResponse(response, resultAsString);

        JsonHttpResponse result;
        try {
            long start = System.currentTimeMillis();
            // string starts with JSON array object?
            if (arrayIndex != -1 && (objectIndex == -1 || arrayIndex < objectIndex)) {
                result = new JsonHttpResponse(response, new JSONArray(resultAsString));
            } else {
                result = new JsonHttpResponse(response, new JSONObject(resultAsString));
            }
            long time = System.currentTimeMillis() - start;
            MyLog.d("Parsed JSON in string in " + time + "ms");
        } catch (JSONException e) {
            logHttpResponseString(resultAsString);
            throw new BackendParsingException("Could not parse error json object", e);
        }

        MyLog.d("Created JSON object from HTTP request");
        return result;
    }

    private void logHttpResponseString(String resultAsString) {
        if (resultAsString != null) {
            String stringToLog = resultAsString;
            // Keeps at most the first 999 characters and adds ... when the text is cut.
            if (resultAsString.length() > 999) {
                stringToLog = resultAsString.substring(0, 999) + "...";
            }
            MyLog.i("HTTP response content: " + stringToLog);
        }
    }

    private String extractEntityString(HttpResponse response) throws BackendException {
        long start = System.currentTimeMillis();

        String string;
        HttpEntity entity = response.getEntity();
        // A response without an entity fails as BackendParsingException before its status code is
        // checked.
        if (entity == null) {
            throw new BackendParsingException("Empty HTTP result");
        }
        try {
            if (checkForGzipCompression(entity)) {
                string = toStringUnGzip(entity, defaultCharset);
            } else {
                string = EntityUtils.toString(entity, defaultCharset);
            }
        } catch (IOException e) {
            throw new BackendSysException("Could not get http response as string", e);
        }

        long time = System.currentTimeMillis() - start;
        MyLog.d("HTTP response content as string in " + time + "ms");

        return string;
    }

    private void checkResponse(HttpResponse response, String resultAsString)
            throws BackendException {
        StatusLine statusLine = response.getStatusLine();
        int httpCode = statusLine.getStatusCode();
        // Any code from 300 up fails. 401 and 403 each get their own exception type; every other
        // code becomes BackendHttpCodeException carrying the code and reason phrase.
        if (httpCode >= 300) {
            logHttpResponseString(resultAsString);
            if (httpCode == 401) {
                throw new BackendAuthorizationException("HTTP code " + httpCode + ": "
                        + statusLine.getReasonPhrase());
            }
            if (httpCode == 403) {
                throw new BackendAuthenticationException("HTTP code " + httpCode + ": "
                        + statusLine.getReasonPhrase());
            }
            throw new BackendHttpCodeException(httpCode, statusLine.getReasonPhrase());
        }
    }

    private boolean checkForGzipCompression(HttpEntity entity) {
        boolean compressed = false;
        Header contentEncodingHeader = entity.getContentEncoding();
        if (contentEncodingHeader != null) {
            String contentEncodingValue = contentEncodingHeader.getValue();
            // A substring match, so a value such as x-gzip also counts.
            if (contentEncodingValue != null && contentEncodingValue.contains("gzip")) {
                compressed = true;
                MyLog.d("Gzip compressesion is enabled");
            }
        }
        return compressed;
    }

    /**
     * The charset comes from the entity's Content-Type first, then defaultCharset, then
     * ISO-8859-1. A missing content stream gives an empty string.
     */
    public static String toStringUnGzip(final HttpEntity entity, String defaultCharset)
            throws IOException, ParseException {
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }

        InputStream instream = entity.getContent();
        if (instream == null) {
            return "";
        }
        // Checked before the int cast below so a length above Integer.MAX_VALUE cannot wrap
        // around.
        if (entity.getContentLength() > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
        }
        String charset = EntityUtils.getContentCharSet(entity);
        if (charset == null) {
            charset = defaultCharset;
        }
        if (charset == null) {
            charset = "ISO-8859-1";
        }

        // Content-Length is the compressed size, so it serves only as a starting capacity; the
        // buffer grows as needed. An unknown length of -1 uses 4096.
        int bufferSize = (int) entity.getContentLength();
        if (bufferSize < 0) {
            bufferSize = 4096;
        }
        CharArrayBuffer buffer = new CharArrayBuffer(bufferSize);
        // The constructor reads the gzip header at once and throws IOException if the body is not
        // gzip data.
        GZIPInputStream gzipIn = new GZIPInputStream(instream);

        Reader reader = new InputStreamReader(gzipIn, charset);
        try {
            char[] tmp = new char[1024];
            int l;
            while ((l = reader.read(tmp)) != -1) {
                buffer.append(tmp, 0, l);
            }
        } finally {
            // Closing the reader also closes the gzip stream and the entity's content stream
            // beneath it.
            reader.close();
        }
        return buffer.toString();
    }

    private void logHeaderInfos(HttpResponse response, String string) {
        Header typeHeader = response.getFirstHeader("Content-Type");
        if (typeHeader != null) {
            MyLog.d("HTTP Content-Type=" + typeHeader.getValue());
        }
        Header lenHeader = response.getFirstHeader("Content-Length");
        int length;
        // Logs decoded characters next to the header's byte length; the two can differ because of
        // gzip or multibyte charsets.
        if (string != null) {
            length = string.length();
        } else {
            length = -1;
        }
        if (lenHeader != null) {
            MyLog.d("Response characters: " + length + ", HTTP Content-Length:"
                    + lenHeader.getValue());
        } else {
            MyLog.d("Response characters: " + length);
        }
    }

    public void setBackendResponseListener(BackendResponseListener backendResponseListener) {
        this.backendResponseListener = backendResponseListener;
    }
}
