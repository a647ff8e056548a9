/*
 * Binds notification entries to cards and routes taps by notification type. Type "15" is an
 * announcement: it shows the title instead of the message, an announcement icon and an empty-image
 * placeholder, and a tap opens a message screen with the whole entry. Other types show the message
 * with an avatar placeholder. Types "6", "7", "9" and "13" open request, history or review
 * screens, and taps on any other type do nothing. userType decides whether unread entries are
 * highlighted and whether type "13" is clickable.
 */
package com.taltador.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.activity.MyBuddyHistoryActivity;
import com.taltador.activity.NotificationActivity;
import com.taltador.activity.NotificationMsgActivity;
import com.taltador.activity.RespondToRequestActivity;
import com.taltador.activity.ReviewRatingListActivity;
import com.taltador.beans.NotificationData;
import com.taltador.constant.Constant;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

//  adapter to bind the notification list data to the recyclerview
public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.ViewHolder>{

    private Context context;
    private ArrayList<NotificationData> notificationList;
    /**
     * User type as a string. "2" turns on the unread highlight, and "1" makes type "13"
     * notifications open the review list.
     */
    private String userType;

    /**
     * constructor
     */
    public NotificationListAdapter(Context context, ArrayList<NotificationData> notificationList, String userType) {
        this.context = context;
        this.notificationList = notificationList;
        this.userType = userType;
    }

    @Override
    public NotificationListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_notification_layout, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        final NotificationData notificationData = notificationList.get(i);

        // The emptiness check is on the message even for type "15", so an announcement with an
        // empty message shows NA instead of its title.
        if(!notificationData.getMessage().isEmpty()){
            if(notificationData.getNotificationType().equalsIgnoreCase("15")) {
                viewHolder.tvNotificationMsg.setText(notificationData.getTitle());
                viewHolder.ivAnnouncement.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvNotificationMsg.setText(notificationData.getMessage());
                viewHolder.ivAnnouncement.setVisibility(View.GONE);
            }
        } else { viewHolder.tvNotificationMsg.setText(context.getString(R.string.NA));
            viewHolder.ivAnnouncement.setVisibility(View.GONE); }

        // Every type uses the same image URL; only the fallback drawable differs, ic_empty_image
        // for announcements and avtar_white otherwise. AQuery's memory and file caches are off.
        if(!notificationData.getUserImage().isEmpty()){
            if (notificationData.getNotificationType().equalsIgnoreCase("15")) {
                    new AQuery(context).id(viewHolder.imvUserPic).image(notificationData.getUserImage(), false, false,
                    0, R.drawable.ic_empty_image);
            } else {
                new AQuery(context).id(viewHolder.imvUserPic).image(notificationData.getUserImage(), false, false,
                        0, R.drawable.avtar_white);
            }
        } else {if (notificationData.getNotificationType().equalsIgnoreCase("15")) {
            viewHolder.imvUserPic.setImageResource(R.drawable.ic_empty_image);
        } else {
            viewHolder.imvUserPic.setImageResource(R.drawable.avtar_white);}
        }

        // A read status of "1" means read and gets white; any other value gets colorHighlight1.
        // For other user types every card is white. Each path sets a color, so recycled cards
        // never keep a stale highlight.
        if(userType.equalsIgnoreCase("2")){
            if (notificationData.getReadStatus().equalsIgnoreCase("1")) {
                viewHolder.cardHead.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
            } else {
                viewHolder.cardHead.setBackgroundColor(context.getResources().getColor(R.color.colorHighlight1));
            }
        } else {
            viewHolder.cardHead.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type "6" opens the response screen only while unread; a read type "6" matches
                // none of the later checks and does nothing. Each branch proceeds only when
                // Utility.buttonClickTime1() returns true.
                if (notificationData.getNotificationType().equalsIgnoreCase("6") &&
                        notificationData.getReadStatus().equalsIgnoreCase("0")) {
                    if (Utility.buttonClickTime1()) {
                        Intent intent = new Intent(context, RespondToRequestActivity.class);
                        intent.putExtra("RequestId", notificationData.getRequestId());
                        intent.putExtra("NotificationId", notificationData.getNotificationId());
                        // The position captured at bind time is sent so the returned result can
                        // refer back to this row. The cast below requires the context to be a
                        // NotificationActivity, otherwise it throws ClassCastException. The result
                        // returns with request code Constant.DATA_UPDATE.
                        intent.putExtra("position", i);
                        ((NotificationActivity)context).startActivityForResult(intent, Constant.DATA_UPDATE);
                    }
                } else if (notificationData.getNotificationType().equalsIgnoreCase("7")) {
                    // Types "7" and "9" open the same history screen, with an int "type" extra of
                    // 1 and 2 respectively.
                    if (Utility.buttonClickTime1())
                        context.startActivity(new Intent(context, MyBuddyHistoryActivity.class).putExtra("type", 1));
                } else if (notificationData.getNotificationType().equalsIgnoreCase("9")) {
                    if (Utility.buttonClickTime1())
                        context.startActivity(new Intent(context, MyBuddyHistoryActivity.class).putExtra("type", 2));
                } else if (notificationData.getNotificationType().equalsIgnoreCase("13") && userType.equalsIgnoreCase("1")) {
                    // Reached only for type "13" when userType is "1". The "type" extra here is
                    // the string "1", not an int.
                    if (Utility.buttonClickTime1())
                        context.startActivity(new Intent(context, ReviewRatingListActivity.class).putExtra("type", "1"));
                } else if(notificationData.getNotificationType().equalsIgnoreCase("15")){
                    if (Utility.buttonClickTime1()) {
                        // The whole NotificationData object is passed as an extra, so it must be
                        // Parcelable or Serializable for putExtra to accept it.
                        context.startActivity(new Intent(context, NotificationMsgActivity.class).putExtra("data", notificationData));
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    //  To initialize view id
    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tvNotificationMsg;
        private CircleImageView imvUserPic;
        private LinearLayout llTop;
        private CardView cardHead;
        private ImageView ivAnnouncement;

        public ViewHolder(View itemView) {
            super(itemView);

            tvNotificationMsg = (TextView) itemView.findViewById(R.id.tv_notification_msg);
            imvUserPic = (CircleImageView) itemView.findViewById(R.id.imv_user_pic);
            llTop = (LinearLayout) itemView.findViewById(R.id.ll_top);
            cardHead = (CardView) itemView.findViewById(R.id.card_head);
            ivAnnouncement = (ImageView) itemView.findViewById(R.id.iv_announcement);
        }
    }
}
