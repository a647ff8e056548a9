// Stand-in for Google sign-in (com.google.android.gms): the GoogleSignInApi behind Auth.GoogleSignInApi. The
// account carries the parts the client's GoogleSignInOptions asked for.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;

public class StandInGoogleSignInApi implements GoogleSignInApi {
    private static final String EXTRA_WANT_EMAIL = "standin.want_email";
    private static final String EXTRA_WANT_ID = "standin.want_id";
    private static final String EXTRA_WANT_PROFILE = "standin.want_profile";

    @Override
    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options == null) {
            options = GoogleSignInOptions.DEFAULT_SIGN_IN;
        }
        return new Intent(client.getContext(), StandInSignInActivity.class)
                .putExtra(StandInSignInActivity.EXTRA_PROVIDER, StandInSignInActivity.PROVIDER_GOOGLE)
                .putExtra(EXTRA_WANT_EMAIL, options.isEmailRequested())
                .putExtra(EXTRA_WANT_ID, options.isIdRequested())
                .putExtra(EXTRA_WANT_PROFILE, options.isProfileRequested());
    }

    /** The result intent of the sign-in screen carries the request's extras too (the screen copies them back). */
    @Override
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        // Success rests only on the e-mail extra; a cancelled screen sends no data, so the result
        // has no account, and unlike the library's GoogleSignInResult it carries no status code.
        if (data == null || !data.hasExtra(StandInSignInActivity.EXTRA_EMAIL)) {
            return new GoogleSignInResult(null);
        }
        GoogleSignInAccount account = new GoogleSignInAccount(
                data.getBooleanExtra(EXTRA_WANT_ID, true) ? data.getStringExtra(StandInSignInActivity.EXTRA_ID) : null,
                data.getBooleanExtra(EXTRA_WANT_EMAIL, true) ? data.getStringExtra(StandInSignInActivity.EXTRA_EMAIL) : null,
                data.getBooleanExtra(EXTRA_WANT_PROFILE, true) ? data.getStringExtra(StandInSignInActivity.EXTRA_NAME) : null);
        return new GoogleSignInResult(account);
    }
}
