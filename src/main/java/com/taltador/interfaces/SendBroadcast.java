package com.taltador.interfaces;

import android.content.Intent;

/**
 * Hands on a broadcast the registered receiver got.
 */
public interface SendBroadcast {
    void onSuccess(Intent intent);
}
