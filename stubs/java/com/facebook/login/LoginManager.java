// Stand-in for the Facebook SDK's LoginManager: login through the stand-in sign-in screen, opened with the
// request code CallbackManagerImpl.RequestCodeOffset.Login; its result reaches the registered FacebookCallback
// through CallbackManager.onActivityResult.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.google.android.gms.auth.api.signin.StandInSignInActivity;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_CANCELED) {
                            callback.onCancel();
                        } else if (resultCode != Activity.RESULT_OK || data == null) {
                            callback.onError(new FacebookException("Login failed"));
                        } else {
                            AccessToken accessToken = new AccessToken(UUID.randomUUID().toString(),
                                    data.getStringExtra(StandInSignInActivity.EXTRA_ID),
                                    data.getStringExtra(StandInSignInActivity.EXTRA_NAME),
                                    data.getStringExtra(StandInSignInActivity.EXTRA_EMAIL));
                            AccessToken.setCurrentAccessToken(accessToken);
                            callback.onSuccess(new LoginResult(accessToken));
                        }
                        return true;
                    }
                });
    }

    /** Opens the sign-in screen; the permissions asked for are public_profile and email, which it always gives. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first");
        }
        Intent intent = new Intent(activity, StandInSignInActivity.class)
                .putExtra(StandInSignInActivity.EXTRA_PROVIDER, StandInSignInActivity.PROVIDER_FACEBOOK);
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    /**
     * Only the current token is cleared; the SDK's logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
