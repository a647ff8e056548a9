/*
 * Callback told which view reacted and with what action string.
 */
package com.taltador.animation.reveal;

import android.view.View;

public interface RadialReactionListener {
    void onRadialReaction(View view, String action);
}
