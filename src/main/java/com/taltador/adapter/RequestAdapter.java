/*
 * Binds incoming requests to cards with accept and reject buttons and passes button taps back
 * through two callbacks. Request type "2" is a view-only item: the reject button, amount block and
 * city are hidden, the accept button is relabeled as view, and its tap goes to OpenRequestDialog
 * with action 1 and the whole entry. Other types show every field and send the request id with
 * action 1 for accept or 2 for reject to AcceptRejectChanges. The adapter never changes its own
 * list.
 */
package com.taltador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.beans.RequestList;
import com.taltador.interfaces.AcceptRejectChanges;
import com.taltador.interfaces.OpenRequestDialog;

import java.util.ArrayList;

public class RequestAdapter extends RecyclerView.Adapter<RequestAdapter.ViewHolder> {

    Context context;
    private ArrayList<RequestList> requestLists;
    private AcceptRejectChanges updateChanges;
    private int status;
    private OpenRequestDialog openRequestDialog;

    public RequestAdapter(Context context, ArrayList<RequestList> requestLists, AcceptRejectChanges updateChanges, OpenRequestDialog openRequestDialog) {
        this.context = context;
        this.requestLists = requestLists;
        this.updateChanges = updateChanges;
        this.openRequestDialog = openRequestDialog;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_request_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final RequestList list = requestLists.get(position);

        if (list.getMessage().isEmpty()) {
            viewHolder.messageText.setText("NA");
        } else {
            viewHolder.messageText.setText(list.getMessage());
        }

        if (list.getUserImage().isEmpty()) {
            viewHolder.profileImage.setImageResource(R.drawable.avtar_white);
        } else {
            // Unlike in the other adapters, AQuery's memory and file caching are on here (true,
            // true), with avtar_white as the fallback.
            new AQuery(context).id(viewHolder.profileImage).image(
                    list.getUserImage(), true, true, 0, R.drawable.avtar_white);
        }

        // Every affected view's visibility and label are set in both branches, so a recycled
        // holder that switches between request types shows the right layout.
        if (list.getRequestType().equalsIgnoreCase("2")) {
            viewHolder.btnReject.setVisibility(View.GONE);
            viewHolder.btnAccept.setText(context.getString(R.string.view));
            viewHolder.rlAmountDetail.setVisibility(View.GONE);
            viewHolder.tvCity.setVisibility(View.GONE);
        } else {
            viewHolder.btnReject.setVisibility(View.VISIBLE);
            viewHolder.btnAccept.setText(context.getString(R.string.accept));
            viewHolder.rlAmountDetail.setVisibility(View.VISIBLE);
            viewHolder.tvCity.setVisibility(View.VISIBLE);

            if (list.getCity().isEmpty()){
                viewHolder.tvCity.setText("NA");
            } else {
                viewHolder.tvCity.setText(list.getCity());
            }
        }

        // A non-empty amount gets the pound sign and a space in front, so "25" becomes "£ 25". An
        // empty amount is passed through unchanged.
        if (!list.getBookingAmount().isEmpty()) {
            Utility.setTextData(context, viewHolder.tvAmount, "\u00A3 " + list.getBookingAmount());
        } else {
            Utility.setTextData(context, viewHolder.tvAmount, list.getBookingAmount());
        }
        // The two travel values are joined with " to ". If both are empty, the text is just " to
        // ".
        Utility.setTextData(context,
                viewHolder.tvTravelDate, list.getTravelFrom() + " to " + list.getTravelTo());

        viewHolder.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position and list are captured at bind time. Type "2" gives the dialog callback
                // the whole entry, while other types give only the request id.
                if (list.getRequestType().equalsIgnoreCase("2")) { openRequestDialog.onSuccess(position, 1, list); } else {
                    updateChanges.onSuccess(position, list.getRequestId(), 1);
                }
            }
        });
        viewHolder.btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reject sends action 2 through the same type-based routing as accept.
                if (list.getRequestType().equalsIgnoreCase("2")) { openRequestDialog.onSuccess(position, 2, list); } else {
                    updateChanges.onSuccess(position, list.getRequestId(), 2);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return requestLists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView messageText, tvAmount, tvTravelDate, tvCity;
        private ImageView profileImage;
        private Button btnReject, btnAccept;
        private RelativeLayout rlAmountDetail;

        public ViewHolder(View itemView) {
            super(itemView);
            messageText = (TextView) itemView.findViewById(R.id.text_msg);
            tvCity = (TextView) itemView.findViewById(R.id.tv_city);
            tvAmount = (TextView) itemView.findViewById(R.id.tv_amount);
            tvTravelDate = (TextView) itemView.findViewById(R.id.tv_travel_date);
            profileImage = (ImageView) itemView.findViewById(R.id.recycler_profile_img);
            btnAccept = (Button) itemView.findViewById(R.id.btn_accept);
            btnReject = (Button) itemView.findViewById(R.id.btn_reject);
            rlAmountDetail = (RelativeLayout) itemView.findViewById(R.id.rl_amount_detail);
        }
    }
}
