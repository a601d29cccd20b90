/*
 * Volley POST request that uploads image files and text fields as one multipart body, then parses
 * the JSON reply. The constructor stores the maps and builds the multipart entity at once, so the
 * maps must be complete before construction, and later changes to them are not sent.
 * getBodyContentType and getBody both read that single built entity, which keeps the boundary in
 * the header the same as the one in the body. Replies and errors go through the same code check
 * and error mapping as JsonNodeRequest, but codes 310 and 802 get no message suffix.
 */
package com.velnodex.b4umobile.networkUtil;

import android.util.Log;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.ContentType;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.entity.mime.content.FileBody;
import ch.boye.httpclientandroidlib.entity.mime.content.StringBody;
import ch.boye.httpclientandroidlib.util.CharsetUtils;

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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MultipartPostRequest extends Request<JsonNode> {
    private final JsonResponseListener listener;
    private Map<String, String> params;
    private Map<String, String> headers;
    private Map<String, File> files;
    /**
     * The built entity: it is set at the end of the constructor and read by getBodyContentType and
     * getBody.
     */
    HttpEntity httpentity;
    /**
     * Field initializers run before the constructor body, so the builder already exists when
     * buildMultipartEntity uses it.
     */
    MultipartEntityBuilder entity = MultipartEntityBuilder.create();

    public MultipartPostRequest(String url, HashMap<String, String> params, Map<String, File> files, JsonResponseListener listener) {
        super(Method.POST, createUrl(url), listener);
        this.listener = listener;
        this.files = files;
        this.params = params;
        this.headers = null;
        // Uploads get 25000 ms per try, longer than the 20000 ms used by JsonNodeRequest's POST
        // constructor.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(25000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        setRetryPolicy(retryPolicy);
        buildMultipartEntity();
    }

    private void buildMultipartEntity() {

        entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        try {
            entity.setCharset(CharsetUtils.get("UTF-8"));
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        if (files != null) {
            try {
                for(Map.Entry<String, File> entry  : getFiles().entrySet()){
                    // Null file entries are skipped; this if guards the whole png/jpeg choice
                    // below.
                    if(entry.getValue()!= null )
                    if(entry.getValue().getName().toLowerCase(Locale.US).endsWith(".png")) {
                        // The content type comes only from the file name. A ".png" suffix in any
                        // letter case gives image/png and anything else gives image/jpeg, so
                        // "Shot.PNG" is sent as png and "scan.gif" as jpeg. The map key becomes
                        // the form field name.
                        entity.addPart(entry.getKey(), new FileBody(entry.getValue(), ContentType.create("image/png"), entry.getValue().getName()));
                    }else {
                        entity.addPart(entry.getKey(), new FileBody(entry.getValue(), ContentType.create("image/jpeg"), entry.getValue().getName()));
                    }
                }

            } catch (AuthFailureError e1) {
                Log.e(MultipartPostRequest.class.getSimpleName(), e1.getMessage());
                e1.printStackTrace();
            }
        }
        if (params != null) {
            try {
                for (Map.Entry<String, String> mapEntry : getParams().entrySet()) {
                    // A null value throws, and the catch below ends the loop. The remaining fields
                    // are left out, but the entity is still built with the parts added so far.
                    if (mapEntry.getValue() == null)
                        throw new AuthFailureError(mapEntry.getKey() + " is missing!");
                    // The "email" field is sent as a plain StringBody with no URL encoding.
                    if(mapEntry.getKey().equals("email")){
                        Log.i("send","emp");
                        entity.addPart(mapEntry.getKey(), new StringBody(mapEntry.getValue()));
                    }else {
                        // Other values are URL-encoded in UTF-8 and then '+' is turned back into a
                        // space. For example, "a b&c" becomes "a+b%26c" and then "a b%26c"; a
                        // literal '+' in the input was encoded as %2B, so it is kept.
                        entity.addPart(mapEntry.getKey(), new StringBody(URLEncoder.encode(mapEntry.getValue(), "utf-8").replace("+", " "), ContentType.TEXT_PLAIN));
                    }
                }
            } catch (AuthFailureError e) {
                Log.e(MultipartPostRequest.class.getSimpleName(), e.getMessage());
                e.printStackTrace();
            }catch(Exception e){

            }
        }
        // The entity is built only once, so later changes to params or files are not picked up.
        httpentity = entity.build();
    }

    private static String createUrl(String url) {
        // Uses the same BASE_URL prefix as JsonNodeRequest but does not log the URL.
        url = JsonNodeRequest.BASE_URL + url;
        return url;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (headers != null) {
            return headers;
        }
        return super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    /**
     * Accessor for the file map; it declares AuthFailureError to match getParams.
     */
    protected Map<String, File> getFiles() throws AuthFailureError {
        return files;
    }


    @Override
    public String getBodyContentType() {
        Log.d(MultipartPostRequest.class.getSimpleName(), "Content type: " + httpentity.getContentType().getValue());
        // The value includes the multipart boundary, which matches the one written by getBody
        // because both come from httpentity.
        return httpentity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Writing reads each file part; if that fails, the bytes written up to that point are
            // returned.
            httpentity.writeTo(bos);
        } catch (IOException e) {
            Log.e(MultipartPostRequest.class.getSimpleName(), "IOException writing to ByteArrayOutputStream");
            e.printStackTrace();
        }
        return bos.toByteArray();
    }
    @Override
    protected Response<JsonNode> parseNetworkResponse(NetworkResponse response) {
        try {
            String rawResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.d("Fitt", "Raw network response : " + rawResponse);

            ObjectMapper mapper = new ObjectMapper();
            JsonNode result = mapper.readValue(rawResponse, JsonNode.class);

            // Code "100" succeeds; otherwise the first "errors" entry is used, or else the plain
            // "message".
            if (result.get("code").asText().equals("100")) {
                Log.d("Fitt", "result jf : " + result.get("status").asInt());
                return Response.success(result,
                        HttpHeaderParser.parseCacheHeaders(response));

            } else if (result.get("errors").size() > 0) {
                return Response.error(new VolleyError(result.get("errors").get(0).toString()));

            } else {
                String errorMessage = result.get("message").asText();
                return Response.error(new VolleyError(errorMessage));
            }

        } catch (UnsupportedEncodingException e) {
            // All three exceptions become a ParseError, which deliverError reports as "Network
            // Error".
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
        // Same mapping as JsonNodeRequest.deliverError: typed errors become plain VolleyErrors
        // with fixed messages.
        if (error instanceof NetworkError) {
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
