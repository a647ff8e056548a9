/*
 * Supplies ViewPager pages for a list of Photo entries, and the page count is the list size. Each
 * page inflates layout_places_image, loads that photo's reference into its iv_place view through
 * Utility.setGoogleImage, and is added to the container.
 */
package com.taltador.tripplanner.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.tripplanner.model.Photo;

import java.util.List;

public class PlacesImageAdapter extends PagerAdapter {
    ImageView imageView;
    Context mContext;
    LayoutInflater mLayoutInflater;
    List<Photo> listImage;

    public PlacesImageAdapter(Context context, List<Photo> images) {
        mContext = context;
        this.listImage = images;
    }

    @Override
    public int getCount() {
        return listImage.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so a page matches its key only
        // by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Log.e("", "position " + position);
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView;
        itemView = mLayoutInflater.inflate(R.layout.layout_places_image, container, false);
        imageView = itemView.findViewById(R.id.iv_place);
        Utility.setGoogleImage(mContext, listImage.get(position).getPhoto_reference(), imageView);
        // The page must be added to the container before it is returned, as PagerAdapter expects
        // instantiateItem to add its own view.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }
}
