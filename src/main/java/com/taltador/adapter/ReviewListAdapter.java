/*
 * Shows reviews with the author name, date, star rating, photo and text, using one of two row
 * layouts chosen by the status given at construction. A long review is cut to its first 250
 * plain-text characters followed by a clickable Continue Reading link. Tapping the link marks the
 * Review as open in the list and redraws the row, and the next bind shows the full text. The open
 * flag lives on each Review, so an expanded review stays expanded when its row scrolls away and is
 * bound again.
 */
package com.taltador.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.taltador.R;
import com.taltador.beans.Review;

import java.util.ArrayList;

public class ReviewListAdapter extends RecyclerView.Adapter<ReviewListAdapter.ViewHolder> {

    private final Context appContext;
    private final ArrayList<Review> arraylist;
    /**
     * Value 1 inflates item_review and any other value inflates item_review_rating. The ViewHolder
     * looks up the same ids in either layout.
     */
    private final int status;

    public ReviewListAdapter(Context context, ArrayList<Review> rlist, int status) {
        this.arraylist = rlist;
        this.appContext = context;
        this.status = status;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView;
        if (status == 1) {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_review, viewGroup, false);
        } else {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_review_rating, viewGroup, false);
        }
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final Review r = arraylist.get(position);

        if (!r.getName().isEmpty()) { holder.txt_user_name.setText(r.getName()); } else
        { holder.txt_user_name.setText(appContext.getString(R.string.na)); }

        if (!r.getReview().isEmpty()) {
            holder.txt_review.setVisibility(View.VISIBLE);
            // Set first so open or short reviews show the raw trimmed text. addReadMoreComment
            // below overwrites it for long reviews that are not yet open.
            holder.txt_review.setText(r.getReview().trim());

            // Only reviews longer than 250 characters once HTML is stripped and trimmed (the text
            // that is cut) and not yet opened are cut. Opened ones keep the full text set above.
            String plainReview = Html.fromHtml(r.getReview()).toString().trim();
            if (plainReview.length() > 250 && !r.isOpen()) {
                addReadMoreComment(plainReview, holder.txt_review,
                        position,r, appContext, 250);
            }
        } else { holder.txt_review.setVisibility(View.GONE); }

        if (!r.getDate().isEmpty()) { holder.txt_date.setText(r.getDate().trim()); } else
        { holder.txt_date.setText(appContext.getString(R.string.na)); }

        // A non-empty rating is parsed as a float and shown both as stars and as text, so "4"
        // shows four stars and "4.0". An empty rating only resets the stars.
        if (!r.getRating().isEmpty()) {
            Float rating = Float.parseFloat(r.getRating());
            holder.rating.setRating(rating);
            holder.txt_rating.setText(rating + "");
        } else { holder.rating.setRating(0.0f); }

        // Unlike the checks above, the image URL is also tested for null. AQuery caches in memory
        // and on file, downsamples to a target width of 300, and falls back to avtar_white.
        if(arraylist.get(position).getUserImage() != null && !arraylist.get(position).getUserImage().isEmpty()){
            new AQuery(appContext).id(holder.iv_profile).image(arraylist.get(position).getUserImage(), true,
                    true, 300, R.drawable.avtar_white);
        } else {
            holder.iv_profile.setImageResource(R.drawable.avtar_white);
        }
    }

    @Override
    public int getItemCount() {
        return arraylist.size();
    }

    /**
     * The caller must pass text longer than maxLength, since substring(0, maxLength) throws
     * otherwise; onBindViewHolder ensures this with its length check against 250. For example, a
     * 300-character review becomes its first 250 characters plus "... Continue Reading".
     */
    public void addReadMoreComment(final String text,
                                          final TextView textView, final int position,
                                          final Review reviewsFeedback, final Context appContext,
                                          int maxLength) {

        SpannableString ss;

        String show = "... " + "Continue Reading";
        ss = new SpannableString(text.substring(0, maxLength) + show);

        ClickableSpan spill = new ClickableSpan() {
            @Override
            public void onClick(View widg) {
                // The full plain text is shown at once. setOpen and notifyItemChanged then make
                // the next bind keep the review open, showing the raw text. Any exception here is
                // printed and swallowed, so a failed update leaves only the immediate text change.
                textView.setText(text);
                try{
                    reviewsFeedback.setOpen(true);

                    arraylist.set(position, reviewsFeedback);
                    notifyItemChanged(position);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The link keeps the span's default styling except for the underline, which is
                // removed, and the color, set to colorPrimary. The theme-aware getColor overload
                // exists only from API 23 (M).
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ds.setColor(appContext.getResources().getColor(R.color.colorPrimary, appContext.getTheme()));
                } else {
                    ds.setColor(appContext.getResources().getColor(R.color.colorPrimary));
                }
            }

        };

        // The last 17 characters are the space before Continue Reading plus its 16 characters, so
        // only that label is clickable and the dots are not.
        ss.setSpan(spill, ss.length() - 17, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(ss);
        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txt_user_name, txt_date, txt_review, txt_rating;
        RatingBar rating;
        ImageView iv_profile;

        public ViewHolder(View view) {
            super(view);

            txt_user_name = view.findViewById(R.id.tv_show_amount);
            txt_date = view.findViewById(R.id.txt_date);
            txt_review = view.findViewById(R.id.txt_review);
            txt_rating = view.findViewById(R.id.txt_rating);
            rating = view.findViewById(R.id.rating);
            iv_profile = view.findViewById(R.id.imv_user_pic);
        }
    }
}
