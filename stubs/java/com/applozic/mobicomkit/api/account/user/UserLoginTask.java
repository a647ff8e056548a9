// Stand-in for the Applozic chat library's UserLoginTask: logs the chat user in on this device. There is no
// chat server here, so the account (id and password) is kept on the device: a known id with another password
// is refused, an empty id is refused, anything else logs in and becomes the kept user.
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.applozic.mobicomkit.api.account.register.RegistrationResponse;

public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {
    private static final String ACCOUNTS = "applozic_accounts";

    public interface TaskListener {
        void onSuccess(RegistrationResponse registrationResponse, Context context);

        void onFailure(RegistrationResponse registrationResponse, Exception exception);
    }

    private final User user;
    private final TaskListener taskListener;
    private final Context context;
    private RegistrationResponse registrationResponse;
    private Exception exception;

    public UserLoginTask(User user, TaskListener listener, Context context) {
        this.user = user;
        this.taskListener = listener;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        if (TextUtils.isEmpty(user.getUserId())) {
            registrationResponse = new RegistrationResponse("INVALID_USERID");
            exception = new IllegalArgumentException("The chat user id is empty");
            return false;
        }
        SharedPreferences accounts = context.getApplicationContext().getSharedPreferences(ACCOUNTS, Context.MODE_PRIVATE);
        String password = user.getPassword() == null ? "" : user.getPassword();
        String known = accounts.getString(user.getUserId(), null);
        if (known != null && !known.equals(password)) {
            registrationResponse = new RegistrationResponse("PASSWORD_INVALID");
            exception = new IllegalStateException("Wrong password for chat user " + user.getUserId());
            return false;
        }
        accounts.edit().putString(user.getUserId(), password).commit();

        MobiComUserPreference preference = MobiComUserPreference.getInstance(context);
        preference.setUserId(user.getUserId());
        preference.setDisplayName(user.getDisplayName());
        preference.setImageLink(user.getImageLink());
        registrationResponse = new RegistrationResponse(known == null ? "REGISTERED" : "UPDATED");
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            taskListener.onSuccess(registrationResponse, context);
        } else {
            taskListener.onFailure(registrationResponse, exception);
        }
    }
}
