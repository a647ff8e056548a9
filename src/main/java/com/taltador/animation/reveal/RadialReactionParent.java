/*
 * A circular animator that also collects affected views and listeners, holds an action string and
 * reports a maximum radius.
 */
package com.taltador.animation.reveal;

import android.view.View;

import java.util.List;

public interface RadialReactionParent extends CircularAnimator {
    void addAffectedViews(View view);

    void addAffectedViews(List<View> views);

    void addListener(RadialReactionListener listener);

    int getMaxRadius();

    void setAction(String action);
}
