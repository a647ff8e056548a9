package com.taltador.interfaces;

/**
 * Tells the caller that something changed or was confirmed.
 */
public interface UpdateChanges {
    void onSuccess();
}
