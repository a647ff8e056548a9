package com.taltador.interfaces;

/**
 * As UpdateUniversal, plus onError with the page and an error status when the work failed.
 */
public interface UpdateUniversalWithException {
    void onSuccess(int page, int status, Object result);

    void onError(int page, int status);
}
