/*
 * Lists languages with a checkbox each, where the checkbox reflects whether the item's selection
 * flag is "1". A tap reports the change to whichever of three host activities the context is,
 * passing 1 for checked or 2 for unchecked with the language id. It then updates the flag in the
 * shared list and redraws every row. The list is the caller's own, so the new selection is visible
 * to the host as well.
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
import com.taltador.activity.BuddyLanguagesActivity;
import com.taltador.activity.LangagesForCustomerActivity;
import com.taltador.beans.Language;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {

    Context context;
    ArrayList<Language> languageArrayList;

    public LanguageAdapter(Context context, ArrayList<Language> languageArrayList) {
        this.context = context;
        this.languageArrayList = languageArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Language language = languageArrayList.get(position);
        holder.txtLanguageName.setText(language.getLanguage());

        // getIsSelected must not be null; only "1" (in any letter case) checks the box, and
        // anything else unchecks it.
        if (language.getIsSelected().equalsIgnoreCase("1")) {
            holder.cbLanguage.setChecked(true);
        } else {
            holder.cbLanguage.setChecked(false);
        }

        // A click listener is used rather than a checked-change listener, so the setChecked calls
        // made while rebinding never report a change to the activity.
        holder.cbLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By the time onClick runs the checkbox has already toggled, so a box that was
                // unchecked now reads as checked and sends code 1.
                if (holder.cbLanguage.isChecked()) {
                    if (context instanceof BuddyLanguagesActivity) {
                        ((BuddyLanguagesActivity) context).changeData(1, language.getLanguageId());
                    }
                    if (context instanceof BuddyFacilityActivity) {
                        ((BuddyFacilityActivity) context).changeData(1, language.getLanguageId());
                    }
                    if (context instanceof LangagesForCustomerActivity) {
                        ((LangagesForCustomerActivity) context).changeData(1, language.getLanguageId());
                    }
                    // The model is updated after the activity is told, and the full redraw rebinds
                    // every row from the flags; for example, after unticking, the flag "0" keeps
                    // that row unchecked when it is recycled.
                    languageArrayList.get(position).setIsSelected("1");
                    notifyDataSetChanged();
                } else {
                    if (context instanceof BuddyLanguagesActivity) {
                        ((BuddyLanguagesActivity) context).changeData(2, language.getLanguageId());
                    }
                    if (context instanceof BuddyFacilityActivity) {
                        ((BuddyFacilityActivity) context).changeData(2, language.getLanguageId());
                    }
                    if (context instanceof LangagesForCustomerActivity) {
                        ((LangagesForCustomerActivity) context).changeData(2, language.getLanguageId());
                    }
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

        public ViewHolder(View view) {
            super(view);
            txtLanguageName = (TextView) view.findViewById(R.id.txt_language_name);
            cbLanguage = (AppCompatCheckBox) view.findViewById(R.id.cb_language);
        }
    }
}
