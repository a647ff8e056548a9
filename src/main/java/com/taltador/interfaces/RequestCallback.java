package com.taltador.interfaces;

import org.json.JSONObject;

/**
 * Answer of a backend call made with a token. onSuccess gets ResponseCode 200, onFailed 412, and
 * onException a code for what went wrong (1 bad reply, 2 no network, 3 anything else) with a text
 * to show.
 */
public interface RequestCallback {
    void onSuccess(JSONObject object, String message);

    void onFailed(JSONObject object, String message);

    void onException(int code, String message);
}
