/*
 * Shows a list of MyBuddy entries as rows with name, travel date range and avatar, where each
 * row's button opens a chat with that buddy.
 */
package com.taltador.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.taltador.R;
import com.taltador.beans.MyBuddy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MyBuddyListAdapter extends RecyclerView.Adapter<MyBuddyListAdapter.ViewHolder> {
    Context context;
    /**
     * Kept by reference, so the caller's later changes are what getItemCount and binding see after
     * a notify call.
     */
    private ArrayList<MyBuddy> buddyProfileList;

    public MyBuddyListAdapter(Context context, ArrayList<MyBuddy> homeDashList) {
        this.context = context;
        this.buddyProfileList = homeDashList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context and attachToRoot false, leaving the attaching to
        // RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mybuddy_layout, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final MyBuddy myBuddy = buddyProfileList.get(position);
        // Empty name falls back to the NA string; a null name would throw on isEmpty.
        if (!myBuddy.getName().isEmpty()) {
            holder.tvName.setText(myBuddy.getName());
        } else {
            holder.tvName.setText(context.getString(R.string.NA));
        }
        // The date line needs both ends: "A" and "B" give "Travelling Duration: A to B", while
        // either one empty shows NA alone.
        if (!myBuddy.getAvailableFrom().isEmpty() && !myBuddy.getAvailableTo().isEmpty()) {
            holder.tvDate.setText("Travelling Duration: " + myBuddy.getAvailableFrom() + " to " + myBuddy.getAvailableTo());
        } else {
            holder.tvDate.setText(context.getString(R.string.NA));
        }
        if (!myBuddy.getUserImage().isEmpty()) {
            new AQuery(context).id(holder.imvUserPic).image(myBuddy.getUserImage(), false, false, 0, R.drawable.avtar_white);
        } else {
            // The placeholder is set on every bind without an image so a recycled row never keeps
            // an older avatar.
            holder.imvUserPic.setImageResource(R.drawable.avtar_white);
        }
        holder.btnStartChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chat screen with the buddy's unique id as userId, the name as
                // displayName and takeOrder set to true.
                Intent intentCon = new Intent(context, ConversationActivity.class);
                intentCon.putExtra("userId", myBuddy.getUniqueId());
                intentCon.putExtra("displayName", myBuddy.getName());
                intentCon.putExtra("takeOrder", true);
                context.startActivity(intentCon);
            }
        });
    }

    @Override
    public int getItemCount() {
        return buddyProfileList.size();
    }


    /**
     * Caches the row views that onBindViewHolder fills: name, date, avatar and the chat button.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private Button btnStartChat;
        private TextView tvName;
        private TextView txtCity;
        private TextView tvFaclity;
        private CircleImageView imvUserPic;
        private TextView tvDate;
        private ImageView imvFav;
        private TextView tvExperience;
        private TextView tvBio;
        PopupMenu popupMenu;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.txt_name);
            txtCity = (TextView) itemView.findViewById(R.id.txt_city);
            imvUserPic = (CircleImageView) itemView.findViewById(R.id.imv_user_pic);
            tvDate = (TextView) itemView.findViewById(R.id.txt_date);
            btnStartChat = (Button) itemView.findViewById(R.id.btn_start_chat);
        }
    }

}
