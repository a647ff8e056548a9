/*
 * Binds a list of MyNotes holding reservations to rows inflated from item_reservation: reservation
 * type, reservation date, city, creation date, an optional horizontal list of documents, and a
 * description that collapses when longer than 125 characters. The expand state is the
 * isReviewVisible flag on each entry of the shared list, and the toggle callback flips it and
 * rebinds that single row. Tapping the card opens AddEditReservationActivity for result through
 * the hosting ReservationListActivity. When online, the delete icon confirms and then calls that
 * activity's removeItem with the id and position.
 */
package com.taltador.tripplanner.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.Utility.DateTimePicker;
import com.taltador.Utility.Utility;
import com.taltador.interfaces.UpdateUniversal;
import com.taltador.tripplanner.activity.AddEditReservationActivity;
import com.taltador.tripplanner.activity.ReservationListActivity;
import com.taltador.tripplanner.model.Notes.MyNotes;

import java.util.ArrayList;

public class ReservationListAdapter extends RecyclerView.Adapter<ReservationListAdapter.ViewHolder> {
    Context context;
    /**
     * The caller's list, held by reference. Every callback below indexes it by adapter position,
     * so the host must notify this adapter when it changes the list.
     */
    private ArrayList<MyNotes> mNotesList;

    public ReservationListAdapter(Context context, ArrayList<MyNotes> mNotesList) {
        this.context = context;
        this.mNotesList = mNotesList;
    }

