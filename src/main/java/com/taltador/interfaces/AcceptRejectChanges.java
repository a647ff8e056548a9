package com.taltador.interfaces;

/**
 * A request was accepted (status 1) or rejected (status 2) from its row.
 */
public interface AcceptRejectChanges {
    void onSuccess(int position, String requestId, int requestStatus);
}
