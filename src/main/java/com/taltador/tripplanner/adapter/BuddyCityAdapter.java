/*
 * Shows a list of cities, each as a name beside a checkbox, and reports every tick or untick to
 * the hosting BuddyCityActivity. The adapter keeps the same list object the host passed in and
 * flips each item's selection flag in place, so the host sees the change in its own list. A click
 * calls changeData on the host with 1 for a tick or 2 for an untick, plus the city id as text,
 * then redraws every row.
 */
package com.taltador.tripplanner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.tripplanner.activity.BuddyCityActivity;
import com.taltador.tripplanner.model.CityCountryData;

import java.util.ArrayList;

public class BuddyCityAdapter extends RecyclerView.Adapter<BuddyCityAdapter.ViewHolder> {
    Context context;
    ArrayList<CityCountryData> languageArrayList;

    public BuddyCityAdapter(Context context, ArrayList<CityCountryData> languageArrayList) {
        this.context = context;
        this.languageArrayList = languageArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false);
        return new ViewHolder(v1);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final CityCountryData language = languageArrayList.get(position);
        holder.txtLanguageName.setText(language.getCityName());
        // The selection flag is a string: only "1" (in any case) shows as checked, and any other
        // value, such as "0", shows unchecked; the flag must not be null.
        if (language.getIsSelected().equalsIgnoreCase("1")) {
            holder.cbLanguage.setChecked(true);
        } else {
            holder.cbLanguage.setChecked(false);
        }
        holder.cbLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled itself when onClick runs, so isChecked gives
                // the new state, not the state before the tap.
                if (holder.cbLanguage.isChecked()) {
                    ((BuddyCityActivity) context).changeData(1, language.getCityId() + "");
                    // Uses the position captured at bind time; notifyDataSetChanged then rebinds
                    // all rows so each stored flag and its checkbox agree again.
                    languageArrayList.get(position).setIsSelected("1");
                    notifyDataSetChanged();
                } else {
                    ((BuddyCityActivity) context).changeData(2, language.getCityId() + "");
                    languageArrayList.get(position).setIsSelected("0");
                    notifyDataSetChanged();
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return languageArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtLanguageName;
        private AppCompatCheckBox cbLanguage;

        public ViewHolder(View v) {
            super(v);
            txtLanguageName = (TextView) v.findViewById(R.id.txt_language_name);
            cbLanguage = (AppCompatCheckBox) v.findViewById(R.id.cb_language);

        }
    }
}
