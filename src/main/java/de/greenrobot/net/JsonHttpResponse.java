/*
 * Pairs an HttpResponse with its parsed JSON body, which is either an array or an object; the raw
 * response stays available for its status and headers.
 */
package de.greenrobot.net;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/** Wrapper of the response from an HTTP request containing a json object. */
public class JsonHttpResponse {

    private final HttpResponse httpResponse;

    private final JSONArray jsonArray;

    private final JSONObject jsonObject;

    /**
     * Each constructor fills one JSON field and leaves the other null, so callers tell the two
     * cases apart by which getter returns non-null.
     */
    public JsonHttpResponse(HttpResponse httpResponse, JSONArray jsonArray) {
        super();
        this.httpResponse = httpResponse;
        this.jsonArray = jsonArray;
        jsonObject = null;
    }

    public JsonHttpResponse(HttpResponse httpResponse, JSONObject jsonObject) {
        super();
        this.httpResponse = httpResponse;
        this.jsonObject = jsonObject;
        jsonArray = null;
    }

    public HttpResponse getHttpResponse() {
        return httpResponse;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }

}
