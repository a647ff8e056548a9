/*
 * Shows facilities as checkbox rows and passes each user toggle to the hosting facility screen. A
 * row's box is checked when the Facilty's isSelected is "1". A click sends changeData(1, id) on
 * check or changeData(2, id) on uncheck to whichever of BuddyFacilityActivity,
 * FacilityForCustomerActivity or FilterFacilityActivity the context is. It then writes the new
 * flag into the shared list and redraws. A context of any other type still gets its list flag
 * updated but receives no callback.
 */
package com.taltador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.activity.BuddyFacilityActivity;
import com.taltador.activity.FacilityForCustomerActivity;
import com.taltador.activity.FilterFacilityActivity;
import com.taltador.beans.Facilty;

import java.util.ArrayList;

public class FacilityAdapter extends RecyclerView.Adapter<FacilityAdapter.ViewHolder> {


    ArrayList<Facilty> faciltyArrayList;
    Context context;

    public FacilityAdapter(Context context, ArrayList<Facilty> faciltyArrayList) {
        this.context = context;
        this.faciltyArrayList = faciltyArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder( final ViewHolder holder,  final int position) {
        final Facilty facilty=faciltyArrayList.get(position);

        holder.txtLanguageName.setText(facilty.getFacility());

        // Only "1", in any case, checks the box; the explicit else clears the check left on
        // recycled rows.
        if (facilty.getIsSelected().equalsIgnoreCase("1")){
            holder.cbLanguage.setChecked(true);
        }else {
            holder.cbLanguage.setChecked(false);
        }

       holder.cbLanguage.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // By the time onClick runs the checkbox has already toggled, so isChecked gives the
               // new state.
               if (holder.cbLanguage.isChecked()){

                   if (context instanceof BuddyFacilityActivity){
                       ((BuddyFacilityActivity)context).changeData(1,facilty.getFaciltityId());
                   }
                   if (context instanceof FacilityForCustomerActivity){
                       ((FacilityForCustomerActivity)context).changeData(1,facilty.getFaciltityId());
                   }

                   if (context instanceof FilterFacilityActivity){
                       ((FilterFacilityActivity)context).changeData(1,facilty.getFaciltityId());
                   }

                   // Writing the flag back keeps the box in step when the row is rebound after
                   // scrolling or after the notifyDataSetChanged that follows.
                   faciltyArrayList.get(position).setIsSelected("1");
                   notifyDataSetChanged();
               }else {

                   if (context instanceof BuddyFacilityActivity){
                       ((BuddyFacilityActivity)context).changeData(2,facilty.getFaciltityId());
                   }
                   if (context instanceof FacilityForCustomerActivity){
                       ((FacilityForCustomerActivity)context).changeData(2,facilty.getFaciltityId());
                   }
                   if (context instanceof FilterFacilityActivity){
                       ((FilterFacilityActivity)context).changeData(2,facilty.getFaciltityId());
                   }
                   faciltyArrayList.get(position).setIsSelected("0");
                   notifyDataSetChanged();
               }
           }
       });





    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtLanguageName;
        private AppCompatCheckBox cbLanguage;
        public ViewHolder(View itemView) {
            super(itemView);
            txtLanguageName = (TextView) itemView.findViewById(R.id.txt_language_name);
            cbLanguage = (AppCompatCheckBox) itemView.findViewById(R.id.cb_language);

        }
    }


    @Override
    public int getItemCount() {
        return this.faciltyArrayList.size();
    }
}