    @Override
    public ReservationListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reservation, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReservationListAdapter.ViewHolder holder, final int position) {
        final MyNotes notes = mNotesList.get(position);

        // The row title is the reservation type. An empty value shows the R.string.na placeholder.
        if (!notes.getReservationType().isEmpty())
            holder.tvTitle.setText(notes.getReservationType());
        else
            holder.tvTitle.setText(context.getString(R.string.na));

        // Date text and its empty case are left to Utility.isEmptyDate, which is given the
        // reservation date.
        Utility.isEmptyDate(context, notes.getReservationDate(), holder.tvDate);

        // City and description are read with isEmpty directly, so their getters must not return
        // null.
        if (!notes.getCity().isEmpty())
            holder.tvCity.setText(notes.getCity());
        else
            holder.tvCity.setText(context.getString(R.string.na));

        holder.tvCreateDate.setText(DateTimePicker.convertFormat(notes.getCreateOn(), DateTimePicker.ssFullDate, DateTimePicker.smDfServerDate));

        // The 125 limit counts the untrimmed description, while the helpers get the trimmed text.
        // Example: a 300-character text with isReviewVisible false gets a read-more link. Tapping
        // it sets the flag true and notifyItemChanged runs this method again for that row, now
        // taking the read-less branch, whose tap sets the flag back.
        if (notes.getDescription().length() > 125) {
            if (notes.isReviewVisible()) {
                holder.tvDescription.setText(notes.getDescription());
                Utility.addReadLess(notes.getDescription().trim(), holder.tvDescription, context, new UpdateUniversal() {
                    @Override
                    public void onSuccess(int position1, int taskId, Object data) {
                        // Uses the position the helper reports back rather than the one captured
                        // at bind time.
                        mNotesList.get(position1).setReviewVisible(false);
                        notifyItemChanged(position1);
                    }
                }, position, 100);
            } else {
                holder.tvDescription.setText(notes.getDescription());
                Utility.addReadMoreComment(notes.getDescription().trim(), holder.tvDescription, context,
                        new UpdateUniversal() {
                            @Override
                            public void onSuccess(int position1, int taskId, Object data) {
                                mNotesList.get(position1).setReviewVisible(true);
                                notifyItemChanged(position1);
                            }
                        }, position, 100);
            }
        } else {
            // Short descriptions are shown whole, and empty ones show the placeholder.
            if (!notes.getDescription().isEmpty())
                holder.tvDescription.setText(notes.getDescription());
            else
                holder.tvDescription.setText(context.getString(R.string.na));
        }

        // Rebuilt on each bind so a recycled row never keeps another reservation's documents. A
        // null or empty list hides the list and its label, and ivNoImage stays hidden either way.
        if (notes.getDoc() != null && !notes.getDoc().isEmpty()) {
            DocumentListAdapter adapter = new DocumentListAdapter(context, notes.getDoc(), false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.rcDocument.setLayoutManager(layoutManager);
            holder.rcDocument.setAdapter(adapter);
            holder.rcDocument.setNestedScrollingEnabled(false);
            holder.rcDocument.setHasFixedSize(true);
            holder.ivNoImage.setVisibility(View.GONE);
            holder.rcDocument.setVisibility(View.VISIBLE);
            holder.tvLabelDocument.setVisibility(View.VISIBLE);
        } else {
            holder.ivNoImage.setVisibility(View.GONE);
            holder.rcDocument.setVisibility(View.GONE);
            holder.tvLabelDocument.setVisibility(View.GONE);
        }

        // Captures this bind's note and position. The cast needs the context to be a
        // ReservationListActivity, and the result comes back under request code 2977, which that
        // activity must check for.
        holder.cvHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.buttonClickTime1()) {
                    Intent intent = new Intent(context, AddEditReservationActivity.class);
                    intent.putExtra("MyNote", notes);
                    intent.putExtra("position", position);
                    ((ReservationListActivity) context).startActivityForResult(intent, 2977);
                }
            }
        });

        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gated by Utility.buttonClickTime1(). The id is looked up in the list at tap
                // time.
                if (Utility.buttonClickTime1()) {
                    removeData(position, mNotesList.get(position).getId());
                }
            }
        });

        Utility.changeBg(position, holder.llInnerBg, context);
    }

    @Override
    public int getItemCount() {
        return mNotesList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle, tvDate, tvCity, tvDescription, tvTime;
        private ImageView ivDelete, ivNoImage;
        private RecyclerView rcDocument;
        private CardView cvHead;
        private LinearLayout llHead, llInnerBg;
        private TextView tvLabelDocument, tvCreateDate;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvCity = itemView.findViewById(R.id.tv_city);
            ivNoImage = itemView.findViewById(R.id.iv_no_image);
            tvDescription = itemView.findViewById(R.id.tv_description);
            llHead = itemView.findViewById(R.id.ll_head);
            rcDocument = itemView.findViewById(R.id.rc_doc);
            cvHead = itemView.findViewById(R.id.cv_head);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            tvLabelDocument = itemView.findViewById(R.id.tv_label_document);
            tvCreateDate = itemView.findViewById(R.id.tv_create_date);
            llInnerBg = itemView.findViewById(R.id.ll_inner_bg);
        }
    }

    /**
     * Offline shows a toast and stops. Online, the dialog opens only for a ReservationListActivity
     * host; otherwise the tap has no effect.
     */
    private void removeData(int position, int tripId) {
        if (!Utility.isConnectingToInternet(context)) {
            Utility.noInternetToast(context);
        } else {
            if (context instanceof ReservationListActivity) {
                openDialogToLogout(context, position, tripId);
            }
        }
    }

    /**
     * Confirming casts the context to ReservationListActivity and calls removeItem(id, position),
     * with the id first. Declining only closes the dialog.
     */
    public static void openDialogToLogout(final Context context, final int position, final int id) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage("Are you sure you want to delete this reservation?");
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ReservationListActivity) context).removeItem(id, position);
                    }
                });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // Styling waits until after show(), since the dialog's buttons can only be fetched once it
        // is shown. Both buttons get the accent colour and keep their casing.
        Button button = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        button.setTextColor(context.getResources().getColor(R.color.colorAccent));
        button.setAllCaps(false);
        button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setTextColor(context.getResources().getColor(R.color.colorAccent));
        button.setAllCaps(false);
    }
}
