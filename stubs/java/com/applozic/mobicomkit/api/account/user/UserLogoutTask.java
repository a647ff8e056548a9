// Stand-in for the Applozic chat library's UserLogoutTask: logs the chat user out of this device, dropping the
// kept user and the chat messages kept for it.
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import android.os.AsyncTask;

import com.applozic.mobicomkit.api.conversation.database.MessageDatabaseService;

public class UserLogoutTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskListener {
        void onSuccess(Context context);

        void onFailure(Exception exception);
    }

    private final TaskListener taskListener;
    private final Context context;

    public UserLogoutTask(TaskListener listener, Context context) {
        this.taskListener = listener;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        MobiComUserPreference.getInstance(context).clearAll();
        new MessageDatabaseService(context).deleteAll();
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        taskListener.onSuccess(context);
    }
}
