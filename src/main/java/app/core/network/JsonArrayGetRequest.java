/*
 * Volley request that form-encodes the given map as the body and decodes the reply into a
 * JSONArray. A failed parse becomes a ParseError for the error listener, and a successful array
 * reaches the listener through deliverResponse.
 */
package app.core.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

// POSTs form parameters and reads a JSON array back
public class JsonArrayGetRequest extends Request<JSONArray> {
    private final Response.Listener<JSONArray> listener;
    private final Map<String, String> params;

    public JsonArrayGetRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // The three-argument form sends an empty parameter map.
        this(url, listener, errorListener, new HashMap<String, String>());
    }

    public JsonArrayGetRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and falls back to UTF-8 when the
            // header gives none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // Cache headers are parsed so that Volley's cache can store the reply.
            return Response.success(new JSONArray(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any exception is wrapped as a ParseError, including the JSONException thrown for a
            // body that is a JSON object rather than an array.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONArray response) {
        // Volley calls this on the main thread, so the listener may touch views.
        listener.onResponse(response);
    }
}
