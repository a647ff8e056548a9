// Stand-in for the Applozic chat library's MobiComPushReceiver: recognises the chat's own push messages (a data
// key starting "APPLOZIC_") and takes them in. "APPLOZIC_01" is a new message; its value is JSON
// {"contactIds": sender user id, "message": text, "displayName": optional sender name}. The message is kept as
// unread and, while a chat user is logged in, shown as a notification.
package com.applozic.mobicomkit.api.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.applozic.mobicomkit.ApplozicClient;
import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.applozic.mobicomkit.api.conversation.database.MessageDatabaseService;
import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class MobiComPushReceiver {
    private static final String KEY_PREFIX = "APPLOZIC_";
    private static final String MESSAGE_RECEIVED = "APPLOZIC_01";
    private static final String CHANNEL_ID = "applozic_chat";

    public static boolean isMobiComPushNotification(Map<String, String> data) {
        if (data == null) {
            return false;
        }
        for (String key : data.keySet()) {
            if (key.startsWith(KEY_PREFIX)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes in a chat push. The message is stored before this returns, so a screen told about it right after
     * reads the new unread count.
     */
    public static void processMessageAsync(Context context, Map<String, String> data) {
        String value = data.get(MESSAGE_RECEIVED);
        if (value == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(value);
            String contactId = json.getString("contactIds");
            String message = json.optString("message");
            String displayName = json.optString("displayName");
            MessageDatabaseService messageDatabaseService = new MessageDatabaseService(context);
            messageDatabaseService.addReceivedMessage(contactId, displayName, message);
            if (MobiComUserPreference.getInstance(context).isRegistered()) {
                notify(context, contactId, messageDatabaseService.getDisplayName(contactId), message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void notify(Context context, String contactId, String displayName, String message) {
        Intent intent = new Intent(context, ConversationActivity.class);
        if (ApplozicClient.getInstance(context).isChatListOnNotificationHidden()) {
            intent.putExtra("userId", contactId);
            intent.putExtra("displayName", displayName);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, contactId.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Chat", NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(displayName)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(contactId.hashCode(), builder.build());
    }
}
