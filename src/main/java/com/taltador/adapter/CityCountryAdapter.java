/*
 * Lists cities, countries or reservation types for SelectCountryCity, with a tick on selected rows
 * and a text filter. The int type chosen at construction decides which fields a row shows, how
 * many lines the label may use and which field the search matches. dataArrayList and
 * mBeforeFilterList start as the same list passed in. Filtering gives dataArrayList a new list
 * while mBeforeFilterList keeps the full set. Row taps and empty-result messages go to the
 * context, which must be a SelectCountryCity.
 */
package com.taltador.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.activity.SelectCountryCity;
import com.taltador.beans.CityCountryData;

import java.util.ArrayList;

public class CityCountryAdapter extends RecyclerView.Adapter<CityCountryAdapter.ViewHolder> implements Filterable {

    private ArrayList<CityCountryData> dataArrayList = new ArrayList<>();
    private Context context;
    private int type;
    /**
     * Unfiltered source for every search; it is never replaced after construction.
     */
    private ArrayList<CityCountryData> mBeforeFilterList = new ArrayList<>();


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private ImageView ivDone;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            ivDone = (ImageView) itemView.findViewById(R.id.iv_done);

        }
    }

    public CityCountryAdapter(Context context, ArrayList<CityCountryData> dataArrayList, int type) {
        this.context = context;
        this.dataArrayList = dataArrayList;
        this.mBeforeFilterList= dataArrayList;
        this.type = type;
    }


    @NonNull
    @Override
    public CityCountryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_name, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CityCountryData cityCountryData = dataArrayList.get(position);

        // Type 3 shows the country, types 1, 5 and 6 show "city, country", type 4 the reservation
        // type and type 2 the city alone. Any other type leaves the label text untouched.
        if (type == 3) {
            holder.tvName.setText(cityCountryData.getCountry());
        } else if (type == 1||type==6||type==5) {
            holder.tvName.setText(cityCountryData.getCityName() + ", " + cityCountryData.getCountry());
        } else  if (type == 4) {
            holder.tvName.setText(cityCountryData.getReservationType());
        } else  if (type == 2) {
            holder.tvName.setText(cityCountryData.getCityName() );
        }

        // INVISIBLE rather than GONE keeps the tick's layout space on unselected rows.
        if (cityCountryData.isSelected()) {
            holder.ivDone.setVisibility(View.VISIBLE);
        } else {
            holder.ivDone.setVisibility(View.INVISIBLE);
        }

        setHolderSize(holder.tvName, type);

        // Selection rules live in checkValidation; the adapter only reports the tapped item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SelectCountryCity) context).checkValidation(cityCountryData);
            }
        });
    }

    /**
     * Types 1, 2 and 6 let long labels wrap to two lines with an ellipsis at the end; every other
     * type is forced to a single line.
     */
    private void setHolderSize(TextView view, int type) {
        if (type == 1 || type == 2||type==6) {
            view.setSingleLine(false);
            view.setMaxLines(2);
            view.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            view.setSingleLine(true);
        }
    }

    @Override
    public int getItemCount() {
        return this.dataArrayList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String characterString = charSequence.toString();
                // Runs on a worker thread, so only publishResults (UI thread) sets dataArrayList.
                // An empty query restores the full list.
                ArrayList<CityCountryData> resultList;
                if (characterString.isEmpty()) {
                    resultList = mBeforeFilterList;
                } else {
                    ArrayList<CityCountryData> filteredList = new ArrayList<>();
                    for (CityCountryData data : mBeforeFilterList) {

                        // Case-insensitive substring match: with type 2, the query "LON" keeps a
                        // city named "London". Types 1 and 2 match only the city name and type 3
                        // only the country, so for types 4, 5 and 6 any non-empty query gives an
                        // empty list. Items whose field is empty are skipped.
                        if ((type == 1 || type==2)&&!data.getCityName().isEmpty() && data.getCityName().toLowerCase().contains(characterString.toLowerCase())) {
                            filteredList.add(data);
                        }

                        if (type == 3&&!data.getCountry().isEmpty() && data.getCountry().toLowerCase().contains(characterString.toLowerCase())) {
                            filteredList.add(data);
                        }

                    }

                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps the displayed list and redraws every row; mBeforeFilterList stays
                // untouched for the next search.
                dataArrayList = (ArrayList<CityCountryData>) filterResults.values;
                notifyDataSetChanged();
                checkInstance(charSequence);
            }
        };
    }

  /**
   * Reports showMessage(true, query) only when a non-empty query matched nothing. An empty query
   * or any match reports false: "xyz" with no hits gives true, while "" gives false.
   */
  private void checkInstance(CharSequence charSequence){
        if (dataArrayList.isEmpty()){
            if (charSequence.length()==0){
                ((SelectCountryCity)context).showMessage(false,charSequence.toString());
            }else {
                ((SelectCountryCity)context).showMessage(true,charSequence.toString());
            }
        }else {
            ((SelectCountryCity)context).showMessage(false,charSequence.toString());
        }
  }
}
