/*
 * Collects one call to an ApiEndpoint: the endpoint, a callback, an optional token and keyed
 * parameters, which toJson flattens into one JSON object.
 */
package com.obnebex.v360.data.listeners;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiRequest
{
    /**
     * A later putParam with the same key replaces the earlier value.
     */
    private final Map<CameraProperty, Object> params = new HashMap<>();
    private final ApiEndpoint endpoint;
    private final WifiCallback listener;
    private String token;

    public ApiRequest(ApiEndpoint endpoint, String token, WifiCallback listener)
    {
        this.endpoint = endpoint;
        this.listener = listener;
        this.token = token;
    }

    public ApiRequest(ApiEndpoint endpoint, WifiCallback listener) {
        this(endpoint, null, listener);
    }

    public final void putParam(CameraProperty key, Object value)
    {
        this.params.put(key, value);
    }

    public final WifiCallback getListener() {
        return listener;
    }

    public final ApiEndpoint getEndpoint() {
        return endpoint;
    }

    public final JSONObject toJson() throws JSONException
    {
        JSONObject json = new JSONObject();

        if(token != null)
        {
            json.put(CameraProperty.Token.getKey(), token);
        }

        // Params are written after the token, so a param keyed by CameraProperty.Token replaces
        // it, and a null value removes its key from the JSON.
        for(CameraProperty key : this.params.keySet())
        {
            json.put(key.getKey(), this.params.get(key));
        }

        return json;
    }

    public final String getToken()
    {
        return token;
    }
}
