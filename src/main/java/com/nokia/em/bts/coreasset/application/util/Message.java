package com.nokia.em.bts.coreasset.application.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON message of the remote-control protocol: a request carries an id, an
 * action and its parameters; the reply carries the id and a result.
 */
public class Message
{
    private final JSONObject json;

    public Message()
    {
        json = new JSONObject();
    }

    public Message(String text) throws JSONException
    {
        // Throws JSONException when the text is not a JSON object.
        json = new JSONObject(text);
    }

    public Object getId()
    {
        return json.opt("id");
    }

    public void setId(Object id)
    {
        // putOpt leaves the key out when the id is null.
        json.putOpt("id", id);
    }

    public String getAction()
    {
        // An absent action gives an empty text, not null.
        return json.optString("action");
    }

    public Map<String, Object> getParameters()
    {
        JSONObject parameters = json.optJSONObject("parameters");
        // A fresh empty map when parameters is absent or not an object.
        return parameters == null ? new HashMap<String, Object>() : parameters.toMap();
    }

    public void setResult(Object result)
    {
        json.put("result", result);
    }

    @Override
    public String toString()
    {
        return json.toString();
    }
}
