/*
 * Binds a list of Places to rows from item_top_spot: name, rating, formatted address, and a
 * reviews label built from R.string.label_reviews with user_ratings_total. Only the first photo's
 * reference is loaded, through Utility.setGoogleImage. Tapping a row opens
 * TopAttractionDetailActivity with the place's place_id as the "data" extra.
 */
package com.taltador.tripplanner.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.helper.RoundCornersImageView;
import com.taltador.tripplanner.activity.TopAttractionDetailActivity;
import com.taltador.tripplanner.model.Places;

import java.util.ArrayList;

public class TopAttractionListAdapter extends RecyclerView.Adapter<TopAttractionListAdapter.ViewHolder> {
    Context context;
    /**
     * Held by reference from the caller. getItemCount and binding read it directly.
     */
    private ArrayList<Places> mPlacesList;

    public TopAttractionListAdapter(Context context, ArrayList<Places> mPlacesList) {
        this.context = context;
        this.mPlacesList = mPlacesList;
    }

    @Override
    public TopAttractionListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top_spot, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TopAttractionListAdapter.ViewHolder holder, final int position) {
        final Places places = mPlacesList.get(position);

        holder.tvSpotTitle.setText(places.getName());
        holder.tvRating.setText(places.getRating());
        holder.tvDescription.setText(places.getFormatted_address());
        holder.tvReview.setText(context.getString(R.string.label_reviews, places.getUser_ratings_total()));

        // The checks short-circuit in order, so a null photo list, an empty one, or an empty first
        // reference all reach the else branch. Photos after the first are not used.
        if (places.getPhotos() != null && !places.getPhotos().isEmpty() && !places.getPhotos().get(0).getPhoto_reference().isEmpty()) {
            Utility.setGoogleImage(context, places.getPhotos().get(0).getPhoto_reference(), holder.ivSpot);
        } else {
            // Resource id 0 clears the drawable, so a recycled row does not keep the previous
            // place's picture.
            holder.ivSpot.setImageResource(0);
        }

        // Captures this bind's place. The activity starts only when Utility.buttonClickTime1()
        // returns true.
        holder.rlHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.buttonClickTime1()) {
                    context.startActivity(new Intent(context, TopAttractionDetailActivity.class)
                            .putExtra("data", places.getPlace_id()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPlacesList.size();
    }

    /**
     * Looks up each row's views once, when the row is inflated, so binding only has to set values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvSpotTitle, tvReview, tvDescription, tvRating;
        private RelativeLayout rlHead;
        private RoundCornersImageView ivSpot;

        public ViewHolder(View itemView) {
            super(itemView);
            tvSpotTitle = itemView.findViewById(R.id.tv_spot_title);
            tvReview = itemView.findViewById(R.id.tv_review);
            tvRating = itemView.findViewById(R.id.tv_rating);
            ivSpot = itemView.findViewById(R.id.iv_spot);
            rlHead = itemView.findViewById(R.id.rl_head);
            tvDescription = itemView.findViewById(R.id.tv_description);
        }
    }
}
