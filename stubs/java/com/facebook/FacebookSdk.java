// Stand-in for the Facebook SDK's FacebookSdk: keeps the application context the app initialises it with.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /** Request codes of the SDK's screens start here (CallbackManagerImpl.RequestCodeOffset). */
    private static final int CALLBACK_REQUEST_CODE_OFFSET = 0xface;
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static int getCallbackRequestCodeOffset() {
        return CALLBACK_REQUEST_CODE_OFFSET;
    }
}
