// Stand-in for Google Play services' GoogleApiClient: holds the context, the APIs with their options and the
// connection-failure listener the app sets. Nothing remote is connected, so the stand-in never fails to connect.
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.StandInSignInActivity;
import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    private final Context context;
    private final Map<Api<?>, Object> apis;
    private final OnConnectionFailedListener onConnectionFailedListener;

    private GoogleApiClient(Context context, Map<Api<?>, Object> apis, OnConnectionFailedListener listener) {
        this.context = context;
        this.apis = apis;
        this.onConnectionFailedListener = listener;
    }

    public Context getContext() {
        return context;
    }

    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) apis.get(api);
    }

    /** The stand-in never fails to connect, so it is always connected. */
    public boolean isConnected() {
        return true;
    }

    /** Forgets the default signed-in account, so the next sign-in asks for one. */
    public void clearDefaultAccountAndReconnect() {
        StandInSignInActivity.clearDefaultAccount(context);
    }

    public static final class Builder {
        private final Context context;
        private final Map<Api<?>, Object> apis = new HashMap<>();
        private OnConnectionFailedListener onConnectionFailedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            this.onConnectionFailedListener = listener;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, apis, onConnectionFailedListener);
        }
    }
}
