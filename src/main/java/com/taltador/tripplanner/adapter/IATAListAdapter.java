/*
 * Lists airports as rows showing the city name, the IATA code, and the airport name with its
 * country, with a check mark on entries whose data is marked selected. A tap hands the row's data
 * back to the hosting IATACodeActivity through checkValidation, so the adapter itself keeps no
 * selection state.
 */
package com.taltador.tripplanner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.beans.CityCountryData;
import com.taltador.tripplanner.activity.IATACodeActivity;

import java.util.ArrayList;

public class IATAListAdapter extends RecyclerView.Adapter<IATAListAdapter.ViewHolder> {
    /**
     * The empty list here is replaced by the constructor argument, which is held by reference.
     */
    private ArrayList<CityCountryData> dataArrayList = new ArrayList<>();
    private Context context;
    public IATAListAdapter(Context context, ArrayList<CityCountryData> dataArrayList) {
        this.context = context;
        this.dataArrayList = dataArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_iata_name, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final CityCountryData cityCountryData = dataArrayList.get(position);
        holder.tvName.setText(cityCountryData.getCityName());
        holder.tvCode.setText(cityCountryData.getIATA());
        holder.tvRest.setText(cityCountryData.getAirPortName()+", "+cityCountryData.getCountry());
        // INVISIBLE rather than GONE keeps the check mark's space, so rows line up whether or not
        // they are selected. Both branches set visibility because holders are recycled.
        if(cityCountryData.isSelected())
            holder.ivDone.setVisibility(View.VISIBLE);
        else
            holder.ivDone.setVisibility(View.INVISIBLE);
        // The context must be an IATACodeActivity, otherwise the cast in the click handler throws
        // ClassCastException when a row is tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((IATACodeActivity) context).checkValidation(cityCountryData);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private TextView tvRest;
        private TextView tvCode;
        private ImageView ivDone;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvRest = (TextView) itemView.findViewById(R.id.tv_rest);
            tvCode = (TextView) itemView.findViewById(R.id.tv_code);
            ivDone = (ImageView) itemView.findViewById(R.id.iv_done);
        }
    }
}
