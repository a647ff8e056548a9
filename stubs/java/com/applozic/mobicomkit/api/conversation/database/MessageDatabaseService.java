// Stand-in for the Applozic chat library's MessageDatabaseService: the chat messages received on this device,
// per contact, with their unread counts (kept in SharedPreferences instead of the library's database).
package com.applozic.mobicomkit.api.conversation.database;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class MessageDatabaseService {
    private static final String PREFS = "applozic_messages";
    private static final String CONTACTS = "contacts";
    private static final String MESSAGES = "messages_";
    private static final String UNREAD = "unread_";
    private static final String NAME = "name_";

    private final SharedPreferences prefs;

    public MessageDatabaseService(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Unread messages over all conversations: 0 until a chat message arrives. */
    public int getTotalUnreadCount() {
        int total = 0;
        for (String contactId : getContactIds()) {
            total += getUnreadCount(contactId);
        }
        return total;
    }

    public int getUnreadCount(String contactId) {
        return prefs.getInt(UNREAD + contactId, 0);
    }

    /** Keeps a message received from contactId as unread. */
    public synchronized void addReceivedMessage(String contactId, String displayName, String message) {
        List<String> contacts = getContactIds();
        contacts.remove(contactId);
        contacts.add(0, contactId);
        JSONArray messages = read(MESSAGES + contactId);
        messages.put(message);
        SharedPreferences.Editor editor = prefs.edit()
                .putString(CONTACTS, new JSONArray(contacts).toString())
                .putString(MESSAGES + contactId, messages.toString())
                .putInt(UNREAD + contactId, getUnreadCount(contactId) + 1);
        if (displayName != null && !displayName.isEmpty()) {
            editor.putString(NAME + contactId, displayName);
        }
        editor.commit();
    }

    /** Contacts with messages, the latest first. */
    public List<String> getContactIds() {
        JSONArray array = read(CONTACTS);
        List<String> contacts = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            contacts.add(array.optString(i));
        }
        return contacts;
    }

    public List<String> getMessages(String contactId) {
        JSONArray array = read(MESSAGES + contactId);
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            messages.add(array.optString(i));
        }
        return messages;
    }

    /** The name a contact was last shown with, or its id. */
    public String getDisplayName(String contactId) {
        return prefs.getString(NAME + contactId, contactId);
    }

    public void setDisplayName(String contactId, String displayName) {
        prefs.edit().putString(NAME + contactId, displayName).commit();
    }

    public void markConversationAsRead(String contactId) {
        prefs.edit().remove(UNREAD + contactId).commit();
    }

    public void deleteAll() {
        prefs.edit().clear().commit();
    }

    private JSONArray read(String key) {
        try {
            return new JSONArray(prefs.getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
