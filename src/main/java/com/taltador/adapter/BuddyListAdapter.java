/*
 * Shows a list of buddy profiles as cards and handles the two taps a card supports.
 * onBindViewHolder fills each card from the BuddyProfileData at that position. It puts the NA
 * string in any empty text field and shows a default avatar when the image URL is empty. Tapping
 * the card opens BuddyProfileCustomerActivity for a result through the hosting activity, passing
 * the profile, its position and the status, JSON and parcelable values given to the constructor.
 * Tapping the heart only reports the position and profile to the UpdateFavoriate callback, so the
 * caller must change the data and refresh the list.
 */
package com.taltador.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.taltador.R;
import com.taltador.activity.BuddyListActivity;
import com.taltador.activity.BuddyProfileCustomerActivity;
import com.taltador.activity.FavoriteBuddyActivity;
import com.taltador.beans.BuddyProfileData;
import com.taltador.constant.Constant;
import com.taltador.interfaces.UpdateFavoriate;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class BuddyListAdapter extends RecyclerView.Adapter<BuddyListAdapter.ViewHolder> {

    /**
     * The caller's list is stored and read in place, so edits made by the favourite callback
     * appear once the caller notifies the adapter.
     */
    private ArrayList<BuddyProfileData> buddyProfileList;
    private UpdateFavoriate updateChanges;
    Context context;
    /**
     * Passed through unchanged as the "type" extra of the profile screen; the adapter never
     * branches on it.
     */
    private int status ;
    /**
     * Forwarded unchanged as the JSON_DATA extra on every card tap.
     */
    private String json;
    /**
     * Forwarded as the CityData extra; it stays null when the five-argument constructor is used.
     */
    private Parcelable parcelableExtra;


    public BuddyListAdapter(Context context, ArrayList<BuddyProfileData> buddyProfileList, int status, UpdateFavoriate updateChanges, String json) {
        this.context = context;
        this.buddyProfileList = buddyProfileList;
        this.status = status;
        this.updateChanges = updateChanges;
        this.json=json;
    }

    /**
     * Same as the other constructor, plus the parcelable that card taps forward.
     */
    public BuddyListAdapter(Context context, ArrayList<BuddyProfileData> buddyProfileList, int status, UpdateFavoriate updateChanges, String json, Parcelable parcelable) {
        this.context = context;
        this.buddyProfileList = buddyProfileList;
        this.status = status;
        this.updateChanges = updateChanges;
        this.json=json;
        this.parcelableExtra=parcelable;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_buddy_list_layout, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Every getter used below must return a non-null string, because isEmpty and
        // equalsIgnoreCase are called directly on the result.
        final BuddyProfileData buddyProfileData = buddyProfileList.get(position);

        if (!buddyProfileData.getLanguage().isEmpty()){
            holder.tvLanguages.setText(buddyProfileData.getLanguage());
        }else {
            holder.tvLanguages.setText(context.getString(R.string.NA));
        }

        if (!buddyProfileData.getName().isEmpty()){
            holder.tvName.setText(buddyProfileData.getName());
        }else {
            holder.tvName.setText(context.getString(R.string.NA));
        }

        if (!buddyProfileData.getExperience().isEmpty()){
            holder.tvExperience.setText(buddyProfileData.getExperience());
        }else {
            holder.tvExperience.setText(context.getString(R.string.NA));
        }

        if (!buddyProfileData.getFacility().isEmpty()){
            holder.tvFaclity.setText(buddyProfileData.getFacility());
        }else {
            holder.tvFaclity.setText(context.getString(R.string.NA));
        }


        if (!buddyProfileData.getBiography().isEmpty()){
            holder.tvBio.setText(buddyProfileData.getBiography());
        }else {
            holder.tvBio.setText(context.getString(R.string.NA));
        }


        // Loads the remote picture through AQuery with the avatar drawable as fallback; an empty
        // URL skips the request and shows the avatar directly.
        if (!buddyProfileData.getUserImage().isEmpty()){
            new AQuery(context).id(holder.imvUserPic).image(buddyProfileData.getUserImage(),false,false,0,R.drawable.avtar_white);
        }else {
            holder.imvUserPic.setImageResource(R.drawable.avtar_white);
        }

        // Only the value "1", in any case, marks a favourite; anything else, including an empty
        // string, shows the grey heart.
        if (buddyProfileData.getIsFavourite().equalsIgnoreCase("1")){
            holder.imvFav.setImageResource(R.drawable.fav_active);
        }else {
            holder.imvFav.setImageResource(R.drawable.fav_gray);

        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BuddyProfileCustomerActivity.class);
                intent.putExtra("data", buddyProfileList.get(position));
                intent.putExtra("type", status);
                intent.putExtra("position", position);
                intent.putExtra("JSON_DATA",json);
                intent.putExtra("CityData",parcelableExtra);
                // Results come back to the host activity's onActivityResult with request code
                // Constant.DATA_UPDATE. Any context other than BuddyListActivity is cast to
                // FavoriteBuddyActivity, so the adapter may only be hosted by one of those two.
                if (context instanceof BuddyListActivity){
                    ((BuddyListActivity)context).startActivityForResult(intent,Constant.DATA_UPDATE);
                }else {
                    ((FavoriteBuddyActivity)context).startActivityForResult(intent,Constant.DATA_UPDATE);
                }

            }
        });

        holder.imvFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter does not swap the heart icon itself; the callback owner must update
                // the profile and notify the adapter for the change to show.
                updateChanges.onSuccess(position, buddyProfileData);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName, tvLanguages, tvExperience, tvFaclity, tvBio;
        private CircleImageView imvUserPic;
        private ImageView imvFav;

        public ViewHolder(View itemView) {
            super(itemView);

            imvFav = (ImageView) itemView.findViewById(R.id.imv_fav);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvLanguages = (TextView) itemView.findViewById(R.id.tv_languages);
            tvExperience = (TextView) itemView.findViewById(R.id.tv_experience);
            tvFaclity = (TextView) itemView.findViewById(R.id.tv_faclity);
            tvBio = (TextView) itemView.findViewById(R.id.tv_bio);
            imvUserPic = (CircleImageView) itemView.findViewById(R.id.imv_user_pic);

        }
    }


    @Override
    public int getItemCount() {
        return this.buddyProfileList.size();
    }
}
