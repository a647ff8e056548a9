package com.taltador.Utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.taltador.R;
import com.taltador.constant.Constant;

/**
 * Creates the notification channel that PushNotificationMessagingService posts to
 * ("facilityRequest") and records under "isChannelPrepared" that it exists, so SplashActivity
 * does not build it again. Channels exist from Android O on only.
 */
public class NotificationHelper {

    public NotificationHelper(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(Constant.SECONDARY_CHANNEL,
                    context.getString(R.string.utility_channel_name), NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(context.getString(R.string.utility_channel_description));
            channel.enableVibration(true);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            Utility.setSharedPreferenceBoolean(context, Constant.is_channel_prepared, true);
        }
    }
}
