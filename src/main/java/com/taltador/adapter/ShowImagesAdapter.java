/*
 * Shows a list of ImageData entries as RecyclerView items, each with a rounded image and a delete
 * icon. The adapter works on the caller's list directly. Binding draws an entry's bitmap and shows
 * the delete icon for any entry that has a bitmap or a non-empty URL. Tapping delete on an entry
 * with a bitmap removes it from that list and refreshes the view.
 */
package com.taltador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.beans.ImageData;
import com.taltador.helper.RoundCornersImageView;

import java.util.ArrayList;

public class ShowImagesAdapter extends RecyclerView.Adapter<ShowImagesAdapter.ViewHolder> {

    private int selectedPos = 0;
    private int maxValue = 10;
    ArrayList<ImageData> imageList = new ArrayList<>();
    Context mContext;
    private int maxType;
    private boolean isProductScreen;

    public ShowImagesAdapter(Context mContext, ArrayList<ImageData> data, int selectedPos, int maxType, Boolean isProductScreen) {
        this.mContext = mContext;
        // The list is kept by reference, not copied, so removals here change the caller's list,
        // and the caller's own changes show up after a notify call.
        this.imageList = data;
        this.selectedPos = selectedPos;
        this.maxType = maxType;
        this.isProductScreen=isProductScreen;
    }

    /**
     * Looks up the image and delete views of item_recycler_images once per holder, so binding does
     * not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private RoundCornersImageView galleryImage;
        private ImageView ivDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            ivDelete = (ImageView) itemView.findViewById(R.id.iv_delete);
            galleryImage = (RoundCornersImageView) itemView.findViewById(R.id.gallery_image);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_images, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // An entry with neither a bitmap nor a non-empty URL is an empty slot. The image is
        // cleared because holders are reused, and the delete icon is hidden.
        if (imageList.get(position).getBitmap() == null && (imageList.get(position).getUrl() == null || imageList.get(position).getUrl().isEmpty())) {
            holder.galleryImage.setImageBitmap(null);
            holder.ivDelete.setVisibility(View.GONE);
        } else {
            // Only a bitmap is drawn here; an entry that has just a URL gets no new image but
            // still shows the delete icon.
            if (imageList.get(position).getBitmap() != null) {
                holder.galleryImage.setImageBitmap(imageList.get(position).getBitmap());
            }
            if (imageList.get(position).getUrl() != null) {
                imageList.get(position).getUrl().isEmpty();
            }

            holder.ivDelete.setVisibility(View.VISIBLE);
        }

        holder.galleryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete acts only on entries that have a bitmap, using the position captured when
                // this holder was bound.
                if (imageList.get(position).getBitmap() != null) {
                    removeData(position);
                }
            }
        });
    }

    /**
     * Removes the entry from the shared list, then tells the RecyclerView to animate the removal
     * and to rebind every visible item.
     */
    private void removeData(int position) {
        imageList.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();

    }


    @Override
    public int getItemCount() {
        return imageList.size();
    }
}
