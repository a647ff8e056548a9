/*
 * Lists requested facilities with an editable price for each and keeps the typed values in the
 * shared Facilty list. Each ViewHolder owns one MyCustomEditTextListener attached once at
 * creation. Each bind points that listener at the row's current adapter position before filling
 * the field. Every change to a price field, including the setText done while binding, writes the
 * text into that position's charge and then calls UpdateChanges.onSuccess. The InputFilter field
 * limits what can be typed into each price field.
 */
package com.taltador.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.beans.Facilty;
import com.taltador.interfaces.UpdateChanges;

import java.util.ArrayList;

public class FacilityRequestItemAdapter extends RecyclerView.Adapter<FacilityRequestItemAdapter.ViewHolder>{

    ArrayList<Facilty> facilityRequestList;
    Context context;
    private UpdateChanges updateChanges;

    public FacilityRequestItemAdapter(Context context,  ArrayList<Facilty> facilityRequestList,UpdateChanges updateChanges) {
        this.context = context;
        this.facilityRequestList = facilityRequestList;
        this.updateChanges=updateChanges;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_request_popup_layout, parent, false);
        return new ViewHolder(v, new MyCustomEditTextListener());

    }

    @Override
    public void onBindViewHolder( final ViewHolder holder,  int position) {
        final Facilty facilty = facilityRequestList.get(position);
        holder.tvItemName.setText(facilty.getFacility());

        // Must run before the setText below: setText fires afterTextChanged, and the listener
        // writes into whichever position it last held.
        holder.myCustomEditTextListener.updatePosition(holder.getAdapterPosition());
        // Setting "" for an empty charge clears text left behind by a recycled row.
        if (facilty.getCharge().isEmpty()){
            holder.etPrice.setText("");
        }else {
            holder.etPrice.setText(facilty.getCharge());
        }

    }

    // Accepts prices with up to 8 digits before and 2 digits after the decimal point
    InputFilter filter = new InputFilter(){

        final int maxDigitsBeforeDecimalPoint = 8;
        final int maxDigitsAfterDecimalPoint = 2;

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Builds the text as it would read after the edit, so every check below runs on the
            // whole candidate value.
            StringBuilder builder = new StringBuilder(dest);
            builder.replace(dstart, dend, source
                    .subSequence(start, end).toString());

            // The whole candidate is held to 8 characters, and a decimal point must come before
            // index 7: "1234567." is refused because its point is at index 7, while "123456.5"
            // passes.
            if(builder.toString().length() > 8){
                return "";
            }

            if(builder.toString().indexOf(".")>=7){
                return "";
            }

            // Refuses two leading zeros, such as "00" or "005".
            if(builder.toString().startsWith("00")){
                return "";
            }

            // Pattern: an optional run of one to eight digits, then an optional point with up to
            // two digits; "12.345" fails on the third decimal.
            if (!builder.toString().matches(
                    "(([0-9]{1})([0-9]{0,"
                            + (maxDigitsBeforeDecimalPoint - 1)
                            + "})?)?(\\.[0-9]{0,"
                            + maxDigitsAfterDecimalPoint + "})?"

            )) {
                // Returning "" drops typed characters, returning the replaced span of dest keeps a
                // deletion from happening, and null accepts the edit as made.
                if (source.length() == 0)
                    return dest.subSequence(dstart, dend);
                return "";
            }

            return null;
        }
    };

    private class MyCustomEditTextListener implements TextWatcher {
        private int position;

        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged( final Editable editable) {
            // The index comes from the last updatePosition call made for this holder.
            facilityRequestList.get(position).setCharge(editable.toString());

            updateChanges.onSuccess();
        }
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvItemName;
        private EditText etPrice;
        public MyCustomEditTextListener myCustomEditTextListener;
        public ViewHolder(View itemView, MyCustomEditTextListener myCustomEditTextListener) {
            super(itemView);

            tvItemName = (TextView) itemView.findViewById(R.id.tv_item_name);
            etPrice = (EditText)itemView.findViewById(R.id.et_price);
            this.myCustomEditTextListener=myCustomEditTextListener;


            etPrice.addTextChangedListener(myCustomEditTextListener);
            etPrice.setFilters(new InputFilter[]{filter});


        }
    }


    @Override
    public int getItemCount() {
        return this.facilityRequestList.size();
    }
}
