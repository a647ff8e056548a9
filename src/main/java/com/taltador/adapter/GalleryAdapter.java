/*
 * Shows a list of gallery images in one of two row layouts, chosen for the whole adapter by the
 * screen flag given at construction. On the gallery screen, rows use large images with a delete
 * icon, and tapping the icon sends the item's id and position to the hosting
 * GalleryForBuddyActivity. Elsewhere, rows use small thumbnails, and tapping one opens
 * FullScreenImageActivity with the whole list and the tapped index. Both click paths run only when
 * Utility.buttonClickTime1 allows them. Both paths look the item up again in the shared list at
 * click time.
 */
package com.taltador.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.activity.FullScreenImageActivity;
import com.taltador.activity.GalleryForBuddyActivity;
import com.taltador.beans.Gallery;
import com.taltador.helper.RoundCornersImageView;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    /**
     * Fixes the view type of every row, so one adapter never mixes the two layouts; unboxed from
     * the constructor's Boolean, so a null argument throws there.
     */
    private boolean isGalleryScreen;

    /**
     * The empty list is replaced by the caller's list in the constructor, so later changes the
     * caller makes to that list are what this adapter reads.
     */
    ArrayList<Gallery> galleryList = new ArrayList<>();

    public GalleryAdapter(Context context, ArrayList<Gallery> galleries, Boolean mGalleryScreen) {
        mContext = context;
        galleryList = galleries;
        isGalleryScreen = mGalleryScreen;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 1 gets the small thumbnail layout, although getItemViewType
        // only ever returns 1 or 2.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_images, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_image, parent, false);
            return new ViewHolderSmall(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final Gallery gallery = galleryList.get(position);
        if (holder.getItemViewType() == 1) {
            // Because row views are recycled, a row with a null or empty image URL clears the
            // drawable and hides the delete icon; otherwise a previous item's picture and icon
            // would still show.
            if (gallery.getImage() != null && !gallery.getImage().isEmpty()) {
                AQuery aQuery = new AQuery(mContext);
                ViewHolder viewHolder = (ViewHolder) holder;
                // AQuery loads the URL into the image view with memory and file caching enabled, a
                // target width of 300 for the large layout and no fallback resource.
                aQuery.id(viewHolder.galleryImage).image(gallery.getImage(), true, true, 300, 0);
                viewHolder.ivDelete.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) holder).galleryImage.setImageDrawable(null);
                ((ViewHolder) holder).ivDelete.setVisibility(View.GONE);
            }
            ((ViewHolder) holder).ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener captures the bound position and re-reads the list when tapped,
                    // so it acts on whatever item sits at that index at that moment.
                    if (galleryList.get(position).getImage() != null && !galleryList.get(position).getImage().isEmpty()) {
                        removeData(position, galleryList.get(position).getId());
                    }
                }
            });
        } else {
            // The only other type getItemViewType produces, so in practice this check always holds
            // in this branch.
            if (holder.getItemViewType() == 2) {
                if (gallery.getImage() != null && !gallery.getImage().isEmpty()) {
                    AQuery aQuery = new AQuery(mContext);
                    ViewHolderSmall viewHolderSmall = (ViewHolderSmall) holder;
                    aQuery.id(viewHolderSmall.galleryImage).image(gallery.getImage(), true, true, 150, 0);
                    viewHolderSmall.ivDelete.setVisibility(View.GONE);
                } else {
                    ((ViewHolderSmall) holder).galleryImage.setImageDrawable(null);
                }
                ((ViewHolderSmall) holder).galleryImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!Utility.buttonClickTime1())
                            return;
                        // Only items with a non-empty image open the full-screen view; taps on
                        // blank thumbnails are ignored.
                        if (galleryList.get(position).getImage() != null && !galleryList.get(position).getImage().isEmpty()) {
                            Intent intent = new Intent(mContext, FullScreenImageActivity.class);
                            intent.putExtra("data", galleryList);
                            intent.putExtra("position", position);
                            mContext.startActivity(intent);
                        }
                    }
                });
            }
        }


    }

    /**
     * Throttled by Utility.buttonClickTime1, then blocked with a toast when offline; the actual
     * removal is left to the activity, which receives the server id and the list position.
     */
    private void removeData(int position, int id) {
        if (!Utility.buttonClickTime1())
            return;
        if (Utility.isConnectingToInternet(mContext)) {
            // With any other hosting context, a delete tap does nothing at all.
            if (mContext instanceof GalleryForBuddyActivity) {
                ((GalleryForBuddyActivity) mContext).removeItem(id, position);
            }
        } else {
            Utility.noInternetToast(mContext);
        }
    }

    @Override
    public int getItemCount() {
        return galleryList.size();
    }

    // 1: large deletable images on the gallery screen, 2: small thumbnails opening full screen
    @Override
    public int getItemViewType(int position) {
        if (isGalleryScreen)
            return 1;
        else {
            return 2;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivDelete;
        private RoundCornersImageView galleryImage;

        public ViewHolder(View view) {
            super(view);
            ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
            galleryImage = (RoundCornersImageView) view.findViewById(R.id.gallery_image);
        }
    }

    /**
     * Uses the same view ids as ViewHolder; its delete icon is only ever hidden, and only when an
     * image loads.
     */
    public class ViewHolderSmall extends RecyclerView.ViewHolder {

        private ImageView ivDelete;
        private RoundCornersImageView galleryImage;

        public ViewHolderSmall(View view) {
            super(view);
            ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
            galleryImage = (RoundCornersImageView) view.findViewById(R.id.gallery_image);
        }
    }
}
