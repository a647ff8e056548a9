/*
 * Shows a refer-a-friend screen with a toolbar. Its share button builds an invite message from the
 * label_share_content string, inserting the cached Name preference, and hands it with the name to
 * Utility.inviteFriend.
 */
package com.taltador.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.customview.Methods;

public class ReferNEarnActivity extends Methods {

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Utility.setContentView(mContext, R.layout.activity_refer_nearn);
        Utility.setUpToolbarWithColor(this, getString(R.string.refer_a_friend), 0, false);
        initView();
    }

    private void initView() {
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The invite is sent only when buttonClickTime1 returns true; otherwise the click
                // does nothing.
                if (Utility.buttonClickTime1())
                    Utility.inviteFriend(mContext, getString(R.string.label_share_content, Utility.getSharedPreferences(mContext, "Name")), Utility.getSharedPreferences(mContext, "Name"));
            }
        });
    }
}
