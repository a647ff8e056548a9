/*
 * Handles incoming Firebase push messages by routing each one either to the Applozic chat receiver
 * or to the app's own handling. Chat messages are passed to MobiComPushReceiver, a refresh
 * broadcast goes to whichever home or dashboard screen has its static flag set, and the method
 * returns. Other messages have their "type" and "notificationtype" values parsed into instance
 * fields. These can bump a stored unread counter, send broadcasts to open screens and save a deal
 * or request id. If the "Notification" preference is on, the message then goes to
 * sendNotification. sendNotification reads only those instance fields to pick its target screen,
 * so onMessageReceived must set them first.
 */
package com.taltador;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.applozic.mobicomkit.api.notification.MobiComPushReceiver;
import com.taltador.Utility.Utility;
import com.taltador.activity.BuddyListActivity;
import com.taltador.activity.BuddyProfileCustomerActivity;
import com.taltador.activity.CustomerHomeActivity;
import com.taltador.activity.DashBoardActivity;
import com.taltador.activity.HomeActivity;
import com.taltador.activity.MyBuddyHistoryActivity;
import com.taltador.activity.NotificationActivity;
import com.taltador.activity.ReviewRatingListActivity;
import com.taltador.activity.SplashActivity;
import com.taltador.activity.TravelDashBoardActivity;
import com.taltador.tripplanner.activity.DealsDetailActivity;
import com.taltador.tripplanner.activity.MyNotesListActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.TimeZone;

