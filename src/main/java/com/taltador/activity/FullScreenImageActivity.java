/*
 * Shows a gallery list passed under "data" in a swipeable ViewPager, starting at the "position"
 * extra, with a depth page transition. FLAG_SECURE marks the window secure, so the system blocks
 * screenshots of it. If no list is passed, the screen closes at once.
 */
package com.taltador.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.adapter.ViewCatalogImagesAdapter;
import com.taltador.animation.smallBang.DepthPageTransformer;
import com.taltador.beans.Gallery;
import com.taltador.customview.Methods;

import java.util.ArrayList;

public class FullScreenImageActivity extends Methods {

    private Context mContext;
    private int pos;
    private ViewPager vpImage;
    private ArrayList<Gallery> mGalleryList;
    private ViewCatalogImagesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_full_screen_image);
        mContext = this;
        Utility.setUpToolbarWithColor(mContext, "", android.R.color.transparent, false);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        init();

    }

    private void init() {
        // Position defaults to 1 when the extra is absent; it is passed to the adapter and also
        // used as the starting page.
        pos = getIntent().getIntExtra("position", 1);
        mGalleryList = getIntent().getExtras().getParcelableArrayList("data");
        if (mGalleryList != null) {

            vpImage = (ViewPager) findViewById(R.id.vp_catalog);
            adapter = new ViewCatalogImagesAdapter(mContext, mGalleryList, pos);
            vpImage.setAdapter(adapter);
            vpImage.setPageTransformer(true, new DepthPageTransformer());
            vpImage.setCurrentItem(pos);
        } else {
            finish();
        }
    }
}
