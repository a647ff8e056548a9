/*
 * Fetches the Firebase instance-ID token on a background thread as soon as it is constructed and
 * hands the token to a GetTokenCallback. gcmId carries the token from doInBackground to
 * onPostExecute. An empty token starts another chained task, and indicator counts these retries
 * across tasks until the limit sends onTokenFailed.
 */
package com.taltador.helper;

import android.os.AsyncTask;

import com.taltador.interfaces.GetTokenCallback;
import com.google.firebase.iid.FirebaseInstanceId;

public class GetFCMToken {
    private GetTokenCallback tokenCallback;
    private int indicator = 0;
    private String gcmId;

    public GetFCMToken(GetTokenCallback tokenCallback) {
        this.tokenCallback = tokenCallback;
        RegisterGCMId registerGCMId = new RegisterGCMId();
        registerGCMId.execute();
    }

    class RegisterGCMId extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                gcmId = FirebaseInstanceId.getInstance().getToken();
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // A null token makes equals throw, and the catch turns that into an immediate
                // onTokenFailed with no retry. Retry trace: empty results move indicator 0→1→2→3,
                // and the fourth empty result finds 3 > 2 and fails.
                if (!gcmId.equals("")) {
                    indicator = 0;
                    tokenCallback.onTokenSuccess(gcmId);
                } else {
                    if (indicator <= 2) {
                        indicator++;
                        RegisterGCMId registerGCMId = new RegisterGCMId();
                        registerGCMId.execute();
                    } else {
                        tokenCallback.onTokenFailed();
                    }
                }
            } catch (Exception e) {
                tokenCallback.onTokenFailed();
            }
            super.onPostExecute(aVoid);
        }
    }
}
