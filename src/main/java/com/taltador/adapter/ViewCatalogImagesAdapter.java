package com.taltador.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.androidquery.AQuery;
import com.taltador.beans.Gallery;

import java.util.ArrayList;

/**
 * One page per gallery image, each shown whole (fitted to the page) on the full-screen viewer.
 */
public class ViewCatalogImagesAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<Gallery> mGalleryList;

    /**
     * pos is the tapped image; the pager itself is moved there by the caller with setCurrentItem.
     */
    public ViewCatalogImagesAdapter(Context context, ArrayList<Gallery> galleryList, int pos) {
        mContext = context;
        mGalleryList = galleryList;
    }

    @Override
    public int getCount() {
        return mGalleryList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String image = mGalleryList.get(position).getImage();
        if (image != null && !image.isEmpty()) {
            // Cached in memory and on file; full size, since the page fills the screen.
            new AQuery(mContext).id(imageView).image(image, true, true, 0, 0);
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
