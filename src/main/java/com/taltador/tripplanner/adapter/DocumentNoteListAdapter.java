/*
 * Shows the documents attached to a note or reservation being edited, and lets the user delete
 * them. On the gallery-style screen (view type 1) a row is either a remote document, shown from
 * its path, or a local file just picked, shown by its bitmap or a generic document icon. Its
 * delete icon drops a local file straight from the list, but asks for confirmation for a remote
 * one and then passes its id to the host's removeItem. The host, AddEditNoteActivity or
 * AddEditReservationActivity, does the removal and hides the list through hideRc when the last
 * local file goes.
 */
package com.taltador.tripplanner.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.helper.RoundCornersImageView;
import com.taltador.tripplanner.activity.AddEditNoteActivity;
import com.taltador.tripplanner.activity.AddEditReservationActivity;
import com.taltador.tripplanner.model.Notes.NotesDocument;

import java.util.ArrayList;

/*
 * Here we are handling the code for Showing List of Document of notes or reservations
 * and also manage deleting a Document on ItemCLick
 * */

public class DocumentNoteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    private boolean isGalleryScreen;
    /**
     * Replaced by the constructor's list, so removals here change the host's own list.
     */
    ArrayList<NotesDocument> AL = new ArrayList<>();

    public DocumentNoteListAdapter(Context context, ArrayList<NotesDocument> AL, Boolean isGalleryScreen) {
        this.mContext = context;
        this.AL = AL;
        this.isGalleryScreen = isGalleryScreen;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case 1:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doc_notes, parent, false);
                return new ViewHolder(v1);
            default:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doc_notes, parent, false);
                return new ViewHolderSmall(v2);

        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        final NotesDocument doc = AL.get(position);
        // Only type 1 rows get a visible delete icon and a click listener; type 2 rows only show a
        // name and a thumbnail.
        if (holder.getItemViewType() == 1) {

            ((ViewHolder) holder).ivDelete.setVisibility(View.VISIBLE);
            // A non-empty doc string marks a remote document; otherwise the row stands for a local
            // File, possibly with a preview Bitmap.
            if (doc.getDoc() != null && !doc.getDoc().isEmpty()) {
                // The name is the last slash-separated part, e.g. "docs/2/passport.jpg" gives
                // "passport.jpg"; a path without a slash is shown whole.
                String[] splited = doc.getDoc().split("/");
                ((ViewHolder) holder).tvFile.setText(splited[splited.length - 1]);
                AQuery aquery = new AQuery(mContext);

                aquery.id(((ViewHolder) holder).galleryImage).image(doc.getDoc(), true, true, 300, 0);
            } else {
                // With both a bitmap and a file the preview is shown; with only a file, ic_doc is
                // shown fit to the view; with neither, nothing is set on this row.
                if (doc.getBitmap() != null && doc.getFile() != null) {
                    ((ViewHolder) holder).tvFile.setText(doc.getFile().getName());
                    ((ViewHolder) holder).galleryImage.setImageBitmap(AL.get(position).getBitmap());
                } else if (doc.getFile() != null && doc.getBitmap() == null) {
                    ((ViewHolder) holder).galleryImage.setImageResource(R.drawable.ic_doc);
                    ((ViewHolder) holder).galleryImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ((ViewHolder) holder).tvFile.setText(doc.getFile().getName());
                }

            }
            ((ViewHolder) holder).ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Local files are only dropped from the list; uploaded ones need confirmation
                    if (doc.getDoc() == null || doc.getDoc().isEmpty()) {
                        // Removes by the position captured at bind time; notifyDataSetChanged
                        // after notifyItemRemoved rebinds every row, so listeners of later rows
                        // capture their new, shifted positions.
                        AL.remove(position);
                        notifyItemRemoved(position);
                        notifyDataSetChanged();

                        // The host hides the list only once the last item has gone, not on each
                        // removal.
                        if (AL.size() == 0) {
                            if (mContext instanceof AddEditNoteActivity) {
                                ((AddEditNoteActivity) mContext).hideRc();
                            }
                            if (mContext instanceof AddEditReservationActivity) {
                                ((AddEditReservationActivity) mContext).hideRc();
                            }
                        }
                    } else {
                        // Remote documents are not removed from the list here; only their id and
                        // position go on, through the dialog.
                        openDialog(position, doc.getId());
                    }

                }
            });
        } else if (holder.getItemViewType() == 2) {
            if (doc.getDoc() != null && doc.getDoc().contains("/")) {
                String[] splited = doc.getDoc().split("/");
                ((ViewHolderSmall) holder).tvFile.setText(splited[splited.length - 1]);
                AQuery aquery = new AQuery(mContext);
                aquery.id(((ViewHolderSmall) holder).galleryImage).image(doc.getDoc(), true, true, 150, 0);
            } else {
                ((ViewHolderSmall) holder).galleryImage.setImageResource(0);
            }

        }

    }

    /**
     * Runs only after the user confirms in openDialog. Taps for which Utility.buttonClickTime1()
     * returns false, or that come with no connection (which shows a toast), change nothing;
     * otherwise the host's removeItem gets the document id and position and does the removal.
     */
    private void removeData(int position, String doc) {
        if (!Utility.buttonClickTime1())
            return;
        if (!Utility.isConnectingToInternet(mContext)) {
            Utility.noInternetToast(mContext);
            return;
        }

        if (mContext instanceof AddEditNoteActivity) {
            ((AddEditNoteActivity) mContext).removeItem(doc, position);
        }

        if (mContext instanceof AddEditReservationActivity) {
            ((AddEditReservationActivity) mContext).removeItem(doc, position);
        }


    }


    @Override
    public int getItemCount() {
        return AL.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isGalleryScreen) {
            return 1;
        } else
            return 2;
    }

    /**
     * Builds a yes/no dialog where "No" just closes it. getButton only returns the buttons after
     * show(), which is why the colour and caps styling comes after dialog.show().
     */
    public void openDialog(final int position, final String docId) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setMessage("Are you sure you want to delete this file, If you click on yes it will delete permanently");
        mBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                removeData(position, docId);
            }
        });
        mBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = mBuilder.create();
        dialog.show();
        Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        nbutton.setAllCaps(false);
        Button pbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        pbutton.setAllCaps(false);
    }

    /**
     * Type 2 rows use this holder and type 1 rows use ViewHolder; both read the same view ids from
     * item_doc_notes.
     */
    public class ViewHolderSmall extends RecyclerView.ViewHolder {

        private TextView tvFile;
        private RoundCornersImageView galleryImage;
        private ImageView ivDelete;
        private ImageView ivDownload;

        public ViewHolderSmall(View itemView) {
            super(itemView);
            tvFile = itemView.findViewById(R.id.tv_file);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            galleryImage = itemView.findViewById(R.id.gallery_image);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvFile;
        private ImageView ivDelete;
        private ImageView ivDownload;
        private RoundCornersImageView galleryImage;

        public ViewHolder(View itemView) {
            super(itemView);

            tvFile = itemView.findViewById(R.id.tv_file);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            galleryImage = itemView.findViewById(R.id.gallery_image);
        }
    }

}
