// Stand-in for Google sign-in's GoogleSignInOptions: which parts of the account the app asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, true, true);

    private final boolean email;
    private final boolean id;
    private final boolean profile;

    private GoogleSignInOptions(boolean email, boolean id, boolean profile) {
        this.email = email;
        this.id = id;
        this.profile = profile;
    }

    public boolean isEmailRequested() {
        return email;
    }

    public boolean isIdRequested() {
        return id;
    }

    public boolean isProfileRequested() {
        return profile;
    }

    public static final class Builder {
        private boolean email;
        private boolean id;
        private boolean profile;

        public Builder(GoogleSignInOptions options) {
            email = options.email;
            id = options.id;
            profile = options.profile;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestId() {
            id = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email, id, profile);
        }
    }
}
