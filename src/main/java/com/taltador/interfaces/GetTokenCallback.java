package com.taltador.interfaces;

/**
 * Result of asking for the push token.
 */
public interface GetTokenCallback {
    void onTokenSuccess(String token);

    void onTokenFailed();
}
