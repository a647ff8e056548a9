// Stand-in for the Applozic chat library's ConversationActivity: a plain screen. Opened with a "userId" extra
// (and "displayName") it shows whom the conversation is with and the messages received from them, and marks
// them read; opened without, it lists the conversations kept on the device. The view is built in code.
package com.applozic.mobicomkit.uiwidgets.conversation.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.applozic.mobicomkit.api.conversation.database.MessageDatabaseService;

import java.util.List;

public class ConversationActivity extends Activity {
    private LinearLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);
        content.setPadding(padding, padding, padding, padding);
        scrollView.addView(content);
        setContentView(scrollView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        content.removeAllViews();
        MessageDatabaseService messages = new MessageDatabaseService(this);
        String userId = getIntent().getStringExtra("userId");
        if (TextUtils.isEmpty(userId)) {
            showConversations(messages);
        } else {
            showConversation(messages, userId);
        }
    }

    /**
     * Only the messages received from the contact are listed, and the screen has no box for
     * writing or sending one, unlike the library's conversation screen, which does.
     */
    private void showConversation(MessageDatabaseService messages, String userId) {
        String displayName = getIntent().getStringExtra("displayName");
        if (TextUtils.isEmpty(displayName)) {
            displayName = messages.getDisplayName(userId);
        } else {
            messages.setDisplayName(userId, displayName);
        }
        setTitle(displayName);
        content.addView(heading("Chat with " + displayName));
        List<String> received = messages.getMessages(userId);
        if (received.isEmpty()) {
            content.addView(line("No messages yet"));
        }
        for (String message : received) {
            content.addView(line(message));
        }
        messages.markConversationAsRead(userId);
    }

    private void showConversations(MessageDatabaseService messages) {
        setTitle("Conversations");
        content.addView(heading("Conversations"));
        List<String> contactIds = messages.getContactIds();
        if (contactIds.isEmpty()) {
            content.addView(line("No conversations yet"));
        }
        for (final String contactId : contactIds) {
            final String name = messages.getDisplayName(contactId);
            int unread = messages.getUnreadCount(contactId);
            TextView row = line(unread > 0 ? name + " (" + unread + " unread)" : name);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ConversationActivity.this, ConversationActivity.class)
                            .putExtra("userId", contactId)
                            .putExtra("displayName", name));
                }
            });
            content.addView(row);
        }
    }

    private TextView heading(String text) {
        TextView textView = line(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        return textView;
    }

    private TextView line(String text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setPadding(0, dp(8), 0, dp(8));
        return textView;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
