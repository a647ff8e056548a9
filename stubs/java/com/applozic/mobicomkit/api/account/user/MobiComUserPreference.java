// Stand-in for the Applozic chat library's MobiComUserPreference: the chat user logged in on this device,
// kept in SharedPreferences.
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class MobiComUserPreference {
    private static final String PREFS = "applozic_user";
    private static final String USER_ID = "user_id";
    private static final String DISPLAY_NAME = "display_name";
    private static final String IMAGE_LINK = "image_link";
    private static final String DEVICE_REGISTRATION_ID = "device_registration_id";

    private final SharedPreferences prefs;

    private MobiComUserPreference(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Gives a new object on each call, unlike the library, which keeps one shared instance; either
     * way all state is in the shared preferences.
     */
    public static MobiComUserPreference getInstance(Context context) {
        return new MobiComUserPreference(context);
    }

    public boolean isRegistered() {
        return !TextUtils.isEmpty(getUserId());
    }

    public String getUserId() {
        return prefs.getString(USER_ID, null);
    }

    public void setUserId(String userId) {
        prefs.edit().putString(USER_ID, userId).commit();
    }

    public String getDisplayName() {
        return prefs.getString(DISPLAY_NAME, null);
    }

    public void setDisplayName(String displayName) {
        prefs.edit().putString(DISPLAY_NAME, displayName).commit();
    }

    public String getImageLink() {
        return prefs.getString(IMAGE_LINK, null);
    }

    public void setImageLink(String imageLink) {
        prefs.edit().putString(IMAGE_LINK, imageLink).commit();
    }

    public String getDeviceRegistrationId() {
        return prefs.getString(DEVICE_REGISTRATION_ID, null);
    }

    public void setDeviceRegistrationId(String deviceRegistrationId) {
        prefs.edit().putString(DEVICE_REGISTRATION_ID, deviceRegistrationId).commit();
    }

    public void clearAll() {
        prefs.edit().clear().commit();
    }
}
