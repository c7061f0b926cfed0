package com.melnovex.daiwa.food.api;

import com.android.volley.Response;

import org.json.JSONObject;

import java.util.Map;

/**
 * The request of the api/ endpoints; it posts and parses as VolleyCustomRequest does.
 */
public class VolleyCustomRequest2 extends VolleyCustomRequest {

    public VolleyCustomRequest2(int method, String url, Map<String, String> params,
                                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, params, listener, errorListener);
    }
}
