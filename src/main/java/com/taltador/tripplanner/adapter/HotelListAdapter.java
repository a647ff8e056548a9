/*
 * Shows hotel results as cards with name, rating, address, a price with a currency prefix, and an
 * image loaded by hotel id, and opens a booking page in a browser when a card is tapped. The link
 * is the hotel's full booking URL when that is non-empty. Otherwise it is the plain URL, with the
 * constructor's query parameter string appended after its names are rewritten.
 */
package com.taltador.tripplanner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.helper.RoundCornersImageView;
import com.taltador.tripplanner.model.Hotels;

import java.util.ArrayList;
import java.util.HashSet;

public class HotelListAdapter extends RecyclerView.Adapter<HotelListAdapter.ViewHolder> {
    private ArrayList<Hotels> mHotelList;
    private Context context;
    private String mCurrency, mParameter;
    /**
     * Holds positions already logged. add returns false for a repeat, so each position is logged
     * only the first time it is bound during this adapter's life.
     */
    private HashSet<Integer> hashSet = new HashSet<>();


    public HotelListAdapter(Context context, ArrayList<Hotels> mHotelList, String mCurrency, String mParameter) {
        this.context = context;
        this.mHotelList = mHotelList;
        this.mCurrency = mCurrency;
        this.mParameter = mParameter;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hotel, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Hotels hotels = mHotelList.get(position);
        holder.tvHotelName.setText(hotels.getName());
        holder.tvRating.setText("" + hotels.getRating());
        holder.tvAddress.setText(hotels.getAddress());
        // The currency goes before the price here, unlike on the flight cards.
        holder.tvPrice.setText(mCurrency + " " + hotels.getPrice());
        Utility.setHotelImage(context, hotels.getId(), holder.ivHotel);
        if(hashSet.add(position))
            Utility.printLog("Hotel Name "+hotels.getName() + " Hotel Id "+hotels.getId()+" Position "+position);
        holder.rlHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is acted on only when Utility.buttonClickTime1 returns true.
                if (Utility.buttonClickTime1()) {
                    if (!hotels.getFullBookingURL().isEmpty()) {
                        Utility.openBrowser(context, hotels.getFullBookingURL());
                    } else {
                        // An empty parameter string opens the plain URL. Otherwise childrenCount=N
                        // becomes children followed by N comma-separated ones, and adultsCount
                        // becomes adults. For example, "adultsCount=2&childrenCount=2" turns into
                        // "adults=2&children=1,1" before it is appended after "&".
                        if (mParameter.isEmpty()) {
                            Utility.openBrowser(context, hotels.getFullUrl());
                        } else
                            Utility.openBrowser(context, hotels.getFullUrl() + "&" + mParameter.replace("childrenCount=1", "children=1").replace("childrenCount=2", "children=1,1").replace("childrenCount=3", "children=1,1,1").replace("childrenCount=4", "children=1,1,1,1").replace("adultsCount", "adults"));
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mHotelList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvHotelName, tvRating, tvAddress, tvPrice;
        private RoundCornersImageView ivHotel;
        private RelativeLayout rlHead;

        public ViewHolder(View v) {
            super(v);
            tvHotelName = (TextView) v.findViewById(R.id.tv_hotel_name);
            tvRating = (TextView) v.findViewById(R.id.tv_rating);
            ivHotel = (RoundCornersImageView) v.findViewById(R.id.iv_hotel);
            rlHead = (RelativeLayout) v.findViewById(R.id.rl_head);
            tvAddress = (TextView) v.findViewById(R.id.tv_address);
            tvPrice = (TextView) v.findViewById(R.id.tv_price);
        }
    }
}
