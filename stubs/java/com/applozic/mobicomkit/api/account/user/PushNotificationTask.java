// Stand-in for the Applozic chat library's PushNotificationTask: registers the device's push token for the
// chat user kept on this device.
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.applozic.mobicomkit.api.account.register.RegistrationResponse;

public class PushNotificationTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskListener {
        void onSuccess(RegistrationResponse registrationResponse);

        void onFailure(RegistrationResponse registrationResponse, Exception exception);
    }

    private final String pushNotificationId;
    private final TaskListener taskListener;
    private final Context context;
    private RegistrationResponse registrationResponse;
    private Exception exception;

    public PushNotificationTask(String pushNotificationId, TaskListener listener, Context context) {
        this.pushNotificationId = pushNotificationId;
        this.taskListener = listener;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        MobiComUserPreference preference = MobiComUserPreference.getInstance(context);
        if (!preference.isRegistered()) {
            registrationResponse = new RegistrationResponse("USER_NOT_LOGGED_IN");
            exception = new IllegalStateException("No chat user is logged in");
            return false;
        }
        if (TextUtils.isEmpty(pushNotificationId)) {
            registrationResponse = new RegistrationResponse("INVALID_TOKEN");
            exception = new IllegalArgumentException("The push token is empty");
            return false;
        }
        // In this stub the token is only saved in the device's preferences. Applozic's
        // PushNotificationTask sends it to the Applozic server through its user registration
        // service.
        preference.setDeviceRegistrationId(pushNotificationId);
        registrationResponse = new RegistrationResponse("UPDATED");
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            taskListener.onSuccess(registrationResponse);
        } else {
            taskListener.onFailure(registrationResponse, exception);
        }
    }
}
