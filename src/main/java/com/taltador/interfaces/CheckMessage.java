package com.taltador.interfaces;

/**
 * The positive button of a message dialog was pressed.
 */
public interface CheckMessage {
    void onSuccess(int status, String value);
}
