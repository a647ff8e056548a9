package com.taltador.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.customview.Methods;

/**
 * Shows one of the buddy's proof documents full screen. "IMAGE" is the document's link as the
 * server stored it in the profile; it loads the way the profile screen loads its thumbnail.
 */
public class ZoomActivity extends Methods {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = this;
        Utility.setContentView(context, R.layout.activity_zoom);
        Utility.setUpToolbarWithColor(context, "", 0, false);
        ImageView ivZoom = findViewById(R.id.iv_zoom);
        new AQuery(context).id(ivZoom).image(getIntent().getStringExtra("IMAGE"), true, true, 0, R.drawable.id_card);
    }
}
