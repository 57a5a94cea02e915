/*
 * Volley request that decodes the whole response body as UTF-8, parses it as a JSON array, and
 * delivers it with a cache entry built from the response headers. Decoding or JSON failures come
 * back as ParseError responses rather than thrown exceptions.
 */
package com.taldalia.avatar.cardpool.model;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

public class CharsetJsonArrayRequest extends JsonArrayRequest {

	public CharsetJsonArrayRequest(String url,
			Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	@Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {         
		Response<JSONArray> resp = null;
		try {     
            // The charset is fixed to UTF-8 instead of being read from the headers, so a body
            // labelled with another charset is still decoded as UTF-8.
            String jsonString =             
                new String(response.data,"UTF-8");
            JSONArray jsonObject = new JSONArray(jsonString); 
            resp = Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));     
        } catch (UnsupportedEncodingException e) {
        	resp = Response.error(new ParseError(e));    
        } catch (JSONException je) {
        	resp = Response.error(new ParseError(je));    
        }
        
        return resp;
    }
}
