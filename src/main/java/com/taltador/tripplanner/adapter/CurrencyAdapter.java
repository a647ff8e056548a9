/*
 * Lists currencies by their toString text, marks selected ones with a tick icon, and hands a
 * tapped currency to the hosting CurrencyActivity's checkValidation. The adapter never changes the
 * selection itself, so the host decides what a tap does and must refresh the list for the tick to
 * move. The context must be a CurrencyActivity, or a tap throws a ClassCastException.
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
import com.taltador.beans.Currency;
import com.taltador.tripplanner.activity.CurrencyActivity;

import java.util.ArrayList;

/*
 * Here we are handling the code for Showing itemList data
 * and also manage the items on ItemCLick
 * */
public class CurrencyAdapter extends RecyclerView.Adapter<CurrencyAdapter.ViewHolder> {
    private Context context;
    /**
     * The empty list is replaced by the constructor argument, so the caller's own list is the one
     * shown.
     */
    private ArrayList<Currency> dataArrayList = new ArrayList<>();

    public CurrencyAdapter(Context context, ArrayList<Currency> dataArrayList) {
        this.context = context;
        this.dataArrayList = dataArrayList;
    }


    @NonNull
    @Override
    public CurrencyAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_name, parent, false);
        return new ViewHolder(v1);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int i) {
        final Currency currency = dataArrayList.get(i);
        holder.tvName.setText(currency.toString());

        // INVISIBLE rather than GONE keeps the icon's space in the layout, so the row does not
        // change shape when selection changes.
        if (currency.isSelected())
            holder.ivDone.setVisibility(View.VISIBLE);
        else
            holder.ivDone.setVisibility(View.INVISIBLE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CurrencyActivity) context).checkValidation(currency);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivDone;
        private TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            ivDone = itemView.findViewById(R.id.iv_done);
        }
    }

    @Override
    public int getItemCount() {
        return dataArrayList.size();
    }
}
