/*
 * Wraps a JSON object request for Volley: an optional JSONObject body is turned into its string
 * form and handed to JsonRequest, and the response bytes are parsed back into a JSONObject.
 * Decoding uses the charset from the response headers, with utf-8 as the fallback, and the cache
 * entry is built from the same headers. An unknown charset or malformed JSON does not throw to the
 * caller; it comes back as a ParseError response.
 */
package com.android.volley.o;

import androidx.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class l extends JsonRequest<JSONObject> {
    public l(String url, @Nullable JSONObject jsonRequest, Response.Listener<JSONObject> listener, @Nullable Response.ErrorListener errorListener) {
        // method 0 (GET) without a body, 1 (POST) otherwise
        this(jsonRequest == null ? 0 : 1, url, jsonRequest, listener, errorListener);
    }

    public l(int method, String url, @Nullable JSONObject jsonRequest, Response.Listener<JSONObject> listener, @Nullable Response.ErrorListener errorListener) {
        // A null body is passed on as null, not as the text "null", so a GET built by the other
        // constructor sends no body.
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result;
        try {
            // The charset comes from the Content-Type header; utf-8 is used when that header names
            // none.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            JSONObject jsonObject = new JSONObject(jsonString);
            // The cache entry is derived from the response headers, so expiry and validation
            // follow the server's headers.
            result = Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
            return result;
        } catch (UnsupportedEncodingException encodingException) {
            ParseError encodingError = new ParseError(encodingException);
            result = Response.error(encodingError);
        } catch (JSONException jsonException) {
            ParseError jsonError = new ParseError(jsonException);
            result = Response.error(jsonError);
        }

        // Only the two catch branches reach this line; the success path has already returned.
        return result;
    }
}
