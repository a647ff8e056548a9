/*
 * Shows deal cards with a title, a code and an image loaded from a URL through AQuery, and opens
 * DealsDetailActivity for the tapped deal. Each bind fills every view of the row from the
 * DealsModel at that position and replaces the click listener, because recycled holders still
 * carry the views and listener of an earlier row. The whole deal object goes to the detail screen
 * as the "data" extra, so DealsModel has to be Parcelable or Serializable for putExtra to accept
 * it.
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

import com.androidquery.AQuery;
import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.beans.DealsModel;
import com.taltador.helper.RoundCornersImageView;
import com.taltador.tripplanner.activity.DealsDetailActivity;

import java.util.ArrayList;

/**
 * Here we are handling the code for showing itemlist data
 * and also managing item on item click
 **/

public class DealsListAdapter extends RecyclerView.Adapter<DealsListAdapter.ViewHolder> {

    private ArrayList<DealsModel> mDealsList;
    Context context;

    public DealsListAdapter(Context context, ArrayList<DealsModel> mDealsList) {
        this.context = context;
        this.mDealsList = mDealsList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_deals, parent, false);
        DealsListAdapter.ViewHolder viewHolder = new DealsListAdapter.ViewHolder(v1);

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final DealsModel dealsModel = mDealsList.get(position);
        holder.tvDealHeading.setText(dealsModel.getTitle());
        // A null or empty code shows as "NA", so a recycled row never keeps the code of the item
        // it showed before.
        if (dealsModel.getUniqueCode() == null || dealsModel.getUniqueCode().isEmpty()) {
            holder.tvCode.setText("NA");
        } else {
            holder.tvCode.setText(dealsModel.getUniqueCode());
        }
        if (dealsModel.getImage() == null || dealsModel.getImage().isEmpty()) {
            // Resource id 0 clears the image, again so a recycled row does not keep the previous
            // deal's picture.
            holder.ivDeal.setImageResource(0);
        } else {
            AQuery aquery = new AQuery(context);

            // AQuery caches the image both in memory and on file and downsamples it to a target
            // width of 300 pixels, with no fallback resource.
            aquery.id(holder.ivDeal).image(dealsModel.getImage(), true, true, 300, 0);

        }

        holder.rlHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen opens only when Utility.buttonClickTime1() returns true;
                // otherwise the tap does nothing.
                if (Utility.buttonClickTime1())
                    context.startActivity(new Intent(context, DealsDetailActivity.class).putExtra("data", dealsModel));
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDealHeading;
        private RoundCornersImageView ivDeal;
        private TextView tvCode;
        private RelativeLayout rlHead;


        public ViewHolder(View itemView) {
            super(itemView);

            tvCode = itemView.findViewById(R.id.tv_code);
            tvDealHeading = itemView.findViewById(R.id.tv_deal_heading);
            ivDeal = itemView.findViewById(R.id.iv_deals);
            rlHead = itemView.findViewById(R.id.rl_head);

        }
    }

    @Override
    public int getItemCount() {
        return mDealsList.size();
    }
}
