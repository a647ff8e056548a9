/*
 * Binds each booking in a shared list to a card showing the name, dates, city, booking id, photo
 * and, once the booking is rated, its rating and review. The adapter keeps the list passed to its
 * constructor and writes into it. The review expand/collapse callbacks flip a per-item flag, and
 * the rating dialog callback replaces an item. Each is followed by notifyItemChanged, so
 * onBindViewHolder redraws that row from the updated entry. activityType decides which rating
 * areas are shown and whether the review button is wired. Tapping a card opens the booking detail
 * screen for its request id.
 */
package com.taltador.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.activity.BookingDetailActivity;
import com.taltador.beans.MyBuddy;
import com.taltador.interfaces.UpdateUniversal;

import java.util.ArrayList;

public class MyPastBookingsAdapter extends RecyclerView.Adapter<MyPastBookingsAdapter.ViewHolder> {

    private Context context;
    private ArrayList<MyBuddy> buddyProfileList;
    private UpdateUniversal updateUniversal;
    /**
     * Value 1 wires the review button for unrated bookings. Value 2 hides the review prompt and
     * shows the buddy block only for rated bookings. Any other value gets the same visibility as 1
     * but no button listener.
     */
    private int activityType;
    private int fragmentType;

    public MyPastBookingsAdapter(Context context, ArrayList<MyBuddy> buddyProfileList, UpdateUniversal updateUniversal, int activityType, int fragmentType){
        this.context = context;
        this.buddyProfileList = buddyProfileList;
        this.updateUniversal = updateUniversal;
        this.activityType = activityType;
        this.fragmentType = fragmentType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mypastbooking_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final MyBuddy myBuddy = buddyProfileList.get(position);
        // Hidden on every bind as well as in the holder constructor, so a recycled holder never
        // shows charges.
        viewHolder.mChargesLayout.setVisibility(View.GONE);
        // Each text field sets a value in both branches, falling back to the NA string when empty,
        // so a row never shows leftover text from the item the holder displayed before.
        if(!myBuddy.getName().isEmpty()){
            viewHolder.mName.setText(myBuddy.getName());
        } else { viewHolder.mName.setText(context.getString(R.string.NA)); }

        if(!myBuddy.getAvailableFrom().isEmpty()){
            viewHolder.mFrom.setText(myBuddy.getAvailableFrom());
        } else { viewHolder.mFrom.setText(context.getString(R.string.NA)); }

        if(!myBuddy.getAvailableTo().isEmpty()){
            viewHolder.mTo.setText(myBuddy.getAvailableTo());
        } else { viewHolder.mTo.setText(context.getString(R.string.NA)); }

        if(!myBuddy.getCity().isEmpty()){
            viewHolder.mTvCity.setText(myBuddy.getCity());
        } else { viewHolder.mTvCity.setText(context.getString(R.string.NA)); }

        if(!myBuddy.getRequestId().isEmpty()){
            viewHolder.tvBookingId.setText(myBuddy.getRequestId());
        } else { viewHolder.tvBookingId.setText(context.getString(R.string.NA)); }

        // AQuery loads the remote photo with its memory and file caches off (the two false flags)
        // and no target width (0), using avtar_white as the fallback. An empty URL sets that
        // drawable directly.
        if(!myBuddy.getUserImage().isEmpty()){
            new AQuery(context).id(viewHolder.mProfileImage).image(myBuddy.getUserImage(), false, false,0, R.drawable.avtar_white);
        } else {viewHolder.mProfileImage.setImageResource(R.drawable.avtar_white); }

        // A rating string of exactly "0" means not yet rated. Any other value is parsed as a
        // float, so "4.5" fills four and a half stars.
        if (!myBuddy.getRating().equalsIgnoreCase("0")) {
            Float rating = Float.parseFloat(myBuddy.getRating());
            viewHolder.ratingbar.setRating(rating);
            viewHolder.llReviewRating.setVisibility(View.VISIBLE);

            if (!myBuddy.getReview().isEmpty()) {
                // Only reviews longer than 75 characters get the toggle; a review of exactly 75
                // characters is shown as is. isReviewVisible chooses between the full text with a
                // read-less link and the read-more variant. Utility builds both, and each call
                // gets the row position and 50.
                if (myBuddy.getReview().length() > 75) {
                    if (myBuddy.isReviewVisible()) {
                        viewHolder.tvReview.setText(myBuddy.getReview());
                        Utility.addReadLess(myBuddy.getReview().trim(),
                                viewHolder.tvReview,context,new UpdateUniversal(){
                            @Override
                            public void onSuccess(int position, int value, Object object) {
                                // Collapsing clears the flag on the list entry at the position the
                                // callback reports and redraws that row, so the next bind takes
                                // the read-more branch.
                                buddyProfileList.get(position).setReviewVisible(false);
                                notifyItemChanged(position);
                            }
                        }, position, 50);

                    }
                    else{
                        viewHolder.tvReview.setText(myBuddy.getReview());
                        Utility.addReadMoreComment(myBuddy.getReview().trim(),
                                viewHolder.tvReview, context,new UpdateUniversal(){
                                    @Override
                                    public void onSuccess(int position, int value, Object object) {
                                        // Expanding sets the flag and redraws the row, so the next
                                        // bind takes the read-less branch.
                                        buddyProfileList.get(position).setReviewVisible(true);
                                        notifyItemChanged(position);
                                    }
                                }, position, 50);
                    }
                } else {
                    viewHolder.tvReview.setText(myBuddy.getReview());
                }
            } else { viewHolder.tvReview.setText(""); }
        } else { viewHolder.llReviewRating.setVisibility(View.GONE); }

        // These rules override the llReviewRating visibility set above. For activityType 2 the
        // review prompt is never shown, and the whole buddy block appears only once the booking is
        // rated. For any other value the block is always shown with either the rating/review area
        // or the review prompt, never both.
        if (activityType == 2){
            viewHolder.llReview.setVisibility(View.GONE);
            if(!myBuddy.getRating().equalsIgnoreCase("0")) {
                viewHolder.rlIsBuddy.setVisibility(View.VISIBLE);
                viewHolder.llReviewRating.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.rlIsBuddy.setVisibility(View.GONE);
                viewHolder.llReviewRating.setVisibility(View.GONE);
            }
        } else {
            viewHolder.rlIsBuddy.setVisibility(View.VISIBLE);
            if (!myBuddy.getRating().equalsIgnoreCase("0")) {
                viewHolder.llReviewRating.setVisibility(View.VISIBLE);
                viewHolder.llReview.setVisibility(View.GONE);
            } else {
                viewHolder.llReviewRating.setVisibility(View.GONE);
                viewHolder.llReview.setVisibility(View.VISIBLE);
            }
        }

        // The click listener is attached only when activityType is 1 and the booking is unrated.
        if(activityType == 1) {
            if (myBuddy.getRating().equalsIgnoreCase("0")) {
                viewHolder.btnReview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Utility.giveReviewRating receives this row's position and entry. Its
                        // callback replaces the entry with the MyBuddy object it returns and
                        // redraws the row, which then switches to the rating display once the new
                        // rating is not "0".
                        Utility.giveReviewRating(context, position, myBuddy, new UpdateUniversal() {
                            @Override
                            public void onSuccess(int position, int value, Object object) {
                                buddyProfileList.set(position, (MyBuddy) object);
                                notifyItemChanged(position);
                            }
                        });
                    }
                });
            }
        }

        // myBuddy is captured at bind time, so the intent carries the request id of the entry
        // bound here, even when that id is empty.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BookingDetailActivity.class);
                intent.putExtra("RequestId",myBuddy.getRequestId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count reads the shared list directly, so whoever adds or removes entries must notify
        // the adapter.
        return buddyProfileList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView  mTvCity, mName, mFrom, mTo, tvBookingId, tvReview;
        private ImageView mProfileImage;
        private LinearLayout mChargesLayout, llservices, llReview, llReviewRating;
        private Button btnReview;
        private RatingBar ratingbar;
        private RelativeLayout rlIsBuddy;

        public ViewHolder(View itemView) {
            super(itemView);

            mTvCity = (TextView) itemView.findViewById(R.id.tv_booking_city);
            mName = (TextView) itemView.findViewById(R.id.tv_show_amount);
            mFrom = (TextView) itemView.findViewById(R.id.tv_from_date);
            mTo = (TextView) itemView.findViewById(R.id.tv_to_date);
            tvBookingId = (TextView) itemView.findViewById(R.id.tv_booking_id);
            mProfileImage = (ImageView) itemView.findViewById(R.id.mybookings_dispaly_pic);
            mChargesLayout = (LinearLayout) itemView.findViewById(R.id.ll_charges);
            btnReview = (Button)itemView.findViewById(R.id.btn_review);
            llservices = (LinearLayout) itemView.findViewById(R.id.ll_services);
            llReview = (LinearLayout) itemView.findViewById(R.id.ll_review);
            llReviewRating = (LinearLayout) itemView.findViewById(R.id.ll_review_rating);
            tvReview = (TextView) itemView.findViewById(R.id.tv_review);
            ratingbar = (RatingBar)itemView.findViewById(R.id.ratingbar);
            rlIsBuddy = (RelativeLayout) itemView.findViewById(R.id.rl_is_buddy);

            // The charges and services sections are hidden once at creation. Binding never makes
            // llservices visible again.
            mChargesLayout.setVisibility(View.GONE);
            llservices.setVisibility(View.GONE);
        }
    }
}
