/*
 * Wraps one HttpClient request object and completes it step by step: factory methods pick the HTTP
 * method, and chained setters add headers, a body or query parameters. build() then returns that
 * same request with its final URI. Parameters are URL-encoded as they are set, kept in insertion
 * order, and appended by build() as a query string to the URI captured when the builder was
 * created. Body setters cast the request, so they need a POST builder, or for setPostEntity any
 * entity-enclosing method.
 */
package de.greenrobot.net;

import de.greenrobot.MyLog;
import de.greenrobot.net.error.BackendSysException;
import de.greenrobot.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;

public class HttpRequestBuilder {

    /**
     * Mutable global switch; when it is true, build() logs the method and the full URL, query
     * included.
     */
    public static boolean DEBUG = false;

    public static enum Method {
        GET, POST, DELETE, PUT, TRACE, OPTIONS, HEAD
    }

    private final HttpRequestBase request;
    /**
     * Keys and values are stored already encoded. The LinkedHashMap keeps the order of first
     * insertion, and setting a name again replaces its value without moving it.
     */
    private final LinkedHashMap<String, String> parameters;
    /**
     * Kept apart from the request's own URI so the query is always built onto the original URI,
     * and a second build() does not append the parameters twice.
     */
    private final URI baseUri;

    protected HttpRequestBuilder(HttpRequestBase request) {
        this.request = request;
        baseUri = request.getURI();
        parameters = new LinkedHashMap<String, String>();
    }

    /**
     * Maps each Method constant to the matching HttpClient request class; createPost, createGet
     * and createDelete are shortcuts for these.
     */
    public static HttpRequestBuilder create(Method method, String url) {
        final HttpRequestBase impl;
        switch (method) {
        case POST:
            impl = new HttpPost(url);
            break;
        case PUT:
            impl = new HttpPut(url);
            break;
        case DELETE:
            impl = new HttpDelete(url);
            break;
        case HEAD:
            impl = new HttpHead(url);
            break;
        case OPTIONS:
            impl = new HttpOptions(url);
            break;
        case TRACE:
            impl = new HttpTrace(url);
            break;
        case GET:
            impl = new HttpGet(url);
            break;
        default:
            throw new IllegalArgumentException("Unsupported method: " + method);
        }
        return new HttpRequestBuilder(impl);
    }

    public static HttpRequestBuilder createPost(String url) {
        return new HttpRequestBuilder(new HttpPost(url));
    }

    public static HttpRequestBuilder createGet(String url) {
        return new HttpRequestBuilder(new HttpGet(url));
    }

    public static HttpRequestBuilder createDelete(String url) {
        return new HttpRequestBuilder(new HttpDelete(url));
    }

    /**
     * Works only on a builder made for POST; for any other method the cast throws
     * ClassCastException. An encoding failure is rethrown as BackendSysException.
     */
    public HttpRequestBuilder setStringEntity(String stringEntity) throws BackendSysException {
        StringEntity entity;
        try {
            entity = new StringEntity(stringEntity);
        } catch (UnsupportedEncodingException e) {
            throw new BackendSysException(e);
        }
        ((HttpPost) request).setEntity(entity);
        return this;
    }

    public HttpRequestBuilder addHeaders(List<Header> headerList) {
        if (headerList != null) {
            for (Header header : headerList) {
                request.addHeader(header);
            }
        }
        return this;
    }

    /**
     * BasicScheme builds the Authorization header from the credentials, and its checked
     * AuthenticationException is rethrown unchecked.
     */
    public HttpRequestBuilder addBasicAuthenticationHeader(String user, String password) {
        BasicScheme basicAuth = new BasicScheme();
        UsernamePasswordCredentials cred = new UsernamePasswordCredentials(user, password);
        try {
            Header header = basicAuth.authenticate(cred, request);
            request.addHeader(header);
        } catch (AuthenticationException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    /**
     * A null or empty list leaves the request without a form entity. Otherwise the pairs are sent
     * as a UTF-8 form body, which again needs a POST builder.
     */
    public HttpRequestBuilder addEncodedFormEntity(List<NameValuePair> parameters) {
        if (parameters != null && !parameters.isEmpty()) {
            try {
                ((HttpPost) request).setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        return this;
    }

    /**
     * Skips both null and empty strings. setParameterIfNotNull sends an empty string, and
     * setParameterAlways sends an empty value even for null.
     */
    public HttpRequestBuilder setParameterIfPresent(String name, String value) {
        if (value != null && value.length() > 0) {
            setParameter(name, value);
        }
        return this;
    }

    public HttpRequestBuilder setParameterIfNotNull(String name, String value) {
        if (value != null) {
            setParameter(name, value);
        }
        return this;
    }

    public HttpRequestBuilder setParameterAlways(String name, String value) {
        setParameter(name, value == null ? "" : value);
        return this;
    }

    /**
     * Skips only null, so a non-null value whose toString() is empty is still sent. A String
     * argument resolves to the String overload above instead.
     */
    public HttpRequestBuilder setParameterIfPresent(String name, Object value) {
        if (value != null) {
            setParameter(name, value.toString());
        }
        return this;
    }

    public HttpRequestBuilder setParameter(String name, Object value) {
        if (value == null) {
            throw new RuntimeException("No value for " + name);
        }
        setParameter(name, value.toString());
        return this;
    }

    /**
     * Name and value are both URL-encoded here, so callers pass raw text. A null value is rejected
     * with a RuntimeException naming the parameter.
     */
    public HttpRequestBuilder setParameter(String name, String value) {
        if (value == null) {
            throw new RuntimeException("No value for " + name);
        }
        String keyEncoded = StringUtils.encodeUrl(name);
        String valueEncoded = StringUtils.encodeUrl(value);
        parameters.put(keyEncoded, valueEncoded);
        return this;
    }
    
    public HttpUriRequest build() {
        checkAddParametersToRequest();
        return request;
    }

    public void setPostEntity(HttpEntity entity) {
        ((HttpEntityEnclosingRequestBase) request).setEntity(entity);
    }

    private void checkAddParametersToRequest() {
        if (!parameters.isEmpty()) {
            String baseUriString = baseUri.toString();
            StringBuilder urlBuilder = new StringBuilder(baseUriString);
            boolean isFirstParam;
            if (baseUriString.indexOf('?') == -1) {
                // We have no parameters in the base URI
                isFirstParam = true;
            } else {
                isFirstParam = false;
            }
            for (Map.Entry<String, String> param : parameters.entrySet()) {
                if (isFirstParam) {
                    urlBuilder.append('?');
                    isFirstParam = false;
                } else {
                    urlBuilder.append('&');
                }
                urlBuilder.append(param.getKey()).append('=').append(param.getValue());
            }
            String urlStr = urlBuilder.toString();
            if (DEBUG) {
                MyLog.d("Building HTTP " + request.getMethod() + " request: " + urlStr);
            }
            request.setURI(URI.create(urlStr));
        }
    }

}
