package com.taltador.interfaces;

import com.taltador.beans.BuddyProfileData;

/**
 * The favourite mark of a buddy row was tapped.
 */
public interface UpdateFavoriate {
    void onSuccess(int position, BuddyProfileData data);
}
