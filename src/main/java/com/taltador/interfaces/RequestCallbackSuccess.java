package com.taltador.interfaces;

import org.json.JSONObject;

/**
 * Answer of a call whose caller only cares about a reply with ResponseCode 200.
 */
public interface RequestCallbackSuccess {
    void onSuccess(JSONObject object, String message);
}
