// Stand-in for the Applozic chat library's UserClientService: profile updates of the chat user kept on this
// device.
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

public class UserClientService {
    private final Context context;

    public UserClientService(Context context) {
        this.context = context;
    }

    /**
     * Updates the kept user's display name and image link; empty values leave a field as it is. The
     * update applies when userId names the kept user (or is empty). localURL, status, contactNumber and
     * metadata have no place in the kept user.
     */
    public void updateDisplayNameORImageLink(String displayName, String profileImageLink, String localURL,
                                             String status, String contactNumber, Map<String, String> metadata,
                                             String userId) {
        MobiComUserPreference preference = MobiComUserPreference.getInstance(context);
        if (!preference.isRegistered()) {
            return;
        }
        if (!TextUtils.isEmpty(userId) && !userId.equals(preference.getUserId())) {
            return;
        }
        if (!TextUtils.isEmpty(displayName)) {
            preference.setDisplayName(displayName);
        }
        if (!TextUtils.isEmpty(profileImageLink)) {
            preference.setImageLink(profileImageLink);
        }
    }
}
