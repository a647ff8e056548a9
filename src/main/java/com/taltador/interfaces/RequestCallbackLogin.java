package com.taltador.interfaces;

import org.json.JSONObject;

/**
 * Answer of a call made without a token (login, sign-up). 200 goes to onSuccess, 412 to onFailed,
 * 419 to onAddOn, a missing reply to onNull and a reply that can't be read to onException.
 */
public interface RequestCallbackLogin {
    void onSuccess(JSONObject object, String message);

    void onFailed(JSONObject object, String message);

    void onAddOn(JSONObject object, String message);

    void onNull(JSONObject object, String message);

    void onException(JSONObject object, String message);
}
