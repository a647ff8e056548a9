package com.taltador.interfaces;

import org.json.JSONObject;

/**
 * As RequestCallback, plus onAddOn for a reply with ResponseCode 419.
 */
public interface RequestCallbackWithAddon {
    void onSuccess(JSONObject object, String message);

    void onFailed(JSONObject object, String message);

    void onAddOn(JSONObject object, String message);

    void onException(int code, String message);
}
