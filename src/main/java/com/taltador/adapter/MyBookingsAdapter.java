/*
 * Shows a list of MyBuddy bookings as rows with name, from and to dates, city, request id and
 * avatar, and wires each row's buttons. When activityType and fragmentType are both 1 (the
 * defaults of the two-argument constructor), rows also offer sending a facility request and
 * cancelling the booking; on any other pair those buttons are hidden. Cancelling runs closeChat,
 * which opens a reason dialog, then ApiCloseChat, which posts the reason and reports the row back
 * through updateUniversal with type 0. The request and cancel paths cast the context to
 * MyBuddyHistoryActivity, so they need that activity as host. The shared message field carries the
 * chosen reason from the dialog listeners to the request.
 */
package com.taltador.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.activity.BookingDetailActivity;
import com.taltador.activity.FacilityForCustomerActivity;
import com.taltador.activity.MyBuddyActivity;
import com.taltador.activity.MyBuddyHistoryActivity;
import com.taltador.beans.Facilty;
import com.taltador.beans.MyBuddy;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.MyDialogProgress;
import com.taltador.helper.AqueryCall;
import com.taltador.interfaces.RequestCallback;
import com.taltador.interfaces.UpdateUniversal;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBookingsAdapter extends RecyclerView.Adapter<MyBookingsAdapter.ViewHolder> {
    /**
     * Stored by reference in the constructor, so getItemCount and binding read whatever the
     * caller's list holds at that moment; the caller must notify the adapter after changing it.
     */
    private ArrayList<MyBuddy> buddyProfileList;
    private Context context;
    private UpdateUniversal updateUniversal;
    /**
     * Together with fragmentType, only the pair (1, 1) turns on the request and cancel actions in
     * onBindViewHolder.
     */
    private int activityType;
    private int fragmentType;
    /**
     * Reason text for the cancel request; it is a field, so it outlives a single dialog and is
     * written by both the radio listener and the submit handler.
     */
    String message = "";

    /**
     * Uses a callback that does nothing, so a successful cancellation still dismisses the dialog
     * and shows the server message, but the caller's list is not updated.
     */
    public MyBookingsAdapter(Context context, ArrayList<MyBuddy> homeDashList) {
        this(context, homeDashList, new UpdateUniversal() {
            @Override
            public void onSuccess(int pos, int type, Object object) {
            }
        }, 1, 1);
    }

    public MyBookingsAdapter(Context context, ArrayList<MyBuddy> homeDashList,
                             UpdateUniversal updateUniversal, int activityType, int fragmentType) {
        this.context = context;
        this.buddyProfileList = homeDashList;
        this.updateUniversal = updateUniversal;
        this.activityType = activityType;
        this.fragmentType = fragmentType;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the layout params apply while RecyclerView
        // does the attaching itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_mybooking_layout, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final MyBuddy myBuddy = buddyProfileList.get(position);
        // Hidden on every bind as well as in the ViewHolder, so a recycled row never shows the
        // charges section.
        holder.mChargesLayout.setVisibility(View.GONE);
        // Each text field falls back to the NA string when empty; the getters must not return
        // null, since calling isEmpty on null throws a NullPointerException.
        if (!myBuddy.getName().isEmpty()) {
            holder.mName.setText(myBuddy.getName());
        } else {
            holder.mName.setText(context.getString(R.string.NA));
        }
        if (!myBuddy.getAvailableFrom().isEmpty()) {
            holder.mFrom.setText(myBuddy.getAvailableFrom());
        } else {
            holder.mFrom.setText(context.getString(R.string.NA));
        }

        if (!myBuddy.getCity().isEmpty()) {
            holder.mTvCity.setText(myBuddy.getCity());
        } else {
            holder.mTvCity.setText(context.getString(R.string.NA));
        }

        if (!myBuddy.getAvailableTo().isEmpty()) {
            holder.mTo.setText(myBuddy.getAvailableTo());
        } else {
            holder.mTo.setText(context.getString(R.string.NA));
        }
        if (!myBuddy.getRequestId().isEmpty()) {
            holder.tvBookingId.setText(myBuddy.getRequestId());
        } else {
            holder.tvBookingId.setText(context.getString(R.string.NA));
        }
        // AQuery loads the remote avatar into the view, with avtar_white as the fallback image.
        if (!myBuddy.getUserImage().isEmpty()) {
            new AQuery(context).id(holder.mProfileImage).image(myBuddy.getUserImage(), false, false, 0, R.drawable.avtar_white);
        } else {
            // Setting the placeholder explicitly matters for recycled holders, which would
            // otherwise keep the previous row's avatar.
            holder.mProfileImage.setImageResource(R.drawable.avtar_white);
        }
        if (activityType == 1 && fragmentType == 1) {
            // The first entry of menu_more_options is treated as the send-request option and shown
            // or hidden below by request status.
            MenuItem item = holder.popupMenu.getMenu().getItem(0);

            holder.btnMore.setVisibility(View.GONE);
            holder.btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.popupMenu.show();
                }
            });
            // The "send request" option is only offered while no request is pending
            if (myBuddy.getRequestStatus().isEmpty()) {
                item.setVisible(true);
                holder.btnRequestFacility.setBackgroundResource(R.drawable.background_start_chat);
            } else {
                item.setVisible(false);
                holder.btnRequestFacility.setBackgroundResource(R.drawable.bg_request_pending);
            }
            // The listener is replaced on each bind, so it always acts on the buddy and position
            // of the current row.
            holder.popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_close_chat:
                            if (Utility.isConnectingToInternet(context)) {
                                closeChat(position, myBuddy);
                            } else {
                                Utility.showToast(context, context.getString(R.string.connection));
                            }
                            break;
                        case R.id.action_send_request:
                            if (Utility.isConnectingToInternet(context)) {

                                // The buddy goes as the "data" extra and the row index as
                                // "position"; the result returns to the host activity under
                                // request code 419, which is how it can tell which row to refresh.
                                Intent intentReq = new Intent(context, FacilityForCustomerActivity.class);
                                intentReq.putExtra("data", myBuddy);
                                intentReq.putExtra("position", position);
                                ((MyBuddyHistoryActivity) context).

                                        startActivityForResult(intentReq, 419);
                            } else {
                                Utility.showToast(context, context.getString(R.string.connection));
                            }
                            break;
                    }
                    // Returns true for every item, marking the click as handled even for ids not
                    // matched above.
                    return true;
                }
            });
            holder.btnRequestFacility.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utility.isConnectingToInternet(context)) {
                        // With a request already pending the tap does nothing, matching the
                        // pending background set earlier in this bind.
                        if (myBuddy.getRequestStatus().isEmpty()) {
                            Intent intentReq = new Intent(context, FacilityForCustomerActivity.class);
                            intentReq.putExtra("data", myBuddy);
                            intentReq.putExtra("position", position);
                            ((MyBuddyHistoryActivity) context).

                                    startActivityForResult(intentReq, 419);
                        }
                    } else {
                        Utility.showToast(context, context.getString(R.string.connection));
                    }
                }
            });
            holder.btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utility.isConnectingToInternet(context)) {
                        // Same network check and dialog as the close-chat menu entry, so both
                        // entry points share one cancel flow.
                        closeChat(position, myBuddy);
                    } else {
                        Utility.showToast(context, context.getString(R.string.connection));
                    }
                }
            });
        } else {
            // INVISIBLE keeps the space of the cancel and request buttons so the row layout does
            // not shift, while btnMore is collapsed.
            holder.btnMore.setVisibility(View.GONE);
            holder.btnCancel.setVisibility(View.INVISIBLE);
            holder.btnRequestFacility.setVisibility(View.INVISIBLE);
        }
        // A tap anywhere on the row opens the booking details, identified only by its request id.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentDetail = new Intent(context, BookingDetailActivity.class);
                intentDetail.putExtra("RequestId", myBuddy.getRequestId());
                context.startActivity(intentDetail);
            }
        });
        // The chat screen receives the buddy's unique id as userId, the name as displayName and
        // takeOrder set to true.
        holder.btnStartChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentCon = new Intent(context, ConversationActivity.class);
                intentCon.putExtra("userId", myBuddy.getUniqueId());
                intentCon.putExtra("displayName", myBuddy.getName());
                intentCon.putExtra("takeOrder", true);
                context.startActivity(intentCon);
            }
        });
    }

    /**
     * Builds and shows the cancellation reason dialog; nothing is sent until submit passes the
     * checks, and closing via imv_close or back discards the choice.
     */
    private void closeChat(final int position, final MyBuddy myBuddy) {
        final Dialog dialog = new Dialog(context);
        // requestFeature must run before setContentView, or the platform throws an
        // AndroidRuntimeException.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the dialog layout's own shape show instead of the
        // default frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.layout_dialog_reason);
        // setLayout is applied after setContentView so the dialog spans the screen width and sizes
        // its height to the content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        // Keeps the soft keyboard closed when the dialog opens, even though it contains an
        // EditText.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final EditText etReason = (EditText) dialog.findViewById(R.id.et_feedback);
        final AppCompatRadioButton rbAbusive = (AppCompatRadioButton) dialog.findViewById(R.id.rb_abusive);
        final AppCompatRadioButton rbDelayOnService = (AppCompatRadioButton) dialog.findViewById(R.id.rb_delay_on_service);
        final AppCompatRadioButton rbNotProfessional = (AppCompatRadioButton) dialog.findViewById(R.id.rb_not_professional);
        final AppCompatRadioButton rbOther = (AppCompatRadioButton) dialog.findViewById(R.id.rb_other);
        Button btnSubmit = (Button) dialog.findViewById(R.id.btn_submit);
        // Keeps the radio buttons mutually exclusive and tracks the selected reason
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checking one option unchecks the rest; those setChecked(false) calls
                    // re-enter this listener with isChecked false, which the outer check ignores,
                    // so there is no loop.
                    rbAbusive.setChecked(rbAbusive == buttonView);
                    rbDelayOnService.setChecked(rbDelayOnService == buttonView);
                    rbNotProfessional.setChecked(rbNotProfessional == buttonView);
                    rbOther.setChecked(rbOther == buttonView);
                    // Choosing Other shows the text box and clears message, so the free text is
                    // read at submit time instead of a preset reason.
                    if (rbOther.isChecked()) {
                        etReason.setVisibility(View.VISIBLE);
                        message = "";
                    } else {
                        if (etReason.getVisibility() == View.VISIBLE) {
                            etReason.setVisibility(View.GONE);
                        }
                        if (rbAbusive.isChecked()) {
                            message = context.getString(R.string.abusive);
                        } else if (rbDelayOnService.isChecked()) {
                            message = context.getString(R.string.delay_on_service);
                        } else if (rbNotProfessional.isChecked()) {
                            message = context.getString(R.string.not_professional);
                        }
                    }
                }
            }
        };

        rbAbusive.setOnCheckedChangeListener(listener);
        rbDelayOnService.setOnCheckedChangeListener(listener);
        rbNotProfessional.setOnCheckedChangeListener(listener);
        rbOther.setOnCheckedChangeListener(listener);
        dialog.show();
        dialog.findViewById(R.id.imv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Other needs typed text of at least 20 characters: empty input gets its own
                // message, a 19-character reason is rejected, a 20-character one is sent.
                if (rbOther.isChecked()) {
                    if (etReason.getText().toString().isEmpty()) {
                        Utility.showToast(context, "Reason can't be blank");
                        return;
                    }
                    if (etReason.getText().toString().length() < 20) {
                        Utility.showToast(context, "Reason should be 20 characters long");
                        return;
                    }
                    message = etReason.getText().toString();
                    ApiCloseChat(position, myBuddy, dialog, message);
                } else {
                    // The reason is recomputed from the radio state at submit time. If no option
                    // is checked, an empty reason is sent, not one left from an earlier dialog.
                    message = "";
                    if (rbAbusive.isChecked()) {
                        message = context.getString(R.string.abusive);
                    } else if (rbDelayOnService.isChecked()) {
                        message = context.getString(R.string.delay_on_service);
                    } else if (rbNotProfessional.isChecked()) {
                        message = context.getString(R.string.not_professional);
                    }
                    ApiCloseChat(position, myBuddy, dialog, message);
                }
            }
        });
    }

    /**
     * Posts RequestId and CancelReason to the cancel endpoint with the auth token, opening the
     * progress indicator only if it is not already showing. On success it closes progress,
     * dismisses the dialog, calls updateUniversal with this position, type 0 and the buddy, and
     * toasts the server message. On failure or exception only a toast is shown and the dialog
     * stays open so the user can resubmit. The message parameter shadows the field of the same
     * name.
     */
    private void ApiCloseChat(final int position, final MyBuddy myBuddy, final Dialog dialog, String message) {
        if (!MyDialogProgress.isOpen(context))
            MyDialogProgress.open(context);
        try {
            JSONObject object = new JSONObject();
            object.put("RequestId", myBuddy.getRequestId());
            object.put("CancelReason",message);
            // The cast requires the adapter to be hosted by MyBuddyHistoryActivity; any other
            // context throws a ClassCastException here.
            new AqueryCall((MyBuddyHistoryActivity) context).postWithToken(ConstantUrl.CANCELCHAT_TRAVELLER, object, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject, String message) {
                    MyDialogProgress.close(context);
                    dialog.dismiss();
                    // Type 0 is what this adapter passes for a cancelled booking; the receiver
                    // decides how to update the list.
                    updateUniversal.onSuccess(position, 0, myBuddy);
                    Utility.showToast(context, message);
                }

                @Override
                public void onFailed(JSONObject jsonObject, String message) {
                    Utility.showToast(context, message);
                    MyDialogProgress.close(context);
                }

                @Override
                public void onException(int code, String errorMsg) {
                    Utility.showToast(context, errorMsg);
                    MyDialogProgress.close(context);
                }
            }, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openDialog(boolean
                                    flag, final MyBuddy buddy, final int position) {
        MyDialogProgress.open(context);
        try {
            JSONObject object = new JSONObject();
            object.put("UniqueId", buddy.getUniqueId());
            new AqueryCall((MyBuddyActivity) context).postWithToken(ConstantUrl.GETBUDDYFACILITY_TRAVELLER, object, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject, String message) {
                    saveFacility(jsonObject, message);
                }

                @Override
                public void onFailed(JSONObject jsonObject, String message) {
                    Utility.showToast(context, context.getString(R.string.connection));
                    MyDialogProgress.close(context);
                }

                @Override
                public void onException(int code, String errorMsg) {
                    Utility.showToast(context, context.getString(R.string.connection));
                    MyDialogProgress.close(context);
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
            MyDialogProgress.close(context);
        }
    }

    private void saveFacility(JSONObject jsonObject, String message) {
        ArrayList<Facilty> facilties = new ArrayList<>();
        try {
            JSONObject object = jsonObject.getJSONObject("data");
            JSONArray array = object.getJSONArray("RequestList");
            if (array.length() > 0) {
                Type groupType = new TypeToken<List<Facilty>>() {
                }.getType();
                List<Facilty> buddies = new Gson().fromJson(array.toString(), groupType);
                facilties.addAll(0, buddies);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyDialogProgress.close(context);
    }

    @Override
    public int getItemCount() {
        // The row count always follows the current size of the shared list.
        return buddyProfileList.size();
    }


    /**
     * Looks up the row views once per holder so binding only sets values and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mName;
        private TextView mServices;
        private TextView mCharges;
        private TextView mFrom;
        private TextView mTo;
        private TextView tvBookingId;
        private ImageView mProfileImage;
        private TextView mTvCity;
        private ImageView btnMore;
        private PopupMenu popupMenu;
        private LinearLayout mChargesLayout;
        private LinearLayout llservices;
        private Button btnStartChat;
        private Button btnRequestFacility;
        private Button btnCancel;

        public ViewHolder(View itemView) {
            super(itemView);

            mName = (TextView) itemView.findViewById(R.id.tv_show_amount);
            mServices = (TextView) itemView.findViewById(R.id.tv_service_name);
            mTvCity = (TextView) itemView.findViewById(R.id.tv_booking_city);
            mCharges = (TextView) itemView.findViewById(R.id.tv_charges_name);
            mFrom = (TextView) itemView.findViewById(R.id.tv_from_date);
            mTo = (TextView) itemView.findViewById(R.id.tv_to_date);
            tvBookingId = (TextView) itemView.findViewById(R.id.tv_booking_id);
            mProfileImage = (ImageView) itemView.findViewById(R.id.mybookings_dispaly_pic);
            btnMore = (ImageView) itemView.findViewById(R.id.btn_more);
            mChargesLayout = (LinearLayout) itemView.findViewById(R.id.ll_charges);
            btnStartChat = (Button) itemView.findViewById(R.id.btn_start_chat);
            llservices = (LinearLayout) itemView.findViewById(R.id.ll_services);
            btnRequestFacility = (Button) itemView.findViewById(R.id.btn_request_facility);
            btnCancel = (Button) itemView.findViewById(R.id.btn_cancel);
            // Charges and services are collapsed when the holder is created, before any bind.
            mChargesLayout.setVisibility(View.GONE);
            llservices.setVisibility(View.GONE);
            btnMore = (ImageView) itemView.findViewById(R.id.btn_more);
            // Each holder owns its popup, anchored to btnMore and inflated once, so the per-bind
            // visibility change of its first item affects only this row.
            popupMenu = new PopupMenu(context, btnMore);
            popupMenu.getMenuInflater().inflate(R.menu.menu_more_options, popupMenu.getMenu());
        }
    }

}
