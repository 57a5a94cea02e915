/*
 * Volley request that decodes the response body as JSON into the given class with Gson and hands
 * the object to a success listener. Parsing runs in parseNetworkResponse on a Volley worker
 * thread. The result reaches the listener through deliverResponse on Volley's delivery thread,
 * which is the main thread by default.
 */
package base.utils.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class GsonRequest<T> extends Request<T> {
    private final Gson gson;
    private final Class<T> clazz;
    private final Response.Listener<T> listener;
    
    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
        gson = new Gson();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> res = null;
        try {
            // The body is decoded with the charset named in the Content-Type header, or Volley's
            // default when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Cache headers are parsed so Volley can store and revalidate the response under its
            // usual HTTP caching rules.
            res = Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Only an unknown charset or malformed JSON becomes a ParseError; other runtime
            // exceptions propagate to Volley.
            res = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            res = Response.error(new ParseError(e));
        }
        return res;
    }

    @Override
    protected void deliverResponse(T response) {
        // listener must not be null, because it is called without a check.
        listener.onResponse(response);
    }
    
}
