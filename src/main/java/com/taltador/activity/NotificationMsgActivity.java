/*
 * Shows one notification passed in the "data" parcelable extra: its image, its title and its
 * message rendered as HTML in a WebView, each only when that field is not empty; without the extra
 * it shows an error toast and closes.
 */
package com.taltador.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.beans.NotificationData;
import com.taltador.customview.Methods;

public class NotificationMsgActivity extends Methods {

    private Context mContext;
    private NotificationData mNotification;
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Utility.setContentView(mContext, R.layout.activity_notification_msg);
        Utility.setUpToolbarWithColor(this, getString(R.string.admin_notification), 0, false);
        mNotification = getIntent().getParcelableExtra("data");
        if (mNotification != null) {
            // Loads the image with AQuery using memory and file cache at a target width of 500
            // pixels, falling back to ic_empty_image.
            if (!mNotification.getUserImage().isEmpty())
                new AQuery(mContext).id(findViewById(R.id.iv_news_head)).image(mNotification.getUserImage(), true, true, 500, R.drawable.ic_empty_image);

            if (!mNotification.getTitle().isEmpty())
                ((TextView) findViewById(R.id.tv_title)).setText(mNotification.getTitle());

            if (!mNotification.getMessage().isEmpty())
                setWebView();
        } else {
            Utility.wentWrongToast(mContext);
            finish();
        }
    }

    /**
     * Passes the WebView to Utility.setWebview before giving it a light gray background and the
     * notification's HTML message.
     */
    private void setWebView() {
        webview = (WebView) findViewById(R.id.webview);
        Utility.setWebview(new WebView[]{webview});
        webview.setBackgroundColor(Color.parseColor("#f5f5f5")); //gray
        Utility.setHtml(mNotification.getMessage(), webview);
    }
}
