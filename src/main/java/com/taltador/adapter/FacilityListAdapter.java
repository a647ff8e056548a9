/*
 * Lists facility requests grouped by date; each row holds its own nested list of the facilities
 * and charges for that request. onBindViewHolder sets the date heading. It then gives the row's
 * inner RecyclerView a fresh LinearLayoutManager and a FacilityRespondItemAdapter built from that
 * FacilityDetail's facility list.
 */
package com.taltador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.beans.FacilityDetail;

import java.util.ArrayList;

public class FacilityListAdapter extends RecyclerView.Adapter<FacilityListAdapter.ViewHolder> {

    ArrayList<FacilityDetail> facilityDetailArrayList;
    Context context;

    public FacilityListAdapter(Context context, ArrayList<FacilityDetail> facilityDetailArrayList) {
        this.context = context;
        this.facilityDetailArrayList = facilityDetailArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_facility_detail, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder( ViewHolder holder, final int position) {

        FacilityDetail facilityDetail=facilityDetailArrayList.get(position);

        holder.tvHeadingDate.setText(facilityDetail.getRequestDate());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        holder.recyclerFacility.setLayoutManager(linearLayoutManager);

        // Status 2 picks the item_facility_detail_ layout in FacilityRespondItemAdapter. A new
        // adapter on every bind means a recycled row never shows the previous request's items.
        FacilityRespondItemAdapter facilityRespondAdapter = new FacilityRespondItemAdapter(context, facilityDetail.getRequestFacility(), 2);

        holder.recyclerFacility.setAdapter(facilityRespondAdapter);
        // With nested scrolling off, the inner list does not scroll on its own and the outer list
        // handles the gesture.
        holder.recyclerFacility.setNestedScrollingEnabled(false);



    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvHeadingDate;
        private RecyclerView recyclerFacility;

        public ViewHolder(View itemView) {
            super(itemView);

            tvHeadingDate = (TextView) itemView.findViewById(R.id.tv_heading_date);
            recyclerFacility = (RecyclerView) itemView.findViewById(R.id.recycler_facility);


        }
    }


    @Override
    public int getItemCount() {
        return this.facilityDetailArrayList.size();
    }


}
