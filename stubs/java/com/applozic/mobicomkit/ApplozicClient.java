// Stand-in for the Applozic chat library's ApplozicClient: the chat settings the app sets, kept in
// SharedPreferences.
package com.applozic.mobicomkit;

import android.content.Context;
import android.content.SharedPreferences;

public class ApplozicClient {
    private static final String PREFS = "applozic_client";
    private static final String HIDE_CHAT_LIST_ON_NOTIFICATION = "hide_chat_list_on_notification";
    private static final String SHOW_MY_CONTACTS = "show_my_contacts";

    private final SharedPreferences prefs;

    private ApplozicClient(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static ApplozicClient getInstance(Context context) {
        return new ApplozicClient(context);
    }

    /** A chat notification then opens the sender's conversation instead of the conversation list. */
    public ApplozicClient hideChatListOnNotification() {
        prefs.edit().putBoolean(HIDE_CHAT_LIST_ON_NOTIFICATION, true).commit();
        return this;
    }

    public boolean isChatListOnNotificationHidden() {
        return prefs.getBoolean(HIDE_CHAT_LIST_ON_NOTIFICATION, false);
    }

    public ApplozicClient enableShowMyContacts() {
        prefs.edit().putBoolean(SHOW_MY_CONTACTS, true).commit();
        return this;
    }
}
