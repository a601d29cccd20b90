/*
 * Callback for the JSON requests: onResponse gets a parsed success body, onErrorResponse gets the
 * VolleyError carrying only a message.
 */
package com.velnodex.b4umobile.networkUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.JsonNode;

public abstract class JsonResponseListener implements Response.ErrorListener {

    @Override
    public abstract void onErrorResponse(VolleyError error);
    public abstract void onResponse(JsonNode response);

}
