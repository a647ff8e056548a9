/*
 * Shows each facility's name and charge, with the row layout chosen by the status given at
 * construction. Status 1 inflates item_respond_to_facility and any other value inflates
 * item_facility_detail_, so both layouts must hold tv_item_name and tv_price.
 */
package com.taltador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.beans.Facilty;

import java.util.ArrayList;

public class FacilityRespondItemAdapter extends RecyclerView.Adapter<FacilityRespondItemAdapter.ViewHolder>{
     ArrayList<Facilty>facilityRequestList;
     Context context;
     int status=0;

    public FacilityRespondItemAdapter(Context context, ArrayList<Facilty> facilityRequestList,int status) {
        this.context = context;
        this.facilityRequestList = facilityRequestList;
        this.status=status;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if(status==1){
            v  = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_respond_to_facility, parent, false);
        }else{
            v  = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_facility_detail_, parent, false);

        }
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        final Facilty facilty = facilityRequestList.get(position);

        holder.tvItemName.setText(facilty.getFacility());
        // An empty charge leaves the price blank, so the currency symbol never appears alone. Any
        // other charge is shown as stored, after the symbol and a space.
        if (facilty.getCharge().isEmpty()) {
            holder.tvPrice.setText("");
        } else {

            holder.tvPrice.setText("\u00a3 "+facilty.getCharge());
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvItemName,tvPrice;
       private EditText etPrice;


        public ViewHolder(View itemView) {
            super(itemView);
                tvItemName = (TextView) itemView.findViewById(R.id.tv_item_name);
                tvPrice = (TextView) itemView.findViewById(R.id.tv_price);



        }
    }


    @Override
    public int getItemCount() {
        return this.facilityRequestList.size();
    }
}