public class PushNotificationMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Parsed from the message's "type" key and compared only with 1 and 2. It keeps its last value
     * across messages until a later message carries a "notificationtype" key.
     */
    private int mtype = 0;
    private int mNotificationType = 0;
    /**
     * Android O and later need the notification channel; it is set to "facilityRequest" on each
     * non-chat message before sendNotification runs.
     */
    String channelId = "";
    /**
     * Set only for notification types 16 and 17 and never cleared, so a non-empty value from an
     * earlier message still makes sendNotification use a time-based request code and notification
     * id.
     */
    String id = "";
    String ValidTill = "";
    String ride_status = "";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        try {

            Utility.printLog("Notification " + remoteMessage.getData().toString());
            if (MobiComPushReceiver.isMobiComPushNotification(remoteMessage.getData())) {
                MobiComPushReceiver.processMessageAsync(this, remoteMessage.getData());
                // UserType "1" gets the HOME broadcast; any other value tries the customer screens
                // in order, and only the first open one gets it.
                if (Utility.getSharedPreferences(getApplicationContext(), "UserType").equalsIgnoreCase("1")) {
                    if (HomeActivity.sHome) {
                        Intent pushNotification = new Intent().setAction("HOME");
                        // mNotificationType is not parsed from a chat message, so this extra holds
                        // the value from the last non-chat message, or 0 if there was none.
                        pushNotification.putExtra("type", mNotificationType);
                        pushNotification.putExtra("applozic", true);
                        sendBroadcast(pushNotification);
                    }
                } else {
                    if (CustomerHomeActivity.sCustomerHome) {
                        Intent pushNotification = new Intent().setAction("CUSTOMER_HOME");
                        pushNotification.putExtra("type", mNotificationType);
                        pushNotification.putExtra("applozic", true);
                        sendBroadcast(pushNotification);
                    } else if (DashBoardActivity.sDashboard) {
                        Intent pushNotification = new Intent().setAction("DASHBOARD");
                        pushNotification.putExtra("type", mNotificationType);
                        pushNotification.putExtra("applozic", true);
                        sendBroadcast(pushNotification);
                    } else if (TravelDashBoardActivity.sTravellerDashboard) {
                        Intent pushNotification = new Intent().setAction("TRAVELLER_DASHBOARD");
                        pushNotification.putExtra("type", mNotificationType);
                        pushNotification.putExtra("applozic", true);
                        sendBroadcast(pushNotification);
                    }
                }
                // Chat messages never reach sendNotification; the chat library handles their
                // display.
                return;
            }

            channelId = "facilityRequest";

            // Without this key, mtype and mNotificationType keep their earlier values, but the
            // notification is still shown if the preference allows.
            if (remoteMessage.getData().containsKey("notificationtype")) {
                // parseInt throws if "type" is missing or not numeric; the outer catch then
                // swallows it and no notification is shown.
                mtype = Integer.parseInt(remoteMessage.getData().get("type"));
                mNotificationType = Integer.parseInt(remoteMessage.getData().get("notificationtype"));

                // Only these types add to the stored counter, for example a stored 2 becomes 3.
                if (mNotificationType == 5 ||
                        mNotificationType == 6 ||
                        mNotificationType == 7 ||
                        mNotificationType == 8 ||
                        mNotificationType == 9 ||
                        mNotificationType == 15) {
                    int notiCount = Utility.getIngerSharedPreferences(getApplicationContext(), "NOTI_COUNT");
                    Utility.setIntegerSharedPreference(getApplicationContext(), "NOTI_COUNT", notiCount + 1);
                }

                // Sends the request id so an open buddy profile can refresh for notification types
                // 3 and 4 when mtype is 2.
                if (mtype == 2 && (mNotificationType == 3 || mNotificationType == 4)) {
                    if (BuddyProfileCustomerActivity.sBuddyProfile) {
                        Intent pushNotification = new Intent().setAction("BUDDY_PROFILE");
                        pushNotification.putExtra("RequestId", remoteMessage.getData().get("request_id"));
                        sendBroadcast(pushNotification);
                    }
                }

                // These checks are independent, so one message can reach several open screens if
                // more than one flag is set.
                if (HomeActivity.sHome) {
                    if (mtype == 1) {
                        Intent pushNotification = new Intent().setAction("HOME");
                        pushNotification.putExtra("type", mNotificationType);
                        sendBroadcast(pushNotification);
                    }
                }

                if (CustomerHomeActivity.sCustomerHome) {
                    if (mtype == 2) {
                        Intent pushNotification = new Intent().setAction("CUSTOMER_HOME");
                        pushNotification.putExtra("type", mNotificationType);
                        sendBroadcast(pushNotification);
                    }
                }

                if (BuddyListActivity.sCustomerList) {
                    if (mtype == 2) {
                        Intent pushNotification = new Intent().setAction("CUSTOMER_LIST");
                        pushNotification.putExtra("type", mNotificationType);
                        sendBroadcast(pushNotification);
                    }
                }

                if (mNotificationType == 16) {
                    id = remoteMessage.getData().get("deal_id");
                    // Kept as a string and parsed as milliseconds in sendNotification to test
                    // whether the deal has expired.
                    ValidTill = remoteMessage.getData().get("ValidTill");
                }

                if (mNotificationType == 17) {
                    id = remoteMessage.getData().get("request_id");
                }

            }

            if (Utility.getSharedPreferencesBoolean_(getApplicationContext(), "Notification")) {
                sendNotification(remoteMessage.getData().get("title"),
                        remoteMessage.getData().get("image"),
                        remoteMessage.getData().get("message"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exactly one target screen is chosen, because the mtype and notification-type pairs below do
     * not overlap; SplashActivity is the fallback. A PendingIntent and a high-priority
     * notification are then built from those fields. The method can return without posting
     * anything when a type 16 deal has expired.
     */
    private void sendNotification(String mTitle, String imageUrl, String msg) {
        Intent intent = null;
        long when = System.currentTimeMillis();

        if (mtype == 2 && (mNotificationType == 3 || mNotificationType == 7)) {
            intent = new Intent(this, MyBuddyHistoryActivity.class);
            // The "type" extra is 1 here and 2 in the mtype 1 branch below, so
            // MyBuddyHistoryActivity receives which side opened it.
            intent.putExtra("type", 1);
        }

        if (mtype == 1 && mNotificationType == 9) {
            intent = new Intent(this, MyBuddyHistoryActivity.class);
            intent.putExtra("type", 2);
        }

        if (mtype == 1 && (mNotificationType == 2 ||
                mNotificationType == 5 ||
                mNotificationType == 1)) {
            intent = new Intent(this, HomeActivity.class);
            // Together, these flags clear the existing task and start HomeActivity as the root of
            // a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }


        if (mtype == 2 && (mNotificationType == 6 || mNotificationType == 15)) {
            intent = new Intent(this, NotificationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        if (mtype == 1 && (mNotificationType == 10 || mNotificationType == 15)) {
            intent = new Intent(this, NotificationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        if (mNotificationType == 13 && mtype == 1) {
            intent = new Intent(this, ReviewRatingListActivity.class);
            intent.putExtra("type", "1");
        }

        if (mNotificationType == 16 && mtype == 2) {
            try {
                TimeZone tz = TimeZone.getDefault();
                long offset1 = tz.getRawOffset();
                // Subtracts the default time zone's raw offset from the current time. For example,
                // in a +05:30 zone the offset is 19,800,000 ms, so myTime = now − 19,800,000,
                // which is then compared with ValidTill.
                long myTime = new Date().getTime() - offset1;
                long expriedTime = Long.parseLong(ValidTill);
                Utility.printLog("My Time " + myTime + " Server Time " + expriedTime);

                // Expired deals are not shown
                if (expriedTime < myTime) {
                    return;
                }
            } catch (Exception e) {
                // If ValidTill is null or not numeric, the exception is caught and the deal
                // notification is still shown.
                e.printStackTrace();
            }
            intent = new Intent(this, DealsDetailActivity.class);
            intent.putExtra("Id", id);
        }

        if (mNotificationType == 17 && mtype == 2) {
            intent = new Intent(this, MyNotesListActivity.class);
            intent.putExtra("Id", id);
        }

        if (intent == null) {
            intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        //To get a Bitmap image from the URL received
        Bitmap bitmap = null;
        try {
            // The image is fetched inside this call. Any failure leaves bitmap null, and the
            // notification is then shown without a large icon.
            if (imageUrl != null && !imageUrl.isEmpty()) {
                bitmap = Utility.getBitmapFromUrl(getApplication(), imageUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        PendingIntent pendingIntent = null;
        // When id is non-empty, the int-cast current time is used as the request code, giving each
        // notification its own one-shot PendingIntent. Otherwise the notification type is the
        // request code, and FLAG_UPDATE_CURRENT replaces the extras of an earlier intent of the
        // same type.
        if (id != null && !id.isEmpty()) {
            pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, mNotificationType, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
                .setContentTitle(mTitle)
                .setContentText("" + msg)
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The Builder is created without a channel, so on Android O and later the channel must
            // be set here or the notification will not post.
            notification.setChannelId(channelId);
        }

        if (bitmap != null) {
            notification.setLargeIcon(bitmap);
        }

        notification.setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop and later use the white launcher icon tinted with colorPrimary; older
            // versions use the full-colour icon.
            notification.setSmallIcon(R.mipmap.ic_white_launcher)
                    .setColor(getApplicationContext().getResources().getColor(R.color.colorPrimary));
        } else {
            notification.setSmallIcon(R.mipmap.ic_launcher);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Each setDefaults call replaces the earlier value instead of adding to it, so only
        // DEFAULT_ALL, set below, takes effect.
        notification.setDefaults(Notification.DEFAULT_SOUND);
        notification.setDefaults(Notification.DEFAULT_LIGHTS);
        notification.setDefaults(Notification.DEFAULT_VIBRATE);
        notification.setDefaults(Notification.FLAG_ONLY_ALERT_ONCE);
        notification.setDefaults(Notification.DEFAULT_VIBRATE);
        //All
        notification.setDefaults(Notification.DEFAULT_ALL);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification.setPriority(NotificationManager.IMPORTANCE_HIGH);
        } else {
            notification.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        try {
            // Uses the same id choice as the PendingIntent. Without an id, a new notification of
            // the same type replaces the one already in the tray; with an id, each gets a new
            // slot.
            if (id != null && !id.isEmpty()) {
                notificationManager.notify((int) System.currentTimeMillis(), notification.build());
            } else {
                notificationManager.notify(mNotificationType, notification.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
