package com.taltador.interfaces;

/**
 * General purpose result: a position or page, a status and whatever object the caller hands back.
 */
public interface UpdateUniversal {
    void onSuccess(int position, int status, Object object);
}
