package com.taltador.interfaces;

import org.json.JSONObject;

/**
 * Answer of a version check when no reply came back.
 */
public interface RequestCallbackVersion {
    void onNull(JSONObject object, String message);
}
