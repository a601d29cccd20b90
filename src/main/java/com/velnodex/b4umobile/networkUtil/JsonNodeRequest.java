/*
 * Volley request that calls the backend with GET or POST and turns the JSON reply into a JsonNode
 * or an error. Constructors add BASE_URL to relative paths and set a timeout for each kind of
 * call. Volley then asks getHeaders and getParams to build the call, and runs parseNetworkResponse
 * on a worker thread to sort the body by its "code" field. Finally it calls deliverResponse or
 * deliverError, and both hand off to the one JsonResponseListener, so listeners only ever read an
 * error's message.
 */
package com.velnodex.b4umobile.networkUtil;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class JsonNodeRequest extends Request<JsonNode> {

    private String LOG_TAG = "Fitt";
    private JsonResponseListener listener;
    /**
     * Form fields for POST; the GET constructor leaves this null.
     */
    private Map<String, String> params;
    private Map<String, String> headers;

    /**
     * Root of every relative endpoint: the host comes from the "b4u.server" system property, or
     * the default host if that is not set, followed by "/api/newapis/".
     */
    public static final String BASE_URL= System.getProperty("b4u.server", "http://www.vendor-backend.example") + "/api/newapis/";

    public static final String WEB_ADS= "http://www.vendor-backend.example/ads/show_slider";
    public static final String NEXUS_SUCCESS= System.getProperty("b4u.server", "http://www.vendor-backend.example") + "/nexxus-success";
    /**
     * Timeout in seconds for each try of a GET request. It is read in the constructor, so changing
     * it only affects requests built afterwards.
     */
    public static   int RETRY_SECONDS = 8;
    public static final String LOW_CREDIT_ERROR = "low_credit_error";

    public JsonNodeRequest(String url, JsonResponseListener listener) {
        // createUrl has to be static because it runs inside the super() argument list, before the
        // instance exists.
        super(Method.GET, createUrl(url), listener);
        this.listener = listener;
        this.headers = null;
        // The default of 8 seconds gives 8000 ms per try, while Volley's default retry count and
        // backoff multiplier still apply.
        int timeoutMS = RETRY_SECONDS *1000;
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(timeoutMS,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        setRetryPolicy(retryPolicy);
    }

    public JsonNodeRequest(String url, Map<String, String> params, JsonResponseListener listener) {
        super(Method.POST, createUrl(url), listener);
        this.listener = listener;
        this.params = params;
        // POST calls get a fixed 20000 ms per try instead of RETRY_SECONDS.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(20000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        setRetryPolicy(retryPolicy);
        Log.i("params",params.toString());
    }

    public JsonNodeRequest(String url, Map<String, String> headers, Map<String, String> params, JsonResponseListener listener) {
        super(Method.POST, createUrl(url), listener);
        this.listener = listener;
        this.headers = headers;
        this.params = params;
    }

    public JsonNodeRequest(int method, String url, Map<String, String> headers, Map<String, String> params, JsonResponseListener listener) {
        super(method, createUrl(url), listener);
        this.listener = listener;
        this.headers = headers;
        this.params = params;
    }
    /**
     * Unlike the other constructors, this one uses url as given, with no BASE_URL prefix, so it
     * must be absolute; it also sets no retry policy.
     */
    public JsonNodeRequest(int method, String url, HashMap<String, String> params, JsonResponseListener listener) {
        super(method, url, listener);
        this.listener = listener;
        this.headers = null;
        this.params = params;
    }

    /**
     * Joins BASE_URL and the relative path, so "login" becomes BASE_URL + "login", and logs the
     * full URL.
     */
    private static String createUrl(String url) {
        url = BASE_URL + url;
        Log.d("Request URL", "=================================");
        Log.d("Request URL", url);
        return url;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<JsonNode> parseNetworkResponse(NetworkResponse response) {
        try {
            String rawResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.d("Fitt", "Raw network response : " + rawResponse);

            ObjectMapper mapper = new ObjectMapper();
            JsonNode result = mapper.readValue(rawResponse, JsonNode.class);

            // Code "100" means success, and the whole JSON tree is delivered together with the
            // cache headers.
            if (result.get("code").asText().equals("100")) {
                Log.d("Fitt", "result jf : " + result.get("status").asInt());
                return Response.success(result,
                        HttpHeaderParser.parseCacheHeaders(response));

            } else if (result.get("errors").size() > 0) {
                // Only the first entry of a non-empty "errors" array is reported, as JSON text, so
                // a string entry keeps its quotes: ["Bad email"] gives a message with the double
                // quotes included.
                return Response.error(new VolleyError(result.get("errors").get(0).toString()));

            } else {
                String errorMessage = result.get("message").asText();
                Log.e(LOG_TAG, "Error Message : " + errorMessage);
                // Codes 310 and 802 get marker suffixes, so the cause can be read from the text
                // alone. For example, message "No credit" with code 802 becomes "No
                // creditlow_credit_error".
                if (result.get("code").asText().equals("310")) {
                    return Response.error(new VolleyError(errorMessage + ":::::"));
                } else if (result.get("code").asText().equals("802")) {
                    return Response.error(new VolleyError(errorMessage + LOW_CREDIT_ERROR));
                }

                return Response.error(new VolleyError(errorMessage));
            }

        } catch (UnsupportedEncodingException e) {
            // Both narrower exceptions are subclasses of IOException, so their catches must come
            // before it; all three become a ParseError.
            return Response.error(new ParseError(e));
        } catch (JsonProcessingException e) {
            return Response.error(new ParseError(e));
        } catch (IOException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JsonNode response) {
        listener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // convert the error
        if (error instanceof NetworkError) {
            // Typed errors are replaced by a plain VolleyError whose message names the kind. For
            // example, a TimeoutError reaches the listener as "Timeout Error", and a ParseError
            // from parseNetworkResponse as "Network Error".
            error = new VolleyError("Network Error");
        } else if (error instanceof ServerError) {
            error = new VolleyError("Server Error");
        } else if(error instanceof AuthFailureError) {
            error = new VolleyError("AuthFailureError");
        } else if(error instanceof ParseError) {
            error = new VolleyError("Network Error");
        } else if(error instanceof NoConnectionError) {
        } else if(error instanceof TimeoutError) {
            error = new VolleyError("Timeout Error");
        }
        listener.onErrorResponse(error);
    }

}
